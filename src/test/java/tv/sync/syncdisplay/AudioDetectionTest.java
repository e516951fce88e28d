/*
 * Drives SyncClient against the test content server with a fake microphone that plays chosen PCM,
 * and checks what follows from what it hears: the campaign page in the host view, the /target/ and
 * /acr/ requests, the recorded informations, or nothing at all. Each test gets a fresh process
 * state and app id from ContentFixture, usually with a first run that puts the content on the
 * device, then a client that hears through Speaker. Waits go by Speaker's read count, a short real
 * sleep and idling of the main looper.
 */
package tv.sync.syncdisplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioRecord;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.FrameLayout;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.atomic.AtomicInteger;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import tv.sync.syncdisplay.informations.SyncInformations;
import tv.sync.syncpermissions.SyncPermissionsActivity;

/** The microphone, and the local and remote recognition of what it hears, from SyncClient. */
@RunWith(RobolectricTestRunner.class)
public class AudioDetectionTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private SyncClient client;
    private String appId;
    private FrameLayout container;
    private Speaker speaker;

    /** What the microphone hears: the PCM played over and over, ten times faster than real time, until silenced. */
    static final class Speaker implements ShadowAudioRecord.AudioRecordSource {
        private final byte[] pcm;
        /**
         * Tests set this to feed zeros while the PCM position keeps advancing, so unsilencing
         * resumes mid-sample.
         */
        volatile boolean silent;
        private int position;
        /**
         * Counts reads from the recorder. Tests wait on it to know the SDK has heard a given
         * amount.
         */
        final AtomicInteger reads = new AtomicInteger();
        /**
         * The last AudioRecord that took this source, kept so tests can check its rate, channels
         * and state.
         */
        volatile AudioRecord record;

        Speaker(byte[] pcm) {
            this.pcm = pcm;
            // Every AudioRecord created from now on reads from this speaker, until tearDown clears
            // the source.
            ShadowAudioRecord.setSourceProvider(audioRecord -> {
                record = audioRecord;
                return this;
            });
        }

        @Override
        public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
            try {
                // At 16 kHz, mono and 16 bits, a second is 32000 bytes, so size / 32 ms would be
                // real time. size / 320 is a tenth of that: 3200 bytes, 100 ms of sound, sleep 10
                // ms.
                Thread.sleep(size / 320);
            } catch (InterruptedException e) {
                // Keeps the interrupt flag set for the reading thread and reports no bytes read.
                Thread.currentThread().interrupt();
                return 0;
            }
            for (int i = 0; i < size; i++) {
                data[offset + i] = silent ? 0 : pcm[position];
                // Wraps around, so the sample loops without end.
                position = (position + 1) % pcm.length;
            }
            reads.incrementAndGet();
            return size;
        }
    }

    /** A steady 1 kHz tone at 16 kHz, like no audiotrack and no programme. */
    private static byte[] tone() {
        // 16000 samples of 2 bytes each, one second at 16 kHz.
        ByteBuffer pcm = ByteBuffer.allocate(32000).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < 16000; i++) {
            // 1000 / 16000 gives 16 samples per cycle, and the amplitude of 8000 stays well inside
            // the 16-bit range.
            pcm.putShort((short) (8000 * Math.sin(2 * Math.PI * 1000 * i / 16000)));
        }
        return pcm.array();
    }

    @Before
    public void startApp() throws Exception {
        // Resets process-wide state and gives this test its own app id and copy of the demo
        // content, so tests don't see each other's files or requests.
        ContentFixture.startApp();
        appId = ContentFixture.newApp();
        container = ContentFixture.hostView();
    }

    @After
    public void tearDown() {
        if (client != null) client.destroy();
        // Unhooks the speaker so the next test's recorders don't read from it.
        ShadowAudioRecord.clearSource();
    }

    /** A later run of the app, the content on the device and the microphone allowed, hearing the PCM. */
    private void startHearing(byte[] pcm) throws Exception {
        // A first client downloads the content and is destroyed. The client made below is the
        // later run.
        ContentFixture.contentOnDevice(app, appId);
        // Granted before start, so recording begins without the permission screen.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Made before the client, so the client's AudioRecord takes this speaker as its source.
        speaker = new Speaker(pcm);
        // Options gives 16000 Hz and one channel, as the recording test's checks on the
        // AudioRecord show.
        client = new SyncClient(container.getContext(), appId, ContentFixture.server().url(), new Options(16000, 1, null));
        client.setView(container);
        client.start();
    }

    /** The page shown for what was heard, once the SDK has answered all it heard. */
    private WebView awaitPage() throws Exception {
        ContentFixture.await("the campaign page", () -> container.getChildCount() == 1);
        // Silence stops new recognitions, and five more reads give the SDK time to finish
        // answering what it already heard before the assertions.
        speaker.silent = true;
        hearAWhile(speaker.reads.get() + 5);
        return (WebView) container.getChildAt(0);
    }

    /** Lets the microphone hear a while, and the SDK answer. */
    private void hearAWhile(int reads) throws Exception {
        ContentFixture.await("the microphone", () -> speaker.reads.get() >= reads);
        // Gives other threads 300 ms of real time, then runs whatever was posted to the main
        // looper.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pcmOfAnAudiotrackDisplaysTheCampaignTargetedForIt() throws Exception {
        startHearing(ContentFixture.demo("audiotracks/202/1202.pcm"));

        WebView page = awaitPage();

        // Audiotrack 202 leads to campaign 102. The target request must name only that campaign,
        // and the informations must record an acr trigger for track 202.
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("/campaigns/102/pkg/popup.html?r="));
        assertEquals(java.util.Collections.singletonList("102"),
                ContentFixture.requests(appId, "/target/").get(0).query.get("cids[]"));
        assertEquals("acr", SyncInformations.INSTANCE.getInformation("trigger"));
        assertEquals("202", SyncInformations.INSTANCE.getInformation("trackId"));
    }

    /** Stops and starts again, so the audiotracks for detection are read again at once. */
    private void restart() throws Exception {
        client.stop();
        client.start();
        // Three more reads let the restarted client run with whatever audiotracks and campaigns it
        // has just read.
        hearAWhile(speaker.reads.get() + 3);
    }

    @Test
    public void anAudiotrackIsStillRecognisedAfterAWhileWithNoCampaignOnTheDevice() throws Exception {
        startHearing(ContentFixture.demo("audiotracks/202/1202.pcm"));
        // Silence first, so the client starts with the content in place and detects nothing yet.
        speaker.silent = true;
        hearAWhile(3);
        // Moving the campaigns folder aside makes the next restart find audiotracks but no
        // campaign on the device. The renames are asserted because a failed move would leave the
        // scenario untested.
        java.io.File campaigns = new java.io.File(new java.io.File(app.getExternalFilesDir(null), ".sync"), "campaigns");
        java.io.File away = new java.io.File(campaigns.getParentFile(), "away");
        assertTrue(campaigns.renameTo(away));
        restart();
        // Restored before the second restart, and only after it does the speaker play the
        // audiotrack, which must still lead to campaign 102.
        assertTrue(away.renameTo(campaigns));
        restart();
        speaker.silent = false;

        WebView page = awaitPage();

        assertTrue(shadowOf(page).getLastLoadedUrl().contains("/campaigns/102/pkg/popup.html?r="));
    }

    /** The audiotrack's sample under as much noise again: it correlates about 0.73 with the sample, under the settings' 0.771. */
    private static byte[] noisy(byte[] sample) {
        ByteBuffer in = ByteBuffer.wrap(sample).order(ByteOrder.LITTLE_ENDIAN);
        ByteBuffer out = ByteBuffer.allocate(sample.length).order(ByteOrder.LITTLE_ENDIAN);
        double power = 0;
        // The mean power of the 16-bit samples: each one squared and divided by the sample count.
        for (int i = 0; i < sample.length / 2; i++) {
            power += (double) in.getShort(2 * i) * in.getShort(2 * i) / (sample.length / 2);
        }
        // A fixed seed makes the noise, and so the correlation, the same on every run.
        java.util.Random random = new java.util.Random(5);
        for (int i = 0; i < sample.length / 2; i++) {
            // Noise with a standard deviation of 0.93 times the signal's RMS gives a correlation
            // of 1 / sqrt(1 + 0.93²) ≈ 0.73. Halving the sum scales both parts alike, so the
            // correlation is unchanged.
            out.putShort((short) ((in.getShort(2 * i) + random.nextGaussian() * Math.sqrt(power) * 0.93) / 2));
        }
        return out.array();
    }

    @Test
    public void pcmThatMatchesNoAudiotrackWellEnoughDisplaysNothing() throws Exception {
        startHearing(noisy(ContentFixture.demo("audiotracks/202/1202.pcm")));

        // Twenty reads with no page added and no /target/ request count as no recognition.
        hearAWhile(20);

        assertEquals(0, container.getChildCount());
        assertTrue(ContentFixture.requests(appId, "/target/").isEmpty());
    }

    private void enableRemoteRecognition() throws Exception {
        // Turns remote recognition on and sets hash to 1. String.replace changes nothing if the
        // settings text differs, so these strings must match settings.json exactly.
        ContentFixture.edit(appId, "settings.json", s -> s
                .replace("\"remote\": {\"enabled\": false", "\"remote\": {\"enabled\": true")
                .replace("\"hash\": 30", "\"hash\": 1"));
    }

    @Test
    public void remoteRecognitionAboveTheThresholdDisplaysTheProgrammeCampaign() throws Exception {
        enableRemoteRecognition();
        startHearing(ContentFixture.demo("remote/match.pcm"));

        WebView page = awaitPage();

        assertTrue(shadowOf(page).getLastLoadedUrl().contains("/campaigns/102/pkg/popup.html?r="));
        // The first /acr/ request's JSON body carries the app id and the remote buffer settings.
        JSONObject request = new JSONObject(ContentFixture.requests(appId, "/acr/").get(0).body);
        assertEquals(appId, request.getString("appId"));
        // The remote settings reach the recognition server: buffer size 60, hash interval 10, hash duration 1.
        assertEquals(java.util.Arrays.asList(60, 10, 1), java.util.Arrays.asList(request.getInt("bufferSize"),
                request.getInt("bufferHashInterval"), request.getInt("bufferHashDuration")));
        // A remote match records a remote-acr trigger, with the channel and programme title of the
        // answer.
        assertEquals("remote-acr", SyncInformations.INSTANCE.getInformation("trigger"));
        assertEquals("6", SyncInformations.INSTANCE.getInformation("channelId"));
        assertEquals("Match night", SyncInformations.INSTANCE.getInformation("programTitle"));
    }

    @Test
    public void remoteRecognitionBelowTheThresholdDisplaysNothing() throws Exception {
        enableRemoteRecognition();
        // A steady tone, so the remote answers stay below the threshold.
        startHearing(tone());

        // Two /acr/ requests show that signatures went out more than once. hearAWhile(0) then
        // needs no more reads and only lets pending work run before checking that no page was
        // added.
        ContentFixture.await("two signatures", () -> ContentFixture.requests(appId, "/acr/").size() >= 2);
        hearAWhile(0);

        assertEquals(0, container.getChildCount());
    }

    @Test
    public void recordingStartsWithThePermissionAndStopsOnStop() throws Exception {
        // The permission comes first and no view is set, because this test checks only the
        // recorder.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        speaker = new Speaker(tone());
        // Two channels here, to show the Options values reach the AudioRecord.
        client = new SyncClient(app, appId, ContentFixture.server().url(), new Options(16000, 2, null));
        client.start();
        ContentFixture.await("the recording", () -> speaker.reads.get() > 0);
        assertEquals(16000, speaker.record.getSampleRate());
        assertEquals(2, speaker.record.getChannelCount());

        client.stop();

        // Stop leaves the recorder uninitialized, and an unchanged read count after 100 ms shows
        // reading has ended.
        assertEquals(AudioRecord.STATE_UNINITIALIZED, speaker.record.getState());
        int reads = speaker.reads.get();
        Thread.sleep(100);
        assertEquals(reads, speaker.reads.get());
    }

    /** Starts without the permission; the permission screen asks for it and gets the answer. */
    private void answerThePermissionRequest(int answer) throws Exception {
        // No permission is granted, so start opens SyncPermissionsActivity instead of recording.
        speaker = new Speaker(tone());
        client = new SyncClient(app, appId, ContentFixture.server().url(), new Options(16000, 1, null));
        client.start();
        // peek leaves the intent in place, so getNextStartedActivity below can then take it.
        ContentFixture.await("the permission screen", () -> shadowOf(app).peekNextStartedActivity() != null
                && SyncPermissionsActivity.class.getName().equals(shadowOf(app).peekNextStartedActivity().getComponent().getClassName()));
        Intent started = shadowOf(app).getNextStartedActivity();
        SyncPermissionsActivity screen = Robolectric.buildActivity(SyncPermissionsActivity.class, started).setup().get();
        // Nothing is read while the permission is still being asked for.
        assertEquals(0, speaker.reads.get());

        // In the granted case the app also gets the permission, so its permission state agrees
        // with the answer delivered.
        if (answer == PackageManager.PERMISSION_GRANTED) shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // 1000 is the request code passed back to the screen.
        screen.onRequestPermissionsResult(1000, new String[] {Manifest.permission.RECORD_AUDIO}, new int[] {answer});
        // The microphone status event reports the answer, so its arrival shows the answer was
        // handled.
        ContentFixture.await("the microphone status", () -> ContentFixture.requests(appId, "/tracking/").stream()
                .anyMatch(r -> r.body.contains("\"mic-status\"")));
    }

    private boolean micStatusSent() throws Exception {
        // Reads the body of the first mic-status tracking request as JSON. get() throws if there
        // is none, so callers wait for it first.
        return new JSONObject(ContentFixture.requests(appId, "/tracking/").stream()
                .filter(r -> r.body.contains("\"mic-status\"")).findFirst().get().body).getBoolean("mic");
    }

    @Test
    public void withoutThePermissionRecordingIsAskedForAndStartsWhenGranted() throws Exception {
        answerThePermissionRequest(PackageManager.PERMISSION_GRANTED);

        ContentFixture.await("the recording", () -> speaker.reads.get() > 0);
        assertTrue(micStatusSent());
    }

    @Test
    public void aRefusedPermissionRecordsNothing() throws Exception {
        answerThePermissionRequest(PackageManager.PERMISSION_DENIED);

        Thread.sleep(200);
        assertEquals(0, speaker.reads.get());
        // A refusal is still reported, with mic false.
        assertEquals(false, micStatusSent());
    }
}
