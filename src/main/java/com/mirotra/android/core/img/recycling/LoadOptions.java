package com.mirotra.android.core.img.recycling;

/**
 * Options of one image load. A width or height of 0 means the screen size.
 */
public class LoadOptions {

	/** When true, a load that ends without a drawable is reported as a failure */
	public boolean createMemory = true;

	/** Passed to onLoadingComplete; true when the image is delivered at once, from the memory cache */
	public boolean syncFlag = false;

	/** Largest size the image is decoded to, in pixels; 0 means the screen size */
	public int requestWidth = 0;
	public int requestHeight = 0;

	public LoadOptions() {
	}

	/**
	 * The parameters that change the decoded result, e.g. "w=100&h=0". Part of the shared-load key.
	 */
	public String parameterKeyString() {
		return "w=" + requestWidth + "&h=" + requestHeight;
	}
}
