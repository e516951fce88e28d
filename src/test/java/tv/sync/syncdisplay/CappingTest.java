/*
 * Checks capping against a print from a previous session. With a delta of 2 and a queue interval
 * of 1, the campaign must appear, but not before 2000 ms have passed since that print.
 */
package tv.sync.syncdisplay;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.widget.FrameLayout;
import java.io.File;
import java.time.Duration;
import java.util.Collections;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A campaign due within the capping delta of the last print waits, then shows. */
@RunWith(RobolectricTestRunner.class)
public class CappingTest {
    private SyncClient client;

    @Before
    public void startApp() throws Exception {
        ContentFixture.startApp();
    }

    @After
    public void tearDown() {
        if (client != null) client.destroy();
    }

    @Test
    public void pushWithinTheDeltaWaitsUntilItExpires() throws Exception {
        String appId = ContentFixture.newApp();
        // Sets delta from 0 to 2 and the queue interval from 30 to 1. The final assertion reads
        // the delta as 2000 ms.
        ContentFixture.edit(appId, "settings.json", s -> s
                .replace("\"delta\": 0", "\"delta\": 2")
                .replace("\"queue\": {\"expiration\": 300, \"interval\": 30}", "\"queue\": {\"expiration\": 300, \"interval\": 1}"));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        // A print of the previous session, just now.
        long lastPrint = System.currentTimeMillis();
        // With conf.txt present and the BASE_CAPPING preference holding the print time under
        // "app", the client starts with a print just made.
        new File(activity.getNoBackupFilesDir(), "conf.txt").createNewFile();
        activity.getSharedPreferences("BASE_CAPPING", Context.MODE_PRIVATE).edit()
                .putStringSet("app", Collections.singleton(Long.toString(lastPrint))).commit();

        client = new SyncClient(activity, appId, ContentFixture.server().url());
        client.setView(container);
        client.start();
        long deadline = lastPrint + 10_000;
        // Each pass advances the main looper by 500 ms and sleeps 100 ms of real time, until the
        // campaign shows or 10 s have passed since the print.
        while (container.getChildCount() == 0 && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(100);
        }

        assertTrue("the campaign shows", container.getChildCount() == 1);
        // Checked against real time, so the 2 s delta is measured from the stored print.
        assertTrue("not before the delta", System.currentTimeMillis() >= lastPrint + 2000);
    }
}
