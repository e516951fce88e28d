/*
 * Carries a VAST verification's vendor key, script URL and parameters. It is Parcelable, so it can
 * be passed inside a Bundle or an Intent.
 */
package com.zalnelia.bluestack.renderer.vast.config;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A VAST ad verification as the renderer plays it: the measurement vendor, its parameters and its script.
 */
public class AdvertiseVerification implements Parcelable {
    private final String vendorKey;
    private final String javascriptResourceUrl;
    private final String verificationParameters;

    /**
     * Arguments come as vendor, parameters, then script URL. This order differs from the field
     * order and the Parcel order.
     */
    public AdvertiseVerification(String vendorKey, String verificationParameters, String javascriptResourceUrl) {
        this.vendorKey = vendorKey;
        this.javascriptResourceUrl = javascriptResourceUrl;
        this.verificationParameters = verificationParameters;
    }

    protected AdvertiseVerification(Parcel in) {
        // Reads in the order writeToParcel writes: vendor key, script URL, parameters. Any change
        // must be made in both places.
        vendorKey = in.readString();
        javascriptResourceUrl = in.readString();
        verificationParameters = in.readString();
    }

    public String getVendorKey() {
        return vendorKey;
    }

    public String getJavascriptResourceUrl() {
        return javascriptResourceUrl;
    }

    public String getVerificationParameters() {
        return verificationParameters;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(vendorKey);
        dest.writeString(javascriptResourceUrl);
        dest.writeString(verificationParameters);
    }

    /**
     * The Parcel framework rebuilds instances through this public static field, which must be
     * named CREATOR.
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
