package sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import callara.stub.CallaraServer;
import java.util.Collections;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

/** What the display SDK's tests share: the SDK started against the server stand-in, and helpers. */
public abstract class DisplaySdkTest {

    protected CallaraServer server;
    protected Activity activity;

    @Before
    public void startSdk() throws Exception {
        server = new CallaraServer();
        System.setProperty("callara.config.url", server.configUrlTemplate());
        System.setProperty("callara.omsdk.url", server.omsdkUrl());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        SasSdk.INSTANCE.initialize(activity);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until condition holds, for 10 s at most. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first request the server took for path, or null. */
    protected CallaraServer.Request request(String path) {
        return server.requests.stream().filter(r -> r.path.equals(path)).findFirst().orElse(null);
    }

    /** The first view of type in the tree under view that passes test, or null. */
    public static <T extends View> T find(View view, Class<T> type, Predicate<T> test) {
        if (type.isInstance(view) && test.test(type.cast(view))) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, test);
                if (found != null) return found;
            }
        }
        return null;
    }

    public static WebView findWebView(View view) {
        return find(view, WebView.class, webView -> true);
    }

    /** The web view's navigation to url, as a tap on a link in the creative makes it. */
    public static boolean navigate(WebView webView, String url) {
        WebResourceRequest request = new WebResourceRequest() {
            @Override public Uri getUrl() { return Uri.parse(url); }
            @Override public boolean isForMainFrame() { return true; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return true; }
            @Override public String getMethod() { return "GET"; }
            @Override public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
        return shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, request);
    }
}
