/*
 * Android service that, on each start, reads a requests interval and an events interval in seconds
 * and runs two separate one-shot Timer chains. Each tick re-reads its own interval, sends pending
 * data when the device is online and something is queued, then schedules the next tick. All
 * interval and timer state is read and changed while holding the service's own lock, from the
 * worker thread, the timer threads and onDestroy. The service stops itself once both intervals are
 * zero or below, and onDestroy clears the static running flag and cancels both timers and the
 * worker.
 */
package com.zalnelia.bluestack.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.zalnelia.bluestack.util.AdSharedPreferences;
import com.zalnelia.bluestack.util.SDKUtils;
import com.zalnelia.bluestack.util.analytics.AdRequestTracker;
import com.zalnelia.bluestack.util.TrackingEventSender;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Periodically sending requests and interactions with background thread
 */

public class AnalyticsService extends Service {

  public static final String TAG = "AnalyticsService";
  private Timer mEventsTimer;
  private Timer mRequestsTimer;
  /**
   * Static so isServiceRuning can be read without a service instance; set in onStartCommand and
   * cleared by onDestroy or resetState.
   */
  private static boolean mIsServiceRuning;
  /**
   * Held in milliseconds; -1 until first read, and any value of zero or below means this chain is
   * not scheduled.
   */
  private long mRequestsSendInterval = -1;
  private long mEventsSendInterval = -1;
  private Thread mWorker;
  private Runnable mRunnable;

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {

    //We set the static flag to indicate we're running
    mIsServiceRuning = true;

    // Must run before the worker is created, because the thread is built from mRunnable.
    onStartCommandRunnable();

    mWorker = new Thread(mRunnable);
    mWorker.start();

    // START_NOT_STICKY means the system does not recreate the service after a kill; the sender
    // tasks start it again when needed.
    return START_NOT_STICKY;
  }

  private void onStartCommandRunnable() {
    mRunnable = new Runnable() {
      @Override
      public void run() {
        sendEventsRequests();
      }
    };
  }

  private void sendEventsRequests() {

    synchronized (this) {
      // Seconds converted to milliseconds, e.g. 30 becomes 30000.
      mRequestsSendInterval =
          AdRequestTracker.getInstance().getRequestInterval(getApplicationContext()) * 1000L;
      mEventsSendInterval =
          TrackingEventSender.getInstance().getEventsInterval(getApplicationContext()) * 1000L;

      requestsSendInterval();

      eventsSendInterval();
    }
  }

  private void eventsSendInterval() {
    if (mEventsSendInterval > 0) {
      // Cancelling the previous timer keeps a repeated onStartCommand from leaving two chains
      // running.
      if (mEventsTimer != null) {
        mEventsTimer.cancel();
      }
      mEventsTimer = new Timer();
      scheduleSendEvents();
    }
  }

  private void scheduleSendEvents() {
    try {
      if (mEventsTimer != null) {
        // A delay-only schedule fires once; the chain continues only because eventsServiceInterval
        // calls scheduleSendEvents again.
        mEventsTimer.schedule(new TimerTask() {
          @Override
          public void run() {
            synchronized (AnalyticsService.this) {
              mEventsSendInterval = TrackingEventSender.getInstance()
                  .getEventsInterval(getApplicationContext()) * 1000L;
              eventsServiceInterval();
            }
          }
        }, mEventsSendInterval);
      }
    } catch (Exception e) {
      // Timer.schedule throws IllegalStateException on a cancelled timer, e.g. after onDestroy;
      // storing 0 makes EventsSenderTask stop recording events.
      mEventsSendInterval = 0;
      AdSharedPreferences prefs = new AdSharedPreferences(
          getApplicationContext());
      prefs.setTrackingEventsInterval(mEventsSendInterval);
      // Stop only when the requests chain is inactive too, otherwise it keeps running.
      if (mRequestsSendInterval <= 0) {
        stopSelf();
      }
    }
  }

  private void requestsSendInterval() {
    if (mRequestsSendInterval > 0) {
      if (mRequestsTimer != null) {
        mRequestsTimer.cancel();
      }
      mRequestsTimer = new Timer();
      scheduleSendRequests();
    }
  }

  private void scheduleSendRequests() {
    try {
      if (mRequestsTimer != null) {
        mRequestsTimer.schedule(new TimerTask() {
          @Override
          public void run() {
            synchronized (AnalyticsService.this) {
              mRequestsSendInterval = AdRequestTracker.getInstance()
                  .getRequestInterval(getApplicationContext()) * 1000L;
              requestsServiceInterval();
            }
          }
        }, mRequestsSendInterval);
      }
    } catch (Exception e) {
      mRequestsSendInterval = 0;
      AdSharedPreferences prefs = new AdSharedPreferences(
          getApplicationContext());
      prefs.setTrackingRequestsInterval(mRequestsSendInterval);
      if (mEventsSendInterval <= 0) {
        stopSelf();
      }
    }
  }

  //Check whether requests service is running
  public static boolean isServiceRuning() {
    return mIsServiceRuning;
  }

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  //Stop timers and remove tasks
  @Override
  public void onDestroy() {
    synchronized (this) {
      mIsServiceRuning = false;

      destroyRequestsTimer();

      destroyEventsTimer();

      destroyRunnable();

      destroyWorker();
    }

    super.onDestroy();
  }

  private void destroyWorker() {
    if (mWorker != null) {
      // The field is cleared before interrupting so later code sees no worker.
      Thread tmpWorker = mWorker;
      mWorker = null;
      tmpWorker.interrupt();
    }
  }

  private void destroyRunnable() {
    if (mRunnable != null) {
      mRunnable = null;
    }
  }

  private void destroyEventsTimer() {
    if (mEventsTimer != null) {
      mEventsTimer.cancel();
      mEventsTimer = null;
    }
  }

  private void destroyRequestsTimer() {
    if (mRequestsTimer != null) {
      mRequestsTimer.cancel();
      mRequestsTimer = null;
    }
  }

  private void requestsServiceInterval() {

    // With this chain off, the service stops only if the events chain is also off.
    if (mRequestsSendInterval <= 0) {
      if (mEventsSendInterval <= 0) {
        stopSelf();
      }
      return;
    }

    // Both branches reschedule, so the chain keeps ticking while offline or with nothing pending.
    if (SDKUtils.isOnline(getApplicationContext())
        && AdRequestTracker.getInstance().getPendingRequestCount(getApplicationContext()) != 0) {

      AdRequestTracker.getInstance().sendTrackingRequests(getApplicationContext());

      scheduleSendRequests();
    } else {
      scheduleSendRequests();
    }
  }

  private void eventsServiceInterval() {
    if (mEventsSendInterval <= 0) {
      if (mRequestsSendInterval <= 0) {
        stopSelf();
      }
      //No needs to continue the service
      return;
    }

    if (SDKUtils.isOnline(getApplicationContext())
        && TrackingEventSender.getInstance().countTrackingEvents(getApplicationContext()) != 0) {

      TrackingEventSender.getInstance().syncEvents(getApplicationContext());

      scheduleSendEvents();
    } else {
      scheduleSendEvents();
    }
  }

  /**
   * Called by the sender tasks when startService fails, so the flag does not claim a running
   * service.
   */
  public static void resetState() {
    mIsServiceRuning = false;
  }
}
