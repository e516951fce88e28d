/*
 * Enumerates ad creative formats, each carrying the lowercase string that getFormat returns.
 */
package com.zalnelia.bluestack.sdk.perf.util;

public enum AdFormat {

    HTML("html"),
    IMAGE("image"),
    VAST("vast"),
    VIDEO("video");

    private String mFormat;

    AdFormat(String format) {
        this.mFormat = format;
    }

    public String getFormat() {
        return this.mFormat;
    }
}
