/*
 * Holds three strings (adapter, bid token and bid payload) so they can cross Android Parcel
 * boundaries. The Parcel constructor reads them in the same order that writeToParcel writes them.
 */
package com.zalnelia.bluestack.sdk.perf.bidding;

import android.os.Parcel;
import android.os.Parcelable;

public class BiddingResponse implements Parcelable {

    private String mAdapter;
    private String mBidToken;
    private String mBidPayload;

    public BiddingResponse(){}

    /**
     * Reads adapter, token and payload in the same order writeToParcel writes them. If either side
     * is reordered, the fields arrive swapped.
     */
    public BiddingResponse(Parcel in) {
        mAdapter = in.readString();
        mBidToken = in.readString();
        mBidPayload = in.readString();
    }

    /**
     * The Parcelable contract requires this field; the platform uses it to rebuild single
     * instances and typed arrays from a Parcel.
     */
    public static final Creator<BiddingResponse> CREATOR = new Creator<BiddingResponse>() {
        @Override
        public BiddingResponse createFromParcel(Parcel in) {
            return new BiddingResponse(in);
        }

        @Override
        public BiddingResponse[] newArray(int size) {
            return new BiddingResponse[size];
        }
    };

    public String getAdapter() {
        return mAdapter;
    }

    public String getBidPayload() {
        return mBidPayload;
    }

    public String getBidToken() {
        return mBidToken;
    }

    public void setAdapter(String mAdapter) {
        this.mAdapter = mAdapter;
    }

    public void setBidPayload(String mBidPayload) {
        this.mBidPayload = mBidPayload;
    }

    public void setBidToken(String mBidToken) {
        this.mBidToken = mBidToken;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mAdapter);
        dest.writeString(mBidToken);
        dest.writeString(mBidPayload);
    }
}
