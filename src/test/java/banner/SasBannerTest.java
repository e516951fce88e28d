package banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ad.response.AdInfo;
import ad.response.AdPlacement;
import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import callara.stub.CallaraServer;
import interstitial.InterstitialAdManagerTest;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import sdk.SasSdk;
import sdkerror.SasException;

/** The display SDK's banner, driven as CallaraAdapter drives it. */
@RunWith(RobolectricTestRunner.class)
public class SasBannerTest {

    private CallaraServer server;
    private Activity activity;
    private final Recorder listener = new Recorder();

    static class Recorder implements SasBanner.BannerListener {
        AdInfo loaded;
        SasException failed;
        boolean clicked;
        boolean closed;

        @Override public void onBannerAdLoaded(AdInfo adInfo) { loaded = adInfo; }
        @Override public void onBannerAdFailedToLoad(SasException error) { failed = error; }
        @Override public void onBannerAdClicked() { clicked = true; }
        @Override public void onBannerAdExpanded() { }
        @Override public void onBannerAdCollapsed() { }
        @Override public void onBannerAdResized() { }
        @Override public void onBannerAdClosed() { closed = true; }
        @Override public void onBannerAdCompleted() { }
    }

    @Before
    public void setUp() throws Exception {
        server = new CallaraServer();
        System.setProperty("callara.config.url", server.configUrlTemplate());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        SasSdk.INSTANCE.initialize(activity);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private SasBanner load(long pageId) throws InterruptedException {
        SasBanner banner = new SasBanner(activity);
        banner.setBannerListener(listener);
        activity.setContentView(banner);
        banner.loadAd(new AdPlacement(104808, pageId, 12161, "sdk8"));
        InterstitialAdManagerTest.await(() -> listener.loaded != null || listener.failed != null);
        return banner;
    }

    @Test
    public void aBannerLoadsShowsItsCreativeAndReportsClickAndClose() throws Exception {
        SasBanner banner = load(663270);

        assertNull(listener.failed);
        assertTrue(listener.loaded.toString(), listener.loaded.toString().contains("insertionId=7001"));
        WebView webView = InterstitialAdManagerTest.findWebView(banner);
        assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains("Banner ad"));
        InterstitialAdManagerTest.await(() -> server.requests.stream().anyMatch(r -> r.path.equals("/pixel/banner-impression")));
        assertTrue(server.requests.stream().anyMatch(r -> r.path.equals("/pixel/banner-impression")));

        assertTrue(InterstitialAdManagerTest.navigate(webView, "https://creative.example/go"));
        InterstitialAdManagerTest.await(() -> listener.clicked);
        assertTrue(listener.clicked);
        Intent browser = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals("https://advertiser.example/banner-landing", browser.getDataString());

        InterstitialAdManagerTest.navigate(webView, "mraid://close");
        InterstitialAdManagerTest.await(() -> listener.closed);
        assertTrue(listener.closed);
    }

    @Test
    public void anInterstitialAnswerFailsTheBannerLoad() throws Exception {
        SasBanner banner = load(663264);

        assertNull(listener.loaded);
        assertNotNull(listener.failed);
        assertNull(InterstitialAdManagerTest.findWebView(banner));
    }
}
