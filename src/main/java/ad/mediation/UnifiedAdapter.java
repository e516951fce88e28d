/*
 * Generic b_2 subclass bound to AdEventListener callbacks and AdRequestParams parameters. It adds
 * an empty setRendererConfiguration hook that subclasses may override.
 */
package ad.mediation;

import ad.mediation.b_2;

import io.bidmachine.RendererConfiguration;

public abstract class UnifiedAdapter<UnifiedAdCallbackType extends AdEventListener,
            UnifiedAdRequestParamsType extends AdRequestParams>
        extends b_2<UnifiedAdCallbackType, UnifiedAdRequestParamsType> {

    public void setRendererConfiguration(RendererConfiguration rendererConfiguration) throws Throwable {
    }

}
