/*
 * Turns the JSON body of an ad response into a RequestAdResponse for the builder that made the
 * request. It serves as the parser behind AdRequestSender: the sender supplies the body and
 * builder, and this class maps top-level fields and the nested video, reward, bidding and
 * viewability objects onto the response. A missing body or an error key becomes No fill, and
 * malformed JSON becomes Internal error. Most absent keys fall back to org.json defaults (empty
 * string, zero or false), while a few are guarded so that their setters are skipped.
 */
package com.zalnelia.bluestack.sdk.perf.request;

import com.zalnelia.bluestack.sdk.perf.bidding.BiddingResponse;
import com.zalnelia.bluestack.sdk.perf.rewardedvideo.Reward;
import com.zalnelia.bluestack.sdk.perf.util.AdFormat;
import com.zalnelia.bluestack.sdk.perf.util.AdType;
import com.zalnelia.bluestack.sdk.perf.util.ScreenCorner;
import com.zalnelia.bluestack.sdk.perf.util.UrlOpenMode;
import com.zalnelia.bluestack.sdk.perf.video.util.VideoSettings;
import com.zalnelia.bluestack.sdk.perf.viewability.AdViewabilitySettings;
import com.zalnelia.bluestack.util.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

public class AdResponseParser extends AdRequestSender {

    /**
     * The sender uses this when it already holds a body. Because it passes a null body, it always
     * throws No fill.
     */
    @Override
    public RequestAdResponse parse() throws RequestException {
    	return parse(null, null);
    }

    @Override
    public RequestAdResponse parse(String responseBody, RequestBuilder builder) throws RequestException {
        // Checked first, so the builder is not touched for an empty response.
        if (responseBody == null) {
            throw new RequestException("No fill");
        }
        // getUrl is not a plain getter: it re-runs the builder's initialization and rebuilds the
        // full query string, which is used here only for logging. The builder must be non-null.
        String url = builder.getUrl();
        DebugLog.d("Request", url);
        DebugLog.d("RequestAd", "response body is : "+responseBody);
        try {
            final JSONObject jsonObject = new JSONObject(responseBody);
            // Only the presence of the key counts, whatever its value, so a body whose error key
            // is false is still treated as No fill.
            if (jsonObject.has("error")) {
                throw new RequestException("No fill");
            } else {
                final RequestAdResponse response = new RequestAdResponse(builder);
                // The two-argument optString returns null for absent keys. The one-argument form
                // used further down returns an empty string instead.
                response.setTitle(jsonObject.optString("title", null));
                response.setDescription(jsonObject.optString("description", null));
                response.setCategory(jsonObject.optString("category", null));
                response.setPrice(jsonObject.optString("price", null));
                response.setCTAText(jsonObject.optString("cta", null));
                response.setIconURL(jsonObject.optString("iconurl", null));
                response.setScreenshotURLs(jsonObject.optJSONArray("screenshotUrls"));
                response.setVideoURLs(jsonObject.optJSONArray("videoUrls"));
                // Missing or non-numeric ratings read as zero.
                response.setUserRatingCount(jsonObject.optInt("userRatingCount", 0));
                response.setAverageUserRating(jsonObject.optDouble("averageUserRating", 0));
                response.setAutoplay(jsonObject.optInt("autoplay"));

                // VideoSettings
                VideoSettings settings = new VideoSettings();
                if (jsonObject.has("videosettings")) {
                    // getJSONObject throws if videosettings is present but is not an object, and
                    // that becomes Internal error.
                    JSONObject jsonSettings = jsonObject.getJSONObject("videosettings");
                    settings.setAudio(jsonSettings.optString("audio"));
                    settings.setAutoplay(jsonSettings.optInt("autoplay"));
                    settings.setRadius(jsonSettings.optString("radius"));
                    settings.setOpacity(jsonSettings.optString("opacity"));
                    settings.setBlur(jsonSettings.optInt("blur"));
                    //Reward
                    JSONObject jsonReward = jsonSettings.optJSONObject("reward");
                    if(jsonReward != null) {
                        Reward reward = new Reward();
                        reward.setAmount(jsonReward.optString("amount"));
                        reward.setCurrency(jsonReward.optString("currency"));
                        settings.setAdvertiseReward(reward);
                    }
                }
                response.setVideoSettings(settings);

                // Only this first check supplies a default, so a missing format is treated as
                // image. For example, format vast only sets the vast flag and leaves the format
                // unset, and an unrecognised value sets neither.
                if (AdFormat.IMAGE.getFormat().equals(jsonObject.optString("format", "image"))) {
                    response.setFormat(AdFormat.IMAGE);
                } else if (AdFormat.VAST.getFormat().equals(jsonObject.optString("format"))) {
                    response.setVast(true);
                } else if (AdFormat.HTML.getFormat().equals(jsonObject.optString("format"))) {
                    response.setFormat(AdFormat.HTML);
                } else if (AdFormat.VIDEO.getFormat().equals(jsonObject.optString("format"))) {
                    response.setFormat(AdFormat.VIDEO);
                }

                // Any value other than the external mode, including a missing key, opens clicks
                // in-app.
                if (UrlOpenMode.EXTERNAL.getValue().equals(jsonObject.optString("clicktype"))){
                    response.setClicktype(UrlOpenMode.EXTERNAL);
                } else {
                    response.setClicktype(UrlOpenMode.INAPP);
                }
                // Banner and interstitial must match exactly. Everything else, including a missing
                // type, becomes native.
                if (AdType.BANNER.getValue().equals(jsonObject.optString("type"))) {
                    response.setType(AdType.BANNER);
                } else if (AdType.INTERSTITIAL.getValue().equals(jsonObject.optString("type"))) {
                    response.setType(AdType.INTERSTITIAL);
                } else {
                    response.setType(AdType.NATIVE);
                }
                response.setTemplate(jsonObject.optString("template"));
                response.setAdId(jsonObject.optInt("adid"));
                response.setPublisherId(jsonObject.optString("publisherid"));
                // Unlike the neighbouring setters, these four receive the builder as well as the
                // raw value.
                response.setUrlClick(jsonObject.optString("clickurl"), builder);
                response.setContentUrl(jsonObject.optString("contentUrl"), builder);
                response.setContent(jsonObject.optString("content"), builder);
                response.setUrlImpressions(jsonObject.optJSONArray("impurl"), builder);
                response.setScriptImpressions(jsonObject.optJSONArray("impscript"));
                response.setClickTrackers(jsonObject.optJSONArray("clicktrackers"));
                response.setBackground(jsonObject.optString("background"));
                response.setMraid(jsonObject.optBoolean("mraid"));
                response.setAutoclose(jsonObject.optInt("autoclose"));
                // An absent closePosition passes an empty string to ScreenCorner.fromValue.
                response.setClosePosition(ScreenCorner.fromValue(jsonObject.optString("closePosition")));
                response.setCloseAppearanceDelay(jsonObject.optInt("closeAppearanceDelay"));
                response.setDuration(jsonObject.optInt("duration"));
                response.setRefresh(jsonObject.optInt("refresh"));
                // Adchoices
                response.setAdChoiceImageUrl(jsonObject.optString("adchoiceimg", null));
                response.setAdChoiceUrl(jsonObject.optString("adchoiceurl", null));
                response.setAdChoicePosition(ScreenCorner.fromValue(jsonObject.optString("adchoiceposition")));

                // size
                response.setPreferredHeight(jsonObject.optInt("adspaceHeight"));
                response.setPreferredWidth(jsonObject.optInt("adspaceWidth"));
                // These keys are set only when present, so absent ones leave the response's own
                // defaults in place instead of an empty string.
                if(jsonObject.has("baseUrl"))
                    response.setBaseUrl(jsonObject.getString("baseUrl"));
                if(jsonObject.has("closeimg"))
                    response.setCloseImageUrl(jsonObject.getString("closeimg"));
                if(jsonObject.has("omscript"))
                    response.setOMScriptUrl(jsonObject.getString("omscript"));
                if(jsonObject.has("omverificationscript"))
                    response.setOmVerificationScriptUrl(jsonObject.getString("omverificationscript"));
                if(jsonObject.has("omvendorkey"))
                    response.setOMVendorKey(jsonObject.getString("omvendorkey"));
                if(jsonObject.has("omverificationparameters"))
                    response.setOMVerificationParams(jsonObject.getString("omverificationparameters"));
                response.setVastUrls(jsonObject.optJSONArray("vastUrls"));

                // bidding
                JSONObject bidWinObj = jsonObject.optJSONObject("bid_w");
                // Bidding data is attached only when bid_w is an object. The adapter is read even
                // if data is missing, and token and payload default to empty strings.
                if (bidWinObj != null) {
                    BiddingResponse biddingResponse = new BiddingResponse();
                    biddingResponse.setAdapter(bidWinObj.optString("adapter"));
                    JSONObject data = bidWinObj.optJSONObject("data");
                    if (data != null) {
                        biddingResponse.setBidToken(data.optString("bidToken"));
                        biddingResponse.setBidPayload(data.optString("bid_payload"));
                    }
                    response.setBiddingResponse(biddingResponse);
                }

                // Viewability
                JSONObject jsonViewability = jsonObject.optJSONObject("viewabilitySettings");
                // Viewability settings exist only when this object is present. A missing size,
                // percent, period or alpha is passed on as an empty string.
                if(jsonViewability != null) {
                    AdViewabilitySettings viewabilitySettings = new AdViewabilitySettings();
                    String size = jsonViewability.optString("size");
                    viewabilitySettings.parseSize(size);
                    viewabilitySettings.setPercent(jsonViewability.optString("percent"));
                    viewabilitySettings.setPeriod(jsonViewability.optString("period"));
                    viewabilitySettings.setAlpha(jsonViewability.optString("alpha"));

                    response.setViewabilitySettings(viewabilitySettings);
                }
                response.setViewabilityUrl(jsonObject.optString("viewabilityurl"));
                // Guarded so that an absent key does not overwrite the response with zero. optInt
                // still gives zero for a value that is present but non-numeric.
                if(jsonObject.has("maxViewabilityTime")) {
                    response.setMaxViewabilityTime(jsonObject.optInt("maxViewabilityTime"));
                }
                // Read as a long and set only when exp is present.
                if(jsonObject.has("exp")) {
                    response.setExpire(jsonObject.optLong("exp"));
                }
                return response;
            }
        } catch (final JSONException jsonException) {
            // Covers unparsable bodies and nested values of the wrong type. The original
            // JSONException is kept as the cause.
            throw new RequestException("Internal error", jsonException);
        }
    }
}
