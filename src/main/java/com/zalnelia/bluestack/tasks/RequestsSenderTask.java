/*
 * Background thread that merges one request record into the requests JSON stored in shared
 * preferences, then sends at once or starts AnalyticsService. A stored interval of 0 skips
 * recording entirely.
 */
package com.zalnelia.bluestack.tasks;

import android.content.Context;
import android.content.Intent;

import com.zalnelia.bluestack.service.AnalyticsService;
import com.zalnelia.bluestack.util.AdSharedPreferences;
import com.zalnelia.bluestack.util.DebugLog;
import com.zalnelia.bluestack.util.SDKUtils;
import com.zalnelia.bluestack.util.analytics.AdRequestTracker;
import com.zalnelia.bluestack.util.analytics.AnalyticsData;
import com.zalnelia.bluestack.util.analytics.AnalyticsSerializer;

public final class RequestsSenderTask extends Thread {

  private AdRequestTracker requestsConfig;
  private final AnalyticsData requestData;
  private Context context;
  private String tag = "RequestTask";

  public RequestsSenderTask(AdRequestTracker requestsConfig, AnalyticsData requestData, Context context) {
    this.requestsConfig = requestsConfig;
    this.requestData = requestData;
    this.context = context;
  }

  @Override public void run() {
    super.run();

    // Locking the shared tracker serializes the read-merge-write of the stored requests.
    synchronized (requestsConfig) {
      AdSharedPreferences prefs = new AdSharedPreferences(context);

      long requestsInterval = prefs.getTrackingRequestsInterval();
      if (requestsInterval == 0) {
        return;
      }

      String trackingRequests = prefs.getTrackingRequests();
      String requests = AnalyticsSerializer.mergeIntoJson(trackingRequests, requestData);

      DebugLog.d(tag, "saving tracking requests data into AdSharedPreferences: " +
          requests);

      prefs.setTrackingRequests(requests);

      // Trace: interval -1 and online sends now; interval 60 with no running service starts it;
      // other negatives only store the record.
      if (SDKUtils.isMyServiceRunning()
          || requestsInterval <= 0) {

        if (requestsInterval == -1 && SDKUtils.isOnline(context)) {
          requestsConfig.sendTrackingRequests(context);
        }
      } else {
        try {
          context.startService(
              new Intent(context, AnalyticsService.class));
        } catch (IllegalStateException ex) {
          AnalyticsService.resetState();

          DebugLog.e(tag, "Failed to start AnalyticsService: " + ex.getMessage());
        }
      }
    }
  }
}
