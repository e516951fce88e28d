/*
 * Holds a tracking URL tied to an integer offset, orders trackers by that offset and parcels the
 * offset after the base tracker data.
 */
package com.zalnelia.bluestack.renderer.vast.config;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * This class represents a tracker that fires at a specific offset in a video.
 * 
 */
public class AbsoluteProgress extends VastTracker implements Comparable<AbsoluteProgress>, Parcelable {
    private int offset;

    public AbsoluteProgress(String trackingUrl, int offset) {
        super(trackingUrl);
        this.offset = offset;
    }

    public int getOffset() {
        return offset;
    }

    /**
     * Comparison is done using the absolute offset.
     */
    @Override
    public int compareTo(AbsoluteProgress other) {
        int otherOffset = other.getOffset();
        // Returns the difference between the offsets. For example, 5000 against 2000 gives 3000,
        // and the positive result places this tracker after the other.
        return this.getOffset() - otherOffset;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // The offset is written after the superclass data and read back in that same order by the
        // Parcel constructor, so the two must stay in step.
        dest.writeInt(this.offset);
    }

    protected AbsoluteProgress(Parcel in) {
        super(in);
        this.offset = in.readInt();
    }
    
    /**
     * Rebuilds instances through the protected Parcel constructor.
     */
    public static final Parcelable.Creator<AbsoluteProgress> CREATOR = new Parcelable.Creator<AbsoluteProgress>() {
        @Override
        public AbsoluteProgress createFromParcel(Parcel source) {
            return new AbsoluteProgress(source);
        }

        @Override
        public AbsoluteProgress[] newArray(int size) {
            return new AbsoluteProgress[size];
        }
    };
}
