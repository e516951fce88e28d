package com.zalnelia.bluestack.renderer.om;

import android.view.View;

/**
 * Open Measurement session steps. Each call names the session by the ad view it measures.
 */
public interface OmidSession {
	void initialization(View adView, String VendorKey);
	void createSession(View adView);
	void startSessionFor(View adView);
	void stopSessionFor(View adView);
	void signalImpressionFor(View adView);
	void signalAdLoaded(View adView);
}
