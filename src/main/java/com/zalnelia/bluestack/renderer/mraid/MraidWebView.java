/*
 * Hosts an MRAID ad in a WebView. mraid: URLs from the page become commands that run and are
 * acknowledged, and other URLs go to the controller after a tap. Non-javascript loadUrl calls are
 * fetched by a UrlLoadTask, whose HTML returns through onContentLoaded with injection scripts
 * added. After the first page finishes, it waits until the container and this view both have a
 * size, measures the rects into the MraidSizeState, sends them to the bridge and then activates
 * MRAID. The bridge, size state and waiter are created in the constructor and shared by these
 * paths, and destroy cancels any pending fetch or wait.
 */
package com.zalnelia.bluestack.renderer.mraid;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalnelia.bluestack.renderer.InjectionScript;
import com.zalnelia.bluestack.renderer.InjectionScriptInjector;
import com.zalnelia.bluestack.sdk.perf.base.WebAdView;
import com.zalnelia.bluestack.sdk.perf.util.PlacementType;
import com.zalnelia.bluestack.sdk.perf.util.PerfUtils;
import com.zalnelia.bluestack.sdk.perf.viewability.ViewabilityListener;

import java.util.Collections;
import java.util.List;

public class MraidWebView extends WebAdView implements UrlLoadTask.UrlLoadListener {

	private MraidBridge mraidBridge;
	private MraidContainerView adContainer;
	private final PlacementType adSettings;
	/**
	 * Chooses the initial container state in activateMraid: EXPANDED when true, DEFAULT otherwise.
	 */
	private boolean expanded;
	private MraidSizeState screenMetrics;
	private UrlLoadTask urlLoadTask;

	/**
	 * Starts as an empty list, so the injector still runs when no scripts were set.
	 * setInjectionScripts may replace it with null, and then injection is skipped.
	 */
	private List<InjectionScript> injectionScripts = Collections.emptyList();

	private ViewabilityListener viewability;
	private ViewReadyWaiter viewReadyWaiter;

    private MraidListener listener; //for passing on MRAID level events

	//When the view is loaded once we don't want to activate it again
	private boolean pageLoaded;

	/**
	 * Follows window attachment through onAttachedToWindow and onDetachedFromWindow, and is read
	 * only through isAttached.
	 */
	private boolean attached;

	public MraidWebView(Context context,
                        PlacementType adFormat3,
                        MraidContainerView containerView,
                        ViewabilityListener viewabilityListener,
                        boolean expanded,
                        MraidListener mraidListener) {
		super(context);
		this.viewability = viewabilityListener;
		this.adSettings = adFormat3;
		adContainer = containerView;
		this.expanded = expanded;
        listener = mraidListener;
        initTouchListener();
	}

	private void initTouchListener() {
		// Creates the size state, waiter, bridge and WebViewClient that every later path uses.
		screenMetrics = new MraidSizeState(getContext());
		viewReadyWaiter = new ViewReadyWaiter();
		mraidBridge = new MraidBridge(this);
		setWebViewClient(new MraidWebViewClient());
	}

	/**
	 * Refreshes the size state from the current geometry and sends it to the bridge if one exists.
	 * atLayout runs afterwards even when the measuring step was skipped.
	 */
	private void updateLayout(Runnable atLayout) {
		DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
		if (metrics != null && screenMetrics != null) {
			screenMetrics.setScreenSize(metrics.widthPixels, metrics.heightPixels);
		}
		int[] location = new int[2];
		View root = adContainer.getAdRootView();
		if (root != null && adContainer != null && screenMetrics != null) {
			root.getLocationOnScreen(location);
			int[] margin = adContainer.getNeededMargin();
			if (adContainer.getNeededMargin() != null && margin != null) {
				// The margins are used as left, top, right, bottom. Example: a root at (0,100)
				// sized 1080x1920 with margins {10,20,30,40} gives a max rect at x=10, y=120 with
				// size 1040x1860.
				int adWidth = root.getWidth() - (margin[0] + margin[2]);
				int adHeight = root.getHeight() - (margin[1] + margin[3]);
                int y = location[1] + margin[1];
                int x = location[0] +  margin[0];
				screenMetrics.setMaxSizeRect(x, y, adWidth, adHeight);
			}
			// The location array is reused, so each rect takes its origin from the
			// getLocationOnScreen call just before it.
			adContainer.getLocationOnScreen(location);
			screenMetrics.setDefaultAdRect(location[0], location[1], adContainer.getWidth(), adContainer.getHeight());

			getLocationOnScreen(location);
			screenMetrics.setCurrentAdRect(location[0], location[1], getWidth(), getHeight());

			if (mraidBridge != null) {
				mraidBridge.updateSizes(screenMetrics);
			}
		}
		
		if(atLayout != null){
			atLayout.run();
		}
	}

	/**
	 * Builds a command from the URI host and its query parameters. An unknown command is only
	 * acknowledged and reported as not handled, while a known one runs and is then acknowledged.
	 */
	private boolean processUri(Uri uri) {
		String command = uri.getHost();
		MraidCommand mraidCommand = MraidCommandFactory.create(command, PerfUtils.getParametersFromUri(uri), this);
		if(mraidCommand == null) {
			mraidBridge.notifyNativeCallComplete(command);
			return false;
		}
		// A command that supports this placement is skipped until the view has been tapped or
		// touched, and no completion is sent for it.
		if(mraidCommand.supportsPlacement(adSettings) && !wasTapped() && !isTouched()) {
			return false;
		}
		mraidCommand.execute();
		mraidBridge.notifyNativeCallComplete(command);
		return true;
	}

	/**
	 * Sends availability to the bridge in this argument order: sms, tel, calendar, store picture,
	 * inline video.
	 */
	private void sendSupportedFeatures() {
		mraidBridge.setSupports(
			PerfUtils.isSmsAvailable(getContext()), 
			PerfUtils.isTelAvailable(getContext()), 
			PerfUtils.isCalendarAvailable(getContext()), 
			PerfUtils.isStorePictureSupported(getContext()), 
			PerfUtils.isInlineVideoAvailable(getContext(), this)
		);
	}
	
	@Override
	public void onContentLoaded(final String html, final String baseUrl) {
		// The load is posted to the view's handler. The injector receives the raw HTML and the
		// script list, and its output is loaded with the fetched base URL.
		post(new Runnable() {
			@Override
			public void run() {
				String scriptedHtml = html;
				if(injectionScripts != null) {
					InjectionScriptInjector injector = new InjectionScriptInjector();
					scriptedHtml = injector.inject(html, injectionScripts);
				}
				loadHtmlData(scriptedHtml, baseUrl);
			}
		});
		// The task reference is cleared at once, before the posted load runs, so a later destroy
		// or loadUrl has nothing to cancel.
		urlLoadTask = null;
	}
	
	@Override
	public void destroy() {
		if(urlLoadTask != null) {
			urlLoadTask.cancel();
			urlLoadTask = null;
		}
		// Cancelling the waiter drops any pending activation, so updateLayout and activateMraid do
		// not run after destroy.
		viewReadyWaiter.cancel();
		super.destroy();
	}
	
	/* 
	 * WebViewClient handling MRAID URI's
	 */

	private class MraidWebViewClient extends WebViewClient {

		@Override
		public void onLoadResource(WebView view, String url) {
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			// Activation happens once. pageLoaded is set only inside the callback, so a second
			// finish before then schedules a new wait, and whenViewReady cancels the earlier one.
			if(!pageLoaded) {
				whenViewReady(new Runnable() {
					@Override
					public void run() {
						activateMraid();
						pageLoaded = true;
					}
				});
			}
			// The viewability page-load and impression events and the listener's onReady fire on
			// every page finish, not only the first.
			if(viewability != null){
				viewability.onPageLoaded(MraidWebView.this);
				viewability.onImpression(MraidWebView.this);
			}

            if(listener != null){
                listener.onReady();
            }
		}

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
			// Builds a message such as " WebResourceUrl: <url> { code: -2, message: <text> }" from
			// the request URL and the error.
			String message = " WebResourceUrl: " + request.getUrl() +
				" { code: " + error.getErrorCode() +
				", message: " + error.getDescription() +
				" }";

            if(listener != null){
                listener.onError(message);
            }
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
			String message = " WebResourceUrl: " + request.getUrl() +
				"{ status: " + errorResponse.getStatusCode() +
				", reason: " + errorResponse.getReasonPhrase() +
				" }";

            if(listener != null){
                listener.onError(message);
            }
        }

        @Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Uri uri = Uri.parse(url);
			String scheme = uri.getScheme();
			// mraid: URLs are always consumed, whatever processUri returns.
			if (scheme != null && scheme.equals("mraid")) {
				processUri(uri);
				return true;
			}
			// Other URLs go to the controller only after a tap. Returning false otherwise lets
			// the WebView navigate on its own.
			if(wasTapped()) {
				getController().openUrl(url);
			}
			return wasTapped();
		}
	}

	/* 
	 * Waiting for layout setup / view availabilty
	 * to make sure our set sizes are correct
	 */

	private static class ViewReadyWaiter {
		/**
		 * Holds the current waiter so that cancel can reach it. waitForViews replaces it without
		 * cancelling the old one.
		 */
		private ViewDrawWaiter waiter;
		private final Handler handler = new Handler();

		ViewDrawWaiter waitForViews(View... views) {
			waiter = new ViewDrawWaiter(handler, views);
			return waiter;
		}

		void cancel() {
			if (waiter != null) {
				waiter.cancel();
				waiter = null;
			}
		}

		/**
		 * Counts down once for each view when that view has a positive size, either at once or at
		 * its next pre-draw, and runs the callback when the count reaches zero.
		 */
		static class ViewDrawWaiter {
			private final Handler handler;
			private final View[] views;
			int pendingCount;
			private Runnable callback;
			/**
			 * Runs on the handler after start. Views that are already sized count down
			 * immediately, and the others register a one-shot pre-draw listener.
			 */
			private final Runnable checkViews = new Runnable() {
				@Override
				public void run() {
					for (final View view : views) {
						if (view.getHeight() > 0 && view.getWidth() > 0) {
							onViewDrawn();
						} else {
							view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
								@Override
								public boolean onPreDraw() {
									view.getViewTreeObserver().removeOnPreDrawListener(this);
									onViewDrawn();
									return true;
								}
							});
						}
					}
				}
			};

			/**
			 * The callback is cleared after running, so it fires at most once. After cancel, later
			 * pre-draws still count down but run nothing.
			 */
			private void onViewDrawn() {
				if (--pendingCount == 0 && callback != null) {
					callback.run();
					callback = null;
				}
			}

			void cancel() {
				handler.removeCallbacks(checkViews);
				callback = null;
			}

			void start(Runnable callback) {
				this.callback = callback;
				// The count is reset before posting, so for the container and this view it starts
				// at 2.
				pendingCount = views.length;
				handler.post(checkViews);
			}

			private ViewDrawWaiter(Handler handler, View[] views) {
				this.handler = handler;
				this.views = views;
			}
		}
	}

	public void whenViewReady(final Runnable whenReady) {
        try {
            viewReadyWaiter.cancel();
            // Any earlier wait is cancelled first. When both views are drawn, the layout is
            // measured and then whenReady runs. An exception during setup is swallowed, and
            // whenReady then never runs.
            viewReadyWaiter.waitForViews(adContainer, this).start(() -> updateLayout(whenReady));
        } catch (Exception e) {}
	}
	/* 
	 * Activating content & MRAID API's
	 */

	public void loadHtmlData(String baseUrlData, String baseUrl) {
		loadDataWithBaseURL(baseUrl, baseUrlData, "text/html", "UTF-8", null);
	}

	/**
	 * Sends the viewable state, sets the container state, then sends the placement type and the
	 * supported features, and finally notifies the page that MRAID is ready.
	 */
	public void activateMraid() {
		mraidBridge.setViewable(getVisibility() == View.VISIBLE);
		adContainer.setState(expanded ? ViewState.EXPANDED : ViewState.DEFAULT, false);
		mraidBridge.setPlacementType(adSettings);
		sendSupportedFeatures();
		mraidBridge.notifyReady();
	}

	public void setInjectionScripts(List<InjectionScript> injectionScripts) {
		this.injectionScripts = injectionScripts;
	}

	/* 
	 * Controller methods towards WebView (propagating state up)
	 */

	@Override
	public void onTaskFailed(Exception e) {
		// A failed fetch closes the container instead of loading anything.
		adContainer.close();
		urlLoadTask = null;
	}
	
	protected MraidController getController() {
		return adContainer;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		attached = true;
	}

	@Override
	protected void onDetachedFromWindow() {
		attached = false;
		super.onDetachedFromWindow();
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		// Visibility is forwarded only after the first activation, which sends the initial
		// viewable state itself.
		if(pageLoaded) {
			mraidBridge.setViewable(visibility == VISIBLE);
		}
	}
	
	/*
	 * Loads javascript: URLs directly, other URLs are fetched
	 * by a background task
     */

	@Override
	public void loadUrl(String url) {
		if(url == null) {
			return;
		}
		// javascript: URLs run directly in the WebView and never start a fetch.
		if(url.startsWith("javascript:")) {
			super.loadUrl(url);
			return;
		}
		// Only one fetch is kept. A new URL cancels the previous task before replacing it.
		if (urlLoadTask != null) {
			urlLoadTask.cancel();
		}
		urlLoadTask = new UrlLoadTask(url);
		urlLoadTask.setListener(this);
		urlLoadTask.start();
	}
	
	/*
	 * Getter for MraidBridge
     */

	public MraidBridge getMraidBridge() {
		return mraidBridge;
	}
	
	/*
	 * Getter for Screenmetrics
     */

	public MraidSizeState getScreenMetrics() {
		return screenMetrics;
	}

	/*
	 * Passes the watching state on to the MRAID bridge
	 */

	public void setWatching(boolean isWatching) {
		if (mraidBridge != null) {
			mraidBridge.notifyEyesTracking(isWatching);
		}
	}
	
	public boolean isAttached() {
		return attached;
	}

	/*
	 * Receives page ready and load error events
     */
    public interface MraidListener{
		void onReady();
	    void onError(String message);
    }
}
