package tv.sync.syncdisplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.FrameLayout;
import contentserver.ContentServer;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import tv.sync.syncdisplay.logs.AbstractLogsTransport;
import tv.sync.syncdisplay.logs.LogsType;
import tv.sync.syncdisplay.logs.SyncLog;

/** A push campaign shown in the host view: its layout, its page's calls, its print reported to the tracking endpoint. */
@RunWith(RobolectricTestRunner.class)
public class TrackingTest {
    private SyncClient client;
    private String appId;
    private FrameLayout container;

    @Before
    public void startApp() throws Exception {
        ContentFixture.startApp();
        appId = ContentFixture.newApp();
        container = ContentFixture.hostView();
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

    /** What the page's script does through SyncCore.call, with the args as JSON, answered to callback 7. */
    static void pageCalls(WebView page, String method, String args) throws Exception {
        Object bridge = shadowOf(page).getJavascriptInterface("SyncNative");
        Method postMessage = bridge.getClass().getMethod("postMessage", String.class);
        postMessage.setAccessible(true);
        postMessage.invoke(bridge, "{\"method\":\"" + method + "\",\"args\":" + args + ",\"callbackId\":\"7\"}");
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What the page's script does through SyncCore.close. */
    static void pageCloses(WebView page) throws Exception {
        Object bridge = shadowOf(page).getJavascriptInterface("SyncNative");
        Method close = bridge.getClass().getMethod("close");
        close.setAccessible(true);
        close.invoke(bridge);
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

        pageCalls(page, "publish", "[\"display\"]");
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

        pageCalls(page, "publish", "[\"display\"]");
        ContentFixture.await("the dropped post", () -> ContentFixture.requests(appId, "/tracking/").size() == 1);
        Thread.sleep(300);
        pageCalls(page, "publish", "[\"display\"]");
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

    @Test
    public void pushCampaignOpensAtItsLayoutIsMarkedOpenedAndClosesWithItsPage() throws Exception {
        assertTrue(container.getHeight() > 0);

        WebView page = showPushCampaign();

        // The phone layout of campaign 101: x 0, y 60, w 100, h 40 (percent of the host view).
        FrameLayout.LayoutParams layout = (FrameLayout.LayoutParams) page.getLayoutParams();
        assertEquals(0, layout.leftMargin);
        assertEquals(container.getHeight() * 60 / 100, layout.topMargin);
        assertEquals(container.getWidth(), layout.width);
        assertEquals(container.getHeight() * 40 / 100, layout.height);
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("/campaigns/101/pkg/popup.html?r="));

        pageCalls(page, "publish", "[\"display\"]");
        ContentFixture.await("the print event", () -> ContentFixture.requests(appId, "/tracking/").stream()
                .anyMatch(r -> r.body.contains("\"print\"")));
        assertEquals(1, container.getContext().getSharedPreferences("BASE_CAPPING", Context.MODE_PRIVATE)
                .getStringSet("101", null).size());

        pageCloses(page);

        assertEquals(0, container.getChildCount());
    }

    @Test
    public void pageReadsItsVariablesCatchesLinksAndOpensTheExtendedView() throws Exception {
        WebView page = showPushCampaign();

        pageCalls(page, "externalVars", "[\"title\"]");
        assertEquals("SyncCore.nativeCallback(7, false, [\"Campaign 101\"])", shadowOf(page).getLastEvaluatedJavascript());
        pageCalls(page, "externalVars", "[]");
        String all = shadowOf(page).getLastEvaluatedJavascript();
        String json = new JSONArray(all.substring(all.indexOf('['), all.lastIndexOf(']') + 1)).getString(0);
        assertEquals(appId, new org.json.JSONObject(json).getString("appId"));
        assertEquals("visible", new org.json.JSONObject(json).getString("visibility"));

        pageCalls(page, "catchRedirectLink", "[]");
        Uri link = Uri.parse("https://127.0.0.1/offer");
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, new WebResourceRequest() {
            @Override public Uri getUrl() { return link; }
            @Override public boolean isForMainFrame() { return true; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return true; }
            @Override public String getMethod() { return "GET"; }
            @Override public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        }));
        assertEquals("SyncCore.nativeCallback(7, false, [\"https://127.0.0.1/offer\"])",
                shadowOf(page).getLastEvaluatedJavascript().replace("\\/", "/"));

        pageCalls(page, "openExtended", "[]");

        WebView extended = (WebView) container.getChildAt(0);
        assertTrue(shadowOf(extended).getLastLoadedUrl().contains("/campaigns/101/pkg/index.html?r="));
        assertEquals(container.getHeight(), extended.getLayoutParams().height);
        assertEquals(0, ((FrameLayout.LayoutParams) extended.getLayoutParams()).topMargin);
    }
}
