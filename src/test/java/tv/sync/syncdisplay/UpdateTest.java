package tv.sync.syncdisplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import java.io.File;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The background content update, as SyncClient.start schedules it. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private SyncClient client;
    private String appId;

    @Before
    public void startApp() throws Exception {
        ContentFixture.startApp();
        appId = ContentFixture.newApp();
    }

    @After
    public void tearDown() {
        if (client != null) client.destroy();
    }

    private File local(String path) {
        return new File(new File(app.getExternalFilesDir(null), ".sync"), path);
    }

    /** Starts the client and follows the update it schedules until that update ends. */
    private WorkInfo.State startAndFinishUpdate() throws Exception {
        client = new SyncClient(app, appId, ContentFixture.server().url());
        client.start();
        String requestId = app.getSharedPreferences("SYNC_PREF", Context.MODE_PRIVATE).getString("REQUEST_ID", null);
        AtomicReference<WorkInfo.State> state = new AtomicReference<>();
        WorkManager.getInstance().getWorkInfoByIdLiveData(UUID.fromString(requestId))
                .observeForever(info -> state.set(info.getState()));
        ContentFixture.await("the update's end", () -> state.get() != null && state.get().isFinished());
        return state.get();
    }

    @Test
    public void updateBringsContentIntoPlaceAndRemovesWhatIsNoLongerListed() throws Exception {
        ContentFixture.edit(appId, "settings.json", s -> s.replace("\"interval\": 3600", "\"interval\": 1"));

        assertEquals(WorkInfo.State.SUCCEEDED, startAndFinishUpdate());
        assertTrue(local(appId + "-settings-v2.json").isFile());
        assertTrue(local(appId + "-audiotracks-v2.json").isFile());
        assertTrue(local("campaigns/101/index-v2.json").isFile());
        assertTrue(local("campaigns/102/pkg/popup.html").isFile());
        assertFalse(new File(new File(app.getCacheDir(), ".sync"), appId + "-settings-v2.json").exists());

        // The next update, one interval later, finds campaign 102 gone from the server.
        ContentFixture.edit(appId, "campaigns.json", s -> s.substring(0, s.indexOf(",\n    {\"id\": 102")) + "\n  ]\n}\n");
        ContentFixture.edit(appId, "settings.json", s -> s.replace("\"campaigns\": 1", "\"campaigns\": 2"));
        ContentFixture.await("campaign 102 removed", () -> !local("campaigns/102").exists());
        assertTrue(local("campaigns/101/pkg/popup.html").isFile());
    }

    @Test
    public void aPackageGoneFromTheDeviceIsFetchedAgainFromItsStoredDefinition() throws Exception {
        ContentFixture.edit(appId, "settings.json", s -> s.replace("\"interval\": 3600", "\"interval\": 1"));
        ContentFixture.contentOnDevice(app, appId);
        assertTrue(local("campaigns/102/pkg/popup.html").delete());

        assertEquals(WorkInfo.State.SUCCEEDED, startAndFinishUpdate());
        assertTrue(local("campaigns/102/pkg/popup.html").isFile());
    }

    @Test
    public void serverErrorEndsInFailureAndKeepsTheContent() throws Exception {
        ContentFixture.delete(appId, "campaigns.json");

        assertEquals(WorkInfo.State.FAILED, startAndFinishUpdate());
        assertFalse(local(appId + "-settings-v2.json").exists());
        assertTrue(ContentFixture.requests(appId, "/definitions/").isEmpty());
    }

    @Test
    public void settingsThatDisableTheSdkStopTheChain() throws Exception {
        ContentFixture.edit(appId, "settings.json", s -> s.replace("\"enabled\": true", "\"enabled\": false"));

        assertEquals(WorkInfo.State.SUCCEEDED, startAndFinishUpdate());
        assertTrue(local(appId + "-settings-v2.json").isFile());
        assertTrue(ContentFixture.requests(appId, "/jsons/campaigns.json").isEmpty());
        assertFalse(local("campaigns").exists());
    }
}
