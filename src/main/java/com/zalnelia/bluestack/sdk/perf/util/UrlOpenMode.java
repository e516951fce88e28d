/*
 * Modes for opening a URL: openUrl handles INAPP in-app and every other mode externally.
 */
package com.zalnelia.bluestack.sdk.perf.util;

public enum UrlOpenMode {
	EXTERNAL("external"),
	INAPP("inapp");
	
	private String value;
	
	UrlOpenMode(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
