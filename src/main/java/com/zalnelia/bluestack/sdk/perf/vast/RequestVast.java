/*
 * Turns a VAST XML response into a single VastConfiguration, following wrapper ads by starting a
 * new RequestVast one level deeper for each redirect URL. One error tracker list is shared down
 * the whole chain. As each level returns, its wrapper's impressions, linear creatives,
 * verification and companion tracking are layered onto the inline result found below it. Failures
 * fire the collected error trackers through TrackerDispatcher and produce null. Call parse with a
 * builder first, because the ad size, context and request that the build methods read are set
 * there.
 */
package com.zalnelia.bluestack.sdk.perf.vast;

import android.content.Context;
import android.text.TextUtils;

import com.zalnelia.bluestack.sdk.perf.request.AdRequestSender;
import com.zalnelia.bluestack.sdk.perf.request.RequestBuilder;
import com.zalnelia.bluestack.sdk.perf.request.RequestException;
import com.zalnelia.bluestack.sdk.perf.vast.util.AdvertiseVerification;
import com.zalnelia.bluestack.sdk.perf.vast.util.CompanionAd;
import com.zalnelia.bluestack.sdk.perf.vast.util.CompanionAdConfiguration;
import com.zalnelia.bluestack.sdk.perf.vast.util.Creative;
import com.zalnelia.bluestack.sdk.perf.vast.util.InlineAd;
import com.zalnelia.bluestack.sdk.perf.vast.util.MediaFile;
import com.zalnelia.bluestack.sdk.perf.vast.util.VastAd;
import com.zalnelia.bluestack.sdk.perf.vast.util.VastConfiguration;
import com.zalnelia.bluestack.sdk.perf.vast.util.VastCreatives;
import com.zalnelia.bluestack.sdk.perf.vast.util.VastParser;
import com.zalnelia.bluestack.sdk.perf.vast.util.VastTracker;
import com.zalnelia.bluestack.sdk.perf.vast.util.VastWrapper;
import com.zalnelia.bluestack.renderer.vast.errors.VastErrorCode;
import com.zalnelia.bluestack.util.DebugLog;

import java.util.ArrayList;
import java.util.List;

public class RequestVast extends AdRequestSender {

    /**
     * The top request runs at depth 0 and each redirect runs one deeper, so a chain follows at
     * most five redirects and a request at depth 5 refuses the next one.
     */
    private static final int MAX_DEPTH_REDIRECT = 5;
    private static final String TAG = RequestVast.class.getSimpleName();

    private Context mContext;
    private int mWidthDP;
    private int mHeightDP;
    private RequestBuilder mAdRequest;
    private int mCurrentRedirectDepth;
    /**
     * The constructors keep the list they are given without copying it, so a child request built
     * for a redirect adds to its parent's list.
     */
    private List<VastTracker> mVastErrorTrackers = new ArrayList<>();

    public RequestVast() {
        super();
    }

    public RequestVast(List<VastTracker> mVastErrorTrackers) {
        this.mVastErrorTrackers = mVastErrorTrackers;
    }

    /**
     * Used for redirects: the child gets the shared error tracker list and its own depth in the
     * chain.
     */
    public RequestVast(List<VastTracker> mVastErrorTrackers, int mCurrentRedirectDepth) {
        this.mVastErrorTrackers = mVastErrorTrackers;
        this.mCurrentRedirectDepth = mCurrentRedirectDepth;
    }

    @Override
    public VastConfiguration parse(String input, RequestBuilder builder) {
        // Size, context and the request used for redirects all come from the builder, so without
        // one nothing is parsed and the no-argument parse() always yields null.
        if (builder == null) return null;
        this.mHeightDP = builder.getAdSizeHeight();
        this.mWidthDP = builder.getAdSizeWidth();
        this.mAdRequest = builder;
        mContext = builder.getContext();
        return this.buildMediaFromXML(input, mVastErrorTrackers);
    }

    @Override
    public VastConfiguration parse() {
        return parse(null, null);
    }

    private VastConfiguration buildMediaFromXML(String input, List<VastTracker> errorTrackers) {
        try {

            VastParser parser = new VastParser();
            parser.parse(input);

            List<VastAd> ads = parser.getAds();

            // An empty response reached through a wrapper (depth above 0) reports
            // VAST_NO_ADS_RESPONSE_ERROR, while at the top level it reports VAST_UNDEFINED_ERROR.
            if (ads.isEmpty()) {
                if (errorTrackers != null) {
                    VastErrorCode error = mCurrentRedirectDepth > 0 ? VastErrorCode.VAST_NO_ADS_RESPONSE_ERROR : VastErrorCode.VAST_UNDEFINED_ERROR;
                    TrackerDispatcher.getInstance().dispatchTrackers(errorTrackers, error, null, null, mContext, null);
                }
                return null;
            }

            for (VastAd ad : ads) {
                // Only ads flagged first in sequence are tried, and the first one that yields a
                // configuration is returned.
                if (!ad.isFirstInSequence())
                    continue;

                if (ad.hasInLine()) {
                    // A null result here means no linear creative had a selectable media file, and
                    // the loop moves on to the next ad.
                    VastConfiguration inLineMedia = buildMediaFromInline(ad.getInLine(), errorTrackers);
                    if (inLineMedia != null) {
                        return inLineMedia;
                    }
                } else if (ad.hasWrapper()) {
                    VastWrapper wrapper = ad.getWrapper();
                    // The wrapper's error trackers join the shared list before the redirect, so
                    // failures deeper in the chain fire them too.
                    errorTrackers.addAll(ad.getWrapper().getErrors());

                    VastConfiguration wrapperMedia = buildMediaFromRedirectUrl(wrapper.getVastAdTagUri(), errorTrackers);
                    // A failed or refused redirect does not end parsing; the next ad in the
                    // response is tried.
                    if (wrapperMedia == null) {
                        continue;
                    }

                    // The wrapper's impressions are added to the result from below, and its linear
                    // creatives are handed to mergeAll.
                    wrapperMedia.addImpressionTrackers(wrapper.getImpressions());
                    wrapperMedia.mergeAll(wrapper.getCreatives().getLinearAds());

                    // If both levels carry a verification, the one from below is kept, and the
                    // wrapper's first verification is used only when the result from below has
                    // none.
                    AdvertiseVerification verification1 = resolveAdVerification(wrapperMedia.getAdVerification(), firstAdVerification(wrapper.getVerifications()));
                    wrapperMedia.setAdVerification(verification1);

                    // When the result from below already has companions, the wrapper adds tracking
                    // URLs only from companions whose resource has no content, copying them to
                    // both orientations and only if both are set. Otherwise the wrapper's own
                    // companions are chosen for the ad size.
                    if (wrapperMedia.hasCompanionAds()) {

                        final CompanionAdConfiguration portraitCompanion = wrapperMedia.getPortraitCompanion();
                        final CompanionAdConfiguration landscapeCompanion = wrapperMedia.getLandscapeCompanion();

                        if (portraitCompanion != null && landscapeCompanion != null) {
                            for (CompanionAd companion : wrapper.getCreatives().getCompanionAds()) {

                                if (companion.getResource().hasContent()) {
                                    continue;
                                }

                                portraitCompanion.addStartPlayTrackingUrl(companion.getStartPlayTrackingUrl());
                                portraitCompanion.addEndPlayTrackingUrl(companion.getEndPlayTrackingUrl());

                                landscapeCompanion.addStartPlayTrackingUrl(companion.getStartPlayTrackingUrl());
                                landscapeCompanion.addEndPlayTrackingUrl(companion.getEndPlayTrackingUrl());
                            }
                        }
                    } else {
                        VastCreatives creatives = wrapper.getCreatives();
                        CompanionAdConfiguration portraitCompanionAd = creatives.selectCompanion(mWidthDP, mHeightDP, CompanionAd.Orientation.PORTRAIT, mContext);
                        wrapperMedia.setPortraitCompanion(portraitCompanionAd);

                        CompanionAdConfiguration landscapeCompanionAd = creatives.selectCompanion(mWidthDP, mHeightDP, CompanionAd.Orientation.LANDSCAPE, mContext);
                        wrapperMedia.setLandscapeCompanion(landscapeCompanionAd);

                        wrapperMedia.setLandscapeCompanion(landscapeCompanionAd);
                    }

                    return wrapperMedia;
                }
            }
        } catch (Exception e) {
            // Any exception while parsing or building, including one from wrapper merging, is
            // reported as VAST_PARSING_ERROR and the method returns null.
            TrackerDispatcher.getInstance().dispatchTrackers(errorTrackers, VastErrorCode.VAST_PARSING_ERROR, null, null, mContext, null);
        }
        return null;
    }

    /**
     * The first linear creative whose selectMediaFile gives a result for the ad size builds the
     * configuration. Companions are chosen from all of the inline ad's creatives, and null comes
     * back when no creative has a usable media file.
     */
    private VastConfiguration buildMediaFromInline(InlineAd inlineAd, List<VastTracker> errorTrackers) {

        VastCreatives vastCreatives = inlineAd.getCreatives();

        for (Creative creative : vastCreatives.getLinearAds()) {
            MediaFile selectedMediaFile = creative.selectMediaFile(mWidthDP, mHeightDP, mContext);
            if (selectedMediaFile != null) {
                final VastConfiguration inlineMedia = new VastConfiguration();
                inlineMedia.setCreative(creative);
                inlineMedia.addImpressionTrackers(inlineAd.getImpressions());

                inlineMedia.setAdVerification(firstAdVerification(inlineAd.getVerifications()));
                inlineMedia.setTrackingEvents(creative.getTrackingEvents());
                inlineMedia.setMediaFile(selectedMediaFile);

                inlineMedia.setVideoClicks(creative.getVideoClicks());

                // The error trackers gathered along the wrapper chain are added first, then the
                // inline ad's own trackers.
                inlineMedia.addErrorTrackers(errorTrackers);

                inlineMedia.addErrorTrackers(inlineAd.getErrors());

                CompanionAdConfiguration portraitCompanionAd = vastCreatives.selectCompanion(mWidthDP, mHeightDP, CompanionAd.Orientation.PORTRAIT, mContext);
                inlineMedia.setPortraitCompanion(portraitCompanionAd);

                CompanionAdConfiguration landscapeCompanionAd = vastCreatives.selectCompanion(mWidthDP, mHeightDP, CompanionAd.Orientation.LANDSCAPE, mContext);
                inlineMedia.setLandscapeCompanion(landscapeCompanionAd);

                return inlineMedia;
            }
        }
        return null;
    }

    private VastConfiguration buildMediaFromRedirectUrl(String redirectUrl, List<VastTracker> errorTrackers) {
        if (TextUtils.isEmpty(redirectUrl) || mCurrentRedirectDepth >= MAX_DEPTH_REDIRECT) {
            // the depth limit stops endless wrapper chains
            return null;
        }

        try {
            // The child shares the error tracker list and runs at the next depth, and the result
            // of sendRequest is cast to the configuration type.
            RequestVast requestVast = new RequestVast(errorTrackers, mCurrentRedirectDepth + 1);
            return (VastConfiguration) requestVast.sendRequest(redirectUrl, mAdRequest);

        } catch (Exception e) {
            // Every exception from the redirect is reported as VAST_WRAPPER_TIMEOUT_ERROR whatever
            // its cause, and null lets the caller try the next ad.
            TrackerDispatcher.getInstance().dispatchTrackers(errorTrackers, VastErrorCode.VAST_WRAPPER_TIMEOUT_ERROR, null, null, mContext, null);
            return null;
        }
    }

    /**
     * Returns the first entry, or null for a null or empty list.
     */
    private AdvertiseVerification firstAdVerification(List<AdvertiseVerification> verifiedAdValidations) {
        return verifiedAdValidations == null || verifiedAdValidations.isEmpty()
                ? null
                : verifiedAdValidations.get(0);
    }

    /**
     * A non-null first argument always wins; a debug line is logged only when both are present.
     */
    private AdvertiseVerification resolveAdVerification(AdvertiseVerification first, AdvertiseVerification second) {
        if (first == null) {
            return second;
        } else {
            if (second != null) {
                DebugLog.d(TAG, "Ad verifications on both wrapper and InLine, keeping the InLine one");
            }
            return first;
        }
    }
}
