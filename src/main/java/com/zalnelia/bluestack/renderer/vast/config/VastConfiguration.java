/*
 * Holds everything parsed for one VAST video ad: lists of tracker objects keyed by playback event,
 * the skip offset, duration, click-through URL, chosen media file, companion ads for each
 * orientation and verification data, plus the current playback position. Callers fill it through
 * setters and by adding to the live lists the getters return. It then travels between Android
 * components as a Parcelable, and writeToParcel and the Parcel constructor must keep exactly the
 * same field order. During playback the caller updates the position with setCurrentPosition and
 * calls reportProgress, which gathers the progress trackers now due and hands them to
 * VastTrackerService.
 */
package com.zalnelia.bluestack.renderer.vast.config;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalnelia.bluestack.renderer.vast.services.VastTrackerService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class VastConfiguration implements Parcelable {
    /**
     * Each tracker list is final and created empty by the public constructor. The getters hand out
     * the live list, so callers add trackers to it directly rather than replacing it.
     */
    private final List errorTrackers;
    private final List clickTrackers;
    private final List skipTrackers;
    private final List closeTrackers;
    private final List completeTrackers;
    private final List resumeTrackers;
    private final List pauseTrackers;
    private final List impressionTrackers;
    /**
     * Read back with the AbsoluteProgress creator. reportProgress walks this list and expects
     * ascending order, because it stops at the first entry beyond the current position.
     */
    private final List absoluteProgressTrackers;
    /**
     * Read back with the FractionalProgress creator. reportProgress compares these against
     * currentPosition divided by duration and expects them in ascending order.
     */
    private final List fractionTrackers;
    private final List startTrackers;
    private final List midpointTrackers;
    private final List firstQuartileTrackers;
    private final List creativeViewTrackers;
    private final List customTrackers;
    private final List progressTrackers;
    private final List fractionalProgressTrackers;
    private AdvertiseVerification advertiseVerification;
    /**
     * Boxed so that an absent value stays null; the parcel code uses writeValue and readValue,
     * which carry the null through.
     */
    private Integer skipOffset;
    /**
     * reportProgress does nothing at all while this is null.
     */
    private Integer duration;
    private String clickThroughUrl;
    private MediaFile mediaFile;
    private CompanionAdConfiguration landscapeCompanionAd;
    private CompanionAdConfiguration portraitCompanionAd;
    /**
     * Playback position in the same unit as duration, since reportProgress divides one by the
     * other; it must be set before reportProgress reads it.
     */
    private int currentPosition;

    public VastConfiguration() {
        this.errorTrackers = new ArrayList();
        this.clickTrackers = new ArrayList();
        this.skipTrackers = new ArrayList();
        this.closeTrackers = new ArrayList();
        this.completeTrackers = new ArrayList();
        this.resumeTrackers = new ArrayList();
        this.pauseTrackers = new ArrayList();
        this.impressionTrackers = new ArrayList();
        this.firstQuartileTrackers = new ArrayList();
        this.absoluteProgressTrackers = new ArrayList();
        this.fractionTrackers = new ArrayList();
        this.startTrackers = new ArrayList();
        this.creativeViewTrackers = new ArrayList();
        this.midpointTrackers = new ArrayList();
        this.customTrackers = new ArrayList();
        this.progressTrackers = new ArrayList();
        this.fractionalProgressTrackers = new ArrayList();
    }

    public List getCustomTrackers() {
        return this.customTrackers;
    }

    public List getPauseTrackers() {
        return this.pauseTrackers;
    }

    public CompanionAdConfiguration getPortraitCompanionAd() {
        return this.portraitCompanionAd;
    }

    public int getCurrentPosition() {
        return this.currentPosition;
    }

    public List getResumeTrackers() {
        return this.resumeTrackers;
    }

    public List getFractionalProgressTrackers() {
        return this.fractionalProgressTrackers;
    }

    public List getSkipTrackers() {
        return this.skipTrackers;
    }

    public List getFirstQuartileTrackers() {
        return this.firstQuartileTrackers;
    }

    public List getStartTrackers() {
        return this.startTrackers;
    }

    public List getProgressTrackers() {
        return this.progressTrackers;
    }

    /**
     * Sends every untracked absolute and fractional progress tracker whose point has been reached,
     * as one batch, through VastTrackerService. For example, with duration 20000 and position 5000
     * the ratio is 0.25f, so fraction trackers comparing at or below 0.25 are collected and the
     * loop stops at the first one above it. Trackers already marked tracked are skipped, and this
     * method does not mark any tracker itself.
     */
    public void reportProgress() {
        Integer duration = this.getDuration();
        // Without a duration no ratio can be formed, so nothing is sent, not even the absolute
        // trackers.
        if (duration != null) {
            int currentPosition = this.getCurrentPosition();
            List progressEvents = new ArrayList();
            // Collect the untracked progress trackers up to the current position
            AbsoluteProgress progress = new AbsoluteProgress("", currentPosition);
            // The probe carries an empty URL because it only serves as the comparison point. The
            // break assumes the list is sorted ascending; if it is not, entries after a larger one
            // are never reached.
            for (AbsoluteProgress absoluteProgressTracker : (List<AbsoluteProgress>) this.getAbsoluteProgressTrackers()) {
                if (absoluteProgressTracker.compareTo(progress) > 0) {
                    break;
                }
                if (!absoluteProgressTracker.isTracked()) {
                    progressEvents.add(absoluteProgressTracker);
                }
            }

            // Float division: a zero duration gives Infinity, or NaN when the position is also
            // zero, and the fraction loop then depends entirely on how compareTo treats that
            // value.
            float ratio = (float)currentPosition / (float)duration;
            FractionalProgress fractionalProgress = new FractionalProgress("", ratio);
            for (FractionalProgress fractionTracker : (List<FractionalProgress>) this.getFractionTrackers()) {
                if (fractionTracker.compareTo(fractionalProgress) > 0) {
                    break;
                }
                if (!fractionTracker.isTracked()) {
                    progressEvents.add(fractionTracker);
                }
            }

            // An empty batch skips the service call. When the batch is not empty, mediaFile must
            // already be set, because its media URL is passed along and a null mediaFile would
            // throw a NullPointerException here.
            if (progressEvents.size() != 0) {
                VastTrackerService.getInstance().sendTrackingEvents(progressEvents, null, currentPosition, this.mediaFile.getMediaUrl(), null, null);
            }
        }
    }

    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
    }

    public void setAdvertiseVerification(AdvertiseVerification advertiseVerification) {
        this.advertiseVerification = advertiseVerification;
    }

    public void setLandscapeCompanionAd(CompanionAdConfiguration landscapeCompanionAd) {
        this.landscapeCompanionAd = landscapeCompanionAd;
    }

    public int describeContents() {
        return 0;
    }

    public void setMediaFile(MediaFile mediaFile) {
        this.mediaFile = mediaFile;
    }

    public void setDuration(Integer duration) {
        this.duration = duration;
    }

    public void setClickThroughUrl(String clickThroughUrl) {
        this.clickThroughUrl = clickThroughUrl;
    }

    public List getAbsoluteProgressTrackers() {
        return this.absoluteProgressTrackers;
    }

    public void setPortraitCompanionAd(CompanionAdConfiguration portraitCompanionAd) {
        this.portraitCompanionAd = portraitCompanionAd;
    }

    public Integer getSkipOffset() {
        return skipOffset;
    }

    public void setSkipOffset(Integer skipOffset) {
        this.skipOffset = skipOffset;
    }

    public AdvertiseVerification getAdvertiseVerification() {
        return this.advertiseVerification;
    }

    public String getClickThroughUrl() {
        return this.clickThroughUrl;
    }

    public List getClickTrackers() {
        return this.clickTrackers;
    }

    public List getCloseTrackers() {
        return this.closeTrackers;
    }

    public List getCompleteTrackers() {
        return this.completeTrackers;
    }

    public Integer getDuration() {
        return this.duration;
    }

    public List getErrorTrackers() {
        return this.errorTrackers;
    }

    /**
     * Builds a debug string from the tracking URLs in the click, skip, close, complete, resume,
     * pause, impression, absolute progress, fraction and error lists, followed by the scalar
     * fields and the nested objects. Start, midpoint, first quartile, creative view, custom,
     * progress and fractional progress trackers and advertiseVerification are left out.
     */
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("\n VastVideoConfiguration [mClickTrackers=");

        Iterator iterator;
        VastTracker tracker;
        // The loop update appends the separator after every URL, so each non-empty list ends with
        // a trailing " ,  ". Each element is cast to VastTracker, so every entry in the printed
        // lists must be one.
        for(iterator = this.clickTrackers.iterator(); iterator.hasNext(); builder.append(" ,  ")) {
            tracker = (VastTracker)iterator.next();
            builder.append(tracker.getTrackingUrl());
        }

        builder.append("\n mSkipTrackers=");

        for(iterator = this.skipTrackers.iterator(); iterator.hasNext(); builder.append(" ,  ")) {
            tracker = (VastTracker)iterator.next();
            builder.append(tracker.getTrackingUrl());
        }

        builder.append("\n mCloseTrackers=");

        for(iterator = this.closeTrackers.iterator(); iterator.hasNext(); builder.append(" ,  ")) {
            tracker = (VastTracker)iterator.next();
            builder.append(tracker.getTrackingUrl());
        }

        builder.append("\n  mCompeletTrackers=");

        for(iterator = this.completeTrackers.iterator(); iterator.hasNext(); builder.append(" ,  ")) {
            tracker = (VastTracker)iterator.next();
            builder.append(tracker.getTrackingUrl());
        }

        builder.append("\n  mResumeTrackers=");

        for(iterator = this.resumeTrackers.iterator(); iterator.hasNext(); builder.append(" ,  ")) {
            tracker = (VastTracker)iterator.next();
            builder.append(tracker.getTrackingUrl());
        }

        builder.append("\n  mPauseTrackers=");

        for(iterator = this.pauseTrackers.iterator(); iterator.hasNext(); builder.append(" ,  ")) {
            tracker = (VastTracker)iterator.next();
            builder.append(tracker.getTrackingUrl());
        }

        builder.append("\n  mImpressionTracker=");

        for(iterator = this.impressionTrackers.iterator(); iterator.hasNext(); builder.append(" ,  ")) {
            tracker = (VastTracker)iterator.next();
            builder.append(tracker.getTrackingUrl());
        }

        builder.append("\n  mAbsoluteProgressTracker=");

        for(iterator = this.absoluteProgressTrackers.iterator(); iterator.hasNext(); builder.append(" ,  ")) {
            tracker = (VastTracker)iterator.next();
            builder.append(tracker.getTrackingUrl());
        }

        builder.append("\n  mFractionTrackers=");

        for(iterator = this.fractionTrackers.iterator(); iterator.hasNext(); builder.append(" ,  ")) {
            tracker = (VastTracker)iterator.next();
            builder.append(tracker.getTrackingUrl());
        }

        builder.append("\n  mErrorTrackers=");

        for(iterator = this.errorTrackers.iterator(); iterator.hasNext(); builder.append(" ,  ")) {
            tracker = (VastTracker)iterator.next();
            builder.append(tracker.getTrackingUrl());
        }

        builder.append("\n  mSkipOffset=").append(this.skipOffset).append(" ,  ");
        builder.append("\n  mDuration=").append(this.duration).append(" ,  ");
        builder.append("\n  mClickThroughUrl=").append(this.clickThroughUrl).append(" ,  ");
        builder.append("\n  mMediaFile=");
        // A missing media file prints as "null" without the separator that follows a present one;
        // the companion ads below behave the same way.
        if (this.mediaFile == null) {
            builder.append("null");
        } else {
            builder.append(this.mediaFile.toString()).append(" ,  ");
        }

        builder.append("\n mLandscapeVastCompanionAd=");
        if (this.landscapeCompanionAd == null) {
            builder.append("null");
        } else {
            builder.append(this.landscapeCompanionAd.toString()).append(" ,  ");
        }

        builder.append("\n mPortraitVastCompanionAd=");
        if (this.portraitCompanionAd == null) {
            builder.append("null");
        } else {
            builder.append(this.portraitCompanionAd.toString()).append(" ,  ");
        }

        builder.append("]");
        return builder.toString();
    }

    public List getCreativeViewTrackers() {
        return this.creativeViewTrackers;
    }

    public List getFractionTrackers() {
        return this.fractionTrackers;
    }

    public List getImpressionTrackers() {
        return this.impressionTrackers;
    }

    /**
     * Writes the fields in a fixed order that the Parcel constructor reads back one for one.
     * Adding, removing or reordering a write without the matching read shifts every later field.
     * Tracker lists go through writeTypedList, so each element writes itself with its own
     * writeToParcel.
     */
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeTypedList(this.errorTrackers);
        parcel.writeTypedList(this.clickTrackers);
        parcel.writeTypedList(this.skipTrackers);
        parcel.writeTypedList(this.closeTrackers);
        parcel.writeTypedList(this.completeTrackers);
        parcel.writeTypedList(this.resumeTrackers);
        parcel.writeTypedList(this.pauseTrackers);
        parcel.writeTypedList(this.impressionTrackers);
        parcel.writeTypedList(this.absoluteProgressTrackers);
        parcel.writeTypedList(this.fractionTrackers);
        parcel.writeTypedList(this.startTrackers);
        parcel.writeTypedList(this.midpointTrackers);
        parcel.writeTypedList(this.firstQuartileTrackers);
        parcel.writeTypedList(this.creativeViewTrackers);
        // writeValue records a type marker along with the value, so a null skip offset or duration
        // survives the round trip as null.
        parcel.writeValue(this.skipOffset);
        parcel.writeValue(this.duration);
        parcel.writeString(this.clickThroughUrl);
        parcel.writeParcelable(this.mediaFile, flags);
        parcel.writeParcelable(this.landscapeCompanionAd, 0);
        parcel.writeParcelable(this.portraitCompanionAd, 0);
        // currentPosition sits between the companion ads and the custom trackers in the stream, so
        // its read must stay at the same spot in the constructor.
        parcel.writeInt(this.currentPosition);
        parcel.writeTypedList(this.customTrackers);
        parcel.writeTypedList(this.progressTrackers);
        parcel.writeTypedList(this.fractionalProgressTrackers);
        parcel.writeParcelable(this.advertiseVerification, flags);
    }

    public CompanionAdConfiguration getLandscapeCompanionAd() {
        return this.landscapeCompanionAd;
    }

    public MediaFile getMediaFile() {
        return this.mediaFile;
    }

    public List getMidpointTrackers() {
        return this.midpointTrackers;
    }

    /**
     * Rebuilds the object from a parcel in exactly the order writeToParcel used. The absolute and
     * fraction lists are recreated with their own creators. Every other tracker list, including
     * progressTrackers and fractionalProgressTrackers, is recreated with the VastTracker creator.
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
        this.absoluteProgressTrackers = in.createTypedArrayList(AbsoluteProgress.CREATOR);
        this.fractionTrackers = in.createTypedArrayList(FractionalProgress.CREATOR);
        this.startTrackers = in.createTypedArrayList(VastTracker.CREATOR);
        this.midpointTrackers = in.createTypedArrayList(VastTracker.CREATOR);
        this.firstQuartileTrackers = in.createTypedArrayList(VastTracker.CREATOR);
        this.creativeViewTrackers = in.createTypedArrayList(VastTracker.CREATOR);
        // Each readValue call is given Integer's class loader and the result is cast back; null
        // comes back when null was written.
        this.skipOffset = (Integer)in.readValue(Integer.class.getClassLoader());
        this.duration = (Integer)in.readValue(Integer.class.getClassLoader());
        this.clickThroughUrl = in.readString();
        this.mediaFile = (MediaFile)in.readParcelable(MediaFile.class.getClassLoader());
        this.landscapeCompanionAd = (CompanionAdConfiguration)in.readParcelable(CompanionAdConfiguration.class.getClassLoader());
        this.portraitCompanionAd = (CompanionAdConfiguration)in.readParcelable(CompanionAdConfiguration.class.getClassLoader());
        this.currentPosition = in.readInt();
        this.customTrackers = in.createTypedArrayList(VastTracker.CREATOR);
        this.progressTrackers = in.createTypedArrayList(VastTracker.CREATOR);
        this.fractionalProgressTrackers = in.createTypedArrayList(VastTracker.CREATOR);
        this.advertiseVerification = (AdvertiseVerification)in.readParcelable(AdvertiseVerification.class.getClassLoader());
    }

    /**
     * Lets Android rebuild instances through the protected Parcel constructor.
     */
    public static final Parcelable.Creator<VastConfiguration> CREATOR = new Parcelable.Creator<VastConfiguration>() {
        public VastConfiguration createFromParcel(Parcel parcel) {
            return new VastConfiguration(parcel);
        }

        public VastConfiguration[] newArray(int size) {
            return new VastConfiguration[size];
        }
    };
}
