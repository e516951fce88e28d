/*
 * Lazily created singleton that keeps loaded asset typefaces in a static map keyed by asset path.
 * Each font file is read by createFromAsset once, and later calls for the same path return the
 * cached object.
 */
package com.zalnelia.bluestack.sdk.perf.util;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

public class TypefaceCache {
	private static TypefaceCache instance;
	private static HashMap typefaces = new HashMap();
	
	private TypefaceCache() {
	}
	
	public static TypefaceCache getInstance() {
		if (instance == null) {
			instance = new TypefaceCache();
		}
		
		return instance;
	}
	
	public Typeface loadTypeface(final Context context, final String file) {
		
		if (typefaces == null) {
			typefaces = new HashMap();
		}
		
		Typeface typeface = null;
		
		if (typefaces.get(file) != null) {
			typeface = (Typeface) typefaces.get(file);
		} 
		else{
			typeface = Typeface.createFromAsset(context.getAssets(), file);
		}
		if (typeface != null) {
			typefaces.put(file, typeface);
		}

		return typeface;
	}
}
