/*
 * UnifiedAdapter bound to banner callbacks and banner request parameters.
 */
package ad.mediation;

public abstract class BannerAdapter extends UnifiedAdapter<BannerAdCallback, BannerRequestParams> {


}
