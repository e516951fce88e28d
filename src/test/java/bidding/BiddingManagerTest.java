package bidding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ad.response.AdInfo;
import ad.response.AdPlacement;
import ad.response.AdState;
import banner.BannerView;
import interstitial.InterstitialAdManager;
import interstitial.InterstitialAdManagerTest;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import sdk.DisplaySdkTest;
import sdkerror.SasException;

/** In-app bidding as CallaraBiddingAdapter runs it: the bid, then the won ad rendered. */
@RunWith(RobolectricTestRunner.class)
public class BiddingManagerTest extends DisplaySdkTest {

    private BiddingResult bid;
    private Exception bidFailure;

    private BiddingManager manager(long pageId, long formatId, FormatType formatType) {
        AdPlacement placement = new AdPlacement(104808, pageId, formatId, "banner-inapp-bidding");
        BiddingManager manager = new BiddingManager(activity.getApplicationContext(), placement, formatType, Currency2.valueOf("EUR"));
        manager.setCallback(new BiddingManager.Callback() {
            @Override public void onBiddingManagerAdLoaded(BiddingResult result) { bid = result; }
            @Override public void onBiddingManagerAdFailedToLoad(Exception e) { bidFailure = e; }
        });
        return manager;
    }

    private void bid(long pageId, long formatId, FormatType formatType) throws InterruptedException {
        manager(pageId, formatId, formatType).loadAd();
        await(() -> bid != null || bidFailure != null);
    }

    @Test
    public void aBidWithItsPriceReachesTheCallerAndTheWonBannerRenders() throws Exception {
        bid(663271, 12161, FormatType.BANNER);

        assertNull(bidFailure);
        assertEquals(1.25, bid.getPrice().getAmount(), 0.0);
        assertEquals(Currency2.EUR, bid.getPrice().getCurrency());

        AdInfo[] loaded = new AdInfo[1];
        BannerView bannerView = new BannerView(activity);
        bannerView.setBannerListener(new BannerView.Listener() {
            @Override public void onAdLoaded(AdInfo adInfo) { loaded[0] = adInfo; }
            @Override public void onAdFailedToLoad(SasException adException) { }
            @Override public void onAdClicked() { }
            @Override public void onAdExpanded() { }
            @Override public void onAdCollapsed() { }
            @Override public void onAdResized() { }
            @Override public void onAdClosed() { }
            @Override public void onAdImpression() { }
        });
        activity.setContentView(bannerView);
        bannerView.loadAd(bid);
        await(() -> loaded[0] != null);
        assertTrue(loaded[0].toString(), loaded[0].toString().contains("insertionId=7101"));
        assertTrue(shadowOf(findWebView(bannerView)).getLastLoadDataWithBaseURL().data.contains("Bidding banner ad"));
        assertEquals("one ad call for the bid, none for the render", 1, server.requests.stream().filter(r -> r.path.equals("/ac")).count());
    }

    @Test
    public void theWonInterstitialRendersOnceAndReportsItsEvents() throws Exception {
        bid(663272, 12167, FormatType.INTERSTITIAL);
        assertEquals(2.5, bid.getPrice().getAmount(), 0.0);
        assertEquals(Currency2.USD, bid.getPrice().getCurrency());

        InterstitialAdManagerTest.Recorder listener = new InterstitialAdManagerTest.Recorder();
        InterstitialAdManager manager = new InterstitialAdManager(activity, bid);
        manager.setListener(listener);
        manager.loadAd();
        await(() -> listener.loaded != null || listener.failed != null);
        assertEquals(AdState.READY, manager.getAdStatus());
        manager.show();
        assertNotNull(shadowOf(activity.getApplication()).getNextStartedActivity());

        InterstitialAdManager again = new InterstitialAdManager(activity, bid);
        InterstitialAdManagerTest.Recorder second = new InterstitialAdManagerTest.Recorder();
        again.setListener(second);
        again.loadAd();
        await(() -> second.failed != null);
        assertTrue(second.failed.getMessage(), second.failed.getMessage().contains("already consumed"));
    }

    @Test
    public void anAdWithoutAPriceFailsTheBid() throws Exception {
        bid(663270, 12161, FormatType.BANNER);

        assertNull(bid);
        assertEquals(SasException.Reason.AD_LOADING_ERROR, ((SasException) bidFailure).getReason());
    }

    @Test
    public void aSecondLoadWhileTheFirstRunsFailsAsPending() throws Exception {
        BiddingManager manager = manager(663271, 12161, FormatType.BANNER);
        manager.loadAd();
        manager.loadAd();
        await(() -> bidFailure != null);
        assertEquals(SasException.Reason.PENDING_AD_LOADING, ((SasException) bidFailure).getReason());
        await(() -> bid != null);
        assertNotNull("the first load still ends with its bid", bid);
    }
}
