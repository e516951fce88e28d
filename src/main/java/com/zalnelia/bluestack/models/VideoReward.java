/*
 * Immutable reward value that pairs a type string with a numeric amount, both fixed when the
 * object is constructed.
 */
package com.zalnelia.bluestack.models;

public class VideoReward {
    private final String mType;
    private final double mAmount;

    public VideoReward(String type, double amount) {
        this.mType = type;
        this.mAmount = amount;
    }

    public double getAmount() {
        return mAmount;
    }

    public String getType() {
        return mType;
    }
}
