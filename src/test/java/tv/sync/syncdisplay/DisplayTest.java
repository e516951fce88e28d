package tv.sync.syncdisplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.FrameLayout;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Map;
import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A push campaign in the overlay web view over the host view, and its page's calls. */
@RunWith(RobolectricTestRunner.class)
public class DisplayTest {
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
        shadowOf(Looper.getMainLooper()).idle();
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

    /** What the page's script does through SyncCore.call, or SyncCore.close when method is null. */
    private static void pageCalls(WebView page, String method, String message) throws Exception {
        Object bridge = shadowOf(page).getJavascriptInterface("SyncNative");
        Method call = method == null ? bridge.getClass().getMethod("close") : bridge.getClass().getMethod("postMessage", String.class);
        call.setAccessible(true);
        if (method == null) {
            call.invoke(bridge);
        } else {
            call.invoke(bridge, "{\"method\":\"" + method + "\",\"args\":" + message + ",\"callbackId\":\"7\"}");
        }
        shadowOf(Looper.getMainLooper()).idle();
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

        pageCalls(page, null, null);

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
