// Stand-in for the video-ad configuration type of the "galvezo" video SDK that app/galvezo/AdVideoController takes.
package adconfig

interface VideoAdConfig
