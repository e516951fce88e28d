/*
 * Narrows getAdRequestParameters to return Q5.a_2 for banner requests.
 */
package ad.mediation;

public interface BannerRequestParams extends AdRequestParams {

    @Override
    Q5.a_2 getAdRequestParameters();

}
