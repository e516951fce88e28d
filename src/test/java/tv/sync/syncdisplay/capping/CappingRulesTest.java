package tv.sync.syncdisplay.capping;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import tv.sync.syncdisplay.service.sync.campaigns.v2.CampaignImplV2;

/** The campaign capping rules, over prints stored as the display stores them (ms). */
@RunWith(RobolectricTestRunner.class)
public class CappingRulesTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private BaseCappingCache cache;
    private CampaignImplV2 campaign;

    @Before
    public void setUp() {
        cache = new BaseCappingCache(context, null, "BASE_CAPPING");
        campaign = new CampaignImplV2();
        campaign.setId(7);
    }

    private void printedSecondsAgo(long... seconds) {
        for (long s : seconds) cache.save(7, System.currentTimeMillis() - s * 1000);
    }

    @Test
    public void printCeilingCapsExceptForTheNoAdCache() {
        campaign.getCapping().getPrints().setCeiling(2);
        printedSecondsAgo(500);
        assertFalse(new CampaignCapping(cache, true).isCapped(campaign));

        printedSecondsAgo(400);
        assertTrue(new CampaignCapping(cache, true).isCapped(campaign));
        assertFalse(new CampaignCapping(cache, false).isCapped(campaign));
    }

    @Test
    public void printsPerIntervalCountOnlyWithinTheInterval() {
        campaign.getCapping().getPeriodicity().setPrints(2);
        campaign.getCapping().getPeriodicity().setInterval(60);
        printedSecondsAgo(30, 120, 300);
        assertFalse(new CampaignCapping(cache, true).isCapped(campaign));

        printedSecondsAgo(10);
        assertTrue(new CampaignCapping(cache, true).isCapped(campaign));
    }

    @Test
    public void deltaAndReachedObjectiveCap() {
        campaign.getCapping().setDelta(60);
        printedSecondsAgo(90);
        assertFalse(new CampaignCapping(cache, true).isCapped(campaign));
        printedSecondsAgo(30);
        assertTrue(new CampaignCapping(cache, true).isCapped(campaign));

        CampaignImplV2 reached = new CampaignImplV2();
        reached.setId(8);
        reached.getState().setCapped(true);
        assertTrue(new CampaignCapping(cache, true).isCapped(reached));
    }
}
