/*
 * Collects what is needed to play one VAST video ad: tracker lists for each playback event, the
 * media file, two companions, skip offset, duration and click-through URL. Creatives are folded in
 * through merge, setCreative or mergeAll, which append their trackers and re-sort the two progress
 * lists. setCreative keeps the first non-null duration and merge keeps the first non-null skip
 * offset. During playback the caller stores the position with setSequence and then calls
 * trackProgress, which picks the due, untracked progress trackers and hands them to the
 * TrackerDispatcher singleton. The whole object, including each tracker's tracked flag, can cross
 * a Parcel.
 */
package com.zalnelia.bluestack.sdk.perf.vast.util;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalnelia.bluestack.sdk.perf.vast.TrackerDispatcher;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class VastConfiguration implements Parcelable {

    private final List errorTrackers;
    private final List clickTrackers;
    private final List skipTrackers;
    private final List closeTrackers;
    /**
     * Stays null until a merged creative supplies one; later creatives never replace it.
     */
    private Integer skipOffset;
    private CompanionAdConfiguration landscapeCompanion;
    private CompanionAdConfiguration portraitCompanion;
    private String clickThroughUrl;
    private final List completeTrackers;
    /**
     * Without a duration, trackProgress does nothing.
     */
    private Integer duration;
    private MediaFile mediaFile;
    private final List resumeTrackers;
    private final List pauseTrackers;
    private final List impressionTrackers;
    /**
     * Holds AbsoluteProgress entries kept in ascending millisecond order; trackProgress depends on
     * that order to stop early.
     */
    private final List absoluteProgressTrackers;
    /**
     * Holds FractionalProgress entries kept in ascending fraction order, for the same early stop
     * in trackProgress.
     */
    private final List fractionTrackers;
    private final List startTrackers;
    private final List midpointTrackers;
    private final List thirdQuartileTrackers;
    private final List firstQuartileTrackers;

    /**
     * Current playback position in milliseconds, set through setSequence and read by
     * trackProgress.
     */
    private int sequence;
    private final List mutedTrackers;
    private final List unmutedTrackers;
    private final List fullscreenTrackers;

    private AdvertiseVerification adVerification;

    /**
     * Every list starts empty; the media file, companions, duration and skip offset start null and
     * sequence starts at 0.
     */
    public VastConfiguration() {
        errorTrackers = new ArrayList();
        clickTrackers = new ArrayList();
        skipTrackers = new ArrayList();
        closeTrackers = new ArrayList();
        completeTrackers = new ArrayList();
        resumeTrackers = new ArrayList();
        pauseTrackers = new ArrayList();
        impressionTrackers = new ArrayList();
        firstQuartileTrackers = new ArrayList();
        absoluteProgressTrackers = new ArrayList();
        fractionTrackers = new ArrayList();
        startTrackers = new ArrayList();
        midpointTrackers = new ArrayList();
        thirdQuartileTrackers = new ArrayList();
        mutedTrackers = new ArrayList();
        unmutedTrackers = new ArrayList();
        fullscreenTrackers = new ArrayList();
    }

    public List getImpressionTrackers() {
        return impressionTrackers;
    }

    public CompanionAdConfiguration getLandscapeCompanion() {
        return landscapeCompanion;
    }

    public MediaFile getMediaFile() {
        return mediaFile;
    }

    public List getThirdQuartileTrackers() {
        return thirdQuartileTrackers;
    }

    public List getMutedTrackers() {
        return mutedTrackers;
    }

    public List getPauseTrackers() {
        return pauseTrackers;
    }

    public CompanionAdConfiguration getPortraitCompanion() {
        return portraitCompanion;
    }

    public int getSequence() {
        return sequence;
    }

    public List getResumeTrackers() {
        return resumeTrackers;
    }

    public List getFullscreenTrackers() {
        return fullscreenTrackers;
    }

    public Integer getSkipOffset() {
        return skipOffset;
    }

    public List getSkipTrackers() {
        return skipTrackers;
    }

    public List getFirstQuartileTrackers() {
        return firstQuartileTrackers;
    }

    public List getStartTrackers() {
        return startTrackers;
    }

    public List getUnmutedTrackers() {
        return unmutedTrackers;
    }

    /**
     * True only when both orientations have a companion; one alone is not enough.
     */
    public boolean hasCompanionAds() {
        return landscapeCompanion != null && portraitCompanion != null;
    }

    /**
     * Collects due trackers in two passes, one over millisecond positions and one over fractions
     * of the duration, then dispatches them together.
     */
    public void trackProgress() {
        Integer duration = getDuration();
        if (duration == null) {
            return;
        }

        final int millis = getSequence();
        final List<VastTracker> trackersToSendPing = new ArrayList<>();

        // A probe tracker with an empty URL, used only for its position in compareTo.
        final AbsoluteProgress currentAbsoluteProgress = new AbsoluteProgress("", millis);
        final List<AbsoluteProgress> absoluteProgressTrackers = getAbsoluteProgressTrackers();
        // Because the list is sorted, the first tracker past the position ends the scan: with
        // trackers at 5000 and 10000 ms and a position of 7000, the 5000 tracker is taken if
        // untracked and the loop stops at 10000.
        for (AbsoluteProgress absolutePeriod : absoluteProgressTrackers) {
            if (absolutePeriod.compareTo(currentAbsoluteProgress) > 0) {
                break;
            } else if (!absolutePeriod.isTracked()) {
                trackersToSendPing.add(absolutePeriod);
            }
        }

        // With a position of 7000 and a duration of 28000 this gives 0.25, so trackers at 0.0 and
        // 0.25 are due and one at 0.5 is not. A duration of 0 yields Infinity, or NaN at position
        // 0, and in both cases every fraction tracker compares as due.
        final float fractionPlayed = (float) millis / (float) duration;
        final FractionalProgress currentFractionalProgress =
                new FractionalProgress("", fractionPlayed);
        final List<FractionalProgress> fractionTrackers = getFractionTrackers();
        for (FractionalProgress t : fractionTrackers) {
            if (t.compareTo(currentFractionalProgress) > 0) {
                break;
            } else if (!t.isTracked()) {
                trackersToSendPing.add(t);
            }
        }

        // Dispatch happens only when something is due, and it reads the media URL, so a media file
        // must be set by then. Nothing here calls markTracked, so whether a tracker is picked
        // again on the next call depends on the dispatcher.
        if (trackersToSendPing.size() != 0) {
            // notify
            TrackerDispatcher.getInstance()
                    .dispatchTrackers(trackersToSendPing, null, millis, mediaFile.getMediaUrl(),
                            null, null);
        }
    }

    public void setSequence(int millis) {
        this.sequence = millis;
    }

    public void setAdVerification(AdvertiseVerification verification) {
        this.adVerification = verification;
    }

    @Override public int describeContents() {
        return 0;
    }

    public void setLandscapeCompanion(CompanionAdConfiguration companion) {
        this.landscapeCompanion = companion;
    }

    /**
     * Takes the creative's trackers, skip offset and duration.
     */
    public void setCreative(Creative creative) {
        // Trackers and skip offset come from merge; the duration is taken only if none is set yet,
        // so the first creative with a duration wins.
        merge(creative);
        if (duration == null) {
            duration = creative.getDuration();
        }
    }

    /**
     * Adds the start and quartile events, given as progress trackers, to the progress lists.
     */
    public void setTrackingEvents(List<VastTracker> trackingEvents) {
        // Only progress trackers are kept; plain VastTracker entries in the list are dropped. Both
        // lists are re-sorted after the additions, and the sort is stable, so trackers at the same
        // position keep their insertion order.
        for (VastTracker tracker : trackingEvents) {
            if (tracker instanceof AbsoluteProgress) {
                absoluteProgressTrackers.add(tracker);
            } else if (tracker instanceof FractionalProgress) {
                fractionTrackers.add(tracker);
            }
        }
        Collections.sort(absoluteProgressTrackers);
        Collections.sort(fractionTrackers);
    }

    public void setVideoClicks(String clickThroughUrl) {
        setClickThroughUrl(clickThroughUrl);
    }

    public void setMediaFile(MediaFile mediaFile) {
        this.mediaFile = mediaFile;
    }

    /**
     * Appends the creative's lists as they are, with no removal of duplicates, so merging the same
     * creative twice doubles its trackers. Error and impression trackers are not taken from the
     * creative; they arrive through addErrorTrackers and addImpressionTrackers.
     */
    public void merge(Creative creative) {
        clickTrackers.addAll(creative.getClickTrackers());
        skipTrackers.addAll(creative.getSkipTrackers());
        closeTrackers.addAll(creative.getCloseTrackers());
        completeTrackers.addAll(creative.getCompleteTrackers());
        resumeTrackers.addAll(creative.getResumeTrackers());
        pauseTrackers.addAll(creative.getPauseTrackers());
        thirdQuartileTrackers.addAll(creative.getThirdQuartileTrackers());
        midpointTrackers.addAll(creative.getMidpointTrackers());
        mutedTrackers.addAll(creative.getMutedTrackers());
        unmutedTrackers.addAll(creative.getUnmutedTrackers());
        fullscreenTrackers.addAll(creative.getFullscreenTrackers());
        startTrackers.addAll(creative.getStartTrackers());
        absoluteProgressTrackers.addAll(creative.getAbsoluteProgressTrackers());
        firstQuartileTrackers.addAll(creative.getFirstQuartileTrackers());

        // Re-sorted after each merge so that trackProgress can still stop at the first tracker
        // ahead of playback.
        Collections.sort(absoluteProgressTrackers);
        fractionTrackers.addAll(creative.getFractionTrackers());
        Collections.sort(fractionTrackers);

        if (skipOffset == null) {
            skipOffset = creative.getSkipOffset();
        }
    }

    public void setDuration(Integer duration) {
        this.duration = duration;
    }

    public void setClickThroughUrl(String url) {
        this.clickThroughUrl = url;
    }

    public void addErrorTrackers(List errorTrackerList) {
        errorTrackers.addAll(errorTrackerList);
    }

    public List getAbsoluteProgressTrackers() {
        return absoluteProgressTrackers;
    }

    public void setPortraitCompanion(CompanionAdConfiguration portraitCompanion) {
        this.portraitCompanion = portraitCompanion;
    }

    public void addImpressionTrackers(List tracker) {
        impressionTrackers.addAll(tracker);
    }

    public AdvertiseVerification getAdVerification() {
        return adVerification;
    }

    /**
     * Each element must be a Creative or the cast throws. For every creative its event lists are
     * merged first and then its tracking events are added to the progress lists, so both lists are
     * sorted after each creative.
     */
    public void mergeAll(List creativeList) {
        final Iterator iterator = creativeList.iterator();
        while (iterator.hasNext()) {
            final Creative creative = (Creative) iterator.next();
            merge(creative);
            setTrackingEvents(creative.getTrackingEvents());
        }
    }

    public String getClickThroughUrl() {
        return clickThroughUrl;
    }

    public List getClickTrackers() {
        return clickTrackers;
    }

    /**
     * Every tracker in the dumped lists is cast to VastTracker; the media file and companions
     * print "null" when absent instead of throwing.
     */
    @Override public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("\n VastVideoConfiguration [mClickTrackers=");
        Iterator clickTrackerList = clickTrackers.iterator();
        while (clickTrackerList.hasNext()) {
            VastTracker tracker = (VastTracker) clickTrackerList.next();
            sb.append(tracker.getTrackingUrl());
            sb.append(" ,  ");
        }

        sb.append("\n mSkipTrackers=");
        clickTrackerList = skipTrackers.iterator();
        while (clickTrackerList.hasNext()) {
            VastTracker tracker = (VastTracker) clickTrackerList.next();
            sb.append(tracker.getTrackingUrl());
            sb.append(" ,  ");
        }

        sb.append("\n mCloseTrackers=");
        clickTrackerList = closeTrackers.iterator();
        while (clickTrackerList.hasNext()) {
            VastTracker tracker = (VastTracker) clickTrackerList.next();
            sb.append(tracker.getTrackingUrl());
            sb.append(" ,  ");
        }

        sb.append("\n  mCompeletTrackers=");
        clickTrackerList = completeTrackers.iterator();
        while (clickTrackerList.hasNext()) {
            VastTracker tracker = (VastTracker) clickTrackerList.next();
            sb.append(tracker.getTrackingUrl());
            sb.append(" ,  ");
        }

        sb.append("\n  mResumeTrackers=");
        clickTrackerList = resumeTrackers.iterator();
        while (clickTrackerList.hasNext()) {
            VastTracker tracker = (VastTracker) clickTrackerList.next();
            sb.append(tracker.getTrackingUrl());
            sb.append(" ,  ");
        }

        sb.append("\n  mPauseTrackers=");
        clickTrackerList = pauseTrackers.iterator();
        while (clickTrackerList.hasNext()) {
            VastTracker tracker = (VastTracker) clickTrackerList.next();
            sb.append(tracker.getTrackingUrl());
            sb.append(" ,  ");
        }

        sb.append("\n  mImpressionTracker=");
        clickTrackerList = impressionTrackers.iterator();
        while (clickTrackerList.hasNext()) {
            VastTracker tracker = (VastTracker) clickTrackerList.next();
            sb.append(tracker.getTrackingUrl());
            sb.append(" ,  ");
        }

        sb.append("\n  mAbsoluteProgressTracker=");
        clickTrackerList = absoluteProgressTrackers.iterator();
        while (clickTrackerList.hasNext()) {
            VastTracker tracker = (VastTracker) clickTrackerList.next();
            sb.append(tracker.getTrackingUrl());
            sb.append(" ,  ");
        }

        sb.append("\n  mFractionTrackers=");
        clickTrackerList = fractionTrackers.iterator();
        while (clickTrackerList.hasNext()) {
            VastTracker tracker = (VastTracker) clickTrackerList.next();
            sb.append(tracker.getTrackingUrl());
            sb.append(" ,  ");
        }

        sb.append("\n  mErrorTrackers=");
        clickTrackerList = errorTrackers.iterator();
        while (clickTrackerList.hasNext()) {
            VastTracker tracker = (VastTracker) clickTrackerList.next();
            sb.append(tracker.getTrackingUrl());
            sb.append(" ,  ");
        }

        sb.append("\n  mSkipOffset=").append(skipOffset).append(" ,  ");
        sb.append("\n  mDuration=").append(duration).append(" ,  ");
        sb.append("\n  mClickThroughUrl=").append(clickThroughUrl).append(" ,  ");
        sb.append("\n  mMediaFile=").append(mediaFile == null ? "null" :
                mediaFile.toString() + " ,  ");
        sb.append("\n mLandscapeVastCompanionAd=").append(
                landscapeCompanion == null ? "null" : landscapeCompanion.toString() + " ,  ");
        sb.append("\n mPortraitVastCompanionAd=").append(
                portraitCompanion == null ? "null" : portraitCompanion.toString() + " ,  ");
        sb.append("]");

        return sb.toString();
    }

    public List getCloseTrackers() {
        return closeTrackers;
    }

    public List getCompleteTrackers() {
        return completeTrackers;
    }

    public Integer getDuration() {
        return duration;
    }

    /**
     * Lists and fields are written in a fixed order that the Parcel constructor repeats exactly;
     * adding or moving a field requires the same change on both sides.
     */
    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.errorTrackers);
        dest.writeTypedList(this.clickTrackers);
        dest.writeTypedList(this.skipTrackers);
        dest.writeTypedList(this.closeTrackers);
        dest.writeTypedList(this.completeTrackers);
        dest.writeTypedList(this.resumeTrackers);
        dest.writeTypedList(this.pauseTrackers);
        dest.writeTypedList(this.impressionTrackers);
        dest.writeTypedList(this.absoluteProgressTrackers);
        dest.writeTypedList(this.fractionTrackers);
        dest.writeTypedList(this.startTrackers);
        dest.writeTypedList(this.thirdQuartileTrackers);
        dest.writeTypedList(this.firstQuartileTrackers);
        dest.writeTypedList(this.midpointTrackers);
        dest.writeValue(this.skipOffset);
        dest.writeValue(this.duration);
        dest.writeString(this.clickThroughUrl);
        dest.writeParcelable(this.mediaFile, flags);
        dest.writeParcelable(this.landscapeCompanion, 0);
        dest.writeParcelable(this.portraitCompanion, 0);
        dest.writeInt(this.sequence);
        dest.writeTypedList(this.mutedTrackers);
        dest.writeTypedList(this.unmutedTrackers);
        dest.writeTypedList(this.fullscreenTrackers);
        dest.writeParcelable(this.adVerification, flags);
    }

    public List getErrorTrackers() {
        return errorTrackers;
    }

    public List getMidpointTrackers() {
        return midpointTrackers;
    }

    public List getFractionTrackers() {
        return fractionTrackers;
    }

    /**
     * Reads in exactly the order writeToParcel wrote; lists rebuilt here are ArrayLists.
     */
    protected VastConfiguration(Parcel in) {
        this.errorTrackers = in.createTypedArrayList(VastTracker.CREATOR);
        this.clickTrackers = in.createTypedArrayList(VastTracker.CREATOR);
        this.skipTrackers = in.createTypedArrayList(VastTracker.CREATOR);
        this.closeTrackers = in.createTypedArrayList(VastTracker.CREATOR);
        this.completeTrackers = in.createTypedArrayList(VastTracker.CREATOR);
        this.resumeTrackers = in.createTypedArrayList(VastTracker.CREATOR);
        this.pauseTrackers = in.createTypedArrayList(VastTracker.CREATOR);
        this.impressionTrackers = in.createTypedArrayList(VastTracker.CREATOR);
        // The progress lists are rebuilt with their own creators so their elements come back as
        // AbsoluteProgress and FractionalProgress, which the sorting and the comparisons in
        // trackProgress need.
        this.absoluteProgressTrackers = in.createTypedArrayList(AbsoluteProgress.CREATOR);
        this.fractionTrackers = in.createTypedArrayList(FractionalProgress.CREATOR);
        this.startTrackers = in.createTypedArrayList(VastTracker.CREATOR);
        this.thirdQuartileTrackers = in.createTypedArrayList(VastTracker.CREATOR);
        this.firstQuartileTrackers = in.createTypedArrayList(VastTracker.CREATOR);
        this.midpointTrackers = in.createTypedArrayList(VastTracker.CREATOR);
        this.skipOffset = (Integer) in.readValue(Integer.class.getClassLoader());
        this.duration = (Integer) in.readValue(Integer.class.getClassLoader());
        this.clickThroughUrl = in.readString();
        this.mediaFile = in.readParcelable(MediaFile.class.getClassLoader());
        this.landscapeCompanion =
                in.readParcelable(CompanionAdConfiguration.class.getClassLoader());
        this.portraitCompanion =
                in.readParcelable(CompanionAdConfiguration.class.getClassLoader());
        this.sequence = in.readInt();
        this.mutedTrackers = in.createTypedArrayList(VastTracker.CREATOR);
        this.unmutedTrackers = in.createTypedArrayList(VastTracker.CREATOR);
        this.fullscreenTrackers = in.createTypedArrayList(VastTracker.CREATOR);
        // Read last because it was written last.
        this.adVerification =
                in.readParcelable(AdvertiseVerification.class.getClassLoader());
    }

    public static final Creator<VastConfiguration> CREATOR = new Creator<VastConfiguration>() {
        @Override public VastConfiguration createFromParcel(Parcel source) {
            return new VastConfiguration(source);
        }

        @Override public VastConfiguration[] newArray(int size) {
            return new VastConfiguration[size];
        }
    };
}
