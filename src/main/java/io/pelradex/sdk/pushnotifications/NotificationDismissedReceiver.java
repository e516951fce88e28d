/*
 * Handles a dismissed notification: reports a notificationDismissed event and, when the intent
 * carries both ids, marks the matching stored notification as dismissed. Stored notifications are
 * a JSON list kept under notificationDataList, read and written back whole through Gson.
 */
package io.pelradex.sdk.pushnotifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.gson.reflect.TypeToken;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.models.notification.PelradexNotification;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class NotificationDismissedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        int creationId = intent.getExtras().getInt("creationId", 0);
        String uniqueNotificationId = intent.getExtras().getString("uniqueNotificationID", null);

        // The event is sent before the id check, so it goes out even when the ids are missing.
        NotificationManager.sendNotificationEvent(context, uniqueNotificationId, "notificationDismissed", false, "remote");

        // A creationId of 0 or a missing unique id ends handling here, leaving storage untouched.
        if (creationId != 0 && uniqueNotificationId != null) {
            intent.getExtras().remove("creationId");
            intent.getExtras().remove("uniqueNotificationID");
        } else {
            return;
        }

        ArrayList<PelradexNotification> notificationDataList;
        String notificationDataString = PelradexSDK.getInstance(context).getStorageUtil().getString("notificationDataList", null);

        if (notificationDataString != null) {
            Type listOfPelradexNotifications = new TypeToken<ArrayList<PelradexNotification>>() {
            }.getType();
            notificationDataList = PelradexSDK.getInstance(context).getGson().fromJson(notificationDataString, listOfPelradexNotifications);
        } else {
            // With nothing stored, no entry matches and an empty JSON list is written back.
            notificationDataList = new ArrayList<>();
        }

        for (int i = 0; i < notificationDataList.size(); i++) {
            // Every entry with the same unique id is marked, not only the first.
            if (notificationDataList.get(i).uniqueNotificationId.equals(uniqueNotificationId)) {
                notificationDataList.get(i).dismissed = true;
            }
        }
        PelradexSDK.getInstance(context).getStorageUtil().putString("notificationDataList", PelradexSDK.getInstance(context).getGson().toJson(notificationDataList));
    }
}
