/*
 * Exercises the SDK's activities under Robolectric. The consent page is opened by a second start
 * when the settings enable gdpr, answered through its native bridge or with back, and the answer
 * reported in a tracking event. The permission screen is started by SyncPermissions and passes its
 * result to the observer. The Custom Tab screen opens a URL in a given browser package. Each test
 * builds the activity from the intent the app started, so the intent's extras are part of what is
 * tested.
 */
package tv.sync.syncdisplay;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Binder;
import android.view.ViewGroup;
import android.webkit.WebView;
import java.io.File;
import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicReference;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import tv.sync.syncdisplay.gdpr.GdprActivity;
import tv.sync.syncpermissions.SyncPermissions;
import tv.sync.syncpermissions.SyncPermissionsActivity;
import tv.sync.syncpermissions.SyncPermissionsObserver;
import tv.sync.syncwebview.SyncCustomTabsActivity;

/** The SDK's screens: the microphone consent page, the permission request, the Custom Tab. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private SyncClient client;

    @Before
    public void startApp() throws Exception {
        ContentFixture.startApp();
    }

    @After
    public void tearDown() {
        if (client != null) client.destroy();
    }

    /** A second start, with the settings of the first one on the device, opens the consent page. */
    private GdprActivity consentPageOfSecondStart(String appId) throws Exception {
        // Turning gdpr on in the served settings is what makes the second start open the consent
        // page.
        ContentFixture.edit(appId, "settings.json", s -> s.replace("\"gdpr\": false", "\"gdpr\": true"));
        client = new SyncClient(app, appId, ContentFixture.server().url());
        client.start();
        // Waits for the stored settings, then destroys this client, so the second start has them
        // on the device.
        ContentFixture.await("settings on the device", () -> new File(
                new File(app.getExternalFilesDir(null), ".sync"), appId + "-settings-v2.json").isFile());
        client.destroy();
        // Drops anything the first start launched, so the next started activity is the second
        // start's.
        shadowOf(app).clearNextStartedActivities();

        client = new SyncClient(app, appId, ContentFixture.server().url());
        client.start();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(GdprActivity.class.getName(), started.getComponent().getClassName());
        // The page URL is the server URL followed by consent/, the app id and index.html.
        assertEquals(ContentFixture.server().url() + "consent/" + appId + "/index.html", started.getStringExtra("GDPR_URL"));
        return Robolectric.buildActivity(GdprActivity.class, started).setup().get();
    }

    private JSONObject micEvent(String appId) throws Exception {
        // Waits for a tracking request whose body has a "mic" field, then parses the first one.
        ContentFixture.await("the consent answer", () -> ContentFixture.requests(appId, "/tracking/").stream()
                .anyMatch(r -> r.body.contains("\"mic\"")));
        return new JSONObject(ContentFixture.requests(appId, "/tracking/").stream()
                .filter(r -> r.body.contains("\"mic\"")).findFirst().get().body);
    }

    @Test
    public void consentPageAnswerReachesTracking() throws Exception {
        String appId = ContentFixture.newApp();
        GdprActivity page = consentPageOfSecondStart(appId);
        // Waits until the page has put its one child, the WebView, in the content view.
        ContentFixture.await("the consent page", () -> ((ViewGroup) page.findViewById(android.R.id.content)).getChildCount() == 1);
        WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        // The loaded URL adds native=true to the intent's URL.
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/consent/" + appId + "/index.html?native=true"));

        // The page's "Yes" button: SyncCore.close().
        Object bridge = shadowOf(web).getJavascriptInterface("SyncNative");
        // setAccessible lets the call go through even when the bridge's class is not public.
        Method close = bridge.getClass().getMethod("close");
        close.setAccessible(true);
        close.invoke(bridge);

        JSONObject event = micEvent(appId);
        // The Yes answer is tracked as mic true and closes the page.
        assertTrue(event.getBoolean("mic"));
        assertTrue(page.isFinishing());
    }

    @Test
    public void backOnTheConsentPageAnswersNo() throws Exception {
        String appId = ContentFixture.newApp();
        GdprActivity page = consentPageOfSecondStart(appId);

        // Back is tracked as mic false.
        page.onBackPressed();

        assertEquals(false, micEvent(appId).getBoolean("mic"));
    }

    @Test
    public void permissionScreenAsksAndReportsTheAnswer() {
        AtomicReference<int[]> answer = new AtomicReference<>();
        SyncPermissionsObserver observer = (permissions, grantResults) -> answer.set(grantResults);
        // Asks through the shared SyncPermissions instance, which starts SyncPermissionsActivity.
        SyncPermissions.Companion.getInstance(app).requestPermissions(app, new String[] {Manifest.permission.RECORD_AUDIO}, observer);

        Intent started = shadowOf(app).getNextStartedActivity();
        SyncPermissionsActivity screen = Robolectric.buildActivity(SyncPermissionsActivity.class, started).setup().get();
        // The screen requests exactly the permissions it was given.
        assertArrayEquals(new String[] {Manifest.permission.RECORD_AUDIO},
                shadowOf(screen).getLastRequestedPermission().requestedPermissions);

        // Grants on the app as well as in the result, so both agree.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        screen.onRequestPermissionsResult(1000, new String[] {Manifest.permission.RECORD_AUDIO},
                new int[] {PackageManager.PERMISSION_GRANTED});
        // Runs anything posted to the main looper, in case the observer is called from there,
        // before checking the answer.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        assertArrayEquals(new int[] {PackageManager.PERMISSION_GRANTED}, answer.get());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void customTabScreenOpensTheUrlInTheBrowser() {
        // Registers a bindable Custom Tabs service for the browser package, so a bind to it
        // succeeds.
        Intent service = new Intent("android.support.customtabs.action.CustomTabsService").setPackage("org.example.browser");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(service,
                new ComponentName("org.example.browser", "org.example.browser.TabsService"), new Binder());
        // urltoopen and packagename are the extras the screen reads.
        Intent intent = new Intent(app, SyncCustomTabsActivity.class)
                .putExtra("urltoopen", "https://127.0.0.1/offer")
                .putExtra("packagename", "org.example.browser");

        SyncCustomTabsActivity screen = Robolectric.buildActivity(SyncCustomTabsActivity.class, intent).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();

        // The screen opens the URL with ACTION_VIEW, aimed at the given browser package.
        Intent view = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("https://127.0.0.1/offer"), view.getData());
        assertEquals("org.example.browser", view.getPackage());
    }
}
