/*
 * Ad event listener whose load callback carries s7.f_2 metadata.
 */
package ad.mediation;

public interface InterstitialAdCallback extends AdEventListener {

    void onAdLoaded(s7.f_2 metaData);

}
