// Stand-in for the ad callback type of the "galvezo" video SDK that app/galvezo/AdVideoController takes.
package adcallback

interface AdCallback
