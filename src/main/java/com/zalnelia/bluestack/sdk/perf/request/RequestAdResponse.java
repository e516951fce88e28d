/*
 * Holds one ad returned by an ad request: its creative content, click and tracking URLs, native-ad
 * fields, close and AdChoices layout, timing, VAST and viewability data, and the RequestBuilder it
 * answers. Setters normalize raw server values as they store them. Several URL setters expand
 * macros through PerfUtils.applayMacro using the ad id, click URL and publisher id held at that
 * moment, so those three should be set first. Seconds become milliseconds, null text becomes
 * empty, and JSON arrays become string arrays. The object moves between components as a Parcelable
 * whose write and read order must match field by field, and its synchronized call methods fire
 * tracking requests, clearing impression and click lists after sending.
 */
package com.zalnelia.bluestack.sdk.perf.request;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

import com.zalnelia.bluestack.sdk.appsfire.global.AppsfireConstants;
import com.zalnelia.bluestack.sdk.appsfire.model.AppsfireLanguage;
import com.zalnelia.bluestack.sdk.appsfire.util.UiUtils;
import com.zalnelia.bluestack.sdk.perf.bidding.BiddingResponse;
import com.zalnelia.bluestack.sdk.perf.util.AdFormat;
import com.zalnelia.bluestack.sdk.perf.util.PerfUtils;
import com.zalnelia.bluestack.sdk.perf.util.AdType;
import com.zalnelia.bluestack.sdk.perf.util.ScreenCorner;
import com.zalnelia.bluestack.sdk.perf.util.UrlOpenMode;
import com.zalnelia.bluestack.sdk.perf.vast.util.VastConfiguration;
import com.zalnelia.bluestack.sdk.perf.video.util.VideoSettings;
import com.zalnelia.bluestack.sdk.perf.viewability.AdViewabilitySettings;
import com.zalnelia.bluestack.util.DebugLog;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;

/**
 * Response for the request.
 *
 */
public class RequestAdResponse implements Parcelable {
  /**
   * Log tag passed to DebugLog by callAdImpressionUrl.
   */
  private static final String TAG = RequestAdResponse.class.getSimpleName();
  /**
   * These four start as empty strings, so their getters return non-null text even before a setter
   * runs.
   */
  private String mContentUrl = "";
  private String mTemplate = "";
  private String mContent = "";
  private String mPublisherId = "";
  private String mUrlClick;
  /**
   * Filled either from JSON with macro expansion or from a List without it; replaced by an empty
   * array once callAdImpressionUrl has sent them.
   */
  private String[] mUrlImpressions;
  private String[] mScriptImpressions;
  private String[] mScreenshotURLs;
  private String[] mVideoURLs;
  private String[] mVastUrls;
  private String[] mClickTrackers;
  private String mTitle;
  private String mDescription;
  private String mCTAText;
  private String mIconURL;
  private String mAdChoiceImageUrl;
  private String mAdChoiceUrl;
  private String mCategory;
  private String mPrice;
  private String mBaseUrl;
  private String mCloseImageUrl;
  private String mOMVendorKey;
  private String mOMVerificationParams;
  private String mOMVerificationScriptURL;
  private String mOMScriptUrl;
  private String mOMScript;
  private String mHtmlContent;
  private String mViewabilityUrl;

  /**
   * Enum fields are parceled by ordinal, with -1 standing for null.
   */
  private AdFormat mFormat;
  private UrlOpenMode mClicktype;
  private AdType mType;
  /**
   * Milliseconds; setRefresh multiplies its seconds argument by 1000.
   */
  private int mRefresh;
  private int mAdId;
  private int mMaxViewabilityTime;
  private int mAutoclose;
  private int mAutoplay;
  /**
   * Milliseconds; stays 0 unless setDuration receives a positive value.
   */
  private int mDuration;
  /**
   * ARGB color from Color.parseColor, with -1 meaning unset or unparsable; -1 is also the int
   * value of opaque white, 0xFFFFFFFF.
   */
  private int mBackground;
  private int mRatingCount;
  /**
   * Milliseconds, converted the same way as mDuration.
   */
  private int mCloseAppearanceDelay;
  private int mPreferredHeight;
  private int mPreferredWidth;
  private boolean mMraid;
  private boolean mVast;
  private boolean mIsVpaid;
  private double mAverageUserRating;
  private long expire;
  private VideoSettings mVideoSettings;
  private ScreenCorner mClosePosition;

  private ScreenCorner mAdChoicePosition;
  private AdViewabilitySettings mViewabilitySettings;
  private RequestBuilder mRequestBuilder;
  private VastConfiguration mVastConfig;

  private BiddingResponse mBiddingResponse;

  /**
   * Sets the defaults that the Parcel constructor repeats: close button and AdChoices icon at the
   * top-right corner, no background color, VAST and VPAID off. The request is kept but does not
   * drive the macro setters, which take their own RequestBuilder argument.
   */
  public RequestAdResponse(RequestBuilder request) {
    this.mAdChoicePosition = mClosePosition = ScreenCorner.TOPRIGHT;
    this.mMaxViewabilityTime = 0;
    this.mBackground = -1;
    this.mVast = false;
    this.mIsVpaid = false;
    this.mRequestBuilder = request;
  }

  public String getContentUrl() {
    return mContentUrl;
  }

  public AdFormat getFormat() {
    return mFormat;
  }

  public UrlOpenMode getClicktype() {
    return mClicktype;
  }

  public String getUrlClick() {
    return mUrlClick;
  }

  public int getRefresh() {
    return mRefresh;
  }

  public String getContent() {
    return mContent;
  }

  public int getAdId() {
    return mAdId;
  }

  public int getAutoclose() {
    return mAutoclose;
  }

  public AdType getType() {
    return mType;
  }

  public String[] getUrlImpressions() {
    return mUrlImpressions;
  }

  public String[] getScriptImpressions() {
    return mScriptImpressions;
  }

  public int getDuration() {
    return mDuration;
  }

  public boolean isMraid() {
    return mMraid;
  }

  public String getTitle() {
    return mTitle;
  }

  public String getDescription() {
    return mDescription;
  }

  public String getCTAText() {
    return mCTAText;
  }

  public String getIconURL() {
    return mIconURL;
  }

  public String[] getScreenshotURLs() {
    return mScreenshotURLs;
  }

  public int getUserRatingCount() {
    return mRatingCount;
  }

  public double getAverageUserRating() {
    return mAverageUserRating;
  }

  public String[] getVideoURLs() {
    return mVideoURLs;
  }

  public String[] getVastUrls() {
    return mVastUrls;
  }

  /**
   * True only when at least one VAST URL is present; a null array and an empty array both give
   * false.
   */
  public boolean hasNativeVast() {
    return mVastUrls != null && mVastUrls.length != 0;
  }

  public String[] getClickTrackers() {
    return mClickTrackers;
  }

  /**
   * Same test as hasNativeVast applied to the video URLs; setVideoURLs never leaves the array
   * null.
   */
  public boolean isVideoAd() {
    return getVideoURLs() != null && getVideoURLs().length != 0;
  }

  public String getCategory() {
    return mCategory;
  }

  public String getPrice() {
    return mPrice;
  }

  public String getPublisherId() {
    return mPublisherId;
  }

  public VideoSettings getVideoSettings() {
    return mVideoSettings;
  }

  public int getAutoplay() {
    return mAutoplay;
  }

  public ScreenCorner getClosePosition() {
    return mClosePosition;
  }

  public int getCloseAppearanceDelay() {
    return mCloseAppearanceDelay;
  }


  public ScreenCorner getAdChoicePosition() {
    return mAdChoicePosition;
  }

  public String getAdChoiceImageUrl() {
    return mAdChoiceImageUrl;
  }

  public String getAdChoiceUrl() {
    return mAdChoiceUrl;
  }

  public int getBackground() {
    return mBackground;
  }

  public long getExpire() {
    return expire;
  }

  public boolean isVast() {
    return mVast;
  }

  /**
   * Returns a boxed Boolean, unlike the other predicates here; true for a non-MRAID ad whose
   * format is HTML.
   */
  public Boolean isRegularHTMLAd() {
    return !isMraid() && getFormat() == AdFormat.HTML;
  }

  /**
   * Short-circuits, so mVastConfig is read only when mVast is true; in that case setVastMediaData
   * must already have supplied a configuration with a media file.
   */
  public boolean isRegularVastAd() {
    return isVast() && !mVastConfig.getMediaFile().isVpaid();
  }

  /**
   * True for an MRAID ad that is not VAST, whatever its format.
   */
  public Boolean isMraidHTMLAd() {
    return !isVast() && isMraid();
  }

  /**
   * Macros are expanded with mAdId, mUrlClick and mPublisherId as they stand now, so later changes
   * to those fields do not reach this URL.
   */
  public void setContentUrl(String url, RequestBuilder request) {
    mContentUrl = PerfUtils.applayMacro(url, mAdId, mUrlClick, request, mPublisherId);
  }

  public void setFormat(AdFormat format) {
    this.mFormat = format;
  }

  public void setClicktype(UrlOpenMode clicktype) {
    this.mClicktype = clicktype;
  }

  /**
   * The click URL currently stored, null on the first call, is passed as the click argument while
   * the new URL is expanded.
   */
  public void setUrlClick(String url, RequestBuilder request) {
    mUrlClick = PerfUtils.applayMacro(url, mAdId, mUrlClick, request, mPublisherId);
  }

  /**
   * Seconds to milliseconds, e.g. 30 becomes 30000; no range check, so a negative value stays
   * negative.
   */
  public void setRefresh(int refresh) {
    this.mRefresh = refresh * 1000;
  }

  /**
   * VAST content is kept raw while other content gets macro expansion, so setVast must be called
   * before this setter for a VAST ad to skip expansion.
   */
  public void setContent(String content, RequestBuilder request) {
    if (!mVast) {
      this.mContent = PerfUtils.applayMacro(content, mAdId, mUrlClick, request, mPublisherId);
    } else {
      this.mContent = content;
    }
  }

  public void setAdId(int adId) {
    this.mAdId = adId;
  }

  public void setAutoclose(int autoclose) {
    this.mAutoclose = autoclose;
  }

  public void setType(AdType type) {
    this.mType = type;
  }

  /**
   * A null array yields an empty array. optString converts non-string entries to text and gives ""
   * for null entries, then each URL is macro-expanded with the current ad id, click URL and
   * publisher id.
   */
  public void setUrlImpressions(JSONArray jsonArrayOfUrls, RequestBuilder request) {
    if (jsonArrayOfUrls == null) {
      this.mUrlImpressions = new String[0];
    } else {
      mUrlImpressions = new String[jsonArrayOfUrls.length()];
      for (int i = 0; i < jsonArrayOfUrls.length(); i++) {
        mUrlImpressions[i] = jsonArrayOfUrls.optString(i, "");
        mUrlImpressions[i] =
            PerfUtils.applayMacro(mUrlImpressions[i], mAdId, mUrlClick, request, mPublisherId);
      }
    }
  }

  /**
   * Copies the list as given with no macro expansion; null or empty input gives an empty array
   * rather than null.
   */
  public void setImpressionUrls(List<String> urls) {
    if (urls != null && !urls.isEmpty()) {
      mUrlImpressions = new String[urls.size()];
      for (int i = 0; i < urls.size(); i++) {
        mUrlImpressions[i] = urls.get(i);
      }
    } else {
      mUrlImpressions = new String[0];
    }
  }

  /**
   * Script entries are copied as text without macro expansion; null input gives an empty array.
   */
  public void setScriptImpressions(JSONArray jsonArrayOfUrls) {
    if (jsonArrayOfUrls == null) {
      this.mScriptImpressions = new String[0];
    } else {
      mScriptImpressions = new String[jsonArrayOfUrls.length()];
      for (int i = 0; i < jsonArrayOfUrls.length(); i++) {
        mScriptImpressions[i] = jsonArrayOfUrls.optString(i, "");
      }
    }
  }

  /**
   * Null input gives an empty array, which callClickTrackers treats as nothing to send.
   */
  public void setClickTrackers(JSONArray jsonArrayOfUrls) {
    if (jsonArrayOfUrls == null) {
      mClickTrackers = new String[0];
    } else {
      mClickTrackers = new String[jsonArrayOfUrls.length()];
      for (int i = 0; i < jsonArrayOfUrls.length(); i++) {
        mClickTrackers[i] = jsonArrayOfUrls.optString(i, "");
      }
    }
  }

  public void setHtmlContent(String htmlContent) {
    mHtmlContent = htmlContent;
  }

  /**
   * Non-positive values leave the previous duration in place; 15 becomes 15000 ms.
   */
  public void setDuration(int duration) {
    if (duration > 0) {
      this.mDuration = duration * 1000;
    }
  }

  public void setMraid(boolean mraid) {
    this.mMraid = mraid;
  }

  /**
   * The checks run left to right, so the VAST configuration is consulted only when neither HTML
   * case matches and the ad is VAST. A VAST ad that is not MRAID and has HTML format passes
   * through the first check even if it is VPAID.
   */
  public boolean shouldUseRenderer() {
    return isRegularHTMLAd() || isMraidHTMLAd() || isRegularVastAd();
  }

  public void setTitle(String title) {
    this.mTitle = title == null ? "" : title;
  }

  public void setDescription(String description) {
    this.mDescription = description == null ? "" : description;
  }

  /**
   * Non-null text, including an empty string, is kept as given. Null is replaced by the download
   * string of UiUtils.languageStrings for the device language code, such as "fr", or by
   * AppsfireConstants.downloadPrompt when that map or entry is absent.
   */
  public void setCTAText(String ctaText) {
    if (ctaText == null) {
      String language = Locale.getDefault().getLanguage();
      if (UiUtils.languageStrings != null && UiUtils.languageStrings.get(language) != null) {
        ctaText = ((AppsfireLanguage) UiUtils.languageStrings.get(language)).getDownloadNowString();
      } else {
        ctaText = AppsfireConstants.downloadPrompt;
      }
    }
    this.mCTAText = ctaText;
  }

  public void setIconURL(String iconURL) {
    this.mIconURL = iconURL == null ? "" : iconURL;
  }

  /**
   * Null input gives an empty array; entries are copied without macro expansion.
   */
  public void setScreenshotURLs(JSONArray jsonArrayOfUrls) {
    if (jsonArrayOfUrls != null) {
      mScreenshotURLs = new String[jsonArrayOfUrls.length()];
      for (int i = 0; i < jsonArrayOfUrls.length(); i++) {
        mScreenshotURLs[i] = jsonArrayOfUrls.optString(i, "");
      }
    } else {
      mScreenshotURLs = new String[0];
    }
  }

  /**
   * The resulting array decides isVideoAd; null input gives an empty array, so that check returns
   * false.
   */
  public void setVideoURLs(JSONArray jsonArrayOfUrls) {
    if (jsonArrayOfUrls != null) {
      mVideoURLs = new String[jsonArrayOfUrls.length()];
      for (int i = 0; i < jsonArrayOfUrls.length(); i++) {
        mVideoURLs[i] = jsonArrayOfUrls.optString(i, "");
      }
    } else {
      mVideoURLs = new String[0];
    }
  }

  /**
   * The resulting array decides hasNativeVast; null input gives an empty array.
   */
  public void setVastUrls(JSONArray jsonArrayOfUrls) {
    if (jsonArrayOfUrls != null) {
      mVastUrls = new String[jsonArrayOfUrls.length()];
      for (int i = 0; i < jsonArrayOfUrls.length(); i++) {
        mVastUrls[i] = jsonArrayOfUrls.optString(i, "");
      }
    } else {
      mVastUrls = new String[0];
    }
  }

  public void setUserRatingCount(int ratingCount) {
    this.mRatingCount = ratingCount;
  }

  public void setAverageUserRating(double averageUserRating) {
    this.mAverageUserRating = averageUserRating;
  }

  public void setCategory(String category) {
    this.mCategory = category == null ? "" : category;
  }

  public void setPrice(String price) {
    this.mPrice = price == null ? "" : price;
  }

  public void setPublisherId(String publisherId) {
    this.mPublisherId = publisherId;
  }

  public void setAutoplay(int autoplay) {
    this.mAutoplay = autoplay;
  }

  public void setClosePosition(ScreenCorner closePosition) {
    this.mClosePosition = closePosition;
  }

  /**
   * Seconds to milliseconds when positive, e.g. 3 becomes 3000; zero or negative keeps the
   * previous delay.
   */
  public void setCloseAppearanceDelay(int closeAppearanceDelay) {
    if (closeAppearanceDelay > 0) {
      this.mCloseAppearanceDelay = closeAppearanceDelay * 1000;
    }
  }


  public void setAdChoicePosition(ScreenCorner adChoicePosition) {
    this.mAdChoicePosition = adChoicePosition;
  }

  public void setAdChoiceImageUrl(String adChoiceImageUrl) {
    this.mAdChoiceImageUrl = adChoiceImageUrl;
  }

  public void setAdChoiceUrl(String adChoiceUrl) {
    this.mAdChoiceUrl = adChoiceUrl;
  }

  public void setVideoSettings(VideoSettings videoSettings) {
    this.mVideoSettings = videoSettings;
  }

  /**
   * The trimmed value is used only for the blank check, which leaves the current color unchanged.
   * A missing leading hash is added, so "FF0000" parses as "#FF0000", while " FF0000" becomes "#
   * FF0000", fails to parse and resets the color to -1.
   */
  public void setBackground(String mBackground) {
    if (mBackground == null || mBackground.trim().isEmpty()) {
      return;
    }
    if (!mBackground.startsWith("#")) {
      mBackground = "#" + mBackground;
    }
    try {
      this.mBackground = Color.parseColor(mBackground);
    } catch (IllegalArgumentException e) {
      this.mBackground = -1;
    }
  }

  public void setExpire(long expire) {
    this.expire = expire;
  }

  public void setVast(boolean vast) {
    this.mVast = vast;
  }

  /**
   * Must be set before isRegularVastAd or getVastPreloadDuration runs on a VAST ad, as both read
   * this configuration.
   */
  public void setVastMediaData(VastConfiguration vastConfig) {
    this.mVastConfig = vastConfig;
  }

  public VastConfiguration getVastConfiguration() {
    return mVastConfig;
  }

  /**
   * Half the VAST duration, capped at 10*1000; a duration of 30000 gives min(15000, 10000) =
   * 10000, and 12000 gives 6000.
   */
  public int getVastPreloadDuration() {
    return Math.min(mVastConfig.getDuration() / 2, 10 * 1000);
  }


  /**
   * The write order here is the wire format: the Parcel constructor reads the same fields in
   * exactly this sequence. Any field added or moved must change both places together. Enums go out
   * as ordinals or -1 and booleans as single bytes.
   */
  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(mContentUrl);
    dest.writeInt(mBackground);
    dest.writeInt(mFormat == null ? -1 : mFormat.ordinal());
    dest.writeInt(mClicktype == null ? -1 : mClicktype.ordinal());
    dest.writeString(mUrlClick);
    dest.writeInt(mRefresh);
    dest.writeString(mContent);
    dest.writeInt(mAdId);
    dest.writeInt(mAutoclose);
    dest.writeInt(mType == null ? -1 : mType.ordinal());
    dest.writeStringArray(mUrlImpressions);
    dest.writeInt(mClosePosition == null ? -1 : mClosePosition.ordinal());
    dest.writeInt(mCloseAppearanceDelay);
    dest.writeInt(mDuration);
    dest.writeByte(this.mMraid ? (byte) 1 : (byte) 0);
    dest.writeParcelable(this.mRequestBuilder, flags);
    dest.writeString(this.mTitle);
    dest.writeString(this.mDescription);
    dest.writeString(this.mCategory);
    dest.writeString(this.mPrice);
    dest.writeString(this.mCTAText);
    dest.writeString(this.mIconURL);
    dest.writeStringArray(this.mScreenshotURLs);
    dest.writeStringArray(this.mVideoURLs);
    dest.writeInt(this.mAutoplay);
    dest.writeInt(this.mRatingCount);
    dest.writeDouble(this.mAverageUserRating);
    dest.writeString(this.mPublisherId);
    dest.writeByte(this.mVast ? (byte) 1 : (byte) 0);
    dest.writeParcelable(this.mVastConfig, flags);
    dest.writeString(this.mAdChoiceImageUrl);
    dest.writeString(this.mAdChoiceUrl);
    dest.writeByte(this.mIsVpaid ? (byte) 1 : (byte) 0);
    dest.writeStringArray(this.mScriptImpressions);
    dest.writeStringArray(this.mClickTrackers);
    dest.writeInt(this.mAdChoicePosition != null ? this.mAdChoicePosition.ordinal() : -1);
    dest.writeParcelable(this.mVideoSettings, flags);
    dest.writeInt(this.mPreferredHeight);
    dest.writeInt(this.mPreferredWidth);
    dest.writeString(this.mBaseUrl);
    dest.writeStringArray(this.mVastUrls);
    dest.writeString(this.mCloseImageUrl);
    dest.writeString(this.mOMScriptUrl);
    dest.writeString(this.mOMScript);
    dest.writeString(this.mHtmlContent);
    dest.writeString(this.mOMVendorKey);
    dest.writeString(this.mOMVerificationParams);
    dest.writeString(this.mOMVerificationScriptURL);
    dest.writeParcelable(this.mViewabilitySettings, flags);
    dest.writeString(this.mViewabilityUrl);
    dest.writeInt(this.mMaxViewabilityTime);
    dest.writeString(this.mTemplate);
    dest.writeParcelable(this.mBiddingResponse, flags);
  }

  /**
   * Applies the same defaults as the other constructor, then overwrites every field from the
   * parcel in write order. Enum ordinals are turned back with values(), so both sides need
   * identical enum declaration order.
   */
  public RequestAdResponse(Parcel in) {
    this.mAdChoicePosition = mClosePosition = ScreenCorner.TOPRIGHT;
    this.mMaxViewabilityTime = 0;
    this.mBackground = -1;
    this.mVast = false;
    this.mIsVpaid = false;
    this.mContentUrl = in.readString();
    this.mBackground = in.readInt();
    int tmpMFormat = in.readInt();
    this.mFormat = tmpMFormat == -1 ? null : AdFormat.values()[tmpMFormat];
    int tmpMClicktype = in.readInt();
    this.mClicktype = tmpMClicktype == -1 ? null : UrlOpenMode.values()[tmpMClicktype];
    this.mUrlClick = in.readString();
    this.mRefresh = in.readInt();
    this.mContent = in.readString();
    this.mAdId = in.readInt();
    this.mAutoclose = in.readInt();
    int tmpMType = in.readInt();
    this.mType = tmpMType == -1 ? null : AdType.values()[tmpMType];
    this.mUrlImpressions = in.createStringArray();
    int tmpMClosePosition = in.readInt();
    this.mClosePosition = tmpMClosePosition == -1 ? null : ScreenCorner.values()[tmpMClosePosition];
    this.mCloseAppearanceDelay = in.readInt();
    this.mDuration = in.readInt();
    this.mMraid = in.readByte() != 0;
    this.mRequestBuilder = in.readParcelable(RequestBuilder.class.getClassLoader());
    this.mTitle = in.readString();
    this.mDescription = in.readString();
    this.mCategory = in.readString();
    this.mPrice = in.readString();
    this.mCTAText = in.readString();
    this.mIconURL = in.readString();
    this.mScreenshotURLs = in.createStringArray();
    this.mVideoURLs = in.createStringArray();
    this.mAutoplay = in.readInt();
    this.mRatingCount = in.readInt();
    this.mAverageUserRating = in.readDouble();
    this.mPublisherId = in.readString();
    this.mVast = in.readByte() != 0;
    this.mVastConfig = in.readParcelable(RequestBuilder.class.getClassLoader());
    this.mAdChoiceImageUrl = in.readString();
    this.mAdChoiceUrl = in.readString();
    this.mIsVpaid = in.readByte() != 0;
    this.mScriptImpressions = in.createStringArray();
    this.mClickTrackers = in.createStringArray();
    int tmpMAdChoicePosition = in.readInt();
    this.mAdChoicePosition = tmpMAdChoicePosition == -1 ? null : ScreenCorner.values()[tmpMAdChoicePosition];
    mVideoSettings = in.readParcelable(VideoSettings.class.getClassLoader());
    this.mPreferredHeight = in.readInt();
    this.mPreferredWidth = in.readInt();
    this.mBaseUrl = in.readString();
    this.mVastUrls = in.createStringArray();
    this.mCloseImageUrl = in.readString();
    this.mOMScriptUrl = in.readString();
    this.mOMScript = in.readString();
    this.mHtmlContent = in.readString();
    this.mOMVendorKey = in.readString();
    this.mOMVerificationParams = in.readString();
    this.mOMVerificationScriptURL = in.readString();
    this.mViewabilitySettings = in.readParcelable(AdViewabilitySettings.class.getClassLoader());
    this.mViewabilityUrl = in.readString();
    this.mMaxViewabilityTime = in.readInt();
    this.mTemplate = in.readString();
    this.mBiddingResponse = in.readParcelable(BiddingResponse.class.getClassLoader());
  }

  /**
   * Android uses this creator to rebuild instances from a Parcel and to allocate typed arrays of
   * them.
   */
  public static final Parcelable.Creator<RequestAdResponse> CREATOR =
      new Parcelable.Creator<RequestAdResponse>() {
        @Override
        public RequestAdResponse createFromParcel(Parcel source) {
          return new RequestAdResponse(source);
        }

        @Override
        public RequestAdResponse[] newArray(int size) {
          return new RequestAdResponse[size];
        }
      };

  /**
   * Lists only part of the state; OM, viewability, bidding, preferred size, base URL and HTML
   * content do not appear.
   */
  @Override
  public String toString() {
    return "RequestAdResponse [contentUrl="
        + mContentUrl
        + ", background="
        + mBackground
        + ", template="
        + mTemplate
        + ", format="
        + mFormat
        + ", clicktype="
        + mClicktype
        + ", urlClick="
        + mUrlClick
        + ", refresh="
        + mRefresh
        + ", content="
        + mContent
        + ", adId="
        + mAdId
        + ", autoclose="
        + mAutoclose
        + ", type="
        + mType
        + ", urlImpressions="
        + Arrays.toString(mUrlImpressions)
        + ", scriptImpressions="
        + Arrays.toString(mScriptImpressions)
        + ", closePosition="
        + mClosePosition
        + ", closeAppearanceDelay="
        + mCloseAppearanceDelay
        + ", duration="
        + mDuration
        + ", mraid="
        + mMraid
        + ", title="
        + mTitle
        + ", category= "
        + mCategory
        + ", price= "
        + mPrice
        + ", cTAText= "
        + mCTAText
        + ", iconURL="
        + mIconURL
        + ", screenshotURLs= "
        + Arrays.toString(mScreenshotURLs)
        + ", ratingCount="
        + mRatingCount
        + ", averageUserRating="
        + mAverageUserRating
        + ", videoURLs= "
        + Arrays.toString(mVideoURLs)
        + "], vast urls= "
        + Arrays.toString(mVastUrls)
        + ", adChoiceImageUrl= "
        + mAdChoiceImageUrl
        + ", adChoiceUrl= "
        + mAdChoiceUrl
        + ", adChoicePosition= "
        + mAdChoicePosition;
  }

  /**
   * Zero signals that the parcel carries no file descriptors.
   */
  @Override
  public int describeContents() {
    return 0;
  }

  public int getPreferredHeight() {
    return this.mPreferredHeight;
  }

  public int getPreferredWidth() {
    return this.mPreferredWidth;
  }

  public String getBaseUrl() {
    return this.mBaseUrl;
  }

  public void setPreferredHeight(int mPreferredHeight) {
    this.mPreferredHeight = mPreferredHeight;
  }


  public void setPreferredWidth(int mPreferredWidth) {
    this.mPreferredWidth = mPreferredWidth;
  }

  public void setBaseUrl(String baseUrl) {
    if (baseUrl != null) {
      if (baseUrl.contains("http")) {
        this.mBaseUrl = baseUrl;
      } else {
        this.mBaseUrl = "https:" + baseUrl;
      }
    } else {
      this.mBaseUrl = null;
    }
  }

  /**
   * Sends each impression URL through PerfUtils.callHttpURLBackground and then replaces the list
   * with an empty array, so a second call sends nothing. The list must be non-null, meaning one of
   * the impression setters or the Parcel constructor has filled it.
   */
  public synchronized void callAdImpressionUrl() {
    DebugLog.d(TAG, "Calling ImpressionUrl.");
    for (int i = 0; i < this.getUrlImpressions().length; i++) {
      PerfUtils.callHttpURLBackground(this.getUrlImpressions()[i]);
    }
    this.mUrlImpressions = new String[]{};
    DebugLog.d(TAG, "Finish ImpressionUrl call.");
  }

  /**
   * Null or empty trackers return at once. If a call throws, the exception is dropped and the list
   * is not cleared, so a later call resends every tracker; otherwise the list is emptied after one
   * pass.
   */
  public synchronized void callClickTrackers() {
    if (getClickTrackers() == null || getClickTrackers().length == 0) {
      return;
    }

    try {
      for (int i = 0; i < getClickTrackers().length; i++) {
        PerfUtils.callHttpURLBackground(getClickTrackers()[i]);
      }
      this.mClickTrackers = new String[]{};
    } catch (Exception e) {
      //ignore exception
    }
  }

  public void setCloseImageUrl(String closeImageUrl) {
    this.mCloseImageUrl = closeImageUrl;
  }

  public String getCloseImageUrl() {
    return this.mCloseImageUrl;
  }

  public String getOmScriptUrl() {
    return mOMScriptUrl;
  }

  public String getOmScript() {
    return mOMScript;
  }

  public String getHtmlContent() {
    return mHtmlContent;
  }

  public String getOMVendorKey() {
    return mOMVendorKey;
  }

  public String getOMVerificationParams() {
    return mOMVerificationParams;
  }

  public String getOMVerificationScriptURL() {
    return mOMVerificationScriptURL;
  }

  /**
   * Null is ignored and the previous script URL is kept.
   */
  public void setOMScriptUrl(String omScriptUrl) {
    if (omScriptUrl == null) {
      return;
    }
    this.mOMScriptUrl = omScriptUrl;
  }

  public void setOmScript(String omScript) {
    this.mOMScript = omScript;
  }

  public void setOMVendorKey(String omVendorKey) {
    this.mOMVendorKey = omVendorKey;
  }

  public void setOMVerificationParams(String omVerificationParams) {
    this.mOMVerificationParams = omVerificationParams;
  }

  public void setOmVerificationScriptUrl(String omVerificationScriptUrl) {
    this.mOMVerificationScriptURL = omVerificationScriptUrl;
  }

  public void setViewabilitySettings(AdViewabilitySettings viewabilitySettings) {
    this.mViewabilitySettings = viewabilitySettings;
  }

  public AdViewabilitySettings getViewabilitySettings() {
    return this.mViewabilitySettings;
  }

  /**
   * Does nothing without a viewability URL. Otherwise both placeholders are replaced with the
   * floats' decimal text, e.g. 2.5f becomes "2.5". The URL is not cleared, so each call sends
   * another request.
   */
  public synchronized void callViewabilityUrl(float viewabilityPeriod, float viewabilityTotalPeriod) {

    if (mViewabilityUrl == null) {
      return;
    }

    String urlWithReplacedMacros = mViewabilityUrl
        .replace("mngads:viewabilityperiod", String.valueOf(viewabilityPeriod))
        .replace("mngads:viewabilitytotalperiod", String.valueOf(viewabilityTotalPeriod));
    PerfUtils.callHttpURLBackground(urlWithReplacedMacros);
  }

  public void setViewabilityUrl(String viewabilityUrl) {
    this.mViewabilityUrl = viewabilityUrl;
  }

  /**
   * Stored as given, with no unit conversion, unlike the duration and delay setters.
   */
  public void setMaxViewabilityTime(int maxViewabilityTime) {
    this.mMaxViewabilityTime = maxViewabilityTime;
  }

  public int getMaxViewabilityTime() {
    return mMaxViewabilityTime;
  }

  public void setTemplate(String template) {
    this.mTemplate = template;
  }

  public String getTemplate() {
    return mTemplate;
  }

  public RequestBuilder getRequestBuilder() {
    return mRequestBuilder;
  }

  public BiddingResponse getBiddingResponse() {
    return mBiddingResponse;
  }
  /**
   * Included in the parcel as its final field.
   */
  public void setBiddingResponse(BiddingResponse biddingResponse) {
    this.mBiddingResponse = biddingResponse;
  }
}
