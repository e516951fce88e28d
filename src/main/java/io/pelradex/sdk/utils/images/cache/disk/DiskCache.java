package io.pelradex.sdk.utils.images.cache.disk;

import android.graphics.Bitmap;

import java.io.File;
import java.io.InputStream;

import unnamed.IoUtils;

/**
 * Contract for storing downloaded images on disk, keyed by the original image URL. Callers of get
 * check the returned file for null and for existence before using it.
 */
public interface DiskCache {

	/** Returns root directory of disk cache */
	File getDirectory();

	/** Returns file of cached image */
	File get(String imageUrl);

	/**
	 * Saves image stream in disk cache
	 *
	 * @param imageUrl Original image URL
	 * @param imageStream Input stream of image
	 * @param listener Listener of copying progress
	 * @return <b>true</b> - if image was saved successfully; <b>false</b> - if image wasn't saved in disk cache.
	 */
	boolean save(String imageUrl, InputStream imageStream, IoUtils.CopyListener listener);

	/**
	 * Saves bitmap in disk cache
	 *
	 * @param imageUrl Original image URL
	 * @param bitmap Bitmap to save
	 * @return <b>true</b> - if bitmap was saved successfully; <b>false</b> - if bitmap wasn't saved in disk cache.
	 */
	boolean save(String imageUrl, Bitmap bitmap);

	/**
	 * Removes image file associated with incoming URI
	 *
	 * @param imageUrl Original image URL
	 * @return <b>true</b> - if image was removed successfully; <b>false</b> - if image wasn't removed.
	 */
	boolean remove(String imageUrl);

	/** Closes disk cache */
	void close();

	/** Clears disk cache */
	void clear();
}
