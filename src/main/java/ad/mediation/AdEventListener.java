/*
 * Callback contract for mediated ad events: load results and failures, error and broken-creative
 * reports, clicks, shows, dismissals, and a visibility-source setter.
 */
package ad.mediation;

import d8.A_2;

import java.util.Map;

public interface AdEventListener {
    void onAdLoaded2(w8.a_2 ad);
    void onAdReady(w8.a_2 ad);
    void onAdLoadFailed(u8.a_2 ad, w8.a_2 error);

    void onAdError(A_2 error);
    void onBrokenCreativeEvent(Map<String, ? extends Object> eventParams);

    void onAdClicked();

    void onAdShown();

    void onAdDismissed();

    void setVisibilitySource(io.bidmachine.core.i_2 source);


}
