package tv.sync.syncdisplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.FrameLayout;
import contentserver.ContentServer;
import java.lang.reflect.Method;
import java.util.List;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import tv.sync.syncdisplay.logs.AbstractLogsTransport;
import tv.sync.syncdisplay.logs.LogsType;
import tv.sync.syncdisplay.logs.SyncLog;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A print of a push campaign shown in the host view, reported to the tracking endpoint. */
@RunWith(RobolectricTestRunner.class)
public class TrackingTest {
    private SyncClient client;
    private String appId;
    private FrameLayout container;

    @Before
    public void startApp() throws Exception {
        ContentFixture.startApp();
        appId = ContentFixture.newApp();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        container = new FrameLayout(activity);
        activity.setContentView(container);
    }

    @After
    public void tearDown() {
        if (client != null) client.destroy();
    }

    private WebView showPushCampaign() throws Exception {
        client = new SyncClient(container.getContext(), appId, ContentFixture.server().url());
        client.setView(container);
        client.start();
        ContentFixture.await("the campaign page", () -> container.getChildCount() == 1);
        return (WebView) container.getChildAt(0);
    }

    /** What the page's script does through SyncCore.call. */
    static void pageCalls(WebView page, String method, String arg) throws Exception {
        Object bridge = shadowOf(page).getJavascriptInterface("SyncNative");
        Method postMessage = bridge.getClass().getMethod("postMessage", String.class);
        postMessage.setAccessible(true);
        postMessage.invoke(bridge, "{\"method\":\"" + method + "\",\"args\":[\"" + arg + "\"],\"callbackId\":null}");
    }

    private List<JSONObject> printsReceived() throws Exception {
        List<JSONObject> prints = new java.util.ArrayList<>();
        for (ContentServer.Request request : ContentFixture.requests(appId, "/tracking/")) {
            if (!request.body.isEmpty() && new JSONObject(request.body).getString("t").equals("print")) {
                prints.add(new JSONObject(request.body));
            }
        }
        return prints;
    }

    @Test
    public void printIsPostedWithTheTokenAndLogged() throws Exception {
        List<String> logs = java.util.Collections.synchronizedList(new java.util.ArrayList<>());
        SyncLog.INSTANCE.addTransport(new AbstractLogsTransport(SyncLog.ALL, 6) {
            @Override
            public void log(LogsType logType, int level, String message, Object meta) {
                if (logType == LogsType.TRACKING) logs.add(message);
            }
        });
        WebView page = showPushCampaign();
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("/campaigns/101/pkg/popup.html?r="));

        pageCalls(page, "publish", "display");
        ContentFixture.await("the print event", () -> ContentFixture.requests(appId, "/tracking/").stream()
                .anyMatch(r -> r.body.contains("\"print\"")));

        ContentServer.Request print = ContentFixture.requests(appId, "/tracking/").stream()
                .filter(r -> r.body.contains("\"print\"")).findFirst().get();
        assertEquals("POST", print.method);
        assertEquals("demo-token", print.token);
        JSONObject event = new JSONObject(print.body);
        assertEquals(101, event.getInt("cid"));
        assertEquals("tva-push", event.getString("tgr"));
        assertEquals(201, event.getInt("atid"));
        assertEquals(appId, event.getString("aid"));
        // The settings switch logging on; the transport hears each report.
        ContentFixture.await("the tracking log", () -> logs.contains("Report 'print' sent"));
    }

    @Test
    public void aFailedPrintIsSentAgainOnceBeforeTheNextEvent() throws Exception {
        WebView page = showPushCampaign();
        ContentFixture.server().dropNext("/tracking/", 1);

        pageCalls(page, "publish", "display");
        ContentFixture.await("the dropped post", () -> ContentFixture.requests(appId, "/tracking/").size() == 1);
        Thread.sleep(300);
        pageCalls(page, "publish", "display");
        ContentFixture.await("both prints", () -> {
            try {
                return printsReceived().size() == 3;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });

        List<JSONObject> prints = printsReceived();
        // The dropped attempt, its retry, then the second print.
        assertEquals(prints.get(0).getLong("ut"), prints.get(1).getLong("ut"));
        assertTrue(prints.get(2).getLong("ut") >= prints.get(1).getLong("ut"));
    }
}
