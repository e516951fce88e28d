/*
 * Loads and shows interstitials through InterstitialAdManager against a local ad server. The tests
 * check the ad call, the listener callbacks, the ad state and the tracking pixels the server
 * receives. Every load uses the same site, format 12167 and target sdk8 and varies only the page
 * id, which selects the case each test covers. load waits for either callback, so each test
 * asserts which one came. show builds the interstitial activity from the intent the manager
 * started, because Robolectric only records started activities.
 */
package interstitial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ad.response.AdInfo;
import ad.response.AdPlacement;
import ad.response.AdState;
import ads.measurement.MeasurementAdapter;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import callara.stub.CallaraServer;
import com.callara.displaysdk.ad.interstitial.SASInterstitialActivity;
import app.vast.VastError;
import errors.AdError;
import java.time.Duration;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import sdk.DisplaySdkTest;
import sdkerror.SasException;

/** The display SDK's interstitial, driven through its front door as CallaraAdapter drives it. */
@RunWith(RobolectricTestRunner.class)
public class InterstitialAdManagerTest extends DisplaySdkTest {

    /**
     * One recorder per test instance; its fields hold the last result and are reset only where a
     * test does it.
     */
    private final Recorder listener = new Recorder();

    /**
     * Keeps only the latest loaded ad info and the latest failure; load failures and show failures
     * share one field.
     */
    public static class Recorder implements InterstitialAdManager.Listener {
        public AdInfo loaded;
        public SasException failed;

        @Override public void onClosed() { }
        @Override public void onShown() { }
        @Override public void onShowFailed(SasException e) { failed = e; }
        @Override public void onLoadFailed(SasException e) { failed = e; }
        @Override public void onAdOpened() { }
        @Override public void onAdExpanded() { }
        @Override public void onLoaded(AdInfo adInfo) { loaded = adInfo; }
        @Override public void onInterstitialAdClicked() { }
    }

    private InterstitialAdManager load() throws InterruptedException {
        return load(663264);
    }

    private InterstitialAdManager load(long pageId) throws InterruptedException {
        InterstitialAdManager manager = new InterstitialAdManager(activity, new AdPlacement(104808, pageId, 12167, "sdk8"));
        manager.setListener(listener);
        manager.loadAd();
        // Returns on either callback, so a failed load still returns the manager.
        await(() -> listener.loaded != null || listener.failed != null);
        return manager;
    }

    private ActivityController<SASInterstitialActivity> show(InterstitialAdManager manager) {
        manager.show();
        // The intent is taken from the application's list of started activities and used to build
        // and set up the interstitial activity.
        Intent intent = shadowOf(activity.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(SASInterstitialActivity.class, intent).setup();
    }

    @Test
    public void loadCallsTheAdServerAndRendersTheHtmlCreative() throws Exception {
        InterstitialAdManager manager = load();

        assertNull(listener.failed);
        assertTrue(listener.loaded.toString().contains("insertionId=9001"));
        assertEquals(AdState.READY, manager.getAdStatus());
        // The ad call carries the page id as pgid, the format as fmtid, and sdk8 with
        // consent=rejected appended as tgt; its JSON message names the app's package as bundleid.
        CallaraServer.Request adCall = request("/ac");
        assertEquals("663264", adCall.query.get("pgid"));
        assertEquals("12167", adCall.query.get("fmtid"));
        assertEquals("stub", adCall.query.get("origin"));
        assertEquals("sdk8;consent=rejected", adCall.query.get("tgt"));
        assertTrue(adCall.jsonMessage, adCall.jsonMessage.contains("\"sdkconfig\":\"stub\""));
        assertTrue(adCall.jsonMessage, adCall.jsonMessage.contains("\"bundleid\":\"" + activity.getPackageName() + "\""));
        // The loaded pixel can arrive after the load callback, so it is awaited before the check.
        await(() -> request("/pixel/loaded") != null);
        assertNotNull(request("/pixel/loaded"));
    }

    @Test
    public void aFailedLoadReportsWhatWentWrongAndLeavesNoAdToShow() throws Exception {
        // Page 663267 fails with INVALID_FORMAT_TYPE.
        load(663267);
        assertEquals(AdError.ErrorType.INVALID_FORMAT_TYPE, ((AdError) listener.failed).getErrorType());

        // Reset so that the next load waits for its own failure instead of returning at once on
        // the earlier one.
        listener.failed = null;
        // With format 12167 marked unfilled, the server answers without an ad, which gives NO_AD
        // and the state NOT_AVAILABLE.
        server.unfilledFormats.add("12167");
        InterstitialAdManager manager = load();
        assertNull(listener.loaded);
        assertEquals(AdError.ErrorType.NO_AD, ((AdError) listener.failed).getErrorType());
        assertEquals(AdState.NOT_AVAILABLE, manager.getAdStatus());
    }

    @Test
    public void anAdCallWhoseAnswerBreaksOffFailsAtOnceAsAnAdCallError() throws Exception {
        // With this format broken, the server's answer breaks off, and the load must fail as
        // AD_CALL_ERROR.
        server.brokenFormats.add("12167");
        InterstitialAdManager manager = load();

        assertNull(listener.loaded);
        assertNotNull("the load fails before the ad call's timeout", listener.failed);
        assertEquals(AdError.ErrorType.AD_CALL_ERROR, ((AdError) listener.failed).getErrorType());
        assertEquals(AdState.NOT_AVAILABLE, manager.getAdStatus());
    }

    @Test
    public void whenNoAdapterCanLoadTheLoadFailsAndTheNoAdPixelIsSent() throws Exception {
        load(663265);

        assertNull(listener.loaded);
        // The failure message names insertion 601, and the noad pixel follows.
        assertTrue(listener.failed.getMessage(), listener.failed.getMessage().contains("insertion id 601"));
        await(() -> request("/pixel/noad") != null);
        assertNotNull(request("/pixel/noad"));
    }

    @Test
    public void aMediationAdWhoseAdapterIsMissingIsSkippedForTheNextAd() throws Exception {
        InterstitialAdManager manager = load(663266);

        assertNull(listener.failed);
        // With page 663266, the ad whose adapter is missing is passed over and insertion 502
        // loads.
        assertTrue(listener.loaded.toString(), listener.loaded.toString().contains("insertionId=502"));
        assertEquals(AdState.READY, manager.getAdStatus());
    }

    @Test
    public void aVastAdBehindAWrapperPlaysAndFiresItsTrackers() throws Exception {
        InterstitialAdManager manager = load(663273);
        assertNull(listener.failed);
        // Following the wrapper, the SDK fetches the inline VAST, and that request carries the
        // page id as placement.
        CallaraServer.Request inline = request("/vast/inline.xml");
        assertEquals("663273", inline.query.get("placement"));

        ActivityController<SASInterstitialActivity> shown = show(manager);
        // Advancing the main looper by 5 s plays the video through, which fires the impression,
        // start and quartile trackers of both the wrapper and the inline ad.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        String[] pixels = {"wrapper-impression", "vast-impression", "wrapper-start", "vast-start", "vast-firstQuartile",
                "vast-midpoint", "vast-thirdQuartile", "vast-complete"};
        // The pixels can arrive after the looper advance, so all are awaited before each is
        // checked, and no error pixel may be among them.
        await(() -> Arrays.stream(pixels).allMatch(p -> request("/pixel/" + p) != null));
        for (String pixel : pixels) assertNotNull(pixel, request("/pixel/" + pixel));
        assertNull(request("/pixel/vast-error"));

        // A click on the click area sends the unmute tracker.
        shown.get().findViewById(com.callara.displaysdk.R.id.click_area).performClick();
        await(() -> request("/pixel/vast-unmute") != null);
        assertNotNull("the mute button unmutes the video", request("/pixel/vast-unmute"));

        // The video view is the first child of the first child of the activity's content frame,
        // and a measurement session must be open for it.
        View video = ((ViewGroup) ((ViewGroup) shown.get().findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        assertNotNull("a measurement session runs for the video", MeasurementAdapter.getInstance().getSession(video));
        video.performClick();
        await(() -> request("/pixel/vast-click") != null);
        // Clicking the video sends the click tracker and starts an activity whose data is the
        // landing page.
        assertEquals("https://advertiser.example/video-landing", shadowOf(activity.getApplication()).getNextStartedActivity().getDataString());
    }

    @Test
    public void aVastAdThatNoAdapterCanShowReportsTheVastErrorWithItsCode() throws Exception {
        // Page 663274 fails to load; its error pixel carries the code of VAST_LINEAR_ERROR_GENERAL
        // in the code query.
        load(663274);

        assertNotNull(listener.failed);
        await(() -> request("/pixel/vast-error") != null);
        assertEquals(String.valueOf(VastError.VAST_LINEAR_ERROR_GENERAL.getCode()), request("/pixel/vast-error").query.get("code"));
    }
}
