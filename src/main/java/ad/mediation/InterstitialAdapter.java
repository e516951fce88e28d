/*
 * b_2 bound to interstitial callbacks and interstitial request parameters.
 */
package ad.mediation;

import ad.mediation.b_2;

public abstract class InterstitialAdapter extends b_2<InterstitialAdCallback, InterstitialRequestParams> {
}
