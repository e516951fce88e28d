// Stand-in for the Google Mobile Ads SDK (ad service): a native ad's video; the stand-in's ads have none.
package com.google.android.gms.ads;

public final class VideoController {
    public boolean hasVideoContent() {
        return false;
    }
}
