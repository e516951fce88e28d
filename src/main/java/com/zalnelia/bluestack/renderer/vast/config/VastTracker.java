/*
 * Pairs one tracking URL with a tracked flag and a repeatable flag and makes the three parcelable;
 * reportProgress in VastConfiguration skips any tracker whose tracked flag is already set.
 */
package com.zalnelia.bluestack.renderer.vast.config;

import android.os.Parcel;
import android.os.Parcelable;

public class VastTracker implements Parcelable {
    protected String trackingUrl;
    /**
     * Starts false and is set only by markTracked, and nothing shown clears it. Once marked, a
     * tracker stays marked, including in a copy made through a parcel.
     */
    private boolean tracked;
    private boolean repeatable;

    public VastTracker(String trackingUrl) {
        this.trackingUrl = trackingUrl;
    }

    public String getTrackingUrl() {
        return this.trackingUrl;
    }

    public void setTrackingUrl(String trackingUrl) {
        this.trackingUrl = trackingUrl;
    }

    public boolean isRepeatable() {
        return this.repeatable;
    }

    public boolean isTracked() {
        return this.tracked;
    }

    public int describeContents() {
        return 0;
    }

    public void markTracked() {
        this.tracked = true;
    }

    public String toString() {
        return "VastTracker{mTrackingUrl='" + this.trackingUrl + "', mTracked=" + this.tracked + ", mIsRepeatable=" + this.repeatable + "}";
    }

    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.trackingUrl);
        // Booleans go out as single bytes, 1 or 0. The Parcel constructor treats any non-zero byte
        // as true and must read the two flags in this same order.
        parcel.writeByte((byte)(this.tracked ? 1 : 0));
        parcel.writeByte((byte)(this.repeatable ? 1 : 0));
    }

    /**
     * The only constructor that sets repeatable; the single-argument one leaves it false.
     */
    public VastTracker(String trackingUrl, boolean isRepeatable) {
        this(trackingUrl);
        this.repeatable = isRepeatable;
    }

    protected VastTracker(Parcel in) {
        this.trackingUrl = in.readString();
        this.tracked = in.readByte() != 0;
        this.repeatable = in.readByte() != 0;
    }

    public static final Parcelable.Creator<VastTracker> CREATOR = new Parcelable.Creator<VastTracker>() {
        public VastTracker createFromParcel(Parcel parcel) {
            return new VastTracker(parcel);
        }

        public VastTracker[] newArray(int size) {
            return new VastTracker[size];
        }
    };
}
