/*
 * Shows, schedules and tracks the SDK's push notifications. Remote payloads enter through
 * processNotificationForShowing or processNotificationForHidden. Local ones enter through
 * scheduleLocalNotification, whose NotificationJob later calls showLocalNotification. Both display
 * paths check a stored on/off flag, build a NotificationCompat notification on the main looper
 * under one shared channel, and attach a delete intent aimed at NotificationDismissedReceiver.
 * Remote notifications are also appended to a JSON list stored under "notificationDataList", which
 * processNotificationData later drains from an Activity to send opened events, rewards and store
 * links. Sent, received and opened events are all reported through sendNotificationEvent.
 */
package io.pelradex.sdk.pushnotifications;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.support.PersistableBundleCompat;
import com.google.gson.reflect.TypeToken;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.R;
import io.pelradex.sdk.events.Event;
import io.pelradex.sdk.models.image.ImageContext;
import io.pelradex.sdk.models.notification.PelradexNotification;
import io.pelradex.sdk.utils.error.ErrorCodes;
import io.pelradex.sdk.utils.images.ImageLoadCallbacks;
import io.pelradex.sdk.utils.images.ImageLoaderUtil;
import io.pelradex.sdk.utils.images.OnImageLoadListener;
import io.pelradex.sdk.utils.logging.LoggingUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Static-only helper. It shares its simple name with android.app.NotificationManager, so the
 * system service and its IMPORTANCE constants are always written fully qualified in this class.
 */
public class NotificationManager {
    public static String TAG = "notificationManager";
    /**
     * Channel id shared by both display paths. Where NotificationChannel appears as a type, Java
     * resolves it to android.app.NotificationChannel; where it appears as a value, it is this
     * String, so new NotificationChannel(NotificationChannel, ...) passes this id.
     */
    public static final String NotificationChannel = "pelradex_notification_channel_01";

    /**
     * Displays a local notification with a plain title and text. It returns at once when
     * notifications are disabled; otherwise it posts the build to the main looper, so the caller,
     * such as the job thread, doesn't wait. Any exception inside the runnable is only printed, so
     * a failed build shows nothing and the caller learns nothing.
     */
    public static void showLocalNotification(final Context context, final String title, final String message, final String uniqueNotificationID) {

        if (checkNotificationStatus(context)) {
            Handler mainHandler = new Handler(Looper.getMainLooper());

            Runnable myRunnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        Random rand = new Random();
                        // nextInt(8999) yields 0..8998, so the id falls in 1000..9998. It keys
                        // both notify and the delete intent's request code, and a second notify
                        // with the same id replaces the first notification.
                        int id = rand.nextInt(9999 - 1000) + 1000;
                        String packageName = context.getPackageName();
                        PackageManager packageManager = context.getPackageManager();
                        ApplicationInfo info = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                        // Resources of the app package, used below to decode its launcher icon as
                        // the large icon.
                        Resources resources = packageManager.getResourcesForApplication(info);

                        int iconId = info.icon;
                        // Looks up a drawable named notify_icon_small in the host app.
                        // getIdentifier returns 0 when no such drawable exists, which triggers the
                        // launcher-icon fallback.
                        int smallIconId = context.getResources().getIdentifier("notify_icon_small", "drawable", context.getPackageName());

                        if (smallIconId == 0) {
                            //try to default to the application icon
                            smallIconId = iconId;
                        }

                        Bitmap largeIcon = BitmapFactory.decodeResource(resources, iconId);

                        // setDefaults(3) combines DEFAULT_SOUND (1) and DEFAULT_VIBRATE (2), and
                        // the light blinks green for 300 ms on and 100 ms off. Auto-cancel removes
                        // the notification on tap, while the delete intent reports the user
                        // clearing it.
                        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                                .setSmallIcon(smallIconId)
                                .setLargeIcon(largeIcon)
                                .setContentTitle(title)
                                .setContentText(message)
                                .setDefaults(3)
                                .setAutoCancel(true)
                                .setLights(Color.GREEN, 300, 100)
                                .setDeleteIntent(createOnDismissedIntent(context, id, uniqueNotificationID));

                        PendingIntent contentIntent;

                        // When the app isn't running, a tap opens the launch activity with the
                        // uniqueNotificationID extra. Request code 0 with FLAG_UPDATE_CURRENT
                        // means all such notifications share one PendingIntent, which carries the
                        // extra from the latest call.
                        if (!PelradexSDK.getInstance(context).isAppRunning()) {
                            Intent intent = packageManager.getLaunchIntentForPackage(packageName);
                            intent.putExtra("uniqueNotificationID", uniqueNotificationID);
                            TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
                            stackBuilder.addNextIntent(intent);
                            contentIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                        } else {
                            // While the app is running, the content intent wraps an empty Intent,
                            // so no launch intent is built for this case.
                            contentIntent = PendingIntent.getActivity(context, 0, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                        }

                        mBuilder.setContentIntent(contentIntent);

                        android.app.NotificationManager mNotificationManager =
                                (android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                        // Channels exist only from API 26 (O). Android keeps an existing channel's
                        // importance, so whichever path creates the channel first fixes it:
                        // DEFAULT here, HIGH in showNotification.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            NotificationChannel channel = new NotificationChannel(NotificationChannel, "Pelradex Notifications", android.app.NotificationManager.IMPORTANCE_DEFAULT);
                            mNotificationManager.createNotificationChannel(channel);
                        }

                        // If the builder lacks setChannelId, getMethod throws before the call is
                        // reached. The notification is then still posted below, only without a
                        // channel id.
                        try {
                            // Older support libraries have no setChannelId
                            Class<?> builderClass = mBuilder.getClass();
                            builderClass.getMethod("setChannelId", String.class);
                            mBuilder.setChannelId(NotificationChannel);
                        } catch (Exception e) {
                            LoggingUtil.d("Error while showing push notification! Pelradex SDK requires appcompat-v4-26.+ in order to show push notifications to Android 8 phones. Please update your appcompat-v4 library!");
                        }

                        mNotificationManager.notify(id, mBuilder.build());

                        LoggingUtil.d("Show local notification done!");

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            mainHandler.post(myRunnable);
        }
    }

    /**
     * Displays a remote notification built from the parsed payload. Like showLocalNotification, it
     * does nothing while notifications are disabled and runs on the main looper. The random id is
     * written into pelradexNotification.id before the object is saved, so processNotificationData
     * can later cancel this same notification.
     */
    private static void showNotification(final Context context, final PelradexNotification pelradexNotification) {
        if (checkNotificationStatus(context)) {
            Handler mainHandler = new Handler(Looper.getMainLooper());
            Runnable myRunnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        Random rand = new Random();
                        pelradexNotification.id = rand.nextInt(9999 - 1000) + 1000;
                        String packageName = context.getPackageName();
                        PackageManager packageManager = context.getPackageManager();
                        ApplicationInfo info = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                        Resources resources = packageManager.getResourcesForApplication(info);

                        int iconId = info.icon;
                        int smallIconId = context.getResources().getIdentifier("notify_icon_small", "drawable", context.getPackageName());
                        if (smallIconId == 0) {
                            //try to default to the application icon
                            smallIconId = iconId;
                        }
                        Bitmap largeIcon = BitmapFactory.decodeResource(resources, iconId);
                        // Here the builder gets the channel id directly. setPriority(1) is
                        // PRIORITY_HIGH, which devices before O use in place of channel
                        // importance.
                        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, NotificationChannel)
                                .setSmallIcon(smallIconId)
                                .setLargeIcon(largeIcon)
                                .setDefaults(3)
                                .setAutoCancel(true)
                                .setLights(Color.GREEN, 300, 100)
                                .setDeleteIntent(createOnDismissedIntent(context, pelradexNotification.id, pelradexNotification.uniqueNotificationId))
                                .setPriority(1);

                        // A tap always opens the launch activity. CLEAR_TOP with SINGLE_TOP brings
                        // an existing launch activity forward rather than stacking another copy of
                        // it.
                        Intent intent = packageManager.getLaunchIntentForPackage(packageName);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                        // The entry is queued before any notify call, so it is in storage whether
                        // or not the image load below ever finishes. It is handled when
                        // processNotificationData is next called with an Activity.
                        NotificationManager.saveNotificationDataForProcessing(context, pelradexNotification);

                        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
                        stackBuilder.addNextIntent(intent);
                        PendingIntent contentIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                        mBuilder.setContentIntent(contentIntent);

                        android.app.NotificationManager mNotificationManager =
                                (android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                        // A null service skips display and the done log, but the entry saved above
                        // stays queued.
                        if (mNotificationManager != null) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                NotificationChannel channel = new NotificationChannel(NotificationChannel, "Pelradex Notifications", android.app.NotificationManager.IMPORTANCE_HIGH);
                                mNotificationManager.createNotificationChannel(channel);
                            }

                            try {
                                // Older support libraries have no setChannelId
                                Class<?> builderClass = mBuilder.getClass();
                                builderClass.getMethod("setChannelId", String.class);
                                mBuilder.setChannelId(NotificationChannel);
                            } catch (NoSuchMethodException e) {
                                LoggingUtil.e("Error while showing push notification! Pelradex SDK requires appcompat-v4-26.+ in order to show push notifications to Android 8 phones. Please update your appcompat-v4 library!");
                            }

                            // type selects the layout. Payloads from processNotificationForShowing
                            // use "" for a missing type, and "" or any unknown value falls to the
                            // normal case.
                            switch (pelradexNotification.type) {
                                case "largeImage":
                                    mBuilder.setContentTitle(pelradexNotification.title);
                                    mBuilder.setContentText(pelradexNotification.message);
                                    // With an image URL, notify waits for the SDK image request.
                                    // Both the success and failure callbacks post the
                                    // notification, so it appears with or without the picture. An
                                    // empty URL posts it at once without a style.
                                    if (!pelradexNotification.imageUrl.isEmpty()) {
                                        PelradexSDK.getInstance(context).requestImage(pelradexNotification.imageUrl, 0, "notificationImage", new ImageLoadCallbacks(new OnImageLoadListener() {
                                            @Override
                                            public void ImageLoadSuccess(String imageBase64Id, ImageContext imageContext) {
                                                // The success callback means the image is cached, so
                                                // the bitmap is read back from ImageLoaderUtil by
                                                // URL. bigLargeIcon(null) hides the large icon while
                                                // the notification is expanded.
                                                Bitmap image = ImageLoaderUtil.getInstance(context).getBitmapImage(pelradexNotification.imageUrl);
                                                NotificationCompat.BigPictureStyle expandedImageWithoutTitleAndLogo = new NotificationCompat.BigPictureStyle()
                                                        .bigPicture(image)
                                                        .bigLargeIcon((Bitmap) null);
                                                mBuilder.setStyle(expandedImageWithoutTitleAndLogo);
                                                mNotificationManager.notify(pelradexNotification.id, mBuilder.build());
                                            }

                                            @Override
                                            public void ImageLoadFailed(ImageContext imageContext, ErrorCodes errorCodes) {
                                                mNotificationManager.notify(pelradexNotification.id, mBuilder.build());
                                            }

                                            @Override
                                            public void ImagePreLoadingCompleted() {

                                            }
                                        }));
                                    } else {
                                        mNotificationManager.notify(pelradexNotification.id, mBuilder.build());
                                    }
                                    break;
                                case "largeText":
                                    mBuilder.setContentTitle(pelradexNotification.title);
                                    mBuilder.setContentText(pelradexNotification.message);
                                    // BigTextStyle shows the full message when expanded; the
                                    // collapsed view keeps the single-line content text.
                                    mBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(pelradexNotification.message));
                                    mNotificationManager.notify(pelradexNotification.id, mBuilder.build());
                                    break;
                                case "custom":
                                    // Custom layout from the SDK's own resources. The app icon
                                    // arrives as a Drawable, so drawableToBitmap converts it
                                    // before setImageViewBitmap.
                                    RemoteViews notificationLayout = new RemoteViews(context.getPackageName(), R.layout.custom_notification);
                                    notificationLayout.setImageViewBitmap(R.id.notificationAppIconImage, drawableToBitmap(context.getPackageManager().getApplicationIcon(context.getPackageName())));
                                    notificationLayout.setTextViewText(R.id.notificationTitle, pelradexNotification.title);
                                    notificationLayout.setTextViewText(R.id.notificationMessage, pelradexNotification.message);
                                    // Only "white" and "black" select colors. Any other non-empty
                                    // value, or an empty one, leaves the layout's own text colors.
                                    if (!pelradexNotification.color.isEmpty()) {
                                        if (pelradexNotification.color.equals("white")) {
                                            notificationLayout.setTextColor(R.id.notificationTitle, context.getResources().getColor(R.color.notification_title_white));
                                            notificationLayout.setTextColor(R.id.notificationMessage, context.getResources().getColor(R.color.notification_message_white));
                                        } else if (pelradexNotification.color.equals("black")) {
                                            notificationLayout.setTextColor(R.id.notificationTitle, context.getResources().getColor(R.color.notification_title_black));
                                            notificationLayout.setTextColor(R.id.notificationMessage, context.getResources().getColor(R.color.notification_message_black));
                                        }
                                    }
                                    mBuilder.setCustomContentView(notificationLayout);
                                    // Same wait as in the largeImage case, but the image goes into
                                    // the layout's notificationImage view. On failure that view
                                    // keeps whatever the layout defines.
                                    if (!pelradexNotification.imageUrl.isEmpty()) {
                                        PelradexSDK.getInstance(context).requestImage(pelradexNotification.imageUrl, 0, "notificationImage", new ImageLoadCallbacks(new OnImageLoadListener() {
                                            @Override
                                            public void ImageLoadSuccess(String imageBase64Id, ImageContext imageContext) {
                                                Bitmap image = ImageLoaderUtil.getInstance(context).getBitmapImage(pelradexNotification.imageUrl);
                                                notificationLayout.setImageViewBitmap(R.id.notificationImage, image);
                                                mNotificationManager.notify(pelradexNotification.id, mBuilder.build());
                                            }

                                            @Override
                                            public void ImageLoadFailed(ImageContext imageContext, ErrorCodes errorCodes) {
                                                mNotificationManager.notify(pelradexNotification.id, mBuilder.build());
                                            }

                                            @Override
                                            public void ImagePreLoadingCompleted() {

                                            }
                                        }));
                                    } else {
                                        mNotificationManager.notify(pelradexNotification.id, mBuilder.build());
                                    }
                                    break;
                                case "normal":
                                default:
                                    mBuilder.setContentTitle(pelradexNotification.title);
                                    mBuilder.setContentText(pelradexNotification.message);
                                    mNotificationManager.notify(pelradexNotification.id, mBuilder.build());
                                    break;
                            }

                            LoggingUtil.d("Show notification done!");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            mainHandler.post(myRunnable);
        }

    }

    /**
     * Drains the queue written by saveNotificationDataForProcessing; a context that isn't an
     * Activity leaves the stored list untouched. For each entry it may send an opened event with
     * didLaunchApp true, hand reward data to the reward callbacks, open a store page for a
     * cross-promotion destination, and cancel the notification by its numeric id.
     */
    public static void processNotificationData(Context context) {
        if (context instanceof Activity) {
            android.app.NotificationManager mNotificationManager =
                    (android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // A missing key gives null and an empty list, so a first call writes back "[]".
            String dataListJson = PelradexSDK.getInstance(context).getStorageUtil().getString("notificationDataList", null);
            ArrayList<PelradexNotification> dataList;
            if (dataListJson != null) {
                Type type = new TypeToken<ArrayList<PelradexNotification>>() {
                }.getType();
                dataList = PelradexSDK.getInstance(context).getGson().fromJson(dataListJson, type);
            } else {
                dataList = new ArrayList<>();
            }
            // The loop walks a copy, so removing from dataList doesn't shift the indices being
            // walked. Each pass removes its own entry, and the resulting list is saved after the
            // loop.
            ArrayList<PelradexNotification> tmpList = new ArrayList<>();
            tmpList.addAll(dataList);
            PelradexNotification nd;
            for (int i = 0; i < tmpList.size(); i++) {
                nd = tmpList.get(i);
                // Entries marked dismissed send no opened event and open no store page. Their
                // rewards are still sent, and they are still removed from the list.
                if (nd.uniqueNotificationId != null && !nd.dismissed) {
                    sendNotificationEvent(context, nd.uniqueNotificationId, "notificationOpened", true, "remote");
                }
                if (nd.notificationData != null) {
                    PelradexSDK.getInstance(context).getRewardCallbacks().sendNotificationRewards(nd.notificationData);
                }
                if (nd.destination != null && !nd.dismissed) {
                    Intent i2 = new Intent(Intent.ACTION_VIEW);
                    i2.setData(Uri.parse("market://details?id=" + nd.destination));
                    context.startActivity(i2);
                }
                try {
                    // A cancel failure is only logged, so the entry is still removed and the loop
                    // goes on.
                    mNotificationManager.cancel(nd.id);
                } catch (Exception e) {
                    LoggingUtil.d("Could not cancel notification with id: " + nd.id);
                }
                dataList.remove(nd);
            }
            PelradexSDK.getInstance(context).getStorageUtil().putString("notificationDataList", PelradexSDK.getInstance(context).getGson().toJson(dataList));
        }
    }

    /**
     * Read-modify-write of the stored JSON list: the stored list is parsed with the SDK's Gson, or
     * started empty when the key is missing. The new entry is appended and the whole list is
     * serialised back under the same key.
     */
    private static void saveNotificationDataForProcessing(Context context, PelradexNotification pelradexNotification) {
        String dataListJson = PelradexSDK.getInstance(context).getStorageUtil().getString("notificationDataList", null);
        ArrayList<PelradexNotification> dataList;
        if (dataListJson != null) {
            Type type = new TypeToken<ArrayList<PelradexNotification>>() {
            }.getType();
            dataList = PelradexSDK.getInstance(context).getGson().fromJson(dataListJson, type);
        } else {
            dataList = new ArrayList<>();
        }
        dataList.add(pelradexNotification);
        PelradexSDK.getInstance(context).getStorageUtil().putString("notificationDataList", PelradexSDK.getInstance(context).getGson().toJson(dataList));
    }

    /**
     * Builds the broadcast sent when the notification is cleared. It carries the numeric id as
     * creationId and the unique id as uniqueNotificationID, and is built on the application
     * context.
     */
    private static PendingIntent createOnDismissedIntent(Context context, int notificationId, String uniqueNotificationID) {
        Intent intent = new Intent(context, NotificationDismissedReceiver.class);
        intent.putExtra("creationId", notificationId);
        intent.putExtra("uniqueNotificationID", uniqueNotificationID);

        // The notification id is the request code, so each notification gets its own broadcast
        // PendingIntent. With an equal request code, Android would return the existing intent
        // with the extras of whichever was created first.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(), notificationId, intent, PendingIntent.FLAG_IMMUTABLE);
        return pendingIntent;
    }


    /**
     * Schedules a local notification through NotificationJob and returns the job id that
     * cancelLocalNotification takes. A fresh UUID ties this notification's sent and received
     * events together.
     */
    public static int scheduleLocalNotification(Date scheduleDate, Context context, String title, String message) {
        LoggingUtil.d("Scheduling local push notification at time: " + scheduleDate.getTime());
        String uniqueNotificationId = UUID.randomUUID().toString();
        PersistableBundleCompat bundle = new PersistableBundleCompat();
        bundle.putString("notificationTitle", title);
        bundle.putString("notificationMessage", message);
        bundle.putString("notificationId", uniqueNotificationId);
        long currentTime = System.currentTimeMillis();
        // The delay is the target time minus now. For example, a date 60000 ms ahead gives an
        // execution window of 60000 to 65000 ms. A past date yields a negative value, which is
        // passed on unchanged.
        long delay = scheduleDate.getTime() - currentTime;
        int jobId = NotificationJob.schedule(delay, bundle);
        // notificationSent is tracked at scheduling time, whether or not notifications are
        // enabled. The enabled check happens only when the job later calls showLocalNotification.
        sendNotificationEvent(context, uniqueNotificationId, "notificationSent", false, "local");
        return jobId;
    }

    /**
     * Removes the pending job by the id from scheduleLocalNotification, so its notification isn't
     * shown if the job hasn't run yet.
     */
    public static void cancelLocalNotification(int jobId) {
        NotificationJob.cancel(jobId);
    }


    /**
     * android-job task that carries the local notification's title, message and unique id in its
     * extras and shows the notification when it runs.
     */
    public static class NotificationJob extends Job {
        public static final String TAG = "pelradexNotifications";

        @Override
        public Job.Result onRunJob(Job.Params params) {
            PersistableBundleCompat extras = params.getExtras();
            String title = extras.getString("notificationTitle", null);
            String message = extras.getString("notificationMessage", null);
            String uniqueNotificationId = extras.getString("notificationId", null);
            LoggingUtil.d("Showing Local Push notification with title: " + title + " and message: " + message);
            if (title != null && message != null && uniqueNotificationId != null) {
                sendNotificationEvent(getContext(), uniqueNotificationId, "notificationReceived", false, "local");
                NotificationManager.showLocalNotification(getContext(), title, message, uniqueNotificationId);
            }
            return Job.Result.SUCCESS;
        }

        public static void cancel(int jobId) {
            JobManager.instance().cancel(jobId);
        }

        /**
         * The execution window starts at the delay and allows 5 s of slack.
         * setUpdateCurrent(false) keeps earlier jobs with the same tag instead of replacing them,
         * so several local notifications can be pending at once. The backoff starts at 5 s and
         * grows exponentially.
         */
        public static int schedule(long delay, PersistableBundleCompat extras) {
            return new JobRequest.Builder(TAG)
                    .setExecutionWindow(delay, delay + 5000)
                    .setBackoffCriteria(5_000L, JobRequest.BackoffPolicy.EXPONENTIAL)
                    .setExtras(extras)
                    .setUpdateCurrent(false)
                    .build()
                    .schedule();
        }

    }

    /**
     * Entry point for a remote payload. When the app isn't running, it builds a notification,
     * copies reward data or a store destination according to action, shows it and tracks
     * notificationReceived. When the app is running, no notification is shown; the payload is
     * handled at once, and receipt, reward and opening are reported, with didLaunchApp false. A
     * JSON error is printed and stops processing at that step.
     */
    public static void processNotificationForShowing(Context context, JSONObject notificationContent) {
        try {
            if (!PelradexSDK.getInstance(context).isAppRunning()) {
                // Missing keys become empty strings rather than null, which is what the isEmpty
                // checks in showNotification rely on.
                String title = notificationContent.has("title") ? notificationContent.getString("title") : "";
                String message = notificationContent.has("message") ? notificationContent.getString("message") : "";
                String uniqueNotificationID = notificationContent.has("uniqueNotificationID") ? notificationContent.getString("uniqueNotificationID") : "";
                String imageUrl = notificationContent.has("imageUrl") ? notificationContent.getString("imageUrl") : "";
                String type = notificationContent.has("type") ? notificationContent.getString("type") : "";
                String color = notificationContent.has("color") ? notificationContent.getString("color") : "";

                PelradexNotification pelradexNotification = new PelradexNotification(title, message, uniqueNotificationID, imageUrl, type, color);

                if (notificationContent.has("action")) {
                    // The action is matched case-insensitively after trimming, so " Reward" and
                    // "REWARD" both select reward, and unknown actions add nothing. reward keeps
                    // the notificationData object as a JSON string, and crosspromotion keeps the
                    // destination used for the store link.
                    String action = notificationContent.getString("action").toLowerCase().trim();
                    switch (action) {
                        case "reward":
                            if (notificationContent.has("notificationData")) {
                                pelradexNotification.notificationData = notificationContent.getJSONObject("notificationData").toString();
                            }

                            break;
                        case "crosspromotion":
                            if (notificationContent.has("destination")) {
                                pelradexNotification.destination = notificationContent.getString("destination");
                            }

                            break;
                    }
                }
                // showNotification only posts work to the main looper, so the received event here
                // is tracked before the notification is actually built.
                showNotification(context, pelradexNotification);
                NotificationManager.sendNotificationEvent(context, uniqueNotificationID, "notificationReceived", false, "remote");

                PelradexSDK.resetContext();
            } else {
                LoggingUtil.d("Ignored showing notification as the game is already running");
                // uniqueNotificationID stays null when the key is absent. The opened event below
                // is then sent with a null id, and the received event is skipped.
                String uniqueNotificationID = null;
                if (notificationContent.has("uniqueNotificationID")) {
                    uniqueNotificationID = notificationContent.getString("uniqueNotificationID");
                    NotificationManager.sendNotificationEvent(context, uniqueNotificationID, "notificationReceived", false, "remote");

                }
                if (notificationContent.has("notificationData")) {
                    JSONObject notificationData = notificationContent.getJSONObject("notificationData");
                    // Here rewards go straight to the callbacks instead of being queued for
                    // processNotificationData.
                    PelradexSDK.getInstance(context).getRewardCallbacks().sendNotificationRewards(notificationData.toString());
                }
                NotificationManager.sendNotificationEvent(context, uniqueNotificationID, "notificationOpened", false, "remote");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Payloads that aren't displayed only report receipt; a missing id is sent as an empty string.
     */
    public static void processNotificationForHidden(Context context, JSONObject notificationContent) {
        try {
            String uniqueNotificationID = notificationContent.has("uniqueNotificationID") ? notificationContent.getString("uniqueNotificationID") : "";
            NotificationManager.sendNotificationEvent(context, uniqueNotificationID, "notificationReceived", false, "remote");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds and tracks one event named by eventType, tagged with the unique id and the source
     * ("local" or "remote" in this class). didLaunchApp is added only for notificationOpened, so
     * appLaunched is ignored for every other event type.
     */
    public static void sendNotificationEvent(Context context, String uniqueNotificationId, String eventType, boolean appLaunched, String type) {
        Event notificationEvent = new Event(context);
        notificationEvent.setName(eventType);
        notificationEvent.addCustomData("uniqueNotificationId", uniqueNotificationId);
        notificationEvent.addCustomData("type", type);
        if (eventType.equals("notificationOpened")) {
            notificationEvent.addCustomData("didLaunchApp", appLaunched);
        }
        PelradexSDK.getInstance(context).trackEvent(notificationEvent, null);
    }

    /**
     * Persists the flag that both display paths check before building anything.
     */
    public static void enableNotifications(Context context) {
        PelradexSDK.getInstance(context).getStorageUtil().putBoolean("notificationStatus", true);
    }

    public static void disableNotifications(Context context) {
        PelradexSDK.getInstance(context).getStorageUtil().putBoolean("notificationStatus", false);

    }

    /**
     * The default is false, so nothing is shown until enableNotifications has been called at least
     * once. Scheduling and event tracking don't consult this flag.
     */
    public static boolean checkNotificationStatus(Context context) {
        return PelradexSDK.getInstance(context).getStorageUtil().getBoolean("notificationStatus", false);
    }

    /**
     * A BitmapDrawable hands back its own bitmap. Any other drawable is drawn into a new ARGB_8888
     * bitmap of its intrinsic size, stretched to fill it through setBounds.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bitmap;

        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            return bitmapDrawable.getBitmap();
        }

        // Handle Canvas Sources that have no set dimensions
        int width = drawable.getIntrinsicWidth();
        // Single color bitmap will be created of 1x1 pixel
        if (width <= 0) {
            width = 1;
        }
        int height = drawable.getIntrinsicHeight();
        if (height <= 0) {
            height = 1;
        }

        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return bitmap;
    }
}
