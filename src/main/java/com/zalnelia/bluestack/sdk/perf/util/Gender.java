/*
 * Maps each gender to the one-letter code that getGender returns.
 */
package com.zalnelia.bluestack.sdk.perf.util;

public enum Gender {

    MALE("m"),
    FEMALE("f");

    private String mGender;

    Gender(String gender) {
        this.mGender = gender;
    }

    public String getGender() {
        return this.mGender;
    }
}
