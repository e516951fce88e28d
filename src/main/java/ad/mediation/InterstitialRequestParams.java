/*
 * Narrows getAdRequestParameters to return s7.b_2 for interstitial requests.
 */
package ad.mediation;

public interface InterstitialRequestParams extends AdRequestParams {

    @Override
    s7.b_2 getAdRequestParameters();

}
