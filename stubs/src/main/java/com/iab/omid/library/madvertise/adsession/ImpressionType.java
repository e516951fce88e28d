// Stand-in for the Open Measurement SDK (measurement SDK, not served as a jar): the values the SDK is given.
package com.iab.omid.library.madvertise.adsession;

public enum ImpressionType {
    VIEWABLE, AUDIBLE
}
