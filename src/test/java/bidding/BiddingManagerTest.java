/*
 * Checks BiddingManager's bid and the rendering of a won bid through InterstitialAdManager. The
 * manager helper builds a bidder for a page and format, with EUR as currency, and its callback
 * stores the outcome in the bid and bidFailure fields. The bid helper runs one load and waits for
 * either field. The render helper hands a BiddingResult to a new InterstitialAdManager and waits
 * on its Recorder. The tests check that a result renders once, that an ad without a price fails
 * the bid, and that an overlapping load fails while the first one completes.
 */
package bidding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import ad.response.AdPlacement;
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

    /**
     * Set only by the callback. Each test instance starts with both fields null.
     */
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

    /**
     * Waiting on either field lets a failed bid end the wait as well as a won one.
     */
    private void bid(long pageId, long formatId, FormatType formatType) throws InterruptedException {
        manager(pageId, formatId, formatType).loadAd();
        await(() -> bid != null || bidFailure != null);
    }

    private InterstitialAdManagerTest.Recorder render(BiddingResult result) throws InterruptedException {
        InterstitialAdManagerTest.Recorder listener = new InterstitialAdManagerTest.Recorder();
        // The manager is built from the BiddingResult rather than from a placement, so it loads
        // the won ad.
        InterstitialAdManager manager = new InterstitialAdManager(activity, result);
        manager.setListener(listener);
        manager.loadAd();
        await(() -> listener.loaded != null || listener.failed != null);
        return listener;
    }

    @Test
    public void aWonBidRendersOnlyOnce() throws Exception {
        bid(663272, 12167, FormatType.INTERSTITIAL);
        assertNotNull(render(bid).loaded);

        // Rendering the same result a second time fails, and the error message says it is already
        // consumed.
        SasException again = render(bid).failed;
        assertTrue(again.getMessage(), again.getMessage().contains("already consumed"));
    }

    @Test
    public void anAdWithoutAPriceFailsTheBid() throws Exception {
        // Page 663270 with format 12161 gives no priced bid, and the bidder reports an
        // AD_LOADING_ERROR.
        bid(663270, 12161, FormatType.BANNER);

        assertNull(bid);
        // The callback takes a plain Exception, so the test casts it to SasException to read the
        // reason.
        assertEquals(SasException.Reason.AD_LOADING_ERROR, ((SasException) bidFailure).getReason());
    }

    @Test
    public void aSecondLoadWhileTheFirstRunsFailsAsPending() throws Exception {
        BiddingManager manager = manager(663271, 12161, FormatType.BANNER);
        // The second loadAd call comes before the first one has finished.
        manager.loadAd();
        manager.loadAd();
        // The test waits for the second call's failure first. The first call's bid still arrives
        // afterwards.
        await(() -> bidFailure != null);
        assertEquals(SasException.Reason.PENDING_AD_LOADING, ((SasException) bidFailure).getReason());
        await(() -> bid != null);
        assertNotNull("the first load still ends with its bid", bid);
    }
}
