/*
 * Callbacks for log messages and errors, each carrying JSON details and an ad view type.
 */
package app.log;

import app.model.AdView;

public interface LogListener {
    void onMessage(String message, String jsonDetails, AdView.AdViewType adViewType);
    void onError(Exception exception, String message, String jsonDetails, AdView.AdViewType adViewType);
}
