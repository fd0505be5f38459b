package com.mirotra.android.core.img.recycling;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.provider.ContactsContract;
import android.util.DisplayMetrics;

import com.mirotra.android.core.img.ImageLoaderUtils;
import com.mirotra.android.core.img.recycling.drawable.RecyclingBitmapDrawable;
import com.mirotra.android.core.utils.Md5;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

/**
 * Loading steps of the recycling loader: disk cache, download over HTTP, and decoding with
 * sampling down to the requested size.
 */
class RecyclingUtils {

	private static final int CONNECT_TIMEOUT = 15 * 1000;
	private static final int READ_TIMEOUT = 30 * 1000;
	private static final String DISK_CACHE_FOLDER = "img";

	private static volatile Context sContext;

	/** Keeps the application context; the views pass theirs on each load */
	static void init(Context context) {
		if (sContext == null && context != null) {
			Context app = context.getApplicationContext();
			sContext = app != null ? app : context;
		}
	}

	enum Scheme {
		HTTP("http"), HTTPS("https"), FILE("file"), CONTENT("content"), ASSETS("assets"), DRAWABLE("drawable"), UNKNOWN("");

		private final String uriPrefix;

		Scheme(String scheme) {
			uriPrefix = scheme + "://";
		}

		/** Never null: anything that matches no scheme is UNKNOWN */
		static Scheme ofUri(String uri) {
			if (uri != null) {
				String lower = uri.toLowerCase(Locale.US);
				for (Scheme s : values()) {
					if (s != UNKNOWN && lower.startsWith(s.uriPrefix))
						return s;
				}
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
		/** The server answered with another status than 200 */
		static final int HTTP_ERROR = 3;
		/** The bytes are not an image */
		static final int DECODE_ERROR = 4;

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
	static Drawable decodeHttpToDrawable(String uri, LoadOptions options, Handler uiHandler, ImageLoadingListener listener) throws ImageLoadException, IOException {
		File cacheFile = getDiskCacheFile(uri);
		if (!cacheFile.exists())
			download(uri, cacheFile);
		Bitmap bitmap = decodeSampledFile(cacheFile.getAbsolutePath(), options);
		if (bitmap == null) {
			cacheFile.delete();
			throw new ImageLoadException(ImageLoadException.DECODE_ERROR, "cannot decode " + uri, null);
		}
		return new RecyclingBitmapDrawable(getResources(), bitmap);
	}

	/**
	 * @param path a file path, with or without "file://"
	 */
	static Drawable decodeFileToDrawable(String path, LoadOptions options) throws IOException {
		if (Scheme.ofUri(path) == Scheme.FILE)
			path = Scheme.FILE.crop(path);
		if (!new File(path).isFile())
			throw new FileNotFoundException(path);
		Bitmap bitmap = decodeSampledFile(path, options);
		return bitmap == null ? null : new RecyclingBitmapDrawable(getResources(), bitmap);
	}

	static InputStream getStreamFromContentToContact(String uri) throws IOException {
		InputStream in = ContactsContract.Contacts.openContactPhotoInputStream(getContentResolver(), Uri.parse(uri));
		if (in == null)
			throw new FileNotFoundException(uri);
		return in;
	}

	static InputStream getStreamFromContent(String uri) throws IOException {
		InputStream in = getContentResolver().openInputStream(Uri.parse(uri));
		if (in == null)
			throw new FileNotFoundException(uri);
		return in;
	}

	static InputStream getStreamFromAssets(String uri) throws IOException {
		return requireContext().getAssets().open(Scheme.ASSETS.crop(uri));
	}

	/**
	 * Decodes a stream and closes it.
	 */
	static Drawable decodeInputStreamToDrawable(String uri, InputStream in, LoadOptions options) throws IOException {
		byte[] data;
		try {
			data = readAll(in);
		} finally {
			in.close();
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, opts);
		if (opts.outWidth <= 0 || opts.outHeight <= 0)
			return null;
		opts.inSampleSize = sampleSize(opts.outWidth, opts.outHeight, options);
		opts.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
		return bitmap == null ? null : new RecyclingBitmapDrawable(getResources(), bitmap);
	}

	/**
	 * "drawable://<resource id>". Bitmap resources are sampled and cached; other drawables (shapes,
	 * selectors) are returned as they are.
	 */
	static Drawable decodeLocalDrawable(String uri, LoadOptions options) {
		int resId = Integer.parseInt(Scheme.DRAWABLE.crop(uri));
		Resources res = requireContext().getResources();
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(res, resId, opts);
		if (opts.outWidth > 0 && opts.outHeight > 0) {
			opts.inSampleSize = sampleSize(opts.outWidth, opts.outHeight, options);
			opts.inJustDecodeBounds = false;
			Bitmap bitmap = BitmapFactory.decodeResource(res, resId, opts);
			if (bitmap != null)
				return new RecyclingBitmapDrawable(res, bitmap);
		}
		return res.getDrawable(resId);
	}

	/** The disk cache file of an url: the MD5 of the url under <cache>/img */
	private static File getDiskCacheFile(String uri) throws IOException {
		Context context = requireContext();
		File dir = null;
		File root = context.getExternalCacheDir();
		if (root != null) {
			dir = new File(root, DISK_CACHE_FOLDER);
			if (!dir.isDirectory() && !dir.mkdirs())
				dir = null;
		}
		if (dir == null) {
			dir = new File(context.getCacheDir(), DISK_CACHE_FOLDER);
			if (!dir.isDirectory() && !dir.mkdirs())
				throw new IOException("cannot create image cache dir " + dir);
		}
		return new File(dir, Md5.toMD5(uri.trim()));
	}

	/**
	 * Downloads uri into a temporary file beside target, then renames it to target, so a broken
	 * download never leaves a cache file.
	 */
	private static void download(String uri, File target) throws ImageLoadException, IOException {
		File temp = new File(target.getParentFile(), target.getName() + ".tmp" + Thread.currentThread().getId());
		HttpURLConnection conn = null;
		InputStream in = null;
		OutputStream out = null;
		try {
			conn = (HttpURLConnection) new URL(uri).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setInstanceFollowRedirects(true);
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK)
				throw new ImageLoadException(ImageLoadException.HTTP_ERROR, "HTTP " + code + " for " + uri, null);
			in = conn.getInputStream();
			out = new FileOutputStream(temp);
			byte[] buffer = new byte[8 * 1024];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			out.close();
			out = null;
		} catch (IOException e) {
			temp.delete();
			if (FailReason.isDiskNoSpaceException(e))
				throw e;
			throw new ImageLoadException(ImageLoadException.NETWORK_EXCEPTION, "cannot download " + uri, e);
		} finally {
			closeQuietly(in);
			closeQuietly(out);
			if (conn != null)
				conn.disconnect();
		}
		if (!temp.renameTo(target) && !target.exists()) {
			temp.delete();
			throw new IOException("cannot move " + temp + " to " + target);
		}
		temp.delete();
	}

	private static Bitmap decodeSampledFile(String path, LoadOptions options) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		if (opts.outWidth <= 0 || opts.outHeight <= 0)
			return null;
		opts.inSampleSize = sampleSize(opts.outWidth, opts.outHeight, options);
		opts.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, opts);
	}

	/** Sample size for the requested size of the options, the screen size where it is 0 */
	private static int sampleSize(int realWidth, int realHeight, LoadOptions options) {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int width = options != null && options.requestWidth > 0 ? options.requestWidth : dm.widthPixels;
		int height = options != null && options.requestHeight > 0 ? options.requestHeight : dm.heightPixels;
		return ImageLoaderUtils.calcuteSampleSize(realWidth, realHeight, ImageLoaderUtils.formatSize(width, height));
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[8 * 1024];
		int n;
		while ((n = in.read(buffer)) != -1) {
			bytes.write(buffer, 0, n);
		}
		return bytes.toByteArray();
	}

	private static void closeQuietly(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
			}
		}
	}

	private static Context requireContext() {
		Context context = sContext;
		if (context == null)
			throw new IllegalStateException("RecyclingUtils.init was not called");
		return context;
	}

	private static ContentResolver getContentResolver() {
		return requireContext().getContentResolver();
	}

	private static Resources getResources() {
		Context context = sContext;
		return context != null ? context.getResources() : Resources.getSystem();
	}
}
