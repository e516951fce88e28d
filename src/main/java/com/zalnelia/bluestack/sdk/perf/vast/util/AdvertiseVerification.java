/*
 * Holds a VAST verification's vendor key, script URL and parameters as one Parcelable value. The
 * constructor arguments, the fields and the Parcel order all follow the same sequence.
 */
package com.zalnelia.bluestack.sdk.perf.vast.util;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A VAST ad verification: the measurement vendor, its script and the parameters for it.
 */
public class AdvertiseVerification implements Parcelable {
    private final String vendorKey;
    private final String javaScriptResourceUrl;
    private final String verificationParameters;

    public AdvertiseVerification(String vendorKey, String javaScriptResourceUrl, String verificationParameters) {
        this.vendorKey = vendorKey;
        this.javaScriptResourceUrl = javaScriptResourceUrl;
        this.verificationParameters = verificationParameters;
    }

    protected AdvertiseVerification(Parcel in) {
        // Java evaluates arguments left to right, so the three reads fill the vendor, script URL
        // and parameters slots in the order writeToParcel wrote them.
        this(in.readString(), in.readString(), in.readString());
    }

    public String getVendorKey() {
        return vendorKey;
    }

    public String getJavaScriptResourceUrl() {
        return javaScriptResourceUrl;
    }

    public String getVerificationParameters() {
        return verificationParameters;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Any reordering here must be matched in the Parcel constructor, or the strings come back
        // in the wrong fields.
        dest.writeString(vendorKey);
        dest.writeString(javaScriptResourceUrl);
        dest.writeString(verificationParameters);
    }

    /**
     * The Parcel framework finds this field by name, so it must stay public, static and named
     * CREATOR.
     */
    public static final Creator<AdvertiseVerification> CREATOR = new Creator<AdvertiseVerification>() {
        @Override
        public AdvertiseVerification createFromParcel(Parcel in) {
            return new AdvertiseVerification(in);
        }

        @Override
        public AdvertiseVerification[] newArray(int size) {
            return new AdvertiseVerification[size];
        }
    };
}
