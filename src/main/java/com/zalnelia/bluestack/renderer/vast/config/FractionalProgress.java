/*
 * Holds a tracking URL tied to a float fraction of the video, orders trackers by that fraction and
 * parcels the fraction after the base tracker data.
 */
package com.zalnelia.bluestack.renderer.vast.config;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * This class represents a video tracker which fires at a specific fraction of
 * a video.
 *
 */
public class FractionalProgress extends VastTracker implements Comparable<FractionalProgress>, Parcelable {
    /**
     * Public and mutable. compareTo reads it through getFraction, so changing it changes the order
     * of the tracker.
     */
    public float fraction;

    public FractionalProgress(String trackingUrl, float fraction) {
        super(trackingUrl);
        this.fraction = fraction;
    }

    public float getFraction() {
        return fraction;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Comparison is done using the fraction.
     */
    @Override
    public int compareTo(FractionalProgress other) {
        float otherFraction = other.getFraction();
        // Both floats are widened to double for Double.compare, so 0.25 against 0.75 gives a
        // negative result. NaN sorts after every number, and -0.0 sorts before 0.0.
        return Double.compare(this.getFraction(), otherFraction);
    }

    @Override
    public String toString() {
        return "FractionalProgress{" +
                "mFraction=" + fraction +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // The fraction follows the superclass data and is read back in the same order by the
        // Parcel constructor.
        dest.writeFloat(this.fraction);
    }

    protected FractionalProgress(Parcel in) {
        super(in);
        this.fraction = in.readFloat();
    }

    /**
     * Rebuilds instances through the protected Parcel constructor.
     */
    public static final Parcelable.Creator<FractionalProgress> CREATOR = new Parcelable.Creator<FractionalProgress>() {
        @Override
        public FractionalProgress createFromParcel(Parcel source) {
            return new FractionalProgress(source);
        }

        @Override
        public FractionalProgress[] newArray(int size) {
            return new FractionalProgress[size];
        }
    };
}
