package tv.sync.syncdisplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import java.io.File;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import tv.sync.syncdisplay.informations.SyncInformations;

@RunWith(RobolectricTestRunner.class)
public class SyncClientTest {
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

    private File local(String path) {
        return new File(new File(app.getExternalFilesDir(null), ".sync"), path);
    }

    @Test
    public void startUpdatesContentAndDestroyTearsDown() throws Exception {
        String appId = ContentFixture.newApp();
        app.getSharedPreferences("SYNC_PREF", Context.MODE_PRIVATE).edit().putString("SYNC_ID_" + appId, "SY-old-NC").commit();

        client = new SyncClient(app, appId, ContentFixture.server().url());
        client.start();
        ContentFixture.await("package of campaign 101", () -> local("campaigns/101/pkg/popup.html").isFile());
        ContentFixture.await("package of campaign 102", () -> local("campaigns/102/pkg/index.html").isFile());

        assertTrue(new File(app.getNoBackupFilesDir(), "conf.txt").isFile());
        assertNotEquals("SY-old-NC", SyncInformations.INSTANCE.getInformation("syncId"));
        assertEquals(appId, SyncInformations.INSTANCE.getInformation("appId"));
        assertEquals("3.2.1", SyncInformations.INSTANCE.getInformation("sdk"));
        assertEquals("true", SyncInformations.INSTANCE.getInformation("online"));
        assertTrue(Integer.parseInt(SyncInformations.INSTANCE.getInformation("deviceWidth")) > 0);
        // Pages read the session information as JSON.
        SyncInformations.INSTANCE.updateInformation("programTitle", "The \"Quiz\" \\ night");
        assertEquals("The \"Quiz\" \\ night", new JSONObject(SyncInformations.INSTANCE.toString()).getString("programTitle"));

        client.destroy();
        client = null;
        assertNull(SyncInformations.INSTANCE.getInformation("appId"));
    }
}
