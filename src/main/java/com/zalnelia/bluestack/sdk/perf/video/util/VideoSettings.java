/*
 * Holds the video display settings: the audio mode string, the autoplay and blur flags as
 * Integers, and opacity and radius as numeric strings; they can travel through a Parcel. Defaults
 * are autoplay 1, muted audio, blur 1, radius "15" and opacity "0". The getters turn the raw
 * values into a boolean (true only for 1) or a float (0 when the string does not parse).
 */
package com.zalnelia.bluestack.sdk.perf.video.util;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalnelia.bluestack.sdk.perf.rewardedvideo.Reward;

public class VideoSettings implements Parcelable {
  /**
   * These are the values that BlurVideoView.applyAudioSetting switches on.
   */
  public static final String AUDIO_MODE_AUTO = "auto";
  public static final String AUDIO_MODE_MUTED = "muted";
  public static final String AUDIO_MODE_ON = "on";
  public static final Creator<VideoSettings> CREATOR = new Creator<VideoSettings>(){

    public VideoSettings createFromParcel(Parcel parcel) {
      return new VideoSettings(parcel);
    }

    public VideoSettings[] newArray(int size) {
      return new VideoSettings[size];
    }
  };
  private String mAudio;
  private Integer mAutoplay;
  private Integer mBlur;
  private String mOpacity;
  private String mRadius;
  private Reward reward;

  public VideoSettings(){
    super();
    mAutoplay=1;
    mAudio=AUDIO_MODE_MUTED;
    mBlur=1;
    mRadius="15";
    mOpacity="0";
  }

  /**
   * Sets the defaults first and then overwrites every field from the parcel, reading in the same
   * order writeToParcel writes. A null Integer written by writeValue comes back as null, replacing
   * the default.
   */
  protected VideoSettings(Parcel parcel){
    super();
    mAutoplay=1;
    mAudio=AUDIO_MODE_MUTED;
    mBlur=1;
    mRadius="15";
    mOpacity="0";
    this.mAutoplay=((Integer)parcel.readValue(Integer.class.getClassLoader()));
    this.mAudio=parcel.readString();
    this.mBlur=((Integer)parcel.readValue(Integer.class.getClassLoader()));
    this.mRadius=parcel.readString();
    this.mOpacity=parcel.readString();
    this.reward=((Reward)parcel.readParcelable(Reward.class.getClassLoader()));
  }

  public int describeContents(){
    return 0;
  }

  public Reward getAdvertiseReward(){
    return this.reward;
  }

  public String getAudio(){
    return this.mAudio;
  }

  public boolean getAutoplay(){
    // True only for exactly 1; a value such as 0 or 2 gives false.
    boolean autoplay = this.mAutoplay==1;
    return autoplay;
  }

  public boolean getBlur(){
    boolean blur = this.mBlur==1;
    return blur;
  }

  /**
   * For example, "0.5" gives 0.5 and "abc" gives 0, because a parse failure falls back to zero;
   * getRadius does the same.
   */
  public float getOpacity(){
    float value;
    try {
      value = Float.parseFloat(this.mOpacity);
    } catch(NumberFormatException e) {
      value = 0f;
    }
    return value;
  }

  public float getRadius(){
    float value;
    try {
      value = Float.parseFloat(this.mRadius);
    } catch(NumberFormatException e) {
      value = 0f;
    }
    return value;
  }

  public void setAdvertiseReward(Reward reward){
    this.reward=reward;
  }

  public void setAudio(String audio){
    this.mAudio=audio;
  }

  public void setAutoplay(Integer autoplay){
    this.mAutoplay=autoplay;
  }

  public void setBlur(Integer blur){
    this.mBlur=blur;
  }

  public void setOpacity(String opacity){
    this.mOpacity=opacity;
  }

  public void setRadius(String radius){
    this.mRadius=radius;
  }

  public String toString(){
    StringBuilder builder = new StringBuilder();
    builder.append("VideoSettings{");
    builder.append("Autoplay=");
    builder.append(this.mAutoplay);
    builder.append(", Audio=\'");
    builder.append(this.mAudio);
    builder.append("\'");
    builder.append(", Blur=");
    builder.append(this.mBlur);
    builder.append(", Radius=\'");
    builder.append(this.mRadius);
    builder.append("\'");
    builder.append(", Opacity=\'");
    builder.append(this.mOpacity);
    builder.append("\'");
    builder.append("}");
    return builder.toString();
  }

  /**
   * The write order must match the parcel constructor's read order; writeValue keeps null Integers
   * intact.
   */
  public void writeToParcel(Parcel parcel, int flags){
    parcel.writeValue(this.mAutoplay);
    parcel.writeString(this.mAudio);
    parcel.writeValue(this.mBlur);
    parcel.writeString(this.mRadius);
    parcel.writeString(this.mOpacity);
    parcel.writeParcelable(this.reward,flags);
  }
}
