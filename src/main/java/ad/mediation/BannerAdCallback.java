/*
 * Ad event listener whose load callback delivers the banner View.
 */
package ad.mediation;

import android.view.View;

public interface BannerAdCallback extends AdEventListener {

    void onAdLoaded(View view);

}
