/*
 * Ad event listener that adds load, expiry and close callbacks for full-screen ads.
 */
package ad.mediation;

public interface FullScreenAdCallback extends AdEventListener {

    void onAdLoaded();

    void onAdExpired();

    void onAdClosed();

}
