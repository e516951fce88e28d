/*
 * Holds a reward's amount and currency, both as strings, and can be written to and rebuilt from an
 * Android Parcel.
 */
package com.zalnelia.bluestack.sdk.perf.rewardedvideo;

import android.os.Parcel;
import android.os.Parcelable;

public class Reward implements Parcelable {
    private String amount;
    private String currency;

    /**
     * Reads the fields in the same order writeToParcel writes them, amount then currency; changing
     * one order without the other swaps the values.
     */
    protected Reward(Parcel in) {
        amount = in.readString();
        currency = in.readString();
    }

    public static final Creator<Reward> CREATOR = new Creator<Reward>() {
        @Override
        public Reward createFromParcel(Parcel in) {
            return new Reward(in);
        }

        @Override
        public Reward[] newArray(int size) {
            return new Reward[size];
        }
    };

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    @Override
    public int describeContents() {
        // Zero, because the parceled data holds no file descriptors.
        return 0;
    }

    @Override
    public String toString() {
        return "{" +
                "Amount=" + amount +
                ", Currency=" + currency +
                "}";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(amount);
        dest.writeString(currency);
    }

    /**
     * Leaves both fields null until the setters are called.
     */
    public Reward() {}
}
