// Stand-in for the Google Mobile Ads SDK (ad service): the AdMob mediation adapter class, named as
// the key of network extras.
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
}
