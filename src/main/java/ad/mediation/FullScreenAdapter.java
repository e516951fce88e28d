/*
 * Base for full-screen adapters built on b_2, with full-screen callback and request parameter
 * types. Subclasses must implement load. setDebugMode and onRelease are empty hooks that
 * subclasses may override.
 */
package ad.mediation;

import ad.mediation.b_2;

import io.bidmachine.ContextProvider;
import io.bidmachine.RendererConfiguration;

public abstract class FullScreenAdapter extends b_2<FullScreenAdCallback, FullScreenRequestParams> {

    public void setDebugMode(boolean isDebugMode) {
    }

    public abstract void load(ContextProvider contextProvider,
                              FullScreenAdCallback callback,
                              RendererConfiguration rendererConfiguration) throws Throwable;

    public void onRelease() {
    }

}
