/*
 * Checks notifications: remote payloads shown while the game is in the background, in each layout
 * type and title color, and reported as received, dismissed or opened. It also checks that a local
 * notification is shown by its scheduled job unless notifications are disabled. Notifications are
 * read from Robolectric's shadow notification manager and found by title. Reopening the game is
 * done by calling launch() again, which is expected to report opened notifications, forward the
 * reward payload to the game and clear the tray.
 */
package io.pelradex.sdk.pushnotifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import com.unity3d.player.UnityPlayer;

import io.pelradex.sdk.GameTestSupport;
import io.pelradex.sdk.R;
import io.pelradex.sdk.activities.PelradexUnityActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest extends GameTestSupport {

    /**
     * Looked up on each call, so every read sees the current application's notification list.
     */
    private static ShadowNotificationManager notifications() {
        Context context = RuntimeEnvironment.getApplication();
        return shadowOf((android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /**
     * Standard notifications carry their title in the extras, while custom ones carry it in their
     * layout, so the custom contentView is inflated and its title view read. Returns null when no
     * notification matches.
     */
    private static Notification titled(String title) {
        for (Notification notification : notifications().getAllNotifications()) {
            if (title.equals(notification.extras.getString(Notification.EXTRA_TITLE)) || (notification.contentView != null
                    && title.equals(((TextView) notification.contentView.apply(RuntimeEnvironment.getApplication(), null).findViewById(R.id.notificationTitle)).getText().toString()))) {
                return notification;
            }
        }
        return null;
    }

    /**
     * Only for notifications with a custom contentView; the color is read from the inflated title
     * view.
     */
    private static int titleColor(Notification notification) {
        View view = notification.contentView.apply(RuntimeEnvironment.getApplication(), null);
        return ((TextView) view.findViewById(R.id.notificationTitle)).getCurrentTextColor();
    }

    /** The game, with notifications enabled, sent to the background, where remote payloads are shown. */
    private PelradexUnityActivity gameInBackground() {
        consentGiven();
        // Robolectric's package manager holds no launcher icons; the custom layout shows the app's.
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(context.getPackageManager()).setApplicationIcon(context.getPackageName(), new ColorDrawable(Color.BLUE));
        ActivityController<PelradexUnityActivity> controller = launch();
        // Notifications are enabled while the game is in the foreground. Pausing and stopping
        // afterwards leaves it in the background, where remote payloads get shown.
        controller.get().enableNotifications();
        controller.pause().stop();
        return controller.get();
    }

    /**
     * Remote payloads arriving while the game is not running show a notification of each
     * type; opening the game then reports the opened ones and hands the reward to the game, and a
     * dismissed one is reported as dismissed.
     */
    @Test
    public void remoteNotificationsShownOpenedAndDismissed() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        PelradexUnityActivity game = gameInBackground();

        // An image URL that no server answers, so every image fetch fails and the notifications
        // have to be shown without the picture.
        String missingImage = "http://127.0.0.1:1/banner.png";
        // Each row is type, title, image URL and title color; the message is derived as the title
        // plus " message".
        String[][] payloads = {
                {"normal", "Plain", "", ""}, {"largeText", "Long read", "", ""}, {"largeImage", "Picture", missingImage, ""},
                {"custom", "White", missingImage, "white"}, {"custom", "Black", missingImage, "black"}};
        for (String[] p : payloads) {
            JSONObject payload = new JSONObject().put("type", p[0]).put("title", p[1]).put("message", p[1] + " message")
                    .put("uniqueNotificationID", "id-" + p[1]).put("imageUrl", p[2]).put("color", p[3]);
            if (p[1].equals("Plain")) {
                // Only the plain notification carries a Reward action, and its data later reaches
                // the game as NotificationReward.
                payload.put("action", "Reward").put("notificationData", new JSONObject().put("coins", 50));
            }
            NotificationManager.processNotificationForShowing(game, payload);
        }
        // All five show despite the failed image fetches.
        assertTrue(await(() -> notifications().getAllNotifications().size() == 5, 5000));
        assertEquals("Long read message", titled("Long read").extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        assertEquals(context.getColor(R.color.notification_title_white), titleColor(titled("White")));
        assertEquals(context.getColor(R.color.notification_title_black), titleColor(titled("Black")));
        // Each shown notification is reported once as notificationReceived.
        assertTrue(await(() -> backend.requests("notificationReceived").size() == 5, 5000));

        // Android 12+ refuses intents of an app targeting it that don't say whether they are mutable.
        assertTrue(shadowOf(titled("Plain").contentIntent).isImmutable() && shadowOf(titled("Plain").deleteIntent).isImmutable());
        // Sending the delete intent acts as the user swiping the notification away.
        titled("Picture").deleteIntent.send();
        assertTrue(await(() -> backend.requests("notificationDismissed").size() == 1, 5000));
        assertEquals("id-Picture", backend.requests("notificationDismissed").get(0).customData.getString("uniqueNotificationId"));

        launch();
        // Four opened reports: the five shown minus the one that was dismissed.
        assertTrue(await(() -> backend.requests("notificationOpened").size() == 4, 5000));
        List<String> opened = new ArrayList<>();
        backend.requests("notificationOpened").forEach(r -> opened.add(r.customData.optString("uniqueNotificationId")));
        assertTrue(!opened.contains("id-Picture") && opened.contains("id-Plain"));
        assertTrue(UnityPlayer.messages.contains("PelradexSDK.NotificationReward: {\"coins\":50}"));
        // Opening the game clears every notification from the tray.
        assertTrue(notifications().getAllNotifications().isEmpty());
    }

    /** A remote large-image or custom notification that comes without an image is shown all the same. */
    @Test
    public void remoteNotificationsWithoutAnImageAreShown() throws Exception {
        PelradexUnityActivity game = gameInBackground();

        for (String type : new String[]{"largeImage", "custom"}) {
            // These payloads have no imageUrl key at all, unlike the empty strings used above.
            NotificationManager.processNotificationForShowing(game, new JSONObject().put("type", type)
                    .put("title", type).put("message", "No picture").put("uniqueNotificationID", "id-" + type));
        }
        assertTrue(await(() -> notifications().getAllNotifications().size() == 2, 5000));
        assertTrue(titled("largeImage") != null && titled("custom") != null);
    }

    /** A scheduled local notification is shown when its job runs; disabled notifications show nothing. */
    @Test
    public void localNotificationShownWhenItsJobRuns() throws Exception {
        consentGiven();
        PelradexUnityActivity game = launch().get();
        // The registered token is expected back as gcmId on the notificationSent event.
        game.registerDevice("push-token-1");
        game.enableNotifications();

        // Scheduled 200 ms ahead, so it is shown only once its job runs.
        NotificationManager.scheduleLocalNotification(new Date(System.currentTimeMillis() + 200), game, "Come back", "Your energy is full");
        assertTrue(await(() -> notifications().getAllNotifications().size() == 1, 5000));
        Notification notification = notifications().getAllNotifications().get(0);
        assertEquals("Your energy is full", notification.extras.getString(Notification.EXTRA_TEXT));
        assertTrue(await(() -> backend.requests("notificationReceived").size() == 1, 5000));
        assertEquals("push-token-1", backend.requests("notificationSent").get(0).data.getString("gcmId"));
        assertEquals("local", backend.requests("notificationReceived").get(0).customData.getString("type"));

        // After disabling, the second notification is still reported as received but not shown:
        // the tray keeps only "Come back".
        game.disableNotification();
        NotificationManager.scheduleLocalNotification(new Date(), game, "Again", "Nothing to see");
        assertTrue(await(() -> backend.requests("notificationReceived").size() == 2, 5000));
        settle();
        assertNotNull(titled("Come back"));
        assertEquals(1, notifications().getAllNotifications().size());
    }
}
