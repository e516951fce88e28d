/*
 * Requests one in-feed ad and shows it. loadAd builds a request from the targeting fields
 * inherited from BaseAdView2 and runs it on an AdRequestTask. On success the response is stored,
 * and on mHandler a new InfeedView replaces the previous one. That view's load, click and error
 * events return through the post* methods to the app's InfeedListener, with this object as the Ad.
 * When the view becomes ready for tracking, impression and viewability trackers fire and the ad id
 * is saved as seen, so later requests send it. destroy cancels the request, releases the view and
 * tracker, detaches this view and clears the listener and response.
 */
package com.zalnelia.bluestack.sdk.perf.infeed;

import android.content.Context;
import android.view.ViewGroup;

import com.zalnelia.bluestack.sdk.perf.base.AdContainerView;
import com.zalnelia.bluestack.sdk.perf.base.BaseAdView2;
import com.zalnelia.bluestack.sdk.perf.listener.Ad;
import com.zalnelia.bluestack.sdk.perf.listener.InfeedListener;
import com.zalnelia.bluestack.sdk.perf.request.AdRequestTask;
import com.zalnelia.bluestack.sdk.perf.request.RequestAdResponse;
import com.zalnelia.bluestack.sdk.perf.request.RequestBuilder;
import com.zalnelia.bluestack.sdk.perf.util.AdPreferences;
import com.zalnelia.bluestack.sdk.perf.util.ImpressionWebView;
import com.zalnelia.bluestack.sdk.perf.util.PerfUtils;
import com.zalnelia.bluestack.sdk.perf.viewability.ImpressionTracker;

public class InfeedAd extends BaseAdView2 implements Ad {

    /**
     * Recreated on each impression callback; the previous instance is destroyed first, so at most
     * one is alive.
     */
    private ImpressionWebView tracker;
    private Context context;

    /**
     * Set by the request success callback and read inside posted runnables. destroy sets it to
     * null, which the runnables check.
     */
    private RequestAdResponse adResponse;
    private InfeedView infeedView;
    private InfeedListener listener;

    public InfeedAd(Context context, String publisherId, int width, int height) {
        super(context, publisherId, width, height);
        this.context = context;
    }

    private AdContainerView.ViewabilityListener createImpressionListener() {
        // Fires impression URLs and then schedules the viewability report for the response's
        // maximum viewability time when a manager is supplied. Next it posts creation of the web
        // tracker and stores the ad id, which getInfeedRequest later reads back as a seen id.
        return new AdContainerView.ViewabilityListener() {
            @Override
            public void onManagerReady(ImpressionTracker manager) {
                //Call impression trackers
                adResponse.callAdImpressionUrl();

                //Call viewability trackers
                if (manager != null) {
                    manager.scheduleReport(adResponse.getMaxViewabilityTime());
                }

                //call proprietary tracker
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // destroy may run before this runnable executes; returning here avoids
                        // building a tracker for a torn-down ad.
                        if (adResponse == null) {
                            return;
                        }
                        // Destroying the old tracker keeps a repeated impression callback from
                        // leaving a second web tracker alive.
                        if (tracker != null) {
                            tracker.destroy();
                        }
                        tracker = new ImpressionWebView(context);
                        tracker.loadImpressions(adResponse);
                    }
                });

                //Store ad shown
                new AdPreferences(getContext()).addSeenBannerAdId(adResponse.getAdId());
            }
        };
    }

    private void startRequest() {
        // Cancelling the earlier task first means a repeated loadAd abandons the older request
        // before a new one starts.
        if (mRequestThread != null) {
            mRequestThread.cancel();
        }

        mRequestThread = new AdRequestTask(getInfeedRequest(), createRequestListener());
        mRequestThread.start();
    }

    private RequestBuilder getInfeedRequest() {
        // Seen ids come from the preferences written by the impression callback, so each request
        // carries the ads already shown.
        String seenAdIds = new AdPreferences(getContext()).getSeenBannerAdId();
        RequestBuilder request = new RequestBuilder(getContext(), mPublisherId, seenAdIds);

        // Only targeting values that were set are copied; null fields leave the builder untouched.
        if (mLocation != null) {
            request.setLatitude(mLocation.getLatitude());
            request.setLongitude(mLocation.getLongitude());
        }
        if (mGender != null) {
            request.setGender(mGender);
        }
        if (mAge != null) {
            request.setAge(mAge);
        }
        if (mZip != null) {
            request.setZip(mZip);
        }
        if (mKeyWords != null) {
            request.setKeyWord(mKeyWords);
        }
        request.setAdSize(mDPWidth, mDPHeight);
        request.setSCWH();
        request.enableInfeed();
        request.enableParallax();
        // Video and VAST are requested only when both dp dimensions are strictly greater than 267
        // and 150 after conversion by PerfUtils.convertPixelsToDp. A slot equal to either
        // threshold, or a typical 50-dp-high banner, gets neither.
        if (mDPWidth > PerfUtils.convertPixelsToDp(267.0F, getContext()) && mDPHeight > PerfUtils.convertPixelsToDp(150.0F, getContext())) {
            request.enableVast();
            request.enableVideo();
        }
        return request;
    }

    private AdRequestTask.TaskListener createRequestListener() {
        // Neither callback touches views directly. Failure is posted to the app, and success
        // stores the response and then defers view creation to mHandler.
        return new AdRequestTask.TaskListener() {
            @Override
            public void onTaskFailed(Exception e) {
                postFailure(e);
            }

            @Override
            public void onTaskSucceed(RequestAdResponse response) {
                adResponse = response;
                rebuildInfeedView();
            }
        };
    }

    private void postFailure(Exception e) {
        // The listener is checked inside the runnable because destroy may clear it between posting
        // and running.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onInfeedFailed(InfeedAd.this, e);
                }
            }
        });
    }

    private void rebuildInfeedView() {
        // The old InfeedView is released, which also removes it from its parent, before the new
        // one is added. This keeps a single ad view as a child. The null check covers a destroy
        // that happens after the post.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (adResponse != null) {
                    if (infeedView != null) {
                        infeedView.release();
                    }
                    infeedView = new InfeedView(getContext(), adResponse, createListener(),
                            createImpressionListener());
                    addView(infeedView);
                }
            }
        });
    }

    private InfeedListener createListener() {
        // InfeedView reports every event with a null Ad. These handlers re-post each event so the
        // app receives this InfeedAd instead.
        return new InfeedListener() {
            @Override
            public void onInfeedClicked(Ad ad) {
                postClick();
            }

            @Override
            public void onInfeedError(Ad ad, Exception e) {
                postError(e);
            }

            @Override
            public void onInfeedFailed(Ad ad, Exception e) {
                postFailure(e);
            }

            @Override
            public void onInfeedLoaded(Ad ad) {
                postLoaded();
            }
        };
    }

    private void postError(Exception e) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onInfeedError(InfeedAd.this, e);
                }
            }
        });
    }

    private void postClick() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // The app is notified before the response's click trackers fire. The response is
                // null-checked because destroy may already have cleared it.
                if (listener != null) {
                    listener.onInfeedClicked(InfeedAd.this);
                }
                if (adResponse != null) {
                    adResponse.callClickTrackers();
                }
            }
        });
    }

    private void postLoaded() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onInfeedLoaded(InfeedAd.this);
                }
            }
        });
    }

    @Override
    public void destroy() {

        // Cancelling the task stops a late success from rebuilding a view. Clearing listener and
        // adResponse last turns any runnables still queued into no-ops.
        if (infeedView != null) {
            infeedView.release();
            infeedView = null;
        }

        if (mRequestThread != null) {
            mRequestThread.cancel();
        }

        if (getParent() != null) {
            if (getParent() instanceof ViewGroup) {
                ViewGroup ultimateAncestor = (ViewGroup) (getParent());
                ultimateAncestor.removeView(this);
            }
        }
        if (tracker != null) {
            tracker.destroy();
            tracker = null;
        }

        listener = null;
        adResponse = null;
    }

    public RequestAdResponse getAdResponse() {
        return adResponse;
    }

    public InfeedListener getInfeedListener() {
        return listener;
    }

    public int getPreferredHeight() {
        // Returns 0 before a response arrives or after destroy.
        if (adResponse != null) {
            return adResponse.getPreferredHeight();
        }
        return 0;
    }

    @Override
    public void loadAd() {
        // Each call restarts the request; startRequest cancels any task still running.
        startRequest();
    }

    public void setInfeedListener(InfeedListener listener) {
        this.listener = listener;
    }
}
