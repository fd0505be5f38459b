/*
 * Per-scheme steps that turn a uri into a drawable. Http(s) images go through an MD5-named file in
 * the disk cache, downloaded synchronously on the caller's thread; file, resource and stream
 * sources are decoded directly. Every decode samples to ImageLoaderUtils.defaultSize and wraps the
 * bitmap in a RecyclingBitmapDrawable, and a failed decode travels back as null.
 */
package com.mirotra.android.core.img.recycling;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.provider.ContactsContract;

import com.mirotra.android.core.img.ImageLoaderUtils;
import com.mirotra.android.core.img.ImageLoaderUtils.BitmapCache;
import com.mirotra.android.core.img.ImageLoaderUtils.CropType;
import com.mirotra.android.core.img.recycling.drawable.RecyclingBitmapDrawable;
import com.mirotra.android.core.network.FileHttpResponseHandler;
import com.mirotra.android.core.network.HttpManager;
import com.mirotra.android.core.utils.Md5;
import com.mirotra.android.core.utils.Methods;
import com.mirotra.qzuser.base.AppInfo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

/**
 * Loading steps of the recycling loader: disk cache, download over HTTP, and decoding with
 * sampling down to the screen size.
 */
class RecyclingUtils {

	private static final String DISK_CACHE_FOLDER = "img";

	enum Scheme {
		HTTP("http"), HTTPS("https"), FILE("file"), CONTENT("content"), ASSETS("assets"), DRAWABLE("drawable"), UNKNOWN("");

		private final String uriPrefix;

		Scheme(String scheme) {
			uriPrefix = scheme + "://";
		}

		/** Never null: anything that matches no scheme is UNKNOWN */
		static Scheme ofUri(String uri) {
			String lower = uri.toLowerCase(Locale.US);
			for (Scheme s : values()) {
				if (s != UNKNOWN && lower.startsWith(s.uriPrefix))
					return s;
			}
			return UNKNOWN;
		}

		/** The uri without "scheme://" */
		String crop(String uri) {
			return uri.substring(uriPrefix.length());
		}
	}

	static class ImageLoadException extends Exception {
		private static final long serialVersionUID = 1L;

		static final int NETWORK_EXCEPTION = 1;
		static final int DONOT_ALLOW_DOWNLOAD = 2;
		/** The bytes are not an image */
		static final int DECODE_ERROR = 3;

		final int errorCode;

		ImageLoadException(int errorCode, String message, Throwable cause) {
			super(message, cause);
			this.errorCode = errorCode;
		}
	}

	/**
	 * Decodes the image at an http(s) uri, from the disk cache when it is there, otherwise
	 * downloaded into the disk cache first. A file that does not decode is removed from the cache.
	 */
	static Drawable decodeHttpToDrawable(String uri, LoadOptions options, Handler uiHandler, ImageLoadingListener listener) throws ImageLoadException {
		// The file name is the MD5 of the trimmed uri, so uris that differ only in surrounding
		// spaces share one cached file.
		File cacheFile = new File(Methods.getCacheDirs(DISK_CACHE_FOLDER), Md5.toMD5(uri.trim()));
		if (!cacheFile.exists())
			download(uri, cacheFile);
		Drawable drawable = decodeFileToDrawable(cacheFile.getPath());
		if (drawable == null) {
			// Deleting the undecodable file makes the next load download it again instead of
			// failing on the same bytes.
			cacheFile.delete();
			throw new ImageLoadException(ImageLoadException.DECODE_ERROR, "cannot decode " + uri, null);
		}
		return drawable;
	}

	/**
	 * @param path a "file://" uri
	 */
	static Drawable decodeFileToDrawable(String path, LoadOptions options) {
		return decodeFileToDrawable(Scheme.FILE.crop(path));
	}

	static InputStream getStreamFromContentToContact(String uri) {
		// The platform call returns null when the contact has no photo.
		return ContactsContract.Contacts.openContactPhotoInputStream(AppInfo.getContext().getContentResolver(), Uri.parse(uri));
	}

	static InputStream getStreamFromContent(String uri) throws IOException {
		return AppInfo.getContext().getContentResolver().openInputStream(Uri.parse(uri));
	}

	static InputStream getStreamFromAssets(String uri) throws IOException {
		return AppInfo.getContext().getAssets().open(Scheme.ASSETS.crop(uri));
	}

	/**
	 * Decodes a stream and closes it.
	 */
	static Drawable decodeInputStreamToDrawable(String uri, InputStream in, LoadOptions options) {
		return toDrawable(ImageLoaderUtils.decodeInputStreamToCache(in, ImageLoaderUtils.defaultSize()));
	}

	/**
	 * "drawable://<resource id>". Bitmap resources are sampled and cached; other drawables (shapes,
	 * selectors) are returned as they are.
	 */
	static Drawable decodeLocalDrawable(String uri, LoadOptions options) {
		int resId = Integer.parseInt(Scheme.DRAWABLE.crop(uri));
		Drawable drawable = toDrawable(ImageLoaderUtils.decodeResourceToCache(AppInfo.getContext().getResources(), resId, ImageLoaderUtils.defaultSize()));
		// A null sampled decode, as for a shape or selector, falls back to the resource's own
		// Drawable, which is not a RecyclingBitmapDrawable.
		return drawable != null ? drawable : AppInfo.getContext().getResources().getDrawable(resId);
	}

	/**
	 * Downloads uri to target with HttpManager. This runs on a loader thread, which has no Looper,
	 * so the handler hears the result before executeSync returns.
	 */
	private static void download(String uri, File target) throws ImageLoadException {
		// One-element arrays let the anonymous handler record its result, since it can only
		// capture final locals.
		final File[] saved = new File[1];
		final Throwable[] failure = new Throwable[1];
		HttpManager.download(uri, target.getPath(), new FileHttpResponseHandler() {
			@Override
			public void onSuccess(File file) {
				saved[0] = file;
			}

			@Override
			public void onFailure(Throwable error, File file) {
				failure[0] = error;
			}
		}).executeSync();
		// Success means onSuccess delivered a file. A 2xx reply with no body makes parseResponse
		// return null, so that case also throws, with a null cause.
		if (saved[0] == null)
			throw new ImageLoadException(ImageLoadException.NETWORK_EXCEPTION, "cannot download " + uri, failure[0]);
	}

	private static Drawable decodeFileToDrawable(String path) {
		return toDrawable(ImageLoaderUtils.decodeFileToCache(path, ImageLoaderUtils.defaultSize(), CropType.CROP_NOTHING));
	}

	private static Drawable toDrawable(BitmapCache cache) {
		// A null cache entry becomes null, which decodeHttpToDrawable turns into DECODE_ERROR.
		return cache == null ? null : new RecyclingBitmapDrawable(AppInfo.getContext().getResources(), cache.bitmap);
	}
}
