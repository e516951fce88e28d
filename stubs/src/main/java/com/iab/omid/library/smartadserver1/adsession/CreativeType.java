// Stand-in for the IAB Open Measurement SDK (partner build) that the display SDK measures with: the called members only; sessions record nothing.
package com.iab.omid.library.smartadserver1.adsession;

public enum CreativeType {
    HTML_DISPLAY, NATIVE_DISPLAY, VIDEO
}
