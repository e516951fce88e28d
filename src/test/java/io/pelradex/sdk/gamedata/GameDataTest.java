/*
 * Covers the game data the SDK fetches: the configuration returned by requestConfig, the catalogue
 * prepared by startWithCatalogue, images downloaded into a disk cache with their success and
 * failure messages, and preloading of the catalogue's images. Image URLs point at the test
 * backend's host, and results are read either from the messages sent to the game or from the
 * activity's getters.
 */
package io.pelradex.sdk.gamedata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import io.pelradex.sdk.GameDataTestSupport;
import io.pelradex.sdk.activities.PelradexUnityActivity;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameDataTest extends GameDataTestSupport {

    /** The game asks for its configuration; the backend's gameconfig answer is returned whole and by key. */
    @Test
    public void gameConfigFromTheBackend() throws Exception {
        consentGiven();
        PelradexUnityActivity activity = launch().get();
        // Before any request the configuration is empty, so a key reads as null.
        assertNull(activity.getConfigValue("heistTimeLimit"));

        activity.requestGameConfig();

        // Config values read back as strings, so the number is compared as "90".
        assertTrue(await(() -> "90".equals(activity.getConfigValue("heistTimeLimit")), 5000));
        assertEquals(1, backend.requests("requestConfig").size());
        // The false argument still returns the whole configuration as a JSON string;
        // guardsPerFloor is an array whose third entry is 5.
        JSONObject config = new JSONObject(activity.getConfigAll(false));
        assertEquals("Ready for the next job?", config.getString("welcomeText"));
        assertEquals(5, config.getJSONArray("guardsPerFloor").getInt(2));
    }

    /** The catalogue of the gamedata response reaches the game with its currencies, items, bundles, shop and packages. */
    @Test
    public void catalogueFromTheGameDataResponse() throws Exception {
        PelradexUnityActivity activity = startWithCatalogue();

        // The catalogue comes back as one JSON string holding all its sections.
        JSONObject catalogue = new JSONObject(activity.getPelradexGameData());

        assertEquals(2, catalogue.getJSONArray("currencies").length());
        assertEquals(4, catalogue.getJSONArray("items").length());
        assertEquals(2, catalogue.getJSONArray("bundles").length());
        JSONArray entries = catalogue.getJSONArray("shop").getJSONObject(0).getJSONArray("entries");
        assertEquals("Gem pouch", entries.getJSONObject(1).getString("label"));
        assertEquals("com.heist.gems.large", catalogue.getJSONArray("packages").getJSONObject(1).getString("packageId"));
    }

    /** An image is fetched into the cache and its path returned until the cache is cleared; a missing one fails. */
    @Test
    public void imageIsCachedUntilTheCacheIsCleared() throws Exception {
        consentGiven();
        PelradexUnityActivity activity = launch().get();
        String url = "https://" + backend.host() + "/images/rope.png";

        // The id 10 and the type "item" travel with the request and come back in the success
        // payload's imageContext.
        activity.requestImage(url, 10, "item");

        JSONObject loaded = new JSONObject(awaitToGame("ImageLoadSuccess", 1));
        String path = loaded.getString("localPath");
        assertEquals(path, activity.getImagePath(url));
        assertTrue(new File(path.substring("file://".length())).isFile());
        assertEquals(10, loaded.getJSONObject("imageContext").getInt("id"));

        activity.requestImage("https://" + backend.host() + "/images/vault.png", 11, "item");
        // vault.png is not served by the backend, so this request ends in ImageLoadFailed rather
        // than a path.
        assertEquals(17, new JSONObject(awaitToGame("ImageLoadFailed", 1)).getJSONObject("error").getInt("id"));

        activity.clearDiskCache();
        // Clearing the disk cache also forgets the URL-to-path mapping, not only the files.
        assertNull(activity.getImagePath(url));
    }

    /** The images of the catalogue's items, currencies and bundles are loaded ahead. */
    @Test
    public void catalogueImagesArePreloaded() throws Exception {
        PelradexUnityActivity activity = startWithCatalogue();

        activity.preloadItemAndBundleImages();

        // Waits for the single completion message; the paths of all three images should exist only
        // after it.
        assertTrue(await(() -> !toGame("ImagePreloadingCompleted").isEmpty(), 5000));
        for (String image : new String[]{"coins", "rope", "starter"}) {
            assertTrue(image, activity.getImagePath("https://" + backend.host() + "/images/" + image + ".png") != null);
        }
    }
}
