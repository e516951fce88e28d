/*
 * Narrows getAdRequestParameters to FullScreenAdRequestParameters for full-screen requests.
 */
package ad.mediation;

import io.bidmachine.FullScreenAdRequestParameters;

public interface FullScreenRequestParams extends AdRequestParams {

    @Override
    FullScreenAdRequestParameters getAdRequestParameters();

}
