/*
 * Sets the IAB TCF values in the default preferences before a SyncClient starts, then checks
 * through SyncInformations whether the advertising id was read. With purpose one and vendor 198
 * both consented it is read, and in the two other cases tested it is zeroed. The TC string is kept
 * as IABConsentString.
 */
package tv.sync.syncdisplay;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import tv.sync.syncdisplay.informations.SyncInformations;

/** The TCF consent in the app's preferences decides whether the advertising id is read. */
@RunWith(RobolectricTestRunner.class)
public class ConsentTest {
    private static final String ZERO_ID = "00000000-0000-0000-0000-000000000000";
    private final Application app = RuntimeEnvironment.getApplication();
    private SyncClient client;

    @Before
    public void startApp() throws Exception {
        ContentFixture.startApp();
    }

    @After
    public void tearDown() {
        if (client != null) client.destroy();
    }

    private void consent(String purposes, boolean vendor198) {
        StringBuilder vendors = new StringBuilder();
        // The vendor consents are one character per vendor id from 1 to 200, and only position 198
        // can be '1'.
        for (int id = 1; id <= 200; id++) vendors.append(id == 198 && vendor198 ? '1' : '0');
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(app).edit();
        // commit writes synchronously, so the client started next sees these values.
        editor.putInt("IABTCF_PolicyVersion", 2)
                .putString("IABTCF_TCString", "CPdemoTCString")
                .putString("IABTCF_PurposeConsents", purposes)
                .putString("IABTCF_VendorConsents", vendors.toString())
                .commit();
    }

    private String advertisingIdAfterStart() throws Exception {
        client = new SyncClient(app, ContentFixture.newApp(), ContentFixture.server().url());
        // Waits until any id, zeroed or read, is recorded, then 200 ms more before reading it
        // back.
        ContentFixture.await("the advertising id", () -> SyncInformations.INSTANCE.getInformation("advertisingId") != null);
        Thread.sleep(200);
        return SyncInformations.INSTANCE.getInformation("advertisingId");
    }

    @Test
    public void consentToPurposeOneAndTheVendorReadsTheAdvertisingId() throws Exception {
        // The first purpose character, '1', is the consent to purpose one.
        consent("1111", true);

        client = new SyncClient(app, ContentFixture.newApp(), ContentFixture.server().url());
        // Waits for an id other than the zeroed one, since the zeroed one may be recorded first.
        ContentFixture.await("a read advertising id", () -> {
            String id = SyncInformations.INSTANCE.getInformation("advertisingId");
            return id != null && !id.equals(ZERO_ID);
        });
        // 36 characters, the length of a UUID string.
        assertEquals(36, SyncInformations.INSTANCE.getInformation("advertisingId").length());
        assertEquals("CPdemoTCString", SyncInformations.INSTANCE.getInformation("IABConsentString"));
    }

    @Test
    public void withoutTheVendorsConsentTheIdIsZeroed() throws Exception {
        consent("1111", false);

        assertEquals(ZERO_ID, advertisingIdAfterStart());
    }

    @Test
    public void withoutPurposeOneTheIdIsZeroed() throws Exception {
        // Purpose one is refused while the vendor still has consent.
        consent("0111", true);

        assertEquals(ZERO_ID, advertisingIdAfterStart());
    }
}
