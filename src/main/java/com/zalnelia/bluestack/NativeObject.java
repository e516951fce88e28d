package com.zalnelia.bluestack;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnelia.bluestack.listener.NativeAdViewProvider;
import com.zalnelia.bluestack.listener.NativeObjectListener;
import com.zalnelia.bluestack.nativead.NativeAdEventListener;
import com.zalnelia.bluestack.nativead.NativeAdImpressionListener;
import com.zalnelia.bluestack.sdk.appsfire.util.UiUtils;
import com.zalnelia.bluestack.util.DisplayType;
import com.zalnelia.bluestack.util.PriceType;
import com.zalnelia.bluestack.util.SDKUtils;
import com.zalnelia.bluestack.views.NativeContainer;
import com.bumptech.glide.Glide;

import java.util.Map;

import com.bumptech.glide.load.resource.gif.GifDrawable;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

/**
 * Used to expose all the Native Ad's declared properties.
 */
public class NativeObject {

    /**
     * Sentinel meaning no URL. displayCover and displayIcon treat it like null or empty.
     * displayAdChoice does not check for it.
     */
    private static final String NO_URL_FOUND = "http://";

    private Context mContext;
    private String mTitle;
    private String mBody;
    private String mCallToAction;

    /**
     * Both URLs start as the sentinel, so an ad whose setters were never called shows a
     * transparent cover.
     */
    private String mAdIconUrl = NO_URL_FOUND;
    private String mAdCoverImageUrl = NO_URL_FOUND;

    /**
     * -1 marks a rating that was never set.
     */
    private double mStarRating = -1;
    private PriceType mPriceType = PriceType.PriceTypeUnknown;
    private DisplayType mDisplayType = DisplayType.DisplayTypeUnknown;
    private String mPriceText = "";
    private String mSocialContext;
    private NativeObjectListener mNativeObjectListener;
    /**
     * May be null, in which case getMediaView returns null.
     */
    private final NativeAdViewProvider mNativeAdViewProvider;

    private ImageView mCoverImage;
    private Bitmap mBadge;
    private boolean mUseDefaultBadge = true;

    public NativeObject(Context context, NativeObjectListener listener, NativeAdViewProvider nativeAdViewProvider) {
        mContext = context;
        mNativeObjectListener = listener;
        mNativeAdViewProvider = nativeAdViewProvider;
    }

    /**
     * Destroys the ImageView for the Native Ad. Call when it's no more needed.
     */
    public void destroy() {
        // Only drops the cover reference, and a cover load finishing later sees null and is
        // ignored. Views already added to a container stay there.
        mCoverImage = null;
    }

    /**
     * Sets the ad choices image for the Native Ad and display it in the passed ImageView.
     *
     * @param adChoiceImage    the ImageView where to display the icon (adChoiceImage)
     * @param adChoiceImageUrl the URL to load the image from
     */
    public void displayAdChoice(ImageView adChoiceImage, String adChoiceImageUrl) {
        String imageURL = adChoiceImageUrl;
        ImageView icon = adChoiceImage;
        // A null target is a silent no-op.
        if (icon == null) {
            return;
        }

        //Clear the image when no Url is provided
        if (imageURL == null || imageURL.isEmpty()) {
            // Resource id 0 clears any image left from an earlier call on a reused view.
            icon.setImageResource(0);
            return;
        }
        try {
            // If starting the load throws, the image is left transparent.
            Glide.with(mContext).load(imageURL).into(icon);
        } catch (Exception e) {
            icon.setImageResource(android.R.color.transparent);
        }

    }

    /**
     * Sets the cover image for the Native Ad and display it in <b>container</b>.
     *
     * @param container the ViewGroup where to display the Media (video or images)
     * @see #setAdCoverImageUrl(String)
     */
    public void displayCover(final ViewGroup container) {
        // A null container is ignored.
        if (container != null) {

            // Clears the container first, so calling again replaces the cover instead of stacking
            // views.
            container.removeAllViews();
            // Must be assigned before loadCoverImageUrl, whose callbacks and catch block use it.
            mCoverImage = new ImageView(mContext);
            mCoverImage.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            container.addView(mCoverImage);
            container.requestLayout();

            // Null, empty and the sentinel all mean no cover. The view stays transparent and
            // nothing is loaded.
            if (mAdCoverImageUrl != null && !mAdCoverImageUrl.isEmpty() && !mAdCoverImageUrl.equals(NO_URL_FOUND)) {
                loadCoverImageUrl();
            } else {
                mCoverImage.setImageResource(android.R.color.transparent);
            }
        }
    }

    /**
     * Sets the app icon image for the Native Ad and display it in the passed ImageView.
     *
     * @param icon     the ImageView where to display the icon (iconImage)
     * @param imageURL the URL to load the image from
     * @see #setAdIconUrl(String)
     */
    public void displayIcon(final ImageView icon, final String imageURL) {

        if (imageURL == null || imageURL.isEmpty() || imageURL.equals(NO_URL_FOUND)) {
            icon.setImageResource(android.R.color.transparent);
        }

        // Without a context nothing is loaded and the icon keeps what it already shows.
        if (mContext != null) {
            try {
                Glide.with(mContext).load(imageURL).into(new CustomTarget<Drawable>() {
                    @Override
                    public void onLoadCleared(Drawable placeholder) {

                    }

                    @Override
                    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                        onIconLoaded(resource, transition);
                    }

                    public void onIconLoaded(Drawable drawable, Transition<? super Drawable> transition) {
                        // Tries BitmapDrawable first, then GifDrawable. A failed cast is caught and the
                        // drawable is shown unchanged.
                        try {
                            BitmapDrawable bitmap = (BitmapDrawable) drawable;
                            displayIconDrawable(bitmap, icon);

                        }catch (Exception e1 ){
                            try {
                                GifDrawable intrinsicDrawable = (GifDrawable) drawable;
                                displayIconDrawable(intrinsicDrawable, icon);
                            }catch (Exception e2 ){
                                icon.setImageDrawable(drawable);
                            }


                        }


                    }
                });
            } catch (Exception e) {
                icon.setImageResource(android.R.color.transparent);
            }
        }

    }

    /**
     * Clean the Drawable attached to the App icon ImageView for the Native Ad and transparent it.
     *
     * @param icon the ImageView where to display the icon (iconImage)
     * @see #setAdIconUrl(String)
     */
    public void displayIconEmpty(ImageView icon) {
        if (icon == null) {
            return;
        }
        icon.setImageResource(android.R.color.transparent);
    }

    /**
     * Displays the video for the Native Ad in <b>container</b>.
     *
     * @param container the ViewGroup where to display the video
     * @param videoUrl  the URL of the video
     */
    public void displayVideo(final ViewGroup container, String videoUrl) {
        // container must not be null. Unlike displayCover, existing children are kept, so repeated
        // calls stack video views.
        RelativeLayout rl = new RelativeLayout(mContext);
        final RelativeLayout vg = rl;
        final String vd = videoUrl;
        rl.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        vg.addView(UiUtils.createVideoView(mContext, vd, 0, null));
        container.addView(vg);
        container.requestLayout();
    }

    /**
     * Retrieve the URL of the image that should be shown in the Cover.
     *
     * @return url as string
     */
    @Deprecated
    public String getAdCoverImageUrl() {
        return mAdCoverImageUrl;
    }

    /**
     * Retrieve the URL of the icon of the Native Ad.
     *
     * @return url as string
     */
    @Deprecated
    public String getAdIconUrl() {
        return mAdIconUrl;
    }

    /**
     * Get the badge of the Native Ad
     *
     * @return the badge as Bitmap
     */
    public Bitmap getBadge() {
        return mBadge;
    }

    /**
     * Bring the full description of the Native Ad. That's the native description of the Ad.
     *
     * @return the full description as string
     */
    public String getBody() {
        return mBody;
    }

    /**
     * Get the CTA of the Native Ad. For instance it can be "install", "buy", "see more" ...
     *
     * @return the Call To Action as string
     */
    public String getCallToAction() {
        return mCallToAction;
    }

    /**
     * Bring the Display type of the Native Ad.
     *
     * @return the Display Type as DisplayType
     */
    public DisplayType getDisplayType() {
        return mDisplayType;
    }

    /**
     * Bring the Media view of the Native Ad, as provided by the NativeAdViewProvider.
     *
     * @return the media View, or null when there is no provider
     */
    public View getMediaView() {
        if (mNativeAdViewProvider == null) {
            return null;
        }
        return mNativeAdViewProvider.mediaView();
    }

    /**
     * Bring the full description of the Price of the Native Ad.
     *
     * @return the Price as string
     */
    public String getPriceText() {
        return mPriceText;
    }

    /**
     * Get the Price Type of the Native Ad.
     *
     * @return the Price Type as PriceType
     */
    public PriceType getPriceType() {
        return mPriceType;
    }

    /**
     * Get the ad's social context.
     *
     * @return the social context as string
     */
    public String getSocialContext() {
        return mSocialContext;
    }

    /**
     * Bring the Rating of the Native Ad.
     *
     * @return the starRating as double
     */
    public double getStarRating() {
        return mStarRating;
    }

    /**
     * Bring the title of the Native Ad
     *
     * @return Title as string
     */
    public String getTitle() {
        return mTitle;
    }

    /**
     * Call this method when you want to force triggering the Click Event of the Native Ad
     *
     * @param data the click data
     */
    public void performClick(Bundle data) {
        // Listeners that are not a NativeAdEventListener make this a silent no-op. The same holds
        // for recordImpression and setNativeAdImpressionListener.
        if (mNativeObjectListener != null && mNativeObjectListener instanceof NativeAdEventListener) {
            ((NativeAdEventListener) mNativeObjectListener).performClick(data);
        }
    }

    /**
     * Manually record an impression
     *
     * @param data the impression data
     */
    @Deprecated
    public void recordImpression(Bundle data) {
        if (mNativeObjectListener != null && mNativeObjectListener instanceof NativeAdEventListener) {
            ((NativeAdEventListener) mNativeObjectListener).recordImpression(data);
        }
    }

    /**
     * Registers the views of the Native Ad for interaction, when a media view is given.
     *
     * @param adOverlayCloseIcons the native ad container
     * @param clickableViews      all clickable views
     * @param creatives           the icon
     * @param targets             the mediaView
     */
    public void registerViewForInteraction(NativeContainer adOverlayCloseIcons, ViewGroup clickableViews, ImageView creatives, View targets) {
        ViewGroup cv = clickableViews;
        // Without a media view nothing is registered, even when the other views are given.
        if (targets != null) {
            if (mNativeObjectListener != null) {
                mNativeObjectListener.registerViewForInteraction(adOverlayCloseIcons, cv, creatives, targets);
            }
        }
    }

    /**
     * Sets the URL of the image that should be shown in the Cover.
     *
     * @param adCoverImageUrl the URL that should be used for the Cover of the Native Ad
     */
    public void setAdCoverImageUrl(String adCoverImageUrl) {
        mAdCoverImageUrl = adCoverImageUrl;
    }

    /**
     * Sets the URL of the icon of the Native Ad.
     *
     * @param adIconUrl the URL that should be used for the Icon of the Native Ad
     */
    public void setAdIconUrl(String adIconUrl) {
        mAdIconUrl = adIconUrl;
    }

    /**
     * Sets the badge of the Native Ad.
     *
     * @param badge the badge as Bitmap
     */
    public void setBadge(Bitmap badge) {
        mBadge = badge;
    }

    /**
     * Sets the full description of the Native Ad.
     *
     * @param bodyView the full description as string
     */
    public void setBody(String bodyView) {
        this.mBody = bodyView;
    }

    /**
     * Sets the Call To Action of the Native Ad.
     *
     * @param callToActionView the Call To Action as string
     */
    public void setCallToAction(String callToActionView) {
        this.mCallToAction = callToActionView;
    }

    /**
     * Set DisplayType of this Ad.
     *
     * @param displayType - native ad display type
     */
    public void setDisplayType(DisplayType displayType) {
        mDisplayType = displayType;
    }

    /**
     * Sets the listener notified of the impressions of the Native Ad, when the ad's listener supports it.
     *
     * @param listener the impression's listener
     */
    public void setNativeAdImpressionListener(NativeAdImpressionListener listener) {
        if (mNativeObjectListener != null && mNativeObjectListener instanceof NativeAdEventListener) {
            ((NativeAdEventListener) mNativeObjectListener).setNativeAdImpressionListener(listener);
        }
    }

    /**
     * Sets the full description of the Price of the Native Ad.
     *
     * @param priceText the Price as string
     */
    public void setPriceText(String priceText) {
        mPriceText = priceText;
    }

    /**
     * Set the Price type of this Ad.
     *
     * @param priceType - native ad price type
     */
    public void setPriceType(PriceType priceType) {
        mPriceType = priceType;
    }

    /**
     * Set the ad's social context.
     *
     * @param socialContext the social context as string
     */
    public void setSocialContext(String socialContext) {
        mSocialContext = socialContext;
    }

    /**
     * Sets the star rating of the Native Ad.
     *
     * @param ratingToSet the ad's star rating
     */
    public void setStarRating(double ratingToSet) {
        mStarRating = ratingToSet;
    }

    /**
     * Sets the title of the Native Ad.
     *
     * @param titleToSet the title of the Native Ad
     */
    public void setTitle(String titleToSet) {
        this.mTitle = titleToSet;
    }

    /**
     * Sets whether getBadge(Context, String) builds a default text badge.
     */
    public void setUseDefaultBadge(boolean useDefaultBadge) {
        this.mUseDefaultBadge = useDefaultBadge;
    }


    /**
     * Bring a Bitmap of a default badge showing the given text, or the badge set with setBadge
     *
     * @return ready to insert Badge
     */
    public Bitmap getBadge(Context context, String text) {
        if (context == null) {
            return getBadge();
        } else {
            // Null, blank or whitespace-only text, or default badges turned off, fall back to the
            // badge from setBadge, which may be null.
            if (!(text == null || text.trim().isEmpty()) && mUseDefaultBadge) {
                // Renders the generated TextView into a Bitmap.
                return SDKUtils.getBitmapFromView(getBadge(text, context));
            } else {
                return getBadge();
            }
        }

    }

    /**
     * Map overload. It forwards the attributes only when the listener is a NativeAdEventListener.
     */
    public void recordImpression(Map<String, Object> generationAttributes) {
        if (mNativeObjectListener != null && mNativeObjectListener instanceof NativeAdEventListener) {
            ((NativeAdEventListener) mNativeObjectListener).recordImpression(generationAttributes);
        }
    }

    /**
     * Portrait bitmaps switch to CENTER_INSIDE so they are shown whole. Other images keep the
     * CENTER_CROP set in onCoverLoaded. For example, 300x500 is shown whole, while 500x300 is
     * cropped to fill.
     */
    private void displayCoverDrawable(final BitmapDrawable drawable, Drawable placeholder) {
        if (drawable != null && drawable.getBitmap() != null) {
            if (drawable.getBitmap().getHeight() > drawable.getBitmap().getWidth()) {
                mCoverImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            }
            mCoverImage.setImageDrawable(drawable);
        } else {
            // onCoverLoaded passes the loaded drawable itself as placeholder, so a BitmapDrawable
            // without a bitmap is still set as is.
            mCoverImage.setImageDrawable(placeholder);
        }

    }

    /**
     * Same rule as above, using intrinsic size for drawables of type GifDrawable.
     */
    private void displayCoverDrawable(GifDrawable drawable, Drawable placeholder) {
        if (drawable != null) {
            if (drawable.getIntrinsicHeight() > drawable.getIntrinsicWidth()) {
                mCoverImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            }
            mCoverImage.setImageDrawable(drawable);
        } else {
            mCoverImage.setImageDrawable(placeholder);
        }
    }

    private void loadCoverImageUrl() {
        try {
            Glide.with(mContext).load(mAdCoverImageUrl).into(new CustomTarget<Drawable>() {
                @Override
                public void onLoadCleared(Drawable placeholder) {

                }

                @Override
                public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                    onCoverLoaded(resource, transition);
                }

                public void onCoverLoaded(Drawable drawable, Transition<? super Drawable> transition) {
                    // destroy ran before the load finished, so there is no view to fill.
                    if (mCoverImage == null) {
                        return;
                    }
                    // Reset on every load so CENTER_INSIDE from an earlier portrait image does not
                    // carry over.
                    mCoverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    // Try the known drawable types before showing the drawable as is
                    try {
                        BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
                        displayCoverDrawable(bitmapDrawable, drawable);
                    } catch (Exception e) {
                        try {
                            GifDrawable intrinsicDrawable = (GifDrawable) drawable;
                            displayCoverDrawable(intrinsicDrawable, drawable);
                        }catch (Exception e1){
                            mCoverImage.setImageDrawable(drawable);
                        }


                    }


                }
            });
        } catch (Exception e) {
            // Only reached through displayCover, which has already created mCoverImage.
            mCoverImage.setImageResource(android.R.color.transparent);
        }
    }

    /**
     * setBackground needs API 16, hence the annotation. The spaces pad the text horizontally. Text
     * size is in sp, the 10 dp radius is converted to pixels, and stroke width 2 is raw pixels.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static TextView getBadge(Context context) {

        final TextView badge = new TextView(context);
        badge.setText("    Ad    ");
        badge.setTypeface(Typeface.DEFAULT_BOLD);
        badge.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        badge.setTextColor(Color.WHITE);
        badge.setTextSize(20);
        final GradientDrawable gd = new GradientDrawable();
        gd.setColor(Color.GRAY);
        gd.setCornerRadius(SDKUtils.convertDpToPixel(10, context));
        gd.setStroke(2, Color.BLACK);
        badge.setBackground(gd);

        return badge;
    }

    /**
     * The width check runs last, so it wins over the portrait rule. For example, 150x200 ends
     * CENTER_CROP, 100x200 ends CENTER_INSIDE, and 120x80 keeps the icon's current scale type. A
     * missing bitmap leaves the icon untouched.
     */
    private void displayIconDrawable(BitmapDrawable drawable, ImageView icon) {
        if (drawable != null && drawable.getBitmap() != null) {
            if (drawable.getBitmap().getHeight() > drawable.getBitmap().getWidth()) {
                icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            }
            if (drawable.getBitmap().getWidth() > 130) {
                icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
            icon.setImageDrawable(drawable);
        }
    }

    /**
     * Same rules on intrinsic size. A null drawable leaves the icon unchanged.
     */
    private void displayIconDrawable(GifDrawable drawable, ImageView icon) {
        if (drawable != null) {
            if (drawable.getIntrinsicHeight() > drawable.getIntrinsicWidth()) {
                icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            }
            if(drawable.getIntrinsicWidth() > 130){

                icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
            icon.setImageDrawable(drawable);
        }
    }

    /**
     * Uses the text as is. getBadge(Context, String) filters out null and blank text before
     * calling this.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public TextView getBadge(String text, Context context) {

        final TextView badge = new TextView(context);
        badge.setText("    " + text + "    ");
        badge.setTypeface(Typeface.DEFAULT_BOLD);
        badge.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        badge.setTextColor(Color.WHITE);
        badge.setTextSize(20);
        final GradientDrawable gd = new GradientDrawable();
        gd.setColor(Color.GRAY);
        gd.setCornerRadius(SDKUtils.convertDpToPixel(10, context));
        gd.setStroke(2, Color.BLACK);
        badge.setBackground(gd);

        return badge;
    }
}
