/*
 * Memory cache of BitmapCache values keyed by strings; createReference wraps each value in a
 * SoftReference, which the garbage collector may clear when memory runs low.
 */
package com.mirotra.android.core.img;

import com.mirotra.android.core.utils.cache.memory.BaseMemoryCache;

import java.lang.ref.Reference;
import java.lang.ref.SoftReference;

public class SoftBitmapCache extends BaseMemoryCache<String, ImageLoaderUtils.BitmapCache> {
  @Override
  protected Reference<ImageLoaderUtils.BitmapCache> createReference(ImageLoaderUtils.BitmapCache value) {
    return new SoftReference<ImageLoaderUtils.BitmapCache>(value);
  }
}
