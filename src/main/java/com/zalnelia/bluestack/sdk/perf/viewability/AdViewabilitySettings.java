package com.zalnelia.bluestack.sdk.perf.viewability;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Data holder for viewability thresholds (width, height, percentage, time period, and alpha).
 * Safe parsing of incoming string values with defaults to 0 on errors.
 * also implements Parcelable for Android SDK
 */
public class AdViewabilitySettings implements Parcelable {
    /**
     * Width and height are in the same units as the visible size that ViewSnapshot compares them
     * against.
     */
    private int width;
    private int height;
    private int percent;
    /**
     * Stored in seconds; getPeriodMillis converts it to milliseconds.
     */
    private float period;
    private float alpha;

    /**
     * Creates settings instance from parcel
     * @param parcel parcel container with values
     */
    protected AdViewabilitySettings(Parcel parcel) {
        // read primitive values back in the same order they were written
        width = parcel.readInt();
        height = parcel.readInt();
        percent = parcel.readInt();
        period = parcel.readFloat();
        alpha = parcel.readFloat();
    }

    public AdViewabilitySettings() {
        // no-op default constructor
    }

    /**
     * sets minimum required viewability through the height.
     * @param sHeight string value for minimum height, invalid input sets it to 0
     */
    private void setHeight(String sHeight) {
        try {
            // A null, empty or decimal string such as "1.5" raises NumberFormatException here, so
            // the field becomes 0.
            this.height = Integer.valueOf(sHeight);
        } catch (NumberFormatException e) {
            this.height = 0;
        }
    }
    /**
     * sets minimum required viewability through the width.
     * @param sWidth string value for minimum width, invalid input sets it to 0
     */
    private void setWidth(String sWidth) {
        try {
            this.width = Integer.valueOf(sWidth);
        } catch (NumberFormatException e) {
            this.width = 0;
        }
    }

    /**
     * gets currently set minimum alpha value.
     * @return minimum alpha level for viewability
     */
    public float getAlpha() {
        return this.alpha;
    }

    /**
     * sets minimum alpha value for viewability through a string.
     * invalid inputs force minimum alpha to default value of 0
     * @param sAlpha string value to be parsed as a float
     */
    public void setAlpha(String sAlpha) {
        try {
            this.alpha = Float.valueOf(sAlpha);
        } catch (NumberFormatException e) {
            this.alpha = 0;
        }
    }

    /**
     * gets currently set minimum required viewability through the height.
     * @return minimum height
     */
    public int getHeight() {
        return this.height;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * gets currently set minimum percentage for viewability evaluation
     * @return minimum percentage
     */
    public int getPercent() {
        return this.percent;
    }

    /**
     * sets minimum percentage for viewability evaluation through a string.
     * invalid input leaves the minimum value at 0%.
     * @param sPercent string value to be parsed into an integer
     */
    public void setPercent(String sPercent) {
        try {
            // A value of 0 accepts any visible share, since a snapshot percent is never negative.
            this.percent = Integer.valueOf(sPercent);
        } catch (NumberFormatException e) {
            this.percent = 0;
        }
    }

    /**
     * gets currently set time period for viewability evaluation
     * @return minimum time period in milliseconds
     */
    public int getPeriodMillis() {
        // Seconds become milliseconds and the cast truncates. For example, 1.5 gives 1500 and
        // 0.0005 gives 0.
        return (int) (this.period * 1000);
    }

    /**
     * sets time period in seconds for viewability evaluation.
     * invalid input sets it to 0
     * @param sPeriod string value representing seconds
     */
    public void setPeriod(String sPeriod) {
        try {
            this.period = Float.valueOf(sPeriod);
        } catch (NumberFormatException e) {
            this.period = 0;
        }
    }

    /**
     * gets currently set minimum required viewability through the width.
     * @return minimum width
     */
    public int getWidth() {
        return this.width;
    }

    /**
     * parses a size given as "WIDTHxHEIGHT"; any other format is ignored.
     * @param sSize string value holding width and height
     */
    public void parseSize(String sSize) {
        // Split on a lowercase "x". For example, "300x250" gives width 300 and height 250. "300x"
        // yields one part because trailing empty strings are dropped, and "x250" yields width 0.
        // sSize must not be null.
        String parts[] = sSize.split("x");
        if (parts.length != 2) {
            // A malformed size leaves both width and height at their previous values.
            return;
        }

        this.setWidth(parts[0]);
        this.setHeight(parts[1]);
    }

    @Override
    public String toString() {
        return "{width=" + this.width + ", height=" + this.height + ", percent=" + this.percent + ", period=" + period + ", alpha=" + alpha + "}";
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Keep this order in step with the parcel constructor: three ints, then two floats.
        // Changing only one side shifts every later field.
        parcel.writeInt(this.width);
        parcel.writeInt(this.height);
        parcel.writeInt(this.percent);
        parcel.writeFloat(this.period);
        parcel.writeFloat(this.alpha);
    }

    /**
     * Parcelable boilerplate: factory for rebuilding instances from parcels
     */
    public static final Parcelable.Creator<AdViewabilitySettings> CREATOR = new Parcelable.Creator<AdViewabilitySettings>() {
        @Override
        public AdViewabilitySettings createFromParcel(Parcel parcel) {
            return new AdViewabilitySettings(parcel);
        }

        @Override
        public AdViewabilitySettings[] newArray(int newLength) {
            return new AdViewabilitySettings[newLength];
        }
    };
}
