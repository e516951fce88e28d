/*
 * An ImageView that fills its parent and reports layout passes and taps to an AdViewListener.
 * Picasso requests targeting this view are cancelled in destroy, and ImageAdViewCallback reports
 * their outcome through the same listener field.
 */
package com.zalnelia.sdk.ads.core.ui.AdView;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

public class ImageAdView extends ImageView implements AdView {

    public AdViewListener adViewListener;

    public ImageAdView(Context context) {
        super(context);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // A tap is reported with a null URL, since the image carries no link of its own.
        setOnClickListener( view -> onImageClicked(view));
    }

    @Override
    public void loadAd(String adContent) { }

    @Override
    public View getAdView() {
        return this;
    }

    @Override
    public void setAdViewListener(AdViewListener adViewListener) {
        this.adViewListener = adViewListener;
    }

    @Override
    public void destroy() {
        // Cancelling first means a pending Picasso load cannot deliver its result after destroy.
        Picasso.get().cancelRequest(this);
        adViewListener = null;
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        if (adViewListener != null) {
            adViewListener.onAdViewLaidOut();
        }
    }

    private void onImageClicked(View view) {
        if (adViewListener != null) {
            adViewListener.onAdViewClicked(null);
        }
    }
}
