/*
 * Persists ad state in one private SharedPreferences file. It keeps, for each placement type, a
 * log of seen ad ids with timestamps in seconds; a colour per ad id; and a single string that
 * indexes cached media files by name. Writers that read, modify and rewrite a stored string hold a
 * lock on the file-name constant, so concurrent calls on any instance take turns; the getters read
 * without it. The seen-ad getters return the raw semicolon-separated log, not parsed ids.
 * putFileUri trims the media index by deleting the oldest files before appending, and getFileUri
 * finds entries again only while the file is still on disk.
 */
package com.zalnelia.bluestack.sdk.perf.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;

public class AdPreferences {

    public static final String TAG = "AdPreferences";
    /**
     * Names the preferences file and also serves as the lock object; as a string literal it is
     * interned, so every instance in the process shares the same lock.
     */
    private static final String FILE_NAME_FLAG = "mng_adseerver_sdk_file";
    private static final String AD_INTERSTITIAL_ID_FLAG = "interstitial_ad_id";
    private static final String AD_REWARDED_VIDEO_ID_FLAG = "rewarded_video_ad_id";
    private static final String AD_BANNER_ID_FLAG = "banner_ad_id";
    private static final String AD_THUMBNAIL_ID_FLAG = "thumbnail_ad_id";
    private static final String AD_APP_OPEN_ID_FLAG = "app_open_ad_id";
    private static final String AD_NATIVE_ID_FLAG = "native_ad_id";

    /**
     * The index string joins entries with AF_IMG_SEPARATOR, and each entry is the stored name,
     * then AF_IMG_URI_SEPARATOR, then the file path.
     */
    private static final String AF_IMG_kEY = "AFIMG";
    private static final String AF_IMG_SEPARATOR = "AF_SPARATOR_IMAGE_CODE";
    private static final String AF_IMG_URI_SEPARATOR = "AF_SPARATOR_IMAGE_URI_CODE";
    /**
     * The blurred and video suffixes are appended to the name, so one base name can hold up to
     * four distinct entries.
     */
    private static final String AF_BLURRED_PREFIX = "AF_BLURED_IMAGE";
    private static final String AF_VIDEO_PREFIX = "AF_VIDEOS_PREF";

    /**
     * Cap on index entries: when every old file is removed, the index holds at most this many
     * after a new entry is appended.
     */
    private static final int MAX_BITMAPS = 20;

    private Context mContext;
    private SharedPreferences mSharedPreferences;

    public AdPreferences(Context context) {
        mSharedPreferences = context.getSharedPreferences(FILE_NAME_FLAG, Context.MODE_PRIVATE);
        mContext = context;
    }

    /**
     * Returns true only when the path begins with "blured_" and a file of that name under the app
     * files directory existed and was deleted; every other case returns false, leaving the caller
     * to check the path itself.
     */
    private boolean cleanBlurredCacheIssue(String uri, Context context) {
        if (uri.startsWith("blured_")) {
            File storage = context.getFilesDir();
            File dir = new File(storage, uri);
            boolean isDeleted = false;
            if (dir.exists()) {
                isDeleted = dir.delete();
                if (isDeleted) {
                    return isDeleted;
                }
            }
        }
        return false;
    }

    public void addSeenAppOpenAdId(int adId) {
        addSeenAd(adId, AD_APP_OPEN_ID_FLAG);
    }

    public void addSeenBannerAdId(int adId) {
        addSeenAd(adId, AD_BANNER_ID_FLAG);
    }

    public void addSeenInterstitialAdId(int adId) {
        addSeenAd(adId, AD_INTERSTITIAL_ID_FLAG);
    }

    public void addSeenNativeAdId(int adId) {
        addSeenAd(adId, AD_NATIVE_ID_FLAG);
    }

    public void addSeenRewardedVideoAdId(int adId) {
        addSeenAd(adId, AD_REWARDED_VIDEO_ID_FLAG);
    }

    public void addSeenThumbnailAdId(int adId) {
        addSeenAd(adId, AD_THUMBNAIL_ID_FLAG);
    }

    /**
     * Each log entry has the form seenad[id]=seconds and ends with ';'.
     */
    private void addSeenAd(int adId, String key) {
        synchronized (FILE_NAME_FLAG) {
            String seenAds = mSharedPreferences.getString(key, "");
            String[] seenAdsArray = seenAds.split(";");
            long currentTime = System.currentTimeMillis() / 1000;

            for (String seenAd : seenAdsArray) {
                String[] array = seenAd.split("=");
                if (array.length == 2) {
                    String adString = array[0];
                    String seenTime = array[1];
                    if (adString != null && seenTime != null &&
                            !adString.equals("") && !seenTime.equals("")) {
                        // Strips the 7-character "seenad[" prefix and the closing bracket, so
                        // "seenad[42]" gives 42.
                        int savedAdId = Integer.parseInt(adString.substring(7, adString.length() - 1));
                        if (savedAdId == adId) {
                            // An earlier entry for the same id is removed, so only the re-added
                            // entry at the end remains, carrying the new time.
                            seenAds = seenAds.replace(seenAd.concat(";"), "");
                        } else {
                            // Other entries more than 30 days (2,592,000 seconds) away from now
                            // are dropped; the abs also drops stamps that far in the future.
                            if (Math.abs(currentTime - Long.parseLong(seenTime)) > 60 * 60 * 24 * 30)
                                seenAds = seenAds.replace(seenAd.concat(";"), "");
                        }
                    }
                }
            }

            // The new entry is appended last, so the log runs from oldest to most recent sighting.
            String adString = "seenad[" + adId + "]=" + System.currentTimeMillis() / 1000;
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putString(key, seenAds.concat(adString.concat(";")));
            editor.apply();
        }
    }

    /**
     * The key is the id as decimal text, so ad 42 uses key "42", in the same file as the other
     * keys.
     */
    public void putAdColor(int color, int adId) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putInt(String.valueOf(adId), color);
        editor.apply();
    }

    public int getAdColor(int adId) {
        // -1 means no colour was stored for this id.
        return mSharedPreferences.getInt(String.valueOf(adId), -1);
    }

    public String getSeenInterstitialAdId() {
        return mSharedPreferences.getString(AD_INTERSTITIAL_ID_FLAG, "");
    }

    public String getSeenRewardedVideoAdId() {
        return mSharedPreferences.getString(AD_REWARDED_VIDEO_ID_FLAG, "");
    }

    public String getSeenBannerAdId() {
        return mSharedPreferences.getString(AD_BANNER_ID_FLAG, "");
    }

    public String getSeenNativeAdId() {
        return mSharedPreferences.getString(AD_NATIVE_ID_FLAG, "");
    }

    public String getSeenAppOpenAdId() {
        return mSharedPreferences.getString(AD_APP_OPEN_ID_FLAG, "");
    }

    public String getSeenThumbnailAdId() {
        return mSharedPreferences.getString(AD_THUMBNAIL_ID_FLAG, "");
    }

    /**
     * Builds the same suffixed name as putFileUri, then scans the entries. contains only
     * preselects; a hit also needs the stored path's file to exist and be named exactly like the
     * suffixed key, so name "a" does not match an entry for "ba". Returns null when nothing is
     * stored or nothing matches.
     */
    public String getFileUri(String fileName, boolean isBlurred, boolean isVideo) {
        if (isBlurred) {
            fileName = fileName.concat(AF_BLURRED_PREFIX);
        }
        if (isVideo) {
            fileName = fileName.concat(AF_VIDEO_PREFIX);
        }
        String uris = mSharedPreferences.getString(AF_IMG_kEY, null);
        if (null == uris)
            return null;

        String[] imgUris = uris.split(AF_IMG_SEPARATOR);
        for (int i = 0; i < imgUris.length; i++) {
            if (imgUris[i].contains(fileName)) {
                String[] imgUri = imgUris[i].split(AF_IMG_URI_SEPARATOR);
                File file = new File(imgUri[1]);
                if (file.exists() && file.getName().equals(fileName)) {
                    return imgUri[1];
                }
            }
        }
        return null;
    }

    public void putFileUri(String fileName, String uri, boolean isBlurred, boolean isVideo) {
        synchronized (FILE_NAME_FLAG) {
            if (isBlurred) {
                fileName = fileName.concat(AF_BLURRED_PREFIX);
            }
            if (isVideo) {
                fileName = fileName.concat(AF_VIDEO_PREFIX);
            }
            // The empty default lets the first entry be written without a leading separator.
            StringBuilder uris = new StringBuilder(mSharedPreferences.getString(AF_IMG_kEY, ""));
            if (uris.toString().isEmpty()) {
                uris.append(fileName).append(AF_IMG_URI_SEPARATOR).append(uri);
            } else {
                String[] oldUris = uris.toString().split(AF_IMG_SEPARATOR);
                //cleanup
                if (oldUris.length >= MAX_BITMAPS) {
                    // Removes the oldest length minus 19 entries: with 20 stored, the first one
                    // goes and the count after appending is back to 20; with 25 stored, the first
                    // 6 go.
                    for (int i = 0; i < oldUris.length - MAX_BITMAPS + 1; i++) {
                        String[] oldUri = oldUris[i].split(AF_IMG_URI_SEPARATOR);
                        File file = new File(oldUri[1]);
                        // An entry leaves the index only if its file is gone afterwards: removed
                        // by the blurred-path rule, already missing, or deleted now. A failed
                        // delete keeps the entry.
                        if (cleanBlurredCacheIssue(oldUri[1], mContext) || !file.exists() || file.delete()) {
                            // The separator is added so the entry is removed together with its
                            // trailing delimiter; entries before the last always have one, and
                            // this loop never reaches the last.
                            oldUris[i] += AF_IMG_SEPARATOR;
                            int index = uris.indexOf(oldUris[i]);
                            uris.replace(index, index + oldUris[i].length(), "");
                        }
                    }
                }
                uris.append(AF_IMG_SEPARATOR).append(fileName).append(AF_IMG_URI_SEPARATOR).append(uri);
            }
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putString(AF_IMG_kEY, uris.toString());
            editor.apply();
        }
    }
}
