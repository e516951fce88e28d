/*
 * Checks the request AdUrlBuilder makes from one fixed placement, environment and remote config:
 * the GET URL it assembles and the POST parameter map. The builder helper takes only the keywords,
 * so each test can change the targeting string while every other input stays the same.
 */
package ad.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import ad.response.AdEnvironment;
import ad.response.AdPlacement;
import android.content.Context;
import app.device.AppUtil;
import app.device.DeviceInfo;
import app.device.DisplaySdkInfo;
import config.RemoteConfig;
import identity.Identity;
import java.util.Collections;
import java.util.Map;
import library.LibraryInfo;
import network.NetworkInfoProvider;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdUrlBuilderTest {

    /**
     * Each call builds a new AdUrlBuilder from the same inputs, and only the placement's keywords
     * change. The placement's 10, 20 and 30 come back in the URL as siteid, pgid and fmtid, and
     * the request info's "123" comes back as tmstp.
     */
    private AdUrlBuilder builder(String keywords) {
        Context context = RuntimeEnvironment.getApplication();
        AdEnvironment environment = new AdEnvironment(LibraryInfo.INSTANCE, DisplaySdkInfo.getInstance(), DeviceInfo.INSTANCE,
                new Identity(context, null), AppUtil.getSharedInstance(context), NetworkInfoProvider.NetworkType.NETWORK_CONNECTION_TYPE_WIFI);
        // The remote extras carry their own appname and siteid. The tests below show that neither
        // one replaces the builder's own value in the request.
        RemoteConfig config = new RemoteConfig("c", new RemoteConfig.Config("http://127.0.0.1:1",
                new RemoteConfig.Extras(Collections.singletonMap("appname", "remote"), Collections.singletonMap("siteid", "999")), 1, ""),
                new RemoteConfig.AdConfig(1, "0"), null);
        AdPlacement placement = new AdPlacement(10, 20, 30, keywords);
        // The slot id holds commas and an exclamation mark, which the expected URL shows
        // percent-encoded as %2C and %21 under schain.
        placement.setAdSlotId("1.0,1!seller.test,42,1");
        return new AdUrlBuilder(new AdRequestInfo(placement, null, null, null, "123"), environment, config);
    }

    @Test
    public void theUrlHasItsParametersSortedAndEncodedAndMarksRejectedConsent() {
        // Parameters come in alphabetical order of name, from fmtid to vrn. The builder appends
        // consent=rejected to the keywords a=1 after a semicolon and then encodes the whole tgt
        // value, so a=1;consent=rejected becomes a%3D1%3Bconsent%3Drejected. siteid is the
        // placement's 10, not the remote 999.
        assertEquals("http://127.0.0.1:1/ac?fmtid=30&pgid=20&schain=1.0%2C1%21seller.test%2C42%2C1&siteid=10"
                + "&tgt=a%3D1%3Bconsent%3Drejected&tmstp=123&vct=4&visit=M&vrn=" + LibraryInfo.INSTANCE.getVersion(), builder("a=1").getUrl());
        // With null keywords, tgt holds the consent entry alone, with no leading semicolon.
        assertEquals("consent=rejected", builder(null).buildAdParams().get("tgt"));
    }

    @Test
    public void theFixedPostParametersWinOverTheRemoteOnes() throws Exception {
        Map<String, Object> parameters = builder(null).getParameters();
        // bundleid is the app's package name, and appname is not the value the remote extras
        // supply. connexion is the wifi type given to the environment, and tracking is the Boolean
        // false rather than a string.
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(), parameters.get("bundleid"));
        assertFalse("remote".equals(parameters.get("appname")));
        assertEquals("wifi", parameters.get("connexion"));
        assertEquals(false, parameters.get("tracking"));
    }
}
