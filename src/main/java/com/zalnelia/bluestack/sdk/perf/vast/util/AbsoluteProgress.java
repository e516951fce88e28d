/*
 * Holds a tracking ping that is due once playback reaches a set position in milliseconds. Trackers
 * compare by that position, so a sorted list can be scanned until the first one still ahead of
 * playback. The position is written to a Parcel after the base tracker fields and read back in the
 * same order.
 */
package com.zalnelia.bluestack.sdk.perf.vast.util;

import android.os.Parcel;
import android.os.Parcelable;

/*
 *
 * A vast tracker which holds absolute progress value which helps in calculate when to send a
 * ping to the url.
 *
 */
public class AbsoluteProgress extends VastTracker
        implements Comparable<AbsoluteProgress>, Parcelable {

    private int millis;

    public AbsoluteProgress(String url, int millis) {
        super(url);
        this.millis = millis;
    }

    @Override public int describeContents() {
        return 0;
    }

    @Override
    public int compareTo(AbsoluteProgress o) {
        final int otherMillis = o.getMillis();
        // Returns the difference of the positions: 1000 against 3000 gives -2000, so the 1000 ms
        // tracker sorts first.
        return this.getMillis() - otherMillis;
    }

    public int getMillis() {
        return millis;
    }

    @Override public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.millis);
    }

    protected AbsoluteProgress(Parcel in) {
        super(in);
        // Read after the base fields, mirroring writeToParcel, or the int would land on the wrong
        // bytes.
        this.millis = in.readInt();
    }

    public static final Creator<AbsoluteProgress> CREATOR =
            new Creator<AbsoluteProgress>() {
                @Override public AbsoluteProgress createFromParcel(Parcel source) {
                    return new AbsoluteProgress(source);
                }

                @Override public AbsoluteProgress[] newArray(int size) {
                    return new AbsoluteProgress[size];
                }
            };
}
