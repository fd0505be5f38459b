/*
 * Keeps a process-wide LRU of decoded drawables keyed by uri, plus a three-thread pool for misses.
 * displayImage either answers at once from the cache, or records the view's pending uri, reports
 * the start and queues an engine. The engine puts its results back through addBitmapToCache.
 */
package com.mirotra.android.core.img.recycling;

import android.text.TextUtils;
import android.util.LruCache;

import com.mirotra.android.core.img.recycling.drawable.RecyclingBitmapDrawable;
import com.mirotra.android.core.img.recycling.view.RecyclingImageView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Shows images in RecyclingImageViews: the memory cache first, otherwise a RecyclingLoadImageEngine
 * on a small thread pool (disk cache, then download). Call it on the UI thread.
 */
public class RecyclingImageLoader {

	/** An eighth of the heap, counted in KB */
	private static final int MEMORY_CACHE_SIZE = (int) Math.max(1024, Runtime.getRuntime().maxMemory() / 1024 / 8);

	/**
	 * The budget and sizeOf share the KB unit. With a 64 MB heap the budget is 65536 / 8 = 8192
	 * KB, and a 100x100 ARGB_8888 bitmap of 40000 bytes weighs 39. The floor of 1 keeps tiny
	 * bitmaps from costing nothing.
	 */
	private static final LruCache<String, RecyclingBitmapDrawable> memoryCache = new LruCache<String, RecyclingBitmapDrawable>(MEMORY_CACHE_SIZE) {
		@Override
		protected int sizeOf(String key, RecyclingBitmapDrawable value) {
			return Math.max(1, value.getBitmap().getByteCount() / 1024);
		}
	};

	/**
	 * Daemon threads named RecyclingImageLoader-1 to -3, one step below normal priority. The fixed
	 * size caps concurrent decodes and downloads at three.
	 */
	private static final ExecutorService executor = Executors.newFixedThreadPool(3, new ThreadFactory() {
		private final AtomicInteger count = new AtomicInteger(1);

		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "RecyclingImageLoader-" + count.getAndIncrement());
			thread.setDaemon(true);
			thread.setPriority(Thread.NORM_PRIORITY - 1);
			return thread;
		}
	});

	/**
	 * Puts a loaded image into the memory cache. Called by the engine.
	 */
	public static void addBitmapToCache(String memoryKey, RecyclingBitmapDrawable drawable) {
		memoryCache.put(memoryKey, drawable);
	}

	/**
	 * Loads uri into view. A null or empty uri only cancels the view's pending load. Null options or
	 * listener are replaced by the defaults; the default listener sets the image on the view.
	 */
	public static void displayImage(RecyclingImageView view, String uri, LoadOptions options, ImageLoadingListener listener) {
		if (options == null)
			options = new LoadOptions();
		if (listener == null)
			listener = new BaseImageLoadingListener();

		if (TextUtils.isEmpty(uri)) {
			RecyclingLoadImageEngine.cancelDisplayTaskFor(view);
			return;
		}

		// The uri is the memory key: no option changes the decoded image.
		RecyclingBitmapDrawable cached = memoryCache.get(uri);
		// Any pending load for this view is dropped first, so it cannot later overwrite the cached
		// image delivered here.
		if (cached != null) {
			RecyclingLoadImageEngine.cancelDisplayTaskFor(view);
			listener.onLoadingComplete(uri, view, options, cached, true);
			return;
		}

		// The pending uri is recorded and the start is reported before the engine is queued, so no
		// result can reach the view ahead of them.
		RecyclingLoadImageEngine.prepareDisplayTaskFor(view, uri);
		listener.onLoadingStarted(uri, view, options);
		// Built here, on the UI thread, so that the engine delivers its results through a handler
		// of this thread.
		executor.execute(new RecyclingLoadImageEngine(view, uri, options, listener, uri));
	}

	/**
	 * Forgets the pending load of view; its late result is dropped.
	 */
	public static void cancelDisplayTask(RecyclingImageView view) {
		RecyclingLoadImageEngine.cancelDisplayTaskFor(view);
	}
}
