/*
 * Builds a small clickable ad-choice badge: a transparent, wrap-content layout that holds one
 * image view inside a linear layout. The constructor stores both URLs and the context before
 * building the views, because the image load and the click handler read these fields. The image is
 * fetched with Glide, and a tap opens the click URL in external mode.
 */
package com.zalnelia.bluestack.sdk.perf.nativead;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zalnelia.bluestack.sdk.perf.util.PerfUtils;
import com.zalnelia.bluestack.sdk.perf.util.UrlOpenMode;
import com.zalnelia.bluestack.sdk.perf.view.AdChoiceImageView;
import com.bumptech.glide.Glide;

public class AdChoiceView extends RelativeLayout
{
    private String mAdChoiceImageUrl;
    private String mAChoiceUrl;
    private Context mContext;

    public AdChoiceView(Context context, String choiceUrl, String choiceClickUrl) {
        super(context);
        mAdChoiceImageUrl = choiceUrl;
        mAChoiceUrl = choiceClickUrl;
        mContext = context;
        initView();
    }
    private void initView()
    {
        this.setBackgroundColor(Color.TRANSPARENT);
        this.setClickable(true);
        this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));

        // Two dp of padding on every side of the image; with the fixed 20 dp width below, the
        // picture itself gets about 16 dp.
        final int medium = (int) PerfUtils.convertDpToPixel(2,mContext);

        LinearLayout.LayoutParams adImageViewLayoutParam = new LinearLayout.LayoutParams((int) PerfUtils.convertDpToPixel(20,mContext),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        adImageViewLayoutParam.gravity = Gravity.TOP | Gravity.END;

        LinearLayout choiceImageLayout = new LinearLayout(mContext);
        choiceImageLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        AdChoiceImageView adChoiceImageView = new AdChoiceImageView(mContext);
        adChoiceImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        adChoiceImageView.setPadding(medium, medium, medium, medium);
        adChoiceImageView.setLayoutParams(adImageViewLayoutParam);
        // Lets the image's height follow the loaded picture's aspect ratio inside the fixed width.
        adChoiceImageView.setAdjustViewBounds(true);

        choiceImageLayout.addView(adChoiceImageView);

        this.addView(choiceImageLayout);

        loadImage(adChoiceImageView);
        // The listener goes on the whole badge, not on the image, so a tap anywhere in this layout
        // is handled.
        onBadgeClicked();
    }

    private void loadImage(AdChoiceImageView imageView) {
        // A null or empty image URL skips loading entirely and leaves the image view blank.
        if (mAdChoiceImageUrl != null) {
            if (!mAdChoiceImageUrl.isEmpty()) {
                try {
                    Glide.with(mContext)
                            .load(mAdChoiceImageUrl).into(imageView);
                } catch (Exception ex) {
                    // If starting the load throws, the view shows a transparent colour instead of
                    // failing.
                    imageView.setImageResource(android.R.color.transparent);
                }
            }
        }
    }

    private void onBadgeClicked() {
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // With a null or empty click URL the tap does nothing, though the badge stays
                // clickable.
                if (mAChoiceUrl != null) {
                    if (!mAChoiceUrl.isEmpty()) {
                        PerfUtils.openUrl(mAChoiceUrl, UrlOpenMode.EXTERNAL, mContext);
                    }
                }
            }
        });
    }
}
