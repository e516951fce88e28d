/*
 * Names the four screen corners by their string form. fromValue maps a string back, returning
 * TOPRIGHT for null or unknown text such as "center".
 */
package com.zalnelia.bluestack.sdk.perf.util;

public enum ScreenCorner {
	TOPRIGHT("top-right"),
	TOPLEFT("top-left"),
	BOTTOMRIGHT("bottom-right"),
	BOTTOMLEFT("bottom-left");
	
	private String value;
	
	private ScreenCorner(String value) {
		this.value = value;
	}
	
	public static ScreenCorner fromValue(String value) {
		if (BOTTOMRIGHT.getValue().equals(value)) {
			return BOTTOMRIGHT;
		}
		
		if (TOPLEFT.getValue().equals(value)) {
			return TOPLEFT;
		}
		
		if (BOTTOMLEFT.getValue().equals(value)) {
			return BOTTOMLEFT;
		}
		
		return TOPRIGHT;
	}
	
	public String getValue() {
		return value;
	}
}
