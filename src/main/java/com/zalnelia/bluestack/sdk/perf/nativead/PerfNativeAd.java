/*
 * Requests native ads of type "android_app_native_json" with VAST and video enabled, and can be
 * rebuilt from a Parcel through CREATOR. getNativeAdRequest starts from the context, the publisher
 * id and the seen native ad id kept in preferences. It adds the keyword, location, gender and age
 * only when each field is set.
 */
package com.zalnelia.bluestack.sdk.perf.nativead;

import android.content.Context;
import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import com.zalnelia.bluestack.sdk.perf.request.RequestBuilder;
import com.zalnelia.bluestack.sdk.perf.util.AdPreferences;
import com.zalnelia.bluestack.sdk.perf.util.Gender;

public class PerfNativeAd extends NativeAd {
    /**
     * Parcelable factory used by the platform to rebuild instances through the Parcel constructor.
     */
    public static final Parcelable.Creator<PerfNativeAd> CREATOR = new Parcelable.Creator<PerfNativeAd>() {
        @Override
        public PerfNativeAd createFromParcel(Parcel parcel) {
            return new PerfNativeAd(parcel);
        }
        
        @Override
        public PerfNativeAd[] newArray(int i) {
            return new PerfNativeAd[i];
        }
    };
    
    public PerfNativeAd(Parcel parcel) {
        super(parcel);
    }
    
    @Override
    protected RequestBuilder getNativeAdRequest() {
        // The seen native ad id is read from preferences anew on every request build.
        String seenNativeAdId = new AdPreferences(this.mContext).getSeenNativeAdId();
        RequestBuilder requestBuilder = new RequestBuilder(this.mContext, this.mPublisherId, seenNativeAdId);
        requestBuilder.setRequestType("android_app_native_json");
        String keyWord = this.mKeyWord;
        if (keyWord != null) {
            requestBuilder.setKeyWord(keyWord);
        }
        Location location = this.mLocation;
        // Latitude and longitude are taken together from the same location, and only when one is
        // set.
        if (location != null) {
            requestBuilder.setLatitude(location.getLatitude());
            requestBuilder.setLongitude(this.mLocation.getLongitude());
        }
        Gender gender = this.mGender;
        if (gender != null) {
            requestBuilder.setGender(gender);
        }
        String age = this.mAge;
        if (age != null) {
            requestBuilder.setAge(age);
        }
        // VAST and video are enabled on every request, whatever targeting was added.
        requestBuilder.enableVast();
        requestBuilder.enableVideo();
        return requestBuilder;
    }
    
    public PerfNativeAd(Context context, String str) {
        super(context, str);
    }
}
