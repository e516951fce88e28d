// Stand-in for the BidMachine SDK (ad service): a request's auction; it is won (or lost with no
// fill, for a placement id that means it) on the main thread.
package io.bidmachine;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import adnetworkstub.AdNetworkStub;
import io.bidmachine.models.AuctionResult;
import io.bidmachine.utils.BMError;

@SuppressWarnings("unchecked")
public abstract class AdRequest<SelfType extends AdRequest<SelfType, ?, ?>, Config extends AdPlacementConfig, Params> {
    private final Config config;
    /**
     * Kept but never read, so a request in this stub never times out, unlike the SDK, where it
     * bounds the load.
     */
    private final int loadingTimeOut;
    private final TargetingParams targetingParams;
    private final List<AdRequestListener<SelfType>> listeners = new ArrayList<>();
    private boolean destroyed;

    protected AdRequest(Builder<?, Config> builder) {
        config = builder.config;
        loadingTimeOut = builder.loadingTimeOut;
        targetingParams = builder.targetingParams;
    }

    public Config getPlacementConfig() {
        return config;
    }

    public void addListener(AdRequestListener<SelfType> listener) {
        listeners.add(listener);
    }

    public void removeListener(AdRequestListener<SelfType> listener) {
        listeners.remove(listener);
    }

    public void request(Context context) {
        AdNetworkStub.post(() -> {
            if (destroyed) {
                return;
            }
            for (AdRequestListener<SelfType> listener : new ArrayList<>(listeners)) {
                if (AdNetworkStub.isNoFill(config.getPlacementId())) {
                    listener.onRequestFailed((SelfType) this, BMError.NoFill);
                } else {
                    listener.onRequestSuccess((SelfType) this, new AuctionResult());
                }
            }
        });
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    public void destroy() {
        destroyed = true;
        listeners.clear();
    }

    public interface AdRequestListener<R> {
        void onRequestSuccess(R request, AuctionResult result);

        void onRequestFailed(R request, BMError error);

        /**
         * This stub never calls this, while the SDK does when a won result expires before it is
         * used.
         */
        void onRequestExpired(R request);
    }

    public abstract static class Builder<SelfType extends Builder<SelfType, Config>, Config extends AdPlacementConfig> {
        private final Config config;
        private int loadingTimeOut;
        private TargetingParams targetingParams = new TargetingParams();

        protected Builder(Config config) {
            this.config = config;
        }

        public SelfType setLoadingTimeOut(int loadingTimeOut) {
            this.loadingTimeOut = loadingTimeOut;
            return (SelfType) this;
        }

        public SelfType setTargetingParams(TargetingParams targetingParams) {
            this.targetingParams = targetingParams;
            return (SelfType) this;
        }
    }
}
