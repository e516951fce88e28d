/*
 * Defines the measurement entry point the SDK uses: getInstance lazily builds one shared adapter,
 * using OmidMeasurementAdapter when it can be instantiated and otherwise an inert fallback.
 * Callers activate the adapter, start a session for an ad view, and then report playback and ad
 * events through that session. With the fallback, every session is null, so callers must handle a
 * missing session.
 */
package ads.measurement;

import verification.AdVerification;

import app.log.LogListener;

import android.content.Context;
import android.view.View;

import java.util.List;

public abstract class MeasurementAdapter {

    private static MeasurementAdapter instance;
    /**
     * Runs once per process, because instance is kept after the first call and the method is
     * synchronized. If newInstance fails or the measurement library classes cannot be linked, the
     * LinkageError is caught along with the exception, and the anonymous fallback is stored
     * instead.
     */
    public static synchronized MeasurementAdapter getInstance() {
        if (instance == null) {
            try {
                int loadCheck = OmidMeasurementAdapter.LOAD_CHECK;
                instance = OmidMeasurementAdapter.class.newInstance();
            } catch (Exception | LinkageError e) {
                // fallback that associates no verification when the implementation can not be instantiated
                instance = new MeasurementAdapter() {
                    @Override
                    public MeasurementSession getSession(View adView) {
                        return null;
                    }

                    @Override
                    public void activate(Context context, String sdkVersion, String partnerId) {

                    }

                    @Override
                    public MeasurementSession startSession(View adView, List<AdVerification> av, boolean isNativeAd, boolean isLoaded, LogListener logListener) {
                        return null;
                    }

                };
            }
        }
        return instance;
    }

    public abstract void activate(Context context, String sdkVersion, String partnerId);
    public abstract MeasurementSession startSession(View adView, List<AdVerification> av, boolean isNativeAd, boolean isLoaded, LogListener logListener);
    public abstract MeasurementSession getSession(View adView);
    public interface MeasurementSession {
        /**
         * OmidMeasurementAdapter maps each constant with FriendlyObstructionPurpose.valueOf(name),
         * so a new or renamed constant must match a constant name in that enum.
         */
        enum ObstructionReason {
            VIDEO_CONTROLS,
            CLOSE_AD,
            NOT_VISIBLE,
            OTHER
        }

        void skip();
        void impression();
        void pause();
        void thirdQuartile();
        void resume();
        void firstQuartile();
        void start(float duration, float volume);
        void end();
        void onAdLoaded();
        void onVideoComplete();
        void addFriendlyObstruction(View friendlyObstruction, ObstructionReason obstructionReason);
        void recordClick();
        void setFullscreen(boolean fullscreen);
        void loadVideo(float skipOffset, boolean autoPlay);
        void midpoint();
        void volumeChange(float currentVolume);
    }
}
