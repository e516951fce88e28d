/*
 * Drives SasBanner through its load call and listener inside the test activity, then checks what
 * the creative and the Report menu lead to. The load helper attaches a banner, starts the request
 * for a page and waits for either listener outcome. Each test then acts on the banner's web view
 * or buttons and checks the listener, the body sent to the feedback log or the activity that was
 * started. Dialog clicks alternate with idling the main looper, so each dialog is on screen before
 * the test reads it.
 */
package banner;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ad.response.AdInfo;
import ad.response.AdPlacement;
import android.app.AlertDialog;
import android.widget.Button;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import sdk.DisplaySdkTest;
import sdkerror.SasException;

/** The display SDK's banner, driven as CallaraAdapter drives it. */
@RunWith(RobolectricTestRunner.class)
public class SasBannerTest extends DisplaySdkTest {

    /**
     * JUnit creates a new test instance for each test method, so every test starts with an empty
     * Recorder.
     */
    private final Recorder listener = new Recorder();

    /**
     * Keeps the last loaded AdInfo, the last error and whether the ad closed; it ignores the other
     * callbacks.
     */
    static class Recorder implements SasBanner.BannerListener {
        AdInfo loaded;
        SasException failed;
        boolean closed;

        @Override public void onBannerAdLoaded(AdInfo adInfo) { loaded = adInfo; }
        @Override public void onBannerAdFailedToLoad(SasException error) { failed = error; }
        @Override public void onBannerAdClicked() { }
        @Override public void onBannerAdExpanded() { }
        @Override public void onBannerAdCollapsed() { }
        @Override public void onBannerAdResized() { }
        @Override public void onBannerAdClosed() { closed = true; }
        @Override public void onBannerAdCompleted() { }
    }

    private SasBanner load(long pageId) throws InterruptedException {
        SasBanner banner = new SasBanner(activity);
        banner.setBannerListener(listener);
        // The banner goes into the activity's content before loadAd is called.
        activity.setContentView(banner);
        banner.loadAd(new AdPlacement(104808, pageId, 12161, "sdk8"));
        // The wait ends on success or failure, so a test can check either outcome. Page 663270
        // answers with a banner and page 663264 with an interstitial.
        await(() -> listener.loaded != null || listener.failed != null);
        return banner;
    }

    @Test
    public void aCloseFromTheCreativeReachesTheBannerListener() throws Exception {
        navigate(findWebView(load(663270)), "mraid://close");
        await(() -> listener.closed);
        assertTrue(listener.closed);
    }

    @Test
    public void aReportOfTheAdReachesTheLogEndpointWithTheConfiguredReason() throws Exception {
        SasBanner banner = load(663270);
        // The Report button is found by its text in the banner's view tree.
        find(banner, Button.class, b -> "Report".contentEquals(b.getText())).performClick();
        ShadowLooper.idleMainLooper();
        // In the first dialog, the positive button leads to a list of reasons and the neutral
        // button to the page the next test checks.
        AlertDialog intermediate = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        intermediate.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Item 1 of the reason list is the one whose report carries the message Shown too often.
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(1);

        await(() -> request("/log/feedback") != null);
        // The request is read twice: once inside the wait and once for its body.
        String report = request("/log/feedback").jsonMessage;
        assertTrue(report, report.contains("\"message\":\"Shown too often\"") && report.contains("id=12"));
    }

    @Test
    public void whyThisAdOpensTheConfiguredUrlWithTheAdsEncodedMetadata() throws Exception {
        SasBanner banner = load(663270);
        find(banner, Button.class, b -> "Report".contentEquals(b.getText())).performClick();
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        ShadowLooper.idleMainLooper();

        String url = shadowOf(activity.getApplication()).getNextStartedActivity().getDataString();
        assertTrue(url, url.startsWith(server.baseUrl() + "/whythisad?data="));
        // Everything after data= (five characters) is standard Base64. Decoded as UTF-8, it gives
        // the ad's JSON metadata.
        String metadata = new String(Base64.getDecoder().decode(url.substring(url.indexOf("data=") + 5)), StandardCharsets.UTF_8);
        assertTrue(metadata, metadata.contains("\"behalf\":\"Example advertiser\""));
    }

    @Test
    public void anInterstitialAnswerFailsTheBannerLoad() throws Exception {
        // An interstitial answer on a banner placement reaches only the failure callback, and no
        // web view is added to the banner.
        SasBanner banner = load(663264);

        assertNull(listener.loaded);
        assertNotNull(listener.failed);
        assertNull(findWebView(banner));
    }
}
