/*
 * Loads bitmaps for views from a memory cache, app assets, resources, local files or HTTP URLs,
 * and delivers each result through a Response callback. get() first asks the subclass's memory
 * cache, then submits a task to a shared three-thread pool that runs getSyncRequest, which
 * dispatches on the request type. HTTP images are read from an "img" folder under the external or
 * internal cache dir, keyed by the URL's MD5. On a miss they are downloaded to a temp file and
 * renamed into place. A static downloading list merges concurrent requests for one URL, and
 * per-view maps let a newer request for a view cancel or defer the older one.
 */
package com.mirotra.android.core.img;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;

import com.mirotra.android.core.img.ImageLoaderUtils.BitmapCache;
import com.mirotra.android.core.img.ImageLoaderUtils.CropType;
import com.mirotra.android.core.network.FileHttpResponseHandler;
import com.mirotra.android.core.network.HttpManager;
import com.mirotra.android.core.network.HttpRequestCoreWrapper;
import com.mirotra.android.core.network.deque.LinkedBlockingDeque;
import com.mirotra.android.core.utils.Md5;
import com.mirotra.qzuser.base.AppInfo;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class ImageLoader {
    public static final int FROM_MEMORY = 0;
    public static final int FROM_LOCAL = 1;
    public static final int FROM_NET = 2;
    public static final int IMAGE_TINY = 320 * 240;
    public static final int IMAGE_SMALL = 480 * 320;
    public static final int IMAGE_LARGE = 800 * 480;
    public static final int IMAGE_HIGH = 1024 * 600;
    public static final int MAX_HEAD_PHOTO_NUM = 100;

    /**
     * Maps AppInfo.screenResolution to a tier 0..4; the first two bounds are inclusive and the
     * last two strict, e.g. 480*320 = 153600 gives 1, while 800*480 = 384000 fails "< IMAGE_LARGE"
     * and gives 3.
     */
    public static int getDownloadPhotoType(){
        return AppInfo.screenResolution<=IMAGE_TINY?0:AppInfo.screenResolution<=IMAGE_SMALL?1:
            (AppInfo.screenResolution<IMAGE_LARGE?2:(AppInfo.screenResolution<IMAGE_HIGH?3:4));
    }
	protected static final String TAG = "IMAGE_LOADER";
	public static boolean mIsDownLoad = true;
    protected boolean DEBUG = false;

    protected AtomicInteger mCount = new AtomicInteger(1);

    /**
     * Builds the one-line description used by the debug and error logs; a null request prints as
     * "<null>".
     */
    protected String requestToString(Request request) {
        return request == null ? "<null>" : String.format("{index =%d, type=%d, resId=%d, allowDownload=%b, path='%s'}", request.__index, request.type(), request.resId(), request.allowDownload(), request.path());
    }

    /**
     * One waiter on a URL download; deadLine is an epoch-millisecond time after which getNet stops
     * treating this entry as an active download and starts a new one.
     */
    public static class DownloadRequest {
        public Request request;
        public String url;
        public Response response;
        public long deadLine;
    }

	// 下载等待的最长时间ms
    public  static final long MAX_DOWNLOAD_WAITTING_TIME = 30 * 1000;
	/**
	 * Shared by every ImageLoader instance and guarded by synchronizing on the list itself; it
	 * holds all waiters, including the entry of the request that started the download.
	 */
	private static final List<DownloadRequest> downloading = new LinkedList<DownloadRequest>();


	/**
	 * Runs from the download callbacks with the moved cache file, or null on failure or cancel; it
	 * decodes once and answers every waiter for the URL. Decoding uses the size and crop of the
	 * request that started the download, so other waiters receive that same bitmap whatever size
	 * they asked for.
	 */
	private void processDownloadResponse(File savedFile, Request request) {
        if (DEBUG) Log.d(TAG, "processDownloadResponse(), request: " + requestToString(request) + ", savedFile: " + savedFile);
		String url = request.path();
		boolean shouldSave = false;

		BitmapCache bitmapCache = null;
		try {
			// A null or missing file leaves bitmapCache null, so every waiter below gets failed().
			if (savedFile != null && savedFile.exists()) {
				switch (request.type()) {
				case Request.TYPE_HTTP:
					bitmapCache = ImageLoaderUtils.decodeFileToCache(savedFile.getAbsolutePath(), request.getSize(), request.getCropType());
					break;
				case Request.TYPE_HTTP_EXACT:
					bitmapCache = ImageLoaderUtils.decodeFileExactToCache(savedFile.getAbsolutePath());
					break;
				default:
					Log.e(TAG, "unknown request type (" + request.type() + "), " + requestToString(request));
					break;
				}
			}
		} catch (Throwable e) {
			bitmapCache = null;
			Log.e(TAG, "net response decode byte array failed", e);
			shouldSave = e instanceof OutOfMemoryError;
		}

		if (bitmapCache != null) {
			shouldSave = true;
		}

		// Waiters are collected under the lock, but their callbacks run after it is released, so
		// slow callbacks don't block other threads in getNet.
		List<DownloadRequest> waitingRequests = new ArrayList<DownloadRequest>();
		synchronized (downloading) {
			for (Iterator<DownloadRequest> iterator = downloading.iterator(); iterator.hasNext();) {
				DownloadRequest dr = iterator.next();

                // Matches on the exact URL string and also removes expired entries, so one
                // finished download clears every waiter for that URL.
                if (url.equals(dr.url)) {
					waitingRequests.add(dr);
					iterator.remove();
                    if (DEBUG) Log.d(TAG, "processDownloadResponse(), remove DownloadRequest from downloading, request: " + requestToString(dr.request));
				}
			}
		}

		if (waitingRequests.size() > 0) {
            for (DownloadRequest dr : waitingRequests) {
                // A recycled bitmap counts as a failure for all waiters.
                if (bitmapCache != null && bitmapCache.bitmap != null && !bitmapCache.bitmap.isRecycled()) {
					if (dr.response != null)
						dr.response.success(bitmapCache, ImageLoader.FROM_NET);
				} else {
					if (dr.response != null)
						dr.response.failed();
				}
			}
		}
	}

    /**
     * Static pool of three threads at slightly below normal priority, shared by all loaders. When
     * the pool rejects a task, DiscardOldestPolicy drops the oldest queued task and retries the
     * new one; this override only adds a log line.
     */
    public static final ExecutorService executor = new ThreadPoolExecutor(3, 3, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingDeque<Runnable>(), new ThreadFactory() {

        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r);
            thread.setPriority(Thread.NORM_PRIORITY - 1);
            return thread;
        }
    }, new ThreadPoolExecutor.DiscardOldestPolicy() {
        @Override
        public void rejectedExecution(Runnable r, ThreadPoolExecutor e) {

            super.rejectedExecution(r, e);
            Log.e(TAG, "ImageLoader.executor rejectedExecution(), e:" + e);
        }
    });

    private static final ImageDownloader downloader = new ImageDownloader();

    /**
     * While true, tasks that have a view are held in pendingRequestMap instead of being submitted.
     */
    private AtomicBoolean pauseLoadImage = new AtomicBoolean(false);
    /**
     * Insertion-ordered so that resuming submits the deferred tasks in request order; keyed by
     * view, so only the latest task per view is kept.
     */
    private Map<View, Runnable> pendingRequestMap = new LinkedHashMap<View, Runnable>();
    /**
     * Weak keys let entries for garbage-collected views disappear. A future stays here after its
     * task finishes, until the view is reused or cleared.
     */
    private Map<View, Future> processingRequestMap = new WeakHashMap<View, Future>();
    /**
     * Any earlier pending or running task for the same view is cancelled first, so a reused view
     * only gets its newest image. A null holder always runs at once, even while paused.
     */
    public void runTask(View holder, Runnable task) {
        removePendingRequest(holder);

        if (holder != null && pauseLoadImage.get()) {
            synchronized (pendingRequestMap) {
                pendingRequestMap.put(holder, task);
            }
        } else {
            runTaskImmediately(holder, task);
        }
    }

    /**
     * The future is recorded only for a non-null holder; tasks without a view can't be cancelled
     * later.
     */
    protected void runTaskImmediately(View holder, Runnable task) {
        Future future = executor.submit(task);
        if (holder != null && future != null) {
            synchronized (processingRequestMap) {
                processingRequestMap.put(holder, future);
            }
        }
    }

    /**
     * Resuming submits every deferred task in insertion order and then empties the map; pausing
     * only affects later runTask calls.
     */
    public void setPauseState(boolean pause) {

        pauseLoadImage.set(pause);
        if (!pauseLoadImage.get()) {
            synchronized (pendingRequestMap) {
                Set<Map.Entry<View, Runnable>> entrySet = pendingRequestMap.entrySet();
                for (Map.Entry<View, Runnable> entry : entrySet) {
                    runTaskImmediately(entry.getKey(), entry.getValue());
                }
                pendingRequestMap.clear();
            }
        }
    }

    // 此函数同步返回
    public boolean getSyncRequest(Request request, Response response) {
        if (request != null && response != null) {
            BitmapCache bitmapCache = getInnerMemoryCache(request);
            if (bitmapCache != null) {
                response.success(bitmapCache, ImageLoader.FROM_MEMORY);
                if (matchRequest(request, bitmapCache)) {
                    // 如果命中的缓存是请求要求的或更优
                    return true;
                }
            }

            boolean ret = false;
            switch (request.type()) {
            case Request.TYPE_ASSET:
                ret = getAsset(request, response);
                break;
            case Request.TYPE_RESOURCE:
                ret = getResource(AppInfo.getContext().getResources(), request, response);
                break;
            case Request.TYPE_FILE:
            case Request.TYPE_FILE_EXACT:
                ret = getFile(request, response);
                break;
            case Request.TYPE_HTTP:
            case Request.TYPE_HTTP_EXACT:
                getHttp(request, response); // http结果经由response返回，这里返回false
                break;
            default:
                Log.e(TAG, "get: unknown request type(" + request.type() + ")");
                response.failed();
                break;
            }
            return ret;
        } else {
            return false;
        }
    }

    /**
     * Without a view, the task is never deferred by pause and can't be cancelled through
     * removePendingRequest.
     */
    public boolean get(Request request, Response response) {
        return get(null, request, response);
    }

    // 异步返回结果 view 持有此imageloader的组件引用
    public boolean get(View view, Request request, Response response) {
        if (request != null && response != null) {

            BitmapCache bitmapCache = getInnerMemoryCache(request);
            if (bitmapCache != null) {
                response.success(bitmapCache, ImageLoader.FROM_MEMORY);
                if (matchRequest(request, bitmapCache)) {
                    return true;
                }
            }

            removePendingRequest(view);
            Runnable loadTask = new Runnable() {
                @Override
                public void run() {
                    getSyncRequest(request, response);
                }
            };
            runTask(view, loadTask);

            return false;
        } else {
            return false;
        }
    }

    /**
     * move this request to cancel task
     *
     */
    public void removePendingRequest(View view) {
        if (view != null) {
            synchronized (pendingRequestMap) {
                // move this request to cancel task
                pendingRequestMap.remove(view);
            }

            synchronized (processingRequestMap) {
                // cancel request and remove request mapping
                Future futureTask = processingRequestMap.remove(view);
                if (futureTask != null) {
                    futureTask.cancel(true);
                }
            }
        }
    }

    /**
     * move all request to cancel task
     *
     */
    public void removeAllPendingRequest() {

        synchronized (pendingRequestMap) {
            // move all request to cancel task
            pendingRequestMap.clear();
        }

        synchronized (processingRequestMap) {
            Collection<Future> futureTasks = processingRequestMap.values();
            for (Future future : futureTasks) {
                future.cancel(true);
            }
            // clear request mapping
            processingRequestMap.clear();
        }
    }

    /**
     * The asserts only run when assertions are enabled; any exception or null decode ends in
     * failed() and false.
     */
    public boolean getAsset(Request request, Response response) {
        assert request != null;
        assert response != null;

        try {
            // The asset is decoded at the request's size string and reported as FROM_LOCAL.
            BitmapCache bitmapCache = ImageLoaderUtils.decodeInputStreamToCache(AppInfo.getContext().getAssets().open(request.path()), request.getSize());
            if (bitmapCache != null) {
                response.success(bitmapCache, ImageLoader.FROM_LOCAL);
                return true;
            }
        } catch (Throwable e) {
            Log.e(TAG, "getAsset throws:", e);
        }
        response.failed();
        return false;
    }

    /**
     * Decodes the resource ID at the request's size; errors are logged and reported through
     * failed().
     */
    public boolean getResource(Resources resources, Request request, Response response) {
        assert resources != null;
        assert request != null;
        assert response != null;

        try {
            BitmapCache bitmapCache = ImageLoaderUtils.decodeResourceToCache(resources, request.resId(), request.getSize());
            if (bitmapCache != null) {
                response.success(bitmapCache, ImageLoader.FROM_LOCAL);
                return true;
            }
        } catch (Throwable e) {
            Log.e(TAG, "getResource throws:", e);
        }
        response.failed();
        return false;
    }

    /**
     * TYPE_FILE_EXACT decodes the file without the size or crop settings. The other file types
     * decode at the request size and crop, then the bitmap is rotated or flipped according to the
     * file's EXIF data. The result is not stored in the memory cache here.
     */
    protected boolean getFile(Request request, Response response) {
        assert request != null;
        assert response != null;

        try {
            BitmapCache bitmapCache;
            if (request.type() == Request.TYPE_FILE_EXACT) {
                bitmapCache = ImageLoaderUtils.decodeFileExactToCache(request.path());
            } else {
                bitmapCache = ImageLoaderUtils.decodeFileToCache(request.path(), request.getSize(), request.getCropType());
            }
            if (bitmapCache != null) {
                bitmapCache.bitmap = ImageUtil.processExifTransform(request.path(), bitmapCache.bitmap);
            }
            if (bitmapCache != null) {
                response.success(bitmapCache, ImageLoader.FROM_LOCAL);
                return true;
            }
        } catch (Throwable e) {
            Log.e(TAG, "getFile throws:", e);
        }
        response.failed();
        return false;
    }

    /**
     * Reads only the disk cache, decoding exactly, and never downloads; returns null on a miss.
     */
    public Bitmap loadLocaleHttpCache(String httpUrl) {
        return readHttpFile(httpUrl, true);
    }

	// 判断缓存的图片是否匹配指定的请求(类型, 尺寸, 裁剪方式...)
	private boolean matchRequest(Request request, BitmapCache bitmapCache) {
		if (bitmapCache != null) {
			if (request.isMultiResponseEnable()) {
				if (bitmapCache.cropType != CropType.CROP_NOTHING && bitmapCache.cropType != request.getCropType()) {
					// 缓存的不等于CropType.CROP_NOTHING, 并且也不等于请求需求的CROP方式
					return false;
				}

				int needSampleSize = ImageLoaderUtils.calculateSampleSize(bitmapCache.realWidth, bitmapCache.realHeight, request.getSize());
				if (needSampleSize < bitmapCache.sampleSize) {
					return false;
				}
			}
			return true;
		} else {
			return false;
		}
	}

    /**
     * Checks the disk cache first. An exception while reading fails the response without trying
     * the network, and a disk miss downloads only if the request allows it.
     */
    private void getHttp(Request request, Response response) {
        assert request != null;
        assert response != null;

        if (DEBUG) Log.d(TAG, "getHttp(), request: " + requestToString(request));

        BitmapCache localCached;
        try {
            localCached = readInnerHttpFile(request);
        } catch (Throwable e) {
            Log.e(TAG, "getHttp, load local cache", e);
            response.failed();
            return;
        }

        if (localCached != null && localCached.bitmap != null && !localCached.bitmap.isRecycled()) {
            response.success(localCached, ImageLoader.FROM_LOCAL);
        } else {
            if (!request.allowDownload()) {
                response.failed();
            } else {
                getNet(request, response);
            }
        }
    }

    /**
     * The file name is the MD5 of the lower-cased, trimmed URL, so URLs that differ only in case
     * or surrounding whitespace share one file. The external cache folder is tried first and the
     * internal one only if that file is missing. Unlike the save paths, this never creates the
     * folder.
     */
    protected BitmapCache readInnerHttpFile(Request request) {
		if (request == null) {
			return null;
		}

		boolean exact = false;
		if (request.type() == Request.TYPE_HTTP_EXACT) {
			exact = true;
		}

		File file = null;
		File cacheParent = AppInfo.getContext().getExternalCacheDir();
		if (cacheParent != null) {
			File f = new File(cacheParent, "img");
			if (f.exists()) {
				file = new File(f, Md5.toMD5(request.path().toLowerCase().trim()));
			}
		}
		if (file == null || !file.exists()) {
			cacheParent = AppInfo.getContext().getCacheDir();
			if (cacheParent != null) {
				File f = new File(cacheParent, "img");
				if (f.exists()) {
					file = new File(f, Md5.toMD5(request.path().toLowerCase().trim()));
				}
			}
		}
		if (file != null && file.exists()) {
			return exact ? ImageLoaderUtils.decodeFileExactToCache(file.getAbsolutePath()) : ImageLoaderUtils.decodeFileToCache(file.getAbsolutePath(), request.getSize(), request.getCropType());
		} else {
			return null;
		}
	}

    public Bitmap readHttpFile(String url) {
        return readHttpFile(url, true);
    }

	/**
	 * Builds a throwaway request with downloading off, so the default size and crop apply when
	 * exact is false.
	 */
	public Bitmap readHttpFile(String url, boolean exact) {
		Request request = new HttpImageRequest(url, false, exact);
		BitmapCache localCached = readInnerHttpFile(request);
		return localCached != null ? localCached.bitmap : null;
	}

	/**
	 * Every call adds a waiter, but a download starts only if no unexpired entry exists for the
	 * URL. For example, a request at t=0 sets deadline 30000; one at t=10000 just waits; one at
	 * t=40000 starts a second download. Whichever download finishes first answers all the waiters
	 * listed at that moment.
	 */
	protected void getNet(Request request, Response response) {
        if (DEBUG) Log.d(TAG, "getNet(), request: " + requestToString(request));

		boolean hasDownloadTask = false;
		// add download request to waiting download list
		synchronized (downloading) {
			long now = System.currentTimeMillis();

			String requestPath = request.path();
			for (DownloadRequest d : downloading) {
				// 超过下载等待时间(默认30s)的任务不算作正在下载，需重新下载
				if (requestPath.equals(d.url)) {
					if (d.deadLine > now) {
						hasDownloadTask = true;
						break;
					} else {
						Log.d(TAG, "超过下载期限, 重新下载. request:" + requestToString(request));
					}
				}
			}

			// The waiter is added even when a download is already running, so
			// processDownloadResponse for that download will answer it.
			DownloadRequest dr = new DownloadRequest();
			dr.request = request;
			dr.url = request.path();
			dr.response = response;
			dr.deadLine = MAX_DOWNLOAD_WAITTING_TIME + now;
			downloading.add(dr);

            if (DEBUG) Log.d(TAG, "getNet(), add DownloadRequest to downloading, request: " + requestToString(request));
		}

		if (!hasDownloadTask) {
            if (DEBUG) Log.d(TAG, "getNet(), start download, " + requestToString(request));
			// The temp name includes the request's __index, so two downloads of one URL with
			// different indexes write separate temp files.
			String tempSavePath = getTempFileCachePathFromRequest(request);
            HttpRequestCoreWrapper httpRequest = HttpManager.download(request.path(), tempSavePath, new FileHttpResponseHandler() {
                @Override
                public void onStart() {
                    super.onStart();
                    if (DEBUG) Log.d(TAG, "HttpManager.download--onStart, " + requestToString(request));
                }

                @Override
                public void onProgress(int progress, int totalSize) {
                    super.onProgress(progress, totalSize);
                }

                // The temp file is moved to the URL's cache path before decoding; a null content
                // yields no file, and the waiters fail.
                @Override
                public void onSuccess(File content) {
                    if (DEBUG) Log.d(TAG, "HttpManager.download--onSuccess, " + requestToString(request));
                    File savedFile = null;
                    if (content != null) {
                        savedFile = saveTempFile(content, request.path());
                    }
                    processDownloadResponse(savedFile, request);
                }

                // Failure and cancel both go through processDownloadResponse with null, so the
                // waiters are removed and told failed() instead of staying in the list.
                @Override
                public void onFailure(Throwable error, File content) {
                    super.onFailure(error, content);
                    if (DEBUG) Log.d(TAG, "HttpManager.download--onFailure, " + requestToString(request));
                    processDownloadResponse(null, request);
                }

                @Override
                public void onCancel() {
                    super.onCancel();
                    if (DEBUG) Log.d(TAG, "HttpManager.download--onCancel, " + requestToString(request));
                    processDownloadResponse(null, request);
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    if (DEBUG) Log.d(TAG, "HttpManager.download--onFinish, " + requestToString(request));
                }
            });
			httpRequest.executeSync();
        } else {
            if (DEBUG) Log.d(TAG, "getNet(), has download task, don't download. " + requestToString(request));
		}
	}

    /**
     * Deletes the files in both "img" folders, but the folders themselves remain; memory caches
     * are left untouched.
     */
    public static void clearCache() {
        File file = AppInfo.getContext().getCacheDir();
        if (file != null) {
            file = new File(file, "img");
            deleteDir(file);
        }

        file = AppInfo.getContext().getExternalCacheDir();
        if (file != null) {
            file = new File(file, "img");
            deleteDir(file);
        }
    }

    /**
     * Writes to the same MD5-of-URL name that readInnerHttpFile looks up, preferring the external
     * cache. It throws a RuntimeException when neither cache folder exists or can be created.
     */
    public static void saveFile(String url, byte[] bytes) throws IOException {
        File file = AppInfo.getContext().getExternalCacheDir();
        if (file != null) {
            File subdir = new File(file, "img");
            if (subdir.exists() || subdir.mkdir()) {
                File f = new File(subdir, Md5.toMD5(url.toLowerCase().trim()));
                FileOutputStream fos = new FileOutputStream(f);
                try {
                    fos.write(bytes);
                } finally {
                    justClose(fos);
                }
                return;
            }
        }

        file = AppInfo.getContext().getCacheDir();
        if (file != null) {
            File subdir = new File(file, "img");
            if (subdir.exists() || subdir.mkdir()) {
                File f = new File(subdir, Md5.toMD5(url.toLowerCase().trim()));
                FileOutputStream fos = new FileOutputStream(f);
                try {
                    fos.write(bytes);
                } finally {
                    justClose(fos);
                }

                return;
            }
        }

        throw new RuntimeException("no cache dir found(ROM or SD-CARD)");
    }

    /**
     * Close errors are swallowed so they can't hide an exception from the write.
     */
    private static void justClose(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Recurses into subfolders but deletes only files, so the folder tree stays; an
     * OutOfMemoryError while listing is caught and printed.
     */
    private static void deleteDir(File dir) {
        try {
            if (dir != null && dir.isDirectory()) {
                File[] files = dir.listFiles();
                if (files != null) {
                    for (File file : files) {
                        if (file != null) {
                            if (file.isDirectory()) {
                                deleteDir(file);
                            } else {
                                file.delete();
                            }
                        }
                    }
                }
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    /**
     * Same folder order and naming as readInnerHttpFile, but it creates the "img" folder if
     * needed; returns null when neither cache dir is usable.
     */
    private static String getFileCachePathFromUrl(String url) {
        File file = AppInfo.getContext().getExternalCacheDir();
        if (file != null) {
            File subdir = new File(file, "img");
            if (subdir.exists() || subdir.mkdir()) {
                File f = new File(subdir, Md5.toMD5(url.toLowerCase().trim()));
                return f.getAbsolutePath();
            }
        }

        file = AppInfo.getContext().getCacheDir();
        if (file != null) {
            File subdir = new File(file, "img");
            if (subdir.exists() || subdir.mkdir()) {
                File f = new File(subdir, Md5.toMD5(url.toLowerCase().trim()));
                return f.getAbsolutePath();
            }
        }

        return null;
    }

    // 下载的临时文件名: temp_<请求序号>_<url的md5>
    private static String getTempFileCachePathFromRequest(Request request) {
        String requestPath = request.path();
        File file = AppInfo.getContext().getExternalCacheDir();
        if (file != null) {
            File subdir = new File(file, "img");
            if (subdir.exists() || subdir.mkdirs()) {
                File f = new File(subdir, "temp_" + request.__index + "_" + Md5.toMD5(requestPath.toLowerCase().trim()));
                return f.getAbsolutePath();
            }
        }

        file = AppInfo.getContext().getCacheDir();
        if (file != null) {
            File subdir = new File(file, "img");
            if (subdir.exists() || subdir.mkdirs()) {
                File f = new File(subdir, "temp_" + request.__index + "_" + Md5.toMD5(requestPath.toLowerCase().trim()));
                return f.getAbsolutePath();
            }
        }

        return null;
    }

    // 把下载好的临时文件移动为url对应的缓存文件
    private static File saveTempFile(File tempSaveFile, String url) {
        if (tempSaveFile != null && tempSaveFile.exists()) {
            String savePath = getFileCachePathFromUrl(url);
            File file = new File(savePath);
            file.delete();
            tempSaveFile.renameTo(file);
            return file;
        } else {
            return null;
        }
    }

    /**
     * getInnerMemoryCache is checked by get and getSyncRequest before any disk or network work;
     * nothing in this class calls saveMemoryCache, so filling the memory cache is left to
     * subclasses or callers.
     */
    public abstract void clearCachedItem(Request request);

    public abstract void clearMemoryCache();

    public abstract BitmapCache getInnerMemoryCache(Request request);

    public abstract Bitmap getMemoryCache(Request request);

    public abstract void saveMemoryCache(Request request, BitmapCache bitmapCache);

    /**
     * Passes each bitmap success on together with the tag fixed at construction; failed() is still
     * left to the subclass.
     */
    public static abstract class TagResponse<T> extends Response {

        private final T tag;

        public TagResponse(T tag) {
            this.tag = tag;
        }

        @Override
        public final void success(Bitmap bitmap) {
            success(bitmap, tag);
        }

        protected abstract void success(Bitmap bitmap, T tag);
    }

    /**
     * Keeps a tag alongside UiResponse's thread handling; subclasses still implement uiSuccess and
     * failed.
     */
    public static abstract class TagUiResponse<T> extends UiResponse {

        private final T tag;

        public TagUiResponse(T tag) {
            this.tag = tag;
        }

        public TagUiResponse(T tag, View toChange) {
            super(toChange);
            this.tag = tag;
        }
    }

    /**
     * success() hops to the UI thread before calling uiSuccess, while failed() runs on whichever
     * thread calls it, often a pool thread.
     */
    public static abstract class UiResponse extends Response {

        /**
         * Read once, when the class initializes, so AppInfo must already know the UI thread by the
         * first use of UiResponse.
         */
        private static long mainThreadId = AppInfo.getUIThread().getId();

        /**
         * Held weakly so a pending load doesn't keep the view alive.
         */
        protected WeakReference<View> toChange = null;

        public UiResponse() {
            toChange = null;
        }

        @Deprecated
        public UiResponse(final View toChange) {
            if (toChange == null) {
                this.toChange = null;
            } else {
                this.toChange = new WeakReference<View>(toChange);
            }
        }

        public abstract void uiSuccess(Bitmap bitmap);

        @Override
        public final void success(final Bitmap bitmap) {

            long currentThreadId = Thread.currentThread().getId();

            if (currentThreadId == mainThreadId) { // already on the main thread, deliver directly
                uiSuccess(bitmap);
            } else { // Runnable will be posted on UI handler

                // Posts through the view if it still exists, otherwise through the application
                // handler.
                View toChange = UiResponse.this.toChange == null ? null : UiResponse.this.toChange.get();

                Runnable task = new Runnable() {
                    @Override
                    public void run() {
                        uiSuccess(bitmap);
                    }
                };

                if (toChange == null) {
                    AppInfo.getApplicationHandler().post(task);
                } else {
                    toChange.post(task);
                }
            }
        }
    }

    /**
     * The default success(BitmapCache, from) ignores where the bitmap came from, and turns a null
     * or recycled bitmap into failed().
     */
    public static abstract class Response {

        public void success(BitmapCache bitmapCache, int from) {
            if (bitmapCache != null && bitmapCache.bitmap != null && !bitmapCache.bitmap.isRecycled()) {
                success(bitmapCache.bitmap);
            } else {
                failed();
            }
        }

        // This method may be invoked in other UI thread, so use context provided by {@Link Application} or {@Link Activity}
		public abstract void success(Bitmap bitmap);

        public abstract void failed();
    }

    /**
     * Defaults: CROP_HEAD crop, the utility's default size, and index -1, which ends up in temp
     * file names unless a subclass changes it.
     */
    public abstract static class Request {

        public static final int TYPE_ASSET = 1;
        public static final int TYPE_RESOURCE = 2;
        public static final int TYPE_FILE = 3;
        public static final int TYPE_FILE_EXACT = 4;
        public static final int TYPE_HTTP = 5;
        public static final int TYPE_HTTP_EXACT = 6;

        protected CropType __cropType = CropType.CROP_HEAD;
        protected String __size = ImageLoaderUtils.defaultSize();

        protected int __index = -1;

        protected boolean __quickResponse = true;

        protected boolean __multiResponse = true; // 为false时命中任意内存缓存即视为匹配

        public abstract int type();

        public abstract int resId();

        public abstract String path();

        public abstract boolean allowDownload();

        public void setCropType(CropType type) {
            __cropType = type;
        }

        public CropType getCropType(){
            return __cropType;
        }

        /**
         * Stores the size as the formatted string that decoding and matchRequest use.
         */
        public void setSize(int width, int height) {
            __size = ImageLoaderUtils.formatSize(width, height);
        }

        public void setSize(String size) {
            __size = size;
        }

        public String getSize() {
            return __size;
        }

        public void setQuickResponse(boolean quickResponse) {
            __quickResponse = quickResponse;
        }

        public boolean isQuickResponseEnable() {
            return __quickResponse;
        }

        public void setMultiResponse(boolean multiResponse) {
            __multiResponse = multiResponse;
        }

        public boolean isMultiResponseEnable() {
            return __multiResponse;
        }
    }

    /**
     * type is a non-final field so FileImageRequest can re-tag a URL request as a file request;
     * resId is always 0.
     */
    public static class HttpImageRequest extends Request {

        protected final String url;
        protected final boolean allowDownload;
		protected int type;

        public HttpImageRequest(String url, boolean allowDownload) {
            assert url != null;
            this.url = url;
            this.allowDownload = allowDownload;
			type = TYPE_HTTP;
        }

        public HttpImageRequest(String url, boolean allowDownload, boolean exact) {
            assert url != null;
            this.url = url;
            this.allowDownload = allowDownload;
            type = exact ? TYPE_HTTP_EXACT : TYPE_HTTP;
        }

        @Override
        public final int type() {
            return type;
        }

        @Override
		public final int resId() {
            return 0;
        }

        @Override
		public final String path() {
            return url;
        }

        @Override
        public final boolean allowDownload() {
            return allowDownload;
        }
    }

	/**
	 * Treats the given string as a local path; once re-tagged, getSyncRequest routes it to
	 * getFile, where allowDownload is never read.
	 */
	public static class FileImageRequest extends HttpImageRequest {
		public FileImageRequest(String url, boolean allowDownload) {
			super(url, allowDownload);
			type = TYPE_FILE;
		}

		public FileImageRequest(String url, boolean allowDownload, boolean exact) {
			super(url, allowDownload, exact);
			type = exact ? TYPE_FILE_EXACT : TYPE_FILE;
		}
	}

	/**
	 * Always a sized, non-exact file request that never downloads; path is public and can change
	 * after construction.
	 */
	public static class LocalImageRequest extends Request {

        public String path;

        public LocalImageRequest(String localImagePath) {
            this.path = localImagePath;
        }

        @Override
		public int type() {
			return TYPE_FILE;
        }

        @Override
		public int resId() {
            return 0;
        }

        @Override
		public String path() {
			return path;
        }

        @Override
        public boolean allowDownload() {
            return false;
        }
    }

}
