/*
 * Checks that the medium native ad template, built from assets with some left null, inflates into
 * a view tree that shows or hides each asset view by whether its asset is present, and gives view
 * ids only for present assets.
 */
package nativead.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import ad.response.NativeAdAssets;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import com.callara.displaysdk.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The native ad's templates and view, as the display SDK's native path uses them. */
@RunWith(RobolectricTestRunner.class)
public class NativeAdTemplateTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void theMediumTemplateShowsOnlyTheAssetsTheAdHas() {
        // Only the title, the "Install" text and a 4.5 rating are given. Every other asset is
        // null, so its view should end up gone.
        NativeAdAssets assets = new NativeAdAssets("Title", null, "Install", null, 4.5, null, null);
        NativeAdTemplate template = NativeAdTemplate.Builder.Companion.createMediumAd(activity, assets);
        ViewGroup root = template.inflate(activity);

        assertEquals(Integer.valueOf(R.id.title_textview), template.getTitleId());
        assertNull(template.getBodyId());
        assertEquals(View.VISIBLE, root.findViewById(R.id.title_textview).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.body_textview).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.cover_container).getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.rating_bar).getVisibility());
    }
}
