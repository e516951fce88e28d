/*
 * Carries out MRAID native requests. Storing a picture runs an ImageDownloadThread and turns its
 * outcome into SaveCallback calls. Calendar events and video playback are handed to other apps
 * through Intents. The only state is the latest download thread, which destroy interrupts and
 * forgets.
 */
package com.zalnelia.bluestack.renderer.mraid;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.CalendarContract;

import java.util.Map;

/**
 * The device features an MRAID creative asks for: storing a picture, a calendar event, a video.
 */
public class NativeBridgeHelper {
    private ImageDownloadThread downloadThread;

    public void storePicture(Context context, String url, SaveCallback callback) {
        // Each call replaces the held thread, so destroy reaches only the most recent download.
        downloadThread = new ImageDownloadThread(context, new ImageDownloadThread.DownloadListener() {
            @Override
            public void onSuccess() {
                callback.onSuccess();
            }

            @Override
            public void onFailure() {
                // The failure carries no cause from the download, only the URL in its message.
                callback.onFailure(new Exception("Failed to store picture " + url));
            }
        }, url);
        downloadThread.start();
    }

    public void createCalendarEvent(Context context, Map params) {
        // FLAG_ACTIVITY_NEW_TASK lets a non-Activity Context, such as the application, start the
        // insert screen.
        Intent intent = new Intent(Intent.ACTION_INSERT).setData(CalendarContract.Events.CONTENT_URI)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Object description = params.get("description");
        // The MRAID description becomes the event title. A missing key or a null value leaves the
        // field unset; any other value is written through toString.
        if (description != null) intent.putExtra(CalendarContract.Events.TITLE, description.toString());
        Object location = params.get("location");
        if (location != null) intent.putExtra(CalendarContract.Events.EVENT_LOCATION, location.toString());
        // If no app handles the Intent, startActivity throws ActivityNotFoundException to the
        // caller.
        context.startActivity(intent);
    }

    public void playVideo(Context context, String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(url), "video/*")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public void destroy() {
        if (downloadThread != null) {
            downloadThread.interrupt();
            downloadThread = null;
        }
    }

    public interface SaveCallback {
        void onSuccess();

        void onFailure(Exception exception);
    }
}
