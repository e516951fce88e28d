/*
 * Extends GeneralParams with a getter for the request's AdRequestParameters.
 */
package ad.mediation;

import io.bidmachine.AdRequestParameters;
import io.bidmachine.GeneralParams;

public interface AdRequestParams extends GeneralParams {

    AdRequestParameters getAdRequestParameters();

}
