/*
 * Hosts an MRAID ad creative in a WebView and carries out the commands that the web view's bridge
 * sends back through the MraidController methods. Expand and resize move the creative out of this
 * FrameLayout into a CloseableContainer that is added to the window's root view. Close moves it
 * back. The ViewState field gates which commands run and is pushed to the bridge of whichever web
 * view is current. An expand with a URL loads that URL into a second web view. Orientation is
 * locked while expanded or for interstitials, and restored on close. Results reach the
 * HtmlAdViewListener. destroy() must be called to unregister the rotation receiver and release
 * both web views.
 */
package com.zalnelia.bluestack.renderer.mraid;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.zalnelia.bluestack.renderer.ContentTransformer;
import com.zalnelia.bluestack.renderer.CloseButton;
import com.zalnelia.bluestack.renderer.adcreative.HtmlAdViewListener;
import com.zalnelia.bluestack.renderer.adcreative.WebHtmlAdView;
import com.zalnelia.bluestack.sdk.perf.util.PlacementType;
import com.zalnelia.bluestack.sdk.perf.util.PerfUtils;
import com.zalnelia.bluestack.sdk.perf.util.ScreenCorner;
import com.zalnelia.bluestack.sdk.perf.util.UrlOpenMode;
import com.zalnelia.bluestack.sdk.perf.view.CloseableContainer;
import com.zalnelia.bluestack.sdk.perf.viewability.ViewabilityListener;
import com.zalnelia.bluestack.util.DebugLog;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class MraidContainerView extends FrameLayout
        implements MraidController, MraidWebView.MraidListener, WebHtmlAdView {
    /**
     * The field starts as HIDDEN, but the constructor moves it to LOADING at once. While it is
     * LOADING or HIDDEN, close() and resize() do nothing; expand() runs only in DEFAULT or
     * RESIZED.
     */
    private ViewState state = ViewState.HIDDEN;
    private final String TAG = MraidContainerView.class.getSimpleName();
    private final int backgroundColor;
    private PlacementType placement;
    private boolean allowOrientationChange = true;
    private Boolean useCustomClose = false;
    private ForceOrientation forceOrientation = ForceOrientation.NONE;
    private ViewabilityListener viewabilityTracker;
    private MraidWebView mainWebView;
    /**
     * This web view exists only after expand() is given a URL. While it is non-null and attached,
     * it is the current web view that gets state updates and error events.
     */
    private MraidWebView expandedWebView;
    /**
     * Holds the resized or expanded web view and sits directly on the root view from
     * getAdRootView(). Its close callback runs close().
     */
    private CloseableContainer adContainer;
    private ConfigChangeReceiver configReceiver = new ConfigChangeReceiver();
    /**
     * The requested orientation saved at the first lock. Null means there is nothing to restore.
     */
    private Integer originalOrientation;
    /**
     * Cache for getAdRootView(). A null lookup leaves it null, so the lookup runs again on the
     * next call.
     */
    private ViewGroup rootView;
    private NativeBridgeHelper nativeHelper;
    private CloseButton properties;
    /**
     * Stays as the empty list unless the constructor is given a non-null list.
     */
    private List injectionScripts = Collections.EMPTY_LIST;
    private ContentTransformer macroSubstitutor;
    private HtmlAdViewListener htmlAdViewListener;

    /**
     * A null CloseButton is replaced by a default one. The constructor already registers the
     * configuration receiver, so each instance needs a matching destroy().
     */
    public MraidContainerView(Context context, ViewabilityListener viewabilityTracker, PlacementType placement, CloseButton properties, List injectionScripts, int backgroundColor) {
        super(context);
        this.backgroundColor = backgroundColor;
        this.viewabilityTracker = viewabilityTracker;
        this.placement = placement;
        this.properties = properties != null ? properties : new CloseButton();
        this.injectionScripts = injectionScripts != null ? injectionScripts : this.injectionScripts;
        init(context);
    }

    /**
     * Pins value into [min, max]. For example, clamp(0, 1000, 780) gives 780 and clamp(0, -5, 780)
     * gives 0. If max is below min, Math.max makes the result min.
     */
    private int clamp(int min, int value, int max) {
        return Math.max(min, Math.min(value, max));
    }

    /**
     * Changes the passed params in place and returns the same object, so the call can be used
     * inline when adding the container.
     */
    private LayoutParams applyNeededMargin(LayoutParams layoutParams) {
        int[] margins = getNeededMargin();
        layoutParams.setMargins(margins[0], margins[1], margins[2], margins[3]);
        return layoutParams;
    }

    /**
     * The check is on the stored forceOrientation, not on the argument. The cast is reached only
     * with an Activity: a forced orientation fails isOrientationAllowed without one, and the NONE
     * path in applyOrientation checks instanceof first.
     */
    private void lockOrientation(int orientation) {
        if (!isOrientationAllowed(this.forceOrientation)) {
            return;
        }

        Activity activity = (Activity) getContext();
        // Only the first lock records the activity's orientation, so later locks cannot overwrite
        // the value that close() restores.
        if (this.originalOrientation == null) {
            this.originalOrientation = activity.getRequestedOrientation();
        }

        activity.setRequestedOrientation(orientation);
    }

    /**
     * Runs once from the constructor. The state becomes LOADING before the web view exists, and
     * the main web view fills this view until expand or resize moves it.
     */
    private void initViews(Context context) {
        this.state = ViewState.LOADING;
        this.configReceiver.register(getContext());
        this.nativeHelper = new NativeBridgeHelper();

        this.adContainer = new CloseableContainer(this.getContext(), properties.getCloseImageUrl(), properties.getClosePosition(), false);
        this.adContainer.setOnCloseListener(new CloseableContainer.OnCloseListener() {
            @Override
            public void onClose() {
                MraidContainerView.this.close();
            }
        });
        // This view is passed as both the controller and the listener. The main view passes false
        // where the expanded view passes true.
        this.mainWebView = new MraidWebView(getContext(), placement, this, this.viewabilityTracker, false, this);
        this.mainWebView.setInjectionScripts(injectionScripts);
        this.setBackgroundColor(backgroundColor);
        this.addView(this.mainWebView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    private void init(Context context) {
        this.initViews(context);
    }

    /**
     * Any Throwable from loading is turned into a listener error instead of being thrown to the
     * caller.
     */
    private void runScript(String data, String baseUrl) {
        try {
            this.mainWebView.loadHtmlData(baseUrl, data);
        } catch (Throwable throwable) {
            this.notifyError(throwable.toString());
        }

    }

    /**
     * A forced orientation is always locked. With NONE, an allowed change restores the saved
     * orientation, and a disallowed one locks the activity's current orientation in place.
     */
    private void applyOrientation() {
        if (this.forceOrientation == ForceOrientation.NONE) {
            if (this.allowOrientationChange) {
                this.restoreOriginalOrientation();
            } else {
                if (!(this.getContext() instanceof Activity)) {
                    return;
                }

                this.lockOrientation(PerfUtils.getScreenOrientation((Activity) this.getContext()));
            }
        } else {
            this.lockOrientation(this.forceOrientation.getActivityOrientation());
        }

    }

    /**
     * Each notify method does nothing while no listener is set.
     */
    private void notifyReady() {
        if (this.htmlAdViewListener != null) {
            htmlAdViewListener.onPageReady();
        }
    }

    /**
     * Expand, resize and the user-action commands all reach the listener as onClicked(null).
     */
    private void notifyExpanded() {
        if (this.htmlAdViewListener != null) {
            htmlAdViewListener.onClicked(null);
        }
    }

    private void notifyError(String message) {
        if (this.htmlAdViewListener != null) {
            htmlAdViewListener.onError(new Exception(message));
        }
    }

    private void notifyPageEvent() {
        if (this.htmlAdViewListener != null) {
            htmlAdViewListener.onClicked(null);
        }
    }

    private void notifyStateChanged() {
        if (this.htmlAdViewListener != null) {
            htmlAdViewListener.onClicked(null);
        }
    }

    /**
     * The saved value is cleared even when the context is not an Activity, so the next lock
     * records a fresh original.
     */
    private void restoreOriginalOrientation() {
        if (this.originalOrientation != null && this.getContext() instanceof Activity) {
            ((Activity) this.getContext()).setRequestedOrientation(this.originalOrientation);
        }

        this.originalOrientation = null;
    }

    /**
     * DEFAULT only hides this view and moves to HIDDEN. RESIZED and EXPANDED put the creative back
     * in place and return to DEFAULT. LOADING and HIDDEN are ignored.
     */
    @Override
    public void close() {
        if (this.mainWebView != null) {
            if (this.state != ViewState.LOADING && this.state != ViewState.HIDDEN) {
                if (this.state == ViewState.EXPANDED || this.placement == PlacementType.INTERSTITIAL) {
                    this.restoreOriginalOrientation();
                }

                if (this.state != ViewState.RESIZED && this.state != ViewState.EXPANDED) {
                    if (this.state == ViewState.DEFAULT) {
                        this.setVisibility(View.INVISIBLE);
                        this.setState(ViewState.HIDDEN, true);
                    }
                } else {
                    // When a URL expansion is showing, only the extra web view is torn down: the
                    // main one never left this view.
                    if (this.expandedWebView != null && this.expandedWebView.isAttached()) {
                        this.adContainer.removeView(this.expandedWebView);
                        // The bridge is detached before the web view is destroyed.
                        this.expandedWebView.getMraidBridge().detach();

                        this.expandedWebView.destroy();
                        this.expandedWebView = null;
                    } else {
                        // With no expanded web view, the main one is moved from the container back
                        // into this view at full size.
                        this.adContainer.removeView(this.mainWebView);
                        this.addView(this.mainWebView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                    }

                    this.setVisibility(View.VISIBLE);
                    this.getAdRootView().removeView(this.adContainer);
                    this.setState(ViewState.DEFAULT, true);
                }

            }
        }
    }

    @Override
    public void onReady() {
        this.notifyReady();
    }

    /**
     * The URL is macro-substituted first. Failures, whether thrown at once or reported later
     * through onFailure, become a STORE_PICTURE error event on the current web view. The page
     * event fires as soon as the request is made, not when it succeeds.
     */
    @Override
    public void storePicture(String url) {
        if (this.macroSubstitutor != null) {
            url = this.macroSubstitutor.transform(url);
        }

        try {
            this.nativeHelper.storePicture(this.getContext(), url, new NativeBridgeHelper.SaveCallback() {
                @Override
                public void onSuccess() {
                    // The success callback posts the toast through the view, so it is shown on the
                    // UI thread.
                    MraidContainerView.this.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(MraidContainerView.this.getContext(), "Image successfully saved.", Toast.LENGTH_SHORT).show();
                        }
                    });
                }

                @Override
                public void onFailure(Exception exception) {
                    MraidContainerView.this.post(new Runnable() {
                        @Override
                        public void run() {
                            MraidWebView webView = MraidContainerView.this.getCurrentMraidWebView();
                            if (webView != null) {
                                webView.getMraidBridge().notifyErrorEvent(MraidCommandFactory.CommandType.STORE_PICTURE.getName(), "Failed to store picture");
                            }

                        }
                    });
                }
            });
        } catch (Exception exception) {
            MraidWebView webView = this.getCurrentMraidWebView();
            if (webView != null) {
                webView.getMraidBridge().notifyErrorEvent(MraidCommandFactory.CommandType.STORE_PICTURE.getName(), "Failed to store picture");
            }
        }

        this.notifyPageEvent();
    }

    /**
     * The whole request is ignored if the activity cannot take the forced orientation. Otherwise
     * the values are stored, and applied at once only when expanded or interstitial; expand()
     * applies them later.
     */
    @Override
    public void setOrientationProperties(boolean allowOrientationChange, ForceOrientation forceOrientation) {
        if (this.isOrientationAllowed(forceOrientation)) {
            this.allowOrientationChange = allowOrientationChange;
            this.forceOrientation = forceOrientation;
            if (this.state == ViewState.EXPANDED || this.placement == PlacementType.INTERSTITIAL) {
                this.applyOrientation();
            }
        }

    }

    @Override
    public void destroy() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, and that case is ignored.
        try {
            this.configReceiver.unregister();
        } catch (IllegalArgumentException ignored) {
        }

        // The container may still be on the root view if the ad is resized or expanded, so it is
        // detached from its parent first.
        if (this.adContainer.getParent() != null && this.adContainer.getParent() instanceof ViewGroup) {
            ((ViewGroup) this.adContainer.getParent()).removeView(this.adContainer);
        }

        if (this.nativeHelper != null) {
            this.nativeHelper.destroy();
            this.nativeHelper = null;
        }

        if (this.mainWebView != null) {
            this.mainWebView.getMraidBridge().detach();
            this.mainWebView.destroy();
            this.mainWebView = null;
        }

        if (this.expandedWebView != null) {
            this.expandedWebView.getMraidBridge().detach();
            this.expandedWebView.destroy();
            this.expandedWebView = null;
        }

        if (this.getParent() != null && this.getParent() instanceof ViewGroup) {
            ((ViewGroup) this.getParent()).removeView(this);
        }

        this.htmlAdViewListener = null;
    }

    /**
     * A URL that is null or empty after substitution is not opened, but the page event is still
     * reported.
     */
    @Override
    public void openUrl(String url) {
        if (this.macroSubstitutor != null) {
            url = this.macroSubstitutor.transform(url);
        }

        if (url != null && !url.isEmpty()) {
            PerfUtils.openUrl(url, UrlOpenMode.EXTERNAL, this.getContext());
        }

        this.notifyPageEvent();
    }

    /**
     * Uses the Activity's decor view, or else the top of this view's hierarchy. If that is not a
     * FrameLayout, it falls back to android.R.id.content, and returns null when neither is a
     * FrameLayout.
     */
    public ViewGroup getAdRootView() {
        if (this.rootView != null) {
            return this.rootView;
        } else {
            View decorView;
            if (this.getContext() instanceof Activity) {
                decorView = ((Activity) this.getContext()).getWindow().getDecorView();
            } else {
                decorView = this.getRootView();
            }

            ViewGroup layout = null;
            if (decorView instanceof FrameLayout) {
                layout = (ViewGroup) decorView;
            } else if (decorView != null) {
                decorView = decorView.findViewById(android.R.id.content);
                if (decorView instanceof FrameLayout) {
                    layout = (ViewGroup) decorView;
                }
            }

            this.rootView = layout;
            return layout;
        }
    }

    /**
     * The expanded web view counts only while attached. Otherwise the main one is used, which is
     * null after destroy().
     */
    public MraidWebView getCurrentMraidWebView() {
        return this.expandedWebView != null && this.expandedWebView.isAttached() ? this.expandedWebView : this.mainWebView;
    }

    @Override
    public WebView getCurrentWebView() {
        return this.getCurrentMraidWebView();
    }

    // Margins {left, top, right, bottom} that keep the expanded ad clear of the system bars.
    public int[] getNeededMargin() {
        // Margins are computed only when the root view starts at screen y 0. For example, a
        // 1080x1920 root with a visible frame from top 63 to bottom 1794 gives top 63 and bottom
        // 126. Any other root position gives all zeros.
        int right = 0;
        int bottom = 0;
        int left = 0;
        int top = 0;
        ViewGroup adRootView = this.getAdRootView();
        int[] location = new int[2];
        if (adRootView != null) {
            adRootView.getLocationOnScreen(location);
            if (location[1] == 0) {
                Rect frame = new Rect();
                adRootView.getWindowVisibleDisplayFrame(frame);
                top = frame.top;
                left = frame.left;
                bottom = adRootView.getHeight() - frame.bottom;
                right = adRootView.getWidth() - frame.right;
            }
        }

        return new int[]{left, top, right, bottom};
    }

    @Override
    public View getView() {
        return this;
    }

    /**
     * The state goes to the bridge of the current web view, which is the expanded one when
     * attached. notifyView also triggers whenViewReady(null).
     */
    public void setState(ViewState state, boolean notifyView) {
        this.state = state;
        MraidWebView webView = this.getCurrentMraidWebView();
        if (webView != null) {
            webView.getMraidBridge().setState(this.state);
            if (notifyView) {
                webView.whenViewReady(null);
            }
        }

    }

    /**
     * NONE is always allowed. A non-Activity context, or a failed manifest lookup, refuses any
     * forced orientation.
     */
    boolean isOrientationAllowed(ForceOrientation orientation) {
        if (orientation == ForceOrientation.NONE) {
            return true;
        } else if (!(this.getContext() instanceof Activity)) {
            return false;
        } else {
            Activity activity = (Activity) this.getContext();

            ActivityInfo activityInfo;
            try {
                activityInfo = activity.getPackageManager().getActivityInfo(new ComponentName(activity, activity.getClass()), 0);
            } catch (Exception exception) {
                return false;
            }

            int screenOrientation = activityInfo.screenOrientation;
            // -1 is ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED. A declared orientation allows
            // only that exact forced orientation.
            if (screenOrientation != -1) {
                return screenOrientation == orientation.getActivityOrientation();
            } else {
                // Unspecified orientation: allowed only if the activity handles orientation and screen size changes itself.
                return PerfUtils.bitMaskContainsFlag(activityInfo.configChanges, 128) && PerfUtils.bitMaskContainsFlag(activityInfo.configChanges, 1024);
            }
        }
    }

    @Override
    public void setHTMLAdViewListener(HtmlAdViewListener htmlAdViewListener) {
        this.htmlAdViewListener = htmlAdViewListener;
    }

    /**
     * When set, this substitutor rewrites the URLs given to storePicture, openUrl, expand and
     * playVideo. Null leaves them unchanged.
     */
    public void setMacroSubstitutor(ContentTransformer contentTransformer) {
        this.macroSubstitutor = contentTransformer;
    }

    /**
     * A failed resource is only logged and is not reported to the listener.
     */
    @Override
    public void onError(String url) {
        DebugLog.e(TAG, "Failed to load web resource url: " + url);
    }

    /**
     * Refused with an error event when expanded or interstitial, and ignored silently while
     * LOADING or HIDDEN. Sizes and offsets arrive in dp and are converted to pixels.
     */
    @Override
    public void resize(int width, int height, int offsetX, int offsetY, ScreenCorner closePosition, boolean allowOffscreen) {
        if (this.mainWebView != null) {
            if (this.state != ViewState.LOADING && this.state != ViewState.HIDDEN) {
                if (this.state == ViewState.EXPANDED) {
                    this.getCurrentMraidWebView().getMraidBridge().notifyErrorEvent(MraidCommandFactory.CommandType.RESIZE.getName(), "Not allowed to resize from an already expanded ad");
                } else if (this.placement == PlacementType.INTERSTITIAL) {
                    this.getCurrentMraidWebView().getMraidBridge().notifyErrorEvent(MraidCommandFactory.CommandType.RESIZE.getName(), "Not allowed to resize from an interstitial ad");
                } else {
                    int widthPx = (int) PerfUtils.convertDpToPixel(width, this.getContext());
                    int heightPx = (int) PerfUtils.convertDpToPixel(height, this.getContext());
                    int offsetXPx = (int) PerfUtils.convertDpToPixel(offsetX, this.getContext());
                    int offsetYPx = (int) PerfUtils.convertDpToPixel(offsetY, this.getContext());
                    // The offsets are measured from the current web view's position inside its
                    // parent.
                    offsetX = offsetXPx + this.getCurrentMraidWebView().getLeft();
                    offsetY = offsetYPx + this.getCurrentMraidWebView().getTop();
                    Rect resizeRect = new Rect(offsetX, offsetY, widthPx + offsetX, heightPx + offsetY);
                    // A rectangle larger than the root bounds is dropped with no error event. A
                    // rectangle that fits is shifted inside the bounds.
                    if (!allowOffscreen) {
                        Rect bounds = this.getCurrentMraidWebView().getScreenMetrics().getRootViewRect();
                        if (resizeRect.width() > bounds.width() || resizeRect.height() > bounds.height()) {
                            return;
                        }

                        // For example, with bounds 0 to 1080 wide and a 300px-wide rect at left
                        // 1000, the left edge clamps to min(1000, 780), which is 780.
                        resizeRect.offsetTo(this.clamp(bounds.left, resizeRect.left, bounds.right - resizeRect.width()), this.clamp(bounds.top, resizeRect.top, bounds.bottom - resizeRect.height()));
                    }

                    LayoutParams layoutParams = new LayoutParams(resizeRect.width(), resizeRect.height());
                    layoutParams.leftMargin = resizeRect.left;
                    layoutParams.topMargin = resizeRect.top;
                    // The first resize moves the main web view into the container and adds the
                    // container to the root view. A later resize only replaces the container's
                    // layout params.
                    if (this.state == ViewState.DEFAULT) {
                        this.removeView(this.mainWebView);
                        this.setVisibility(View.INVISIBLE);
                        this.adContainer.addView(this.mainWebView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                        this.getAdRootView().addView(this.adContainer, layoutParams);
                    } else if (this.state == ViewState.RESIZED) {
                        this.adContainer.setLayoutParams(layoutParams);
                    }

                    this.adContainer.updateCloseRegion(closePosition, resizeRect, this.getCurrentMraidWebView().getScreenMetrics().getRootViewRect());
                    this.setState(ViewState.RESIZED, true);
                    this.notifyStateChanged();
                }
            }
        }
    }

    /**
     * A null URL expands the existing creative. A non-null URL must pass URLUtil.isValidUrl and is
     * loaded into a new full-screen web view. Only DEFAULT and RESIZED expand.
     */
    @Override
    public void expand(String url, boolean customClose, boolean expandFlag) {
        if (this.mainWebView != null) {
            if (this.state == ViewState.DEFAULT || this.state == ViewState.RESIZED) {
                if (this.macroSubstitutor != null) {
                    url = this.macroSubstitutor.transform(url);
                }

                if (url != null && !URLUtil.isValidUrl(url)) {
                    this.getCurrentMraidWebView().getMraidBridge().notifyErrorEvent(MraidCommandFactory.CommandType.EXPAND.getName(), "URL passed to expand() was invalid.");
                } else {
                    this.applyOrientation();
                    boolean hasUrl = url != null;
                    if (hasUrl) {
                        this.expandedWebView = new MraidWebView(this.getContext(), this.placement, this, this.viewabilityTracker, true, this);
                        this.expandedWebView.loadUrl(url);
                    }

                    LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                    // From DEFAULT, the container is not yet on the root, so it is added with
                    // margins that clear the system bars.
                    if (this.state == ViewState.DEFAULT) {
                        if (hasUrl) {
                            this.adContainer.addView(this.expandedWebView, layoutParams);
                        } else {
                            this.removeView(this.mainWebView);
                            this.setVisibility(View.INVISIBLE);
                            this.adContainer.addView(this.mainWebView, layoutParams);
                        }

                        this.getAdRootView().addView(this.adContainer, this.applyNeededMargin(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)));
                    } else if (this.state == ViewState.RESIZED) {
                        // From RESIZED, a URL expansion sends the main web view back into this
                        // view, and the new web view takes its place in the container.
                        if (hasUrl) {
                            this.adContainer.removeView(this.mainWebView);
                            this.addView(this.mainWebView, layoutParams);
                            this.setVisibility(View.INVISIBLE);
                            this.adContainer.addView(this.expandedWebView, layoutParams);
                        }

                        this.adContainer.setLayoutParams(this.applyNeededMargin(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)));
                    }

                    this.setUseCustomClose(customClose);
                    // The state is set directly, not through setState. With a URL, the main bridge
                    // is not updated here.
                    this.state = ViewState.EXPANDED;
                    if (!hasUrl) {
                        this.mainWebView.getMraidBridge().setState(this.state);
                    }

                    this.notifyExpanded();
                }
            }
        }
    }

    @Override
    public void setUseCustomClose(boolean useCustomClose) {
        // The container receives the inverse of the creative's flag.
        this.adContainer.setVisibility(!useCustomClose);
    }

    /**
     * A failure becomes a CREATE_CALENDAR_EVENT error event, and the page event is reported either
     * way.
     */
    @Override
    public void createCalendarEvent(Map calendarEvent) {
        try {
            this.nativeHelper.createCalendarEvent(this.getContext(), calendarEvent);
        } catch (Exception exception) {
            MraidWebView webView = this.getCurrentMraidWebView();
            if (webView != null) {
                webView.getMraidBridge().notifyErrorEvent(MraidCommandFactory.CommandType.CREATE_CALENDAR_EVENT.getName(), "Failed to create event");
            }
        }

        this.notifyPageEvent();
    }

    @Override
    public void playVideo(String string) {
        String url;
        if (this.macroSubstitutor != null) {
            url = this.macroSubstitutor.transform(string);
        } else {
            url = string;
        }

        this.nativeHelper.playVideo(this.getContext(), url);
        this.notifyPageEvent();
    }

    /**
     * The argument order is swapped when passed on: the web view takes the base URL first.
     */
    @Override
    public void loadData(String data, String baseUrl) {
        this.runScript(data, baseUrl);
    }

    // Refreshes the creative when the display rotation changes.
    private class ConfigChangeReceiver extends BroadcastReceiver {
        /**
         * Non-null only while registered. unregister() and onReceive both depend on it.
         */
        private Context context;
        /**
         * Starts at -1, which no rotation equals, so the first configuration broadcast always
         * refreshes.
         */
        private int lastRotation = -1;

        /**
         * Safe to call repeatedly: after the first call the context is null.
         */
        public void unregister() {
            if (this.context != null) {
                this.context.unregisterReceiver(this);
                this.context = null;
            }

        }

        public void register(Context context) {
            this.context = context;
            if (context != null) {
                context.registerReceiver(this, new IntentFilter("android.intent.action.CONFIGURATION_CHANGED"));
            }

        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is checked again, and broadcasts arriving after unregister are ignored.
            if (this.context != null && "android.intent.action.CONFIGURATION_CHANGED".equals(intent.getAction())) {
                WindowManager windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
                if (windowManager != null) {
                    int rotation = windowManager.getDefaultDisplay().getRotation();
                    // Only a change in display rotation refreshes the creative. Other
                    // configuration changes are skipped.
                    if (rotation != this.lastRotation) {
                        this.lastRotation = rotation;
                        MraidWebView webView = MraidContainerView.this.getCurrentMraidWebView();
                        if (webView != null) {
                            webView.whenViewReady(null);
                        }
                    }

                }
            }
        }
    }
}
