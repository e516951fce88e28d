/*
 * Holds one tracking URL together with two flags: whether it has already been tracked and whether
 * it may be repeated. Progress trackers extend it and add their position after these fields when
 * written to a Parcel, so the order of url, tracked and repeatable must stay fixed.
 */
package com.zalnelia.bluestack.sdk.perf.vast.util;

import android.os.Parcel;
import android.os.Parcelable;

public class VastTracker implements Parcelable {
    /**
     * Protected so that subclasses can read the URL directly.
     */
    protected String trackingUrl;
    /**
     * Starts false and is set only by markTracked; nothing here resets it. trackProgress skips
     * trackers that have it set.
     */
    private boolean tracked;
    /**
     * Set only through the two-argument constructor; otherwise it stays false.
     */
    private boolean repeatable;

    public VastTracker(String trackingUrl) {
        this.trackingUrl = trackingUrl;
    }

    public String getTrackingUrl() {
        return trackingUrl;
    }

    public void setTrackingUrl(String trackingUrl) {
        this.trackingUrl = trackingUrl;
    }

    public boolean isRepeatable() {
        return repeatable;
    }

    public boolean isTracked() {
        return tracked;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void markTracked() {
        this.tracked = true;
    }

    @Override
    public String toString() {
        return "VastTracker{" +
                "mTrackingUrl='" + trackingUrl + '\'' +
                ", mTracked=" + tracked +
                ", mIsRepeatable=" + repeatable +
                '}';
    }

    /**
     * Writes url, tracked and repeatable in this order; subclasses write their own fields after
     * these.
     */
    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.trackingUrl);
        dest.writeByte(this.tracked ? (byte) (1) : (byte) (0));
        dest.writeByte(this.repeatable ? (byte) (1) : (byte) (0));
    }

    public VastTracker(String trackingUrl, boolean repeatable) {
        this(trackingUrl);
        this.repeatable = repeatable;
    }

    /**
     * Reads in the same order as writeToParcel, so subclass constructors can continue from where
     * this one stops.
     */
    protected VastTracker(Parcel in) {
        this.trackingUrl = in.readString();
        this.tracked = in.readByte() != 0;
        this.repeatable = in.readByte() != 0;
    }

    public static final Creator<VastTracker> CREATOR = new Creator<VastTracker>() {
        @Override public VastTracker createFromParcel(Parcel source) {
            return new VastTracker(source);
        }

        @Override public VastTracker[] newArray(int size) {
            return new VastTracker[size];
        }
    };
}
