/*
 * Holds a tracking ping that is due once playback reaches a fraction of the ad's duration, where
 * 0.5 means halfway. Trackers compare by that fraction, so a sorted list can be scanned in order
 * of playback. The fraction is written to a Parcel after the base tracker fields and read back in
 * the same order.
 */
package com.zalnelia.bluestack.sdk.perf.vast.util;

import android.os.Parcel;
import android.os.Parcelable;

/*
 *
 * A vast tracker which holds fractional progress value which helps in calculate when to send a
 * ping to the url.
 *
 */
public class FractionalProgress extends VastTracker
        implements Comparable<FractionalProgress>, Parcelable {

    public float fraction;

    public FractionalProgress(String url, float fraction) {
        super(url);
        this.fraction = fraction;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public int compareTo(FractionalProgress another) {
        final float otherFraction = another.getFraction();
        // Both floats are widened and compared with Double.compare: 0.25 against 0.5 gives a
        // negative result, equal fractions give 0, and NaN counts as larger than any other value.
        return Double.compare(this.getFraction(), otherFraction);
    }

    public float getFraction() {
        return fraction;
    }

    @Override
    public String toString() {
        return "FractionalProgress{" +
                "mFraction=" + fraction +
                '}';
    }

    @Override public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeFloat(this.fraction);
    }

    protected FractionalProgress(Parcel in) {
        super(in);
        // Read after the base fields, mirroring writeToParcel.
        this.fraction = in.readFloat();
    }

    public static final Creator<FractionalProgress> CREATOR =
            new Creator<FractionalProgress>() {
                @Override public FractionalProgress createFromParcel(Parcel source) {
                    return new FractionalProgress(source);
                }

                @Override public FractionalProgress[] newArray(int size) {
                    return new FractionalProgress[size];
                }
            };
}
