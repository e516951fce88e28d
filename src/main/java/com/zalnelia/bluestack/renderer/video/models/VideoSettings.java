/*
 * Holds the display options for a video ad and carries them through a Parcel together with a
 * Reward. The options are an autoplay flag and a blur flag stored as Integers, an audio mode
 * string, and blur radius and overlay opacity stored as strings. The no-argument constructor keeps
 * the field defaults. The Parcel constructor replaces every field with values read in the same
 * order that writeToParcel wrote them.
 */
package com.zalnelia.bluestack.renderer.video.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalnelia.bluestack.sdk.perf.rewardedvideo.Reward;

public class VideoSettings implements Parcelable {

    /**
     * isAutoplay and isBlur count only the value 1 as true, so 0, 2 or any other number reads as
     * off; the field must not be null when they are called, because the comparison unboxes it.
     */
    private Integer autoplay = 1;
    /**
     * BlurVideoView.applyVolumeSetting recognises only "muted", "on" and "auto" here; any other
     * string changes neither the player volume nor the mute state of the controls.
     */
    private String audio = "muted";
    private Integer blur = 1;
    private String radius = "15";
    private String opacity = "0";
    private Reward reward;

    public VideoSettings() {
    }

    public String getAudio() {
        return audio;
    }

    public void setReward(Reward reward) {
        this.reward = reward;
    }

    public void setAutoplay(Integer autoplay) {
        this.autoplay = autoplay;
    }

    public void setAudio(String audio) {
        this.audio = audio;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void setBlur(Integer blur) {
        this.blur = blur;
    }

    public void setOpacity(String opacity) {
        this.opacity = opacity;
    }

    public boolean isAutoplay() {
        return autoplay == 1;
    }

    public void setRadius(String radius) {
        this.radius = radius;
    }

    public boolean isBlur() {
        return blur == 1;
    }

    /**
     * Parses the stored text on every call, so "0.6" gives 0.6f, while text that is not a number,
     * such as "abc", gives 0f instead of throwing.
     */
    public float getOpacity() {
        try {
            return Float.valueOf(this.opacity);
        } catch (NumberFormatException e) {
            return 0f;
        }
    }

    @Override
    public String toString() {
        return "VideoSettings{" +
                "Autoplay=" + autoplay +
                ", Audio='" + audio + '\'' +
                ", Blur=" + blur +
                ", Radius='" + radius + '\'' +
                ", Opacity='" + opacity + '\'' +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue is used for the Integer fields so that a null autoplay or blur value survives
        // the round trip, which writeInt could not encode.
        dest.writeValue(this.autoplay);
        dest.writeString(this.audio);
        dest.writeValue(this.blur);
        dest.writeString(this.radius);
        dest.writeString(this.opacity);
        dest.writeParcelable(this.reward, flags);
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; if either method is
     * reordered, the values land in the wrong fields.
     */
    protected VideoSettings(Parcel in) {
        this.autoplay = (Integer) in.readValue(Integer.class.getClassLoader());
        this.audio = in.readString();
        this.blur = (Integer) in.readValue(Integer.class.getClassLoader());
        this.radius = in.readString();
        this.opacity = in.readString();
        this.reward = in.readParcelable(Reward.class.getClassLoader());
    }

    public static final Creator<VideoSettings> CREATOR = new Creator<VideoSettings>() {
        @Override
        public VideoSettings createFromParcel(Parcel source) {
            return new VideoSettings(source);
        }

        @Override
        public VideoSettings[] newArray(int size) {
            return new VideoSettings[size];
        }
    };
}
