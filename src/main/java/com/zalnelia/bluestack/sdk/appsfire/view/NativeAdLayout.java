/*
 * Builds a full-screen native ad view in code: a screenshot or video across the top, an app icon,
 * a title and description, a call-to-action prompt with accept and dismiss buttons, and an
 * optional badge. The constructor swaps in bundled default images for missing bitmaps and loads
 * typefaces and localized labels, then buildLayout creates the children in an order that lets
 * later RelativeLayout rules use ids and sizes set earlier. When the reported orientation is 0 or
 * 8, applyCompactLayout rewrites the built layout params in place into a side-by-side arrangement.
 * Button taps go to the AdEventListener, and on detach the view recycles the bitmaps the caller
 * handed it.
 */
package com.zalnelia.bluestack.sdk.appsfire.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.zalnelia.bluestack.R;
import com.zalnelia.bluestack.sdk.appsfire.global.AppsfireConstants;
import com.zalnelia.bluestack.sdk.appsfire.listener.AdEventListener;
import com.zalnelia.bluestack.sdk.appsfire.model.AppsfireLanguage;
import com.zalnelia.bluestack.sdk.appsfire.util.UiUtils;
import com.zalnelia.bluestack.sdk.perf.nativead.NativeAdActivity;
import com.zalnelia.bluestack.sdk.perf.request.RequestAdResponse;
import com.zalnelia.bluestack.sdk.perf.util.AdPreferences;
import com.zalnelia.bluestack.sdk.perf.util.TypefaceCache;
import com.zalnelia.bluestack.sdk.perf.view.AdChoiceImageView;

import java.util.Locale;

/**
 * This class is responsible for creating ad view.
 *
 */
public class NativeAdLayout extends RelativeLayout {
    private Context context;
    private RelativeLayout badgeContainer;
    private RequestAdResponse adResponse;
    private LinearLayout buttonLayout, textLayout;
    private RelativeLayout textContainer;
    private AdChoiceImageView mainImageView, badgeImageView;
    private RelativeLayout imageContainer, videoLayout;
    private RelativeLayout bottomContainer;
    private String closeButtonText, ctaButtonText, language;
    private Button ctaButton, closeButton;
    private Bitmap iconBitmap, screenshotBitmap;
    private Typeface boldTypeface;
    private Typeface regularTypeface;
    private Typeface lightTypeface;
    private AdPreferences adPreferences;
    private float[] hsvColor;
    /**
     * imageSize is the icon's edge in pixels and mainImageHeight is the height of the top image
     * area; later steps read both to position the icon, the text block and, in compact mode, the
     * bottom panel.
     */
    private int imageSize, mainImageHeight;
    private int screenHeight, screenWidth;
    private TextView titleView, ctaTextView;
    private AdEventListener adListener;
    private String footerText = "";
    private Drawable badgeDrawable;
    /**
     * Source of view ids, starting at 1 and incremented for each view that needs one, so that
     * ABOVE, BELOW and RIGHT_OF rules have distinct nonzero ids to point at.
     */
    private int nextViewId = 1;
    /**
     * Set once for tablets; most size computations below then either multiply by 1.5 or switch to
     * the scaled constants.
     */
    private boolean scaledLayout;
    /**
     * These flags mark bitmaps decoded here from bundled resources, so onDetachedFromWindow
     * recycles only the bitmaps the caller passed in.
     */
    private boolean defaultScreenshotUsed = false;
    private boolean defaultIconUsed = false;

    public NativeAdLayout(Context context, RequestAdResponse adResponse, Bitmap iconBitmap, Bitmap screenshotBitmap, AdEventListener adEventListener) {
        super(context);

        this.context = context;
        this.adResponse = adResponse;
        this.iconBitmap = iconBitmap;
        this.screenshotBitmap = screenshotBitmap;

        if (UiUtils.getInstance().isTablet(this.context)) {
            scaledLayout = true;
        }

        // Defaults are substituted before the null response check, so both bitmap fields are
        // non-null from here on, even if construction stops early.
        if (this.screenshotBitmap == null) {
            this.screenshotBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.default_screenshot);
            defaultScreenshotUsed = true;
        }

        if (this.iconBitmap == null) {
            this.iconBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.default_icon);
            defaultIconUsed = true;
        }

        // Without a response nothing can be shown: the hosting activity is finished and the view
        // is left with no children and no typefaces, listener or preferences.
        if (adResponse == null) {
            ((NativeAdActivity)this.context).finish();
            return;
        }

        boldTypeface = TypefaceCache.getInstance().loadTypeface(this.context, AppsfireConstants.fontLightPath);
        regularTypeface = TypefaceCache.getInstance().loadTypeface(this.context, AppsfireConstants.fontMediumPath);
        lightTypeface = TypefaceCache.getInstance().loadTypeface(this.context, AppsfireConstants.fontRegularPath);

        // Fills the language map that loadLocalizedText reads, so it must run before that call.
        UiUtils.getInstance().loadLanguageMap(context);
        adPreferences = new AdPreferences(this.context);

        adListener = adEventListener;

        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;

        // A failed badge lookup is swallowed and leaves badgeDrawable null, which makes
        // addBadgeIfNeeded skip the badge entirely.
        try {
            badgeDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.adbadge, null);
        } catch (Exception e) {
            // Do nothing
        }

        // Labels must be loaded before buildLayout, because createButtonLayout copies
        // ctaButtonText and closeButtonText into the buttons.
        loadLocalizedText();
        buildLayout();

        // Landscape (0) or reverse landscape (8)
        int rotation = UiUtils.getOrientation(this.context);
        // Runs only after buildLayout, since the compact pass edits the layout params of views
        // that buildLayout created.
        if ((rotation == 0) || (rotation == 8)) {
            applyCompactLayout();
        }
    }

    /**
     * Builds the badge holder pinned to the top-right corner of its parent with a 10dp margin on
     * every side; on tablets both sides grow by 1.5, e.g. 40px by 20px becomes 60px by 30px after
     * int truncation.
     */
    private void createBadge() {
        badgeContainer = new RelativeLayout(context);

        int width = UiUtils.dpToPx(AppsfireConstants.bannerHeight, context);
        int height = UiUtils.dpToPx(AppsfireConstants.spacing, context);

        if (this.scaledLayout) {
            height = (int) (height * 1.5F);
            width = (int) (width * 1.5F);
        }

        int padding = UiUtils.dpToPx(10, context);
        LayoutParams params = new LayoutParams(width, height);
        LayoutParams imageParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        imageParams.addRule(ALIGN_PARENT_RIGHT);

        params.addRule(ALIGN_PARENT_RIGHT);
        params.addRule(ALIGN_PARENT_TOP);
        params.setMargins(padding, padding, padding, padding);

        badgeContainer.setLayoutParams(params);

        badgeImageView = new AdChoiceImageView(context);
        badgeImageView.setImageDrawable(badgeDrawable);
        badgeImageView.setLayoutParams(imageParams);

        badgeContainer.addView(badgeImageView);
    }

    /**
     * Builds the bottom-anchored column: the response's CTA text, then the accept button, then the
     * dismiss button. Its id is assigned here so the text container can be placed above it.
     */
    private LinearLayout createButtonLayout() {
        int buttonHeight = UiUtils.dpToPx(AppsfireConstants.buttonSpacing, context);
        int buttonWidth = UiUtils.dpToPx(AppsfireConstants.sidePadding, context);
        int textSize = AppsfireConstants.ctaTextSize;
        int buttonHeightPixel = UiUtils.dpToPx(38, context);
        int buttonCorner = UiUtils.dpToPx(AppsfireConstants.buttonCorner, context);

        if (this.scaledLayout) {
            buttonHeight = UiUtils.dpToPx(AppsfireConstants.scaledButtonSpacing, context);
            buttonWidth = (int) (buttonWidth * 1.5F);
            textSize = AppsfireConstants.scaledCtaTextSize;
            buttonHeightPixel = (int) (buttonHeightPixel * 1.5F);
            buttonCorner = (int) (buttonCorner * 1.5F);
        }

        LinearLayout layout = new LinearLayout(context);

        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setId(nextViewId++);
        // Side padding comes from the button width value, and the bottom padding keeps the dismiss
        // button 23dp above the screen edge.
        layout.setPadding(buttonWidth, 0, buttonWidth, UiUtils.dpToPx(23, context));

        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.addRule(ALIGN_PARENT_BOTTOM);
        layout.setLayoutParams(params);

        ctaTextView = new TextView(context);
        ctaTextView.setGravity(Gravity.CENTER_HORIZONTAL);
        ctaTextView.setText(adResponse.getCTAText());
        ctaTextView.setTypeface(boldTypeface);
        ctaTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        ctaTextView.setSingleLine(true);
        ctaTextView.setTextColor(Color.BLACK);
        ctaTextView.setPadding(0, 0, 0, buttonHeight / 2);
        layout.addView(ctaTextView);

        ctaButton = new Button(context);
        ctaButton.setText(ctaButtonText);
        // Clearing the transformation method keeps the label's own capitalization instead of the
        // button's default all-caps style.
        ctaButton.setTransformationMethod(null);
        ctaButton.setTextColor(Color.WHITE);
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, buttonHeightPixel);
        params1.setMargins(0, buttonHeight, 0, buttonHeight);
        ctaButton.setLayoutParams(params1);
        ctaButton.setTypeface(regularTypeface);
        ctaButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        ctaButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NativeAdLayout.this.notifyAdClicked();
            }
        });

        // The button color is cached per ad id; -1 means nothing is stored yet. The color is then
        // taken from the icon's dominant HSV color and stored, so later displays of the same ad
        // skip the analysis. If the icon is unusable, the fixed fallback color is used and not
        // stored, so the next display tries again.
        int buttonColor = adPreferences.getAdColor(adResponse.getAdId());
        if (buttonColor == -1) {
            buttonColor = Color.parseColor("#ff0097");
            if ((iconBitmap != null) && !iconBitmap.isRecycled()) {
                hsvColor = UiUtils.getInstance().getDominantColorHsv(iconBitmap);
                buttonColor = Color.HSVToColor(hsvColor);
                adPreferences.putAdColor(buttonColor, adResponse.getAdId());
            }
        }
        ctaButton.setBackground(UiUtils.createTintedBackground(buttonColor, buttonCorner));

        closeButton = new Button(context);
        LinearLayout.LayoutParams closeButtonParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, buttonHeightPixel);
        closeButtonParams.setMargins(0, 0, 0, UiUtils.dpToPx(10, context));
        closeButton.setLayoutParams(closeButtonParams);
        closeButton.setText(closeButtonText);
        closeButton.setTextColor(Color.BLACK);
        closeButton.setTypeface(regularTypeface);
        closeButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.0F);
        closeButton.setTransformationMethod(null);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NativeAdLayout.this.notifyAdClosed();
            }
        });
        closeButton.setBackground(UiUtils.createButtonBackground(buttonCorner));

        layout.addView(ctaButton);
        layout.addView(closeButton);

        return layout;
    }

    /**
     * Sizes the top screenshot to full width with a 16:9 height; for example, a 1080px-wide screen
     * gives 1080 * 0.5625 = 607.5, truncated to 607px. FIT_XY stretches the bitmap to fill exactly
     * that box.
     */
    private AdChoiceImageView createMainImage() {
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;
        // 16:9 aspect ratio
        mainImageHeight = (int) (screenWidth * 0.5625F);

        mainImageView = new AdChoiceImageView(context);
        mainImageView.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, mainImageHeight));
        mainImageView.setScaleType(ImageView.ScaleType.FIT_XY);

        // A recycled bitmap cannot be drawn, so in that case the image view is left empty.
        if ((screenshotBitmap != null) && !screenshotBitmap.isRecycled()) {
            mainImageView.setImageBitmap(screenshotBitmap);
        }
        mainImageView.setId(nextViewId++);

        return mainImageView;
    }

    /**
     * The icon box is a child of this root layout, not of the bottom container. Its top margin of
     * mainImageHeight plus 10dp places it just under the top image, so createMainImage must run
     * first.
     */
    private View createImageContainer() {
        imageSize = UiUtils.dpToPx(AppsfireConstants.iconSize, context);
        if (this.scaledLayout) {
            imageSize = UiUtils.dpToPx(AppsfireConstants.scaledIconSize, context);
        }

        imageContainer = new RelativeLayout(context);
        imageContainer.setId(nextViewId++);

        LayoutParams params = new LayoutParams(imageSize, imageSize);
        params.setMargins(0, mainImageHeight + UiUtils.dpToPx(10, context), 0, 0);
        params.addRule(CENTER_HORIZONTAL);
        params.addRule(ALIGN_PARENT_TOP);

        imageContainer.setLayoutParams(params);

        AdChoiceImageView iconView = new AdChoiceImageView(context);
        iconView.setScaleType(ImageView.ScaleType.FIT_XY);

        if ((iconBitmap != null) && !iconBitmap.isRecycled()) {
            iconView.setImageBitmap(iconBitmap);
        }
        iconView.setBackgroundColor(Color.TRANSPARENT);
        iconView.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        imageContainer.addView(iconView);

        return imageContainer;
    }

    /**
     * Fills the space between the icon and the button column, so buttonLayout and imageContainer
     * must already exist and have their ids.
     */
    private RelativeLayout createTextContainer() {
        textContainer = new RelativeLayout(context);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutParams.addRule(ABOVE, buttonLayout.getId());
        layoutParams.addRule(BELOW, imageContainer.getId());
        layoutParams.addRule(CENTER_HORIZONTAL);

        // Video ads add a top margin of the icon size plus 10dp.
        if (adResponse.isVideoAd()) {
            layoutParams.setMargins(0, imageSize + UiUtils.dpToPx(10, context), 0, 0);
        }

        textContainer.setLayoutParams(layoutParams);

        textContainer.addView(createTextLayout());
        // The id is assigned after the params are built, but before applyCompactLayout uses it for
        // the button column's RIGHT_OF rule.
        textContainer.setId(nextViewId++);

        return textContainer;
    }

    /**
     * Stacks the title and the description, centered in the text container. On tablets the padding
     * and text sizes switch to other constants and the side padding grows by 1.5, e.g. 30px
     * becomes 45px.
     */
    private LinearLayout createTextLayout() {
        int padding = UiUtils.dpToPx(AppsfireConstants.iconPadding, context);
        int titleTextSize = AppsfireConstants.titleTextSize;
        int bodyTextSize = AppsfireConstants.bodyTextSize;
        int titlePadding = UiUtils.dpToPx(10, context);

        if (this.scaledLayout) {
            padding = UiUtils.dpToPx(AppsfireConstants.rowHeight, context);
            titleTextSize = AppsfireConstants.wheelTextSize;
            bodyTextSize = AppsfireConstants.textSize;
            titlePadding = (int) (titlePadding * 1.5F);
        }

        textLayout = new LinearLayout(context);

        textLayout.setOrientation(LinearLayout.VERTICAL);
        textLayout.setGravity(Gravity.CENTER);

        LayoutParams textLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textLayoutParams.addRule(CENTER_IN_PARENT);
        textLayout.setLayoutParams(textLayoutParams);

        titleView = new TextView(context);
        // A null title or description leaves that TextView empty rather than failing.
        if (adResponse.getTitle() != null) {
            titleView.setText(adResponse.getTitle());
        }
        LayoutParams titleViewParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleView.setLayoutParams(titleViewParams);
        titleView.setPadding(0, 0, 0, padding);
        titleView.setGravity(Gravity.CENTER_HORIZONTAL);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, titleTextSize);
        // The title stays on one line with a trailing ellipsis, and the description is cut to two
        // lines the same way, so long ad copy cannot push the buttons down.
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setTextColor(Color.BLACK);
        titleView.setTypeface(regularTypeface);

        TextView descriptionView = new TextView(context);
        if (adResponse.getDescription() != null) {
            descriptionView.setText(adResponse.getDescription());
        }
        LayoutParams descriptionViewParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        descriptionViewParams.addRule(ALIGN_PARENT_BOTTOM);
        descriptionView.setGravity(Gravity.CENTER_HORIZONTAL);
        descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_SP, bodyTextSize);
        descriptionView.setMaxLines(2);
        descriptionView.setLayoutParams(descriptionViewParams);
        descriptionView.setEllipsize(TextUtils.TruncateAt.END);
        descriptionView.setTextColor(Color.BLACK);
        descriptionView.setTypeface(lightTypeface);

        textLayout.addView(titleView);
        textLayout.addView(descriptionView);
        textLayout.setPadding(titlePadding, 0, titlePadding, 0);

        return textLayout;
    }

    /**
     * Returns null for non-video ads, and buildLayout then skips adding it. For video ads it
     * builds a full-width 16:9 panel at the top that covers the same area as the screenshot.
     */
    private RelativeLayout createVideoLayout() {
        RelativeLayout videoLayout = null;

        if (adResponse.isVideoAd()) {
            screenWidth = getResources().getDisplayMetrics().widthPixels;
            screenHeight = getResources().getDisplayMetrics().heightPixels;
            mainImageHeight = (int) (screenWidth * 0.5625F);

            videoLayout = new RelativeLayout(context);
            LayoutParams relativeParams = new LayoutParams(LayoutParams.MATCH_PARENT, mainImageHeight);
            relativeParams.addRule(ALIGN_PARENT_TOP);
            videoLayout.setLayoutParams(relativeParams);

            // Only the first URL is used, so a video response must carry at least one URL or the
            // array access throws. The screenshot bitmap and the autoplay flag are also passed to
            // the video view.
            View videoView = UiUtils.createVideoView(context, adResponse.getVideoURLs()[0], adResponse.getAutoplay(), screenshotBitmap);
            videoLayout.addView(videoView);
        }

        return videoLayout;
    }

    /**
     * Runs last so the badge is the final child of bottomContainer and is drawn above its other
     * children.
     */
    private void addBadgeIfNeeded() {
        if (badgeDrawable != null) {
            createBadge();
            bottomContainer.addView(badgeContainer);
        }
    }

    /**
     * Order matters: the main image sets mainImageHeight before the icon box uses it, and the
     * button column and icon box get their ids before the text container refers to them. Children
     * added later draw on top, so the video covers the screenshot and the icon sits above the
     * white bottom panel.
     */
    private void buildLayout() {
        mainImageView = createMainImage();

        videoLayout = createVideoLayout();

        bottomContainer = new RelativeLayout(context);
        bottomContainer.setBackgroundColor(Color.WHITE);
        LayoutParams bottomParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // In portrait the white panel starts directly under the screenshot and fills the rest of
        // the screen.
        bottomParams.addRule(BELOW, mainImageView.getId());
        bottomContainer.setLayoutParams(bottomParams);

        addView(mainImageView);

        if (videoLayout != null) {
            addView(videoLayout);
        }

        addView(bottomContainer);

        View imageContainer = createImageContainer();
        addView(imageContainer);

        buttonLayout = createButtonLayout();
        bottomContainer.addView(buttonLayout);

        textContainer = createTextContainer();
        bottomContainer.addView(textContainer);

        addBadgeIfNeeded();
    }

    /**
     * Reads the language code of the default locale (for example "fr") and takes all three labels
     * from the matching map entry. If the map is missing or has no entry for that code, all three
     * fall back to the built-in constants together, so the labels never mix two languages.
     */
    private void loadLocalizedText() {
        language = Locale.getDefault().getLanguage();

        if ((UiUtils.languageStrings != null) && (UiUtils.languageStrings.get(language) != null)) {
            footerText = ((AppsfireLanguage) UiUtils.languageStrings.get(language)).getDownloadNowString();
            ctaButtonText = ((AppsfireLanguage) UiUtils.languageStrings.get(language)).getYesString();
            closeButtonText = ((AppsfireLanguage) UiUtils.languageStrings.get(language)).getNoString();
        } else {
            footerText = AppsfireConstants.downloadPrompt;
            ctaButtonText = AppsfireConstants.yesLabel;
            closeButtonText = AppsfireConstants.noLabel;
        }
    }

    /**
     * Turns the stacked layout into a short bottom strip: the text sits bottom-left, the buttons
     * sit to its right, and the top image grows to fill everything above the strip. It edits the
     * existing params in place, so it may only run after buildLayout.
     */
    private void applyCompactLayout() {
        screenHeight = getResources().getDisplayMetrics().heightPixels;
        screenWidth = getResources().getDisplayMetrics().widthPixels;

        int newButtonLayoutWidth = UiUtils.dpToPx(AppsfireConstants.dialogWidth, context);
        int newButtonLayoutHeight = UiUtils.dpToPx(AppsfireConstants.dialogHeight, context);
        int newCloseButtonHeight = UiUtils.dpToPx(AppsfireConstants.logoSize, context);

        if (this.scaledLayout) {
            newButtonLayoutWidth = (int) (newButtonLayoutWidth * 1.5F);
            newButtonLayoutHeight = (int) (newButtonLayoutHeight * 1.5F);
            newCloseButtonHeight = (int) (newCloseButtonHeight * 1.5F);
        }

        // The text block gets a fixed width equal to the icon size plus the scaled dialog height,
        // which leaves the remaining strip width to the buttons.
        int newTextContainerWidth = newButtonLayoutHeight + imageSize;

        ((LayoutParams) buttonLayout.getLayoutParams()).width = LayoutParams.MATCH_PARENT;
        ((LayoutParams) buttonLayout.getLayoutParams()).addRule(ALIGN_PARENT_RIGHT);
        ((LayoutParams) buttonLayout.getLayoutParams()).addRule(RIGHT_OF, textContainer.getId());
        // Left padding is dropped because the column now starts right next to the text block, and
        // the right padding is reset to the unscaled side padding.
        buttonLayout.setPadding(0, buttonLayout.getPaddingTop(), UiUtils.dpToPx(AppsfireConstants.sidePadding, context), buttonLayout.getPaddingBottom());
        buttonLayout.requestLayout();

        textContainer.getLayoutParams().width = newTextContainerWidth;
        ((LayoutParams) textContainer.getLayoutParams()).addRule(ALIGN_PARENT_LEFT);
        ((LayoutParams) textContainer.getLayoutParams()).addRule(ALIGN_PARENT_BOTTOM);
        ((LayoutParams) textContainer.getLayoutParams()).setMargins(0, 0, 0, 0);

        titleView.setPadding(titleView.getPaddingLeft(), titleView.getPaddingTop(), titleView.getPaddingRight(), UiUtils.dpToPx(AppsfireConstants.iconPadding, context));

        // The strip height is newButtonLayoutWidth; for example, with a 1080px screen height and a
        // 300px strip, the image becomes 780px tall.
        mainImageView.getLayoutParams().height = screenHeight - newButtonLayoutWidth;
        mainImageView.setScaleType(ImageView.ScaleType.FIT_XY);

        ((LayoutParams) bottomContainer.getLayoutParams()).height = newButtonLayoutWidth;
        ((LayoutParams) bottomContainer.getLayoutParams()).addRule(ALIGN_PARENT_BOTTOM);
        ((LayoutParams) bottomContainer.getLayoutParams()).addRule(BELOW, 0);
        // Setting the same params object again makes the view request a new layout, so the changed
        // fields take effect.
        bottomContainer.setLayoutParams(bottomContainer.getLayoutParams());

        ((LayoutParams) imageContainer.getLayoutParams()).addRule(ALIGN_PARENT_LEFT);
        ((LayoutParams) imageContainer.getLayoutParams()).setMargins(newCloseButtonHeight, screenHeight - newButtonLayoutWidth - imageSize / 2, 0, 0);
        imageContainer.setLayoutParams(imageContainer.getLayoutParams());

        // The video panel is resized with the image so it keeps covering the same area.
        if (videoLayout != null) {
            videoLayout.getLayoutParams().height = screenHeight - newButtonLayoutWidth;
            videoLayout.requestLayout();
        }
    }

    /**
     * Public so that other code can report a click the same way the accept button does; with no
     * listener it does nothing.
     */
    public void notifyAdClicked() {
        if (adListener != null) {
            adListener.onAdClicked();
        }
    }

    /**
     * Same as notifyAdClicked, but for the dismiss button and onAdClosed.
     */
    public void notifyAdClosed() {
        if (adListener != null) {
            adListener.onAdClosed();
        }
    }

    /**
     * Takes ownership of the caller's bitmaps: once the view leaves the window they are recycled
     * and can no longer be drawn, either by this view or by the caller. Bundled defaults decoded
     * in the constructor are left untouched.
     */
    @Override
    protected void onDetachedFromWindow() {
        if ((iconBitmap != null) && !iconBitmap.isRecycled() && !defaultIconUsed) {
            iconBitmap.recycle();
        }
        if ((screenshotBitmap != null) && !screenshotBitmap.isRecycled() && !defaultScreenshotUsed) {
            screenshotBitmap.recycle();
        }

        super.onDetachedFromWindow();
    }
}
