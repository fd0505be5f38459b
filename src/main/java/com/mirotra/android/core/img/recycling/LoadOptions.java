/*
 * Per-load settings handed unchanged to the listener callbacks; RecyclingImageLoader.displayImage
 * replaces null with a fresh default instance.
 */
package com.mirotra.android.core.img.recycling;

/**
 * Options of one image load. Images are decoded to the screen size.
 */
public class LoadOptions {

	/** When true, a load that ends without a drawable is reported as a failure */
	public boolean createMemory = true;

	/** Passed to onLoadingComplete; true when the image is delivered at once, from the memory cache */
	public boolean syncFlag = false;

	/**
	 * The parameters that change the decoded result, part of the shared-load key; there are none.
	 */
	public String parameterKeyString() {
		return "";
	}
}
