/*
 * Background thread that appends one event's JSON to the array stored in shared preferences, then
 * either sends right away or makes sure AnalyticsService is running. A stored interval of 0 stops
 * recording, -1 sends at once when online, and a positive interval starts the service if it is not
 * running.
 */
package com.zalnelia.bluestack.tasks;

import android.content.Context;
import android.content.Intent;

import com.zalnelia.bluestack.service.AnalyticsService;
import com.zalnelia.bluestack.util.AdSharedPreferences;
import com.zalnelia.bluestack.util.SDKUtils;
import com.zalnelia.bluestack.util.AdRequest2;
import com.zalnelia.bluestack.util.TrackingEventSender;

import org.json.JSONArray;
import org.json.JSONException;

public class EventsSenderTask extends Thread {

  private AdRequest2 eventBuilder;
  private Context context;
  private TrackingEventSender eventsConfig;

  public EventsSenderTask(TrackingEventSender eventsConfig, AdRequest2 eventBuilder, Context context) {
    this.eventsConfig = eventsConfig;
    this.eventBuilder = eventBuilder;
    this.context = context;
  }

  @Override
  public void run() {
    super.run();

    // Locking the shared sender serializes the read-modify-write of the stored array across tasks.
    synchronized (eventsConfig) {
      try {
        AdSharedPreferences prefs = new AdSharedPreferences(context);

        long eventsInterval = prefs.getTrackingEventsInterval();
        if (eventsInterval == 0) {
          return;
        }

        String events = prefs.getTrackingEvents();

        // A stored "[{...}]" gains a second element; an empty string starts a new one-element
        // array.
        if (!events.isEmpty()) {
          appendEvent(events, prefs);
        } else {
          saveNewEvent(prefs);
        }

        if (SDKUtils.isMyServiceRunning()
            || eventsInterval <= 0) {

          if (eventsInterval == -1 && SDKUtils.isOnline(context)) {
            eventsConfig.syncEvents(context);
          }
        } else {
          try {
            context.startService(
                new Intent(context, AnalyticsService.class));
          } catch (IllegalStateException ex) {
            AnalyticsService.resetState();
          }
        }
      } catch (Exception ignored) {
      }
    }
  }

  private void saveNewEvent(AdSharedPreferences prefs) {
    JSONArray array = new JSONArray();
    array.put(eventBuilder.toJson(context));
    prefs.setTrackingEvents(array.toString());
  }

  private void appendEvent(String events, AdSharedPreferences prefs)
      throws JSONException {
    JSONArray array = new JSONArray(events);
    array.put(eventBuilder.toJson(context));
    prefs.setTrackingEvents(array.toString());
  }
}
