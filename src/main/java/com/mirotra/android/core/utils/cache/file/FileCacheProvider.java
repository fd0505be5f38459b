/*
 * Keeps cached data as files in one directory and decides per key which file a key names: keys
 * starting with "_" are temporary and used verbatim as file names, and any other key is stored
 * under the decimal string of its hashCode. Reads and successful writes stamp the file's
 * last-modified time, which cleanup then treats as an access time. Cleanup runs on a new
 * low-priority thread. It deletes day-old temporary files, then entries past their lifetime, then
 * the oldest entries until the count and size limits are met.
 */
package com.mirotra.android.core.utils.cache.file;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.mirotra.android.core.utils.Methods;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Comparator;

import org.apache.http.util.ByteArrayBuffer;

/**
 * 此大小不计算系统存储
 */
public class FileCacheProvider {
	public final String TAG = "FileProvider";
	/**
	 * Limits on total bytes and on entry count of non-temporary files; NO_LIMIT (-1) turns the
	 * matching cleanup step off.
	 */
	private long mMaxSize, mMaxNum;
	/**
	 * 文件存储期限
	 */
	private long mExistTime;
	/**
	 * 24*60*60*1000 = 86,400,000 ms; TemporaryFileFilter only passes temporary files at least this
	 * old.
	 */
	private static final long TEMPORARY_SAVED_TIME = 24 * 60 * 60 * 1000;// 临时数据功能最大保存一天
	/**
	 * Sentinel for mMaxSize, mMaxNum and mExistTime; any other value, including 0, is treated as a
	 * real limit.
	 */
	private static final long NO_LIMIT = -1;
	private Context mContext;
	/**
	 * Passed to Methods.getFileDirs on every path lookup, so the directory is resolved each time
	 * rather than stored.
	 */
	private String cachePath;
	/**
	 * When true, checkCacheExists and getCacheInputStream treat the key as a full path, and
	 * deleteData plus all four cleanup steps do nothing.
	 */
	private boolean isSystemAudio;

	/**
	 * maxSize is compared with summed File.length() bytes, maxNum with a file count, and existTime
	 * in milliseconds with last-modified times. The directory is also recreated by getTemporaryKey
	 * and the stream getters.
	 */
	public FileCacheProvider(Context context, String fileDir, long maxSize, long maxNum, long existTime) {
		super();
		this.mContext = context;
		this.mMaxNum = maxNum;
		this.mMaxSize = maxSize;
		this.mExistTime = existTime;
		this.cachePath = fileDir;
		makeCacheDir(getCacheDirPath());
	}

	/**
	 * Reserves a temporary key by creating an empty file named "_" plus the current millis.
	 * Returns null if that file already exists, as after two calls in the same millisecond, or if
	 * creation fails. The file must exist before getCacheOutputStream will open it.
	 */
	public String getTemporaryKey() {
		String myKey = "_" + System.currentTimeMillis();
		makeCacheDir(getCacheDirPath());
		File mFile = new File(getTemporaryAbsPath(myKey));
		try {
			if (mFile.createNewFile()) {
				return myKey;
			} else {
				return null;
			}
		} catch (Exception e) {
			return null;
		}
	}

	public void setIsSystemAudio(boolean sysAudio) {
		isSystemAudio = sysAudio;
	}

	/**
	 * Only temporary keys get a path; a non-temporary key returns null, and a null key throws
	 * NullPointerException via checkTemporaryKey.
	 */
	public String getFilePath(String key) {
		if (checkTemporaryKey(key)) {
			return getTemporaryAbsPath(key);
		}
		return null;
	}

	/**
	 * Returns 0 both for a missing file and for an empty one, so size alone cannot tell them
	 * apart.
	 */
	public long getFileSize(String key) {
		String absPath;
		if (checkTemporaryKey(key)) {
			absPath = getTemporaryAbsPath(key);
		} else {
			absPath = getAbsFileName(key);
		}
		if (absPath != null) {
			File mFile = new File(absPath);
			if (mFile.exists()) {
				return mFile.length();
			}
		}
		return 0;

	}

	/**
	 * Promotes a temporary file to a final entry by renaming it to newKey's hashed name. The
	 * result is false unless oldKey starts with "_", newKey does not, the temporary file exists
	 * and the rename succeeds.
	 */
	public boolean changeTemporaryToFinal(String oldKey, String newKey) {
		boolean result = false;
		if (checkTemporaryKey(oldKey) && !checkTemporaryKey(newKey)) {
			File mTemporaryFile = new File(getTemporaryAbsPath(oldKey));
			if (mTemporaryFile.exists()) {
				result = mTemporaryFile.renameTo(new File(getAbsFileName(newKey)));
			}

		}
		return result;
	}

	/**
	 * Moves an arbitrary file into the cache under newKey's hashed name; any exception is
	 * swallowed and yields false.
	 */
	public boolean changeFileToFinal(File file, String newKey) {
		boolean result = false;
		try {
			result = file.renameTo(new File(getAbsFileName(newKey)));
		} catch (Exception e) {
		}
		return result;
	}

	public boolean changeFileToFinal(String oldAbsPath, String newKey) {
		boolean result = false;
		try {
			File file = new File(oldAbsPath);
			result = file.renameTo(new File(getAbsFileName(newKey)));
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * Unlike checkInFileCache, this picks the path the same way getCacheInputStream does: the raw
	 * key in system-audio mode, the verbatim name for "_" keys, else the hashed name.
	 */
	public boolean checkCacheExists(String key) {
		boolean result = false;
		if (key == null)
			return false;
		String keyMapping;
		if (isSystemAudio) {
			keyMapping = key;
		} else if (checkTemporaryKey(key)) {
			keyMapping = getTemporaryAbsPath(key);
		} else {
			keyMapping = getAbsFileName(key);
		}

		File mfile = new File(keyMapping);
		if (mfile.exists()) {
			result = true;
		}
		return result;
	}

	/**
	 * 获取缓存文件
	 * 
	 * @param key
	 */
	public InputStream getCacheInputStream(String key) {
		InputStream inputStream = null;
		// An empty key yields null. Only non-temporary reads in normal mode refresh the access
		// time, so temporary files keep their creation age for the one-day sweep.
		if (TextUtils.isEmpty(key)) {
		} else {
			if (isSystemAudio) {
				inputStream = getFileInputStream(key, false);
			} else {
				makeCacheDir(getCacheDirPath());
				if (checkTemporaryKey(key)) {
					inputStream = getFileInputStream(getTemporaryAbsPath(key), false);
				} else {
					inputStream = getFileInputStream(getAbsFileName(key), true);
				}
			}
		}
		return inputStream;
	}

	public OutputStream getCacheOutputStream(String key) {
		OutputStream outputStream = null;
		if (TextUtils.isEmpty(key)) {
		} else {
			makeCacheDir(getCacheDirPath());
			// getFileOutputStream opens only existing files, so an unreserved key returns null
			// instead of creating a file; opening truncates existing content.
			outputStream = getFileOutputStream((checkTemporaryKey(key) ? getTemporaryAbsPath(key) : getAbsFileName(key)));
		}
		return outputStream;
	}

	public byte[] getCachebytes(String key) {
		return null;
	}

	public void clearAll() {
		// 仅处理缓存
		File mFileDir = getCacheDir();
		// Deletes every entry in the directory, temporary or not, ignoring all limits and the
		// system-audio flag; does nothing if the directory does not exist.
		if (mFileDir != null)
			deleteFiles(mFileDir.listFiles());
	}

	/**
	 * 手动触发缓存回收
	 */
	public void gc() {
		// Returns at once; the work happens on a new thread started for each call.
		recycleCache();
	}

	/**
	 * 获取公共资源文件inputStrem
	 * 
	 * @param file
	 * @param renewTime
	 */
	private InputStream getFileInputStream(String file, boolean renewTime) {
		// A file that exists but cannot be opened is deleted, so later lookups treat it as
		// missing.
		if (file == null) {
			return null;
		}
		InputStream inputStream = null;
		File mfile = new File(file);
		if (!mfile.exists()) {
			return null;
		}
		try {
			inputStream = new FileInputStream(mfile);
			if (renewTime) {
				mfile.setLastModified(System.currentTimeMillis());// 记录最新访问时间
			}
		} catch (FileNotFoundException e) {
			mfile.delete();
			e.printStackTrace();
		}
		return inputStream;
	}

	private OutputStream getFileOutputStream(String file) {
		if (file == null) {
			return null;
		}
		OutputStream outputStream = null;
		File mfile = new File(file);
		// Missing files are not created here; the caller must create them first, as
		// getTemporaryKey does.
		if (!mfile.exists()) {
			return null;
		}
		try {
			outputStream = new FileOutputStream(mfile);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return outputStream;
	}

	private boolean checkTemporaryKey(String key) {
		if (key == null)
			throw new NullPointerException();
		// Final names come from Integer.toString of a hash, which holds only digits and an
		// optional '-', so they never start with "_" and are never taken for temporary ones.
		return key.startsWith("_");
	}

	public String getTemporaryAbsPath(String key) {
		return getCacheDirPath() + "/" + key;
	}

	/**
	 * 获取系统区分的路径
	 * 
	 * @param fileName
	 */
	public String getAbsFileName(String fileName) {
		// Non-empty names map to the hashed name, e.g. "a" has hashCode 97 and is stored as
		// ".../97"; two keys with equal hashCode share one file. Empty or null gives null.
		return TextUtils.isEmpty(fileName) ? null : (getCacheDirPath() + "/" + getMappingName(fileName));
	}

	/**
	 * 获取标准存储名
	 * 
	 * @param name
	 */
	private String getMappingName(String name) {
		return name == null ? null : Integer.toString(name.hashCode());
	}

	private String getCacheDirPath() {
		return Methods.getFileDirs(cachePath);
	}

	/**
	 * Creates missing ancestors recursively before the directory itself; failures are printed, not
	 * thrown.
	 */
	private void makeCacheDir(String filePath) {
		try {
			File myFilePath = new File(filePath);
			if (!myFilePath.getParentFile().exists()) {
				makeCacheDir(myFilePath.getParent());
			}
			if (!myFilePath.exists()) {
				myFilePath.mkdirs();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取SD卡根目录,未安装SD卡采用应用data目录
	 */
	private final String getSysRootPath() {
		// Prefers the external storage root when it is mounted, else the app's files directory,
		// falling back to the cache directory when that is null.
		String returnPath = null;
		String sdcardState = Environment.getExternalStorageState();
		// 创建本应用存储目录
		File mTempDir = mContext.getFilesDir();
		if (mTempDir == null) {
			mTempDir = mContext.getCacheDir();
		}
		String mDataPath = mTempDir.getAbsolutePath();
		if (Environment.MEDIA_MOUNTED.equals(sdcardState)) {
			File sdcardDir = Environment.getExternalStorageDirectory();
			returnPath = (sdcardDir == null ? null : sdcardDir.getAbsolutePath());
		}
		return returnPath == null ? mDataPath : returnPath;
	}

	// *************************** 清理 ************************
	/**
	 * 清理缓存
	 */
	private void clearOutData() {
		// Order matters: the count and size steps each list the directory again, so they only see
		// what the temporary and age steps left behind.
		clearTemporaryData();
		clearTimeOut();
		clearNumOut();
		clearSizeOut();
	}

	/**
	 * 清理临时文件
	 */
	private void clearTemporaryData() {
		if (isSystemAudio) {
			return;
		}
		File[] mTemporaryFiles = getTemporaryNeedClearFiles();
		deleteFiles(mTemporaryFiles);
	}

	/**
	 * 清理超时文件
	 */
	private void clearTimeOut() {
		if (mExistTime == NO_LIMIT||isSystemAudio) {// 限制时间
			return;
		}
		// Files whose last-modified time plus mExistTime is at or before now are deleted; e.g.
		// existTime 3,600,000 removes entries untouched for an hour.
		File[] timeOutFiles = getTimeOutNeedClearFiles();
		deleteFiles(timeOutFiles);
	}

	private void clearNumOut() {
		if (mMaxNum == NO_LIMIT) {// 限制数量
			return;
		}
		File[] orderedFiles = getOrderFileList();
		// Runs once the count reaches mMaxNum and deletes the oldest down to half the limit: with
		// mMaxNum 100 and 120 files, end is 120 - 50 = 70, so files 0..69 go and 50 remain.
		if (orderedFiles != null && orderedFiles.length >= mMaxNum&&!isSystemAudio) {
			deleteFiles(orderedFiles, 0, (int) (orderedFiles.length - (mMaxNum >> 1)));
		}
	}

	private void clearSizeOut() {
		if (mMaxSize == NO_LIMIT) {// 限制大小
			return;
		}
		File[] orderedFiles = getOrderFileList();
		long size = 0;
		// When total bytes reach mMaxSize, the amount to free is the total minus half the limit:
		// 12 MB stored with a 10 MB limit gives 12 - 5 = 7 MB, removed oldest first.
		if ((size = getFilesSize(orderedFiles)) >= mMaxSize&&!isSystemAudio) {
			deleteFiles(orderedFiles, (int) (size - (mMaxSize / 2)));
		}
	}

	private File[] getTemporaryNeedClearFiles() {
		File file = getCacheDir();
		return file != null ? file.listFiles(new TemporaryFileFilter()) : null;
	}

	/**
	 * 获取回收时间的文件
	 */
	private File[] getTimeOutNeedClearFiles() {
		File file = getCacheDir();
		return file != null ? file.listFiles(new TimeFileFilter()) : null;
	}

	private File[] getOrderFileList() {
		File file = getCacheDir();
		if (file == null) {
			return null;
		} else {
			File[] files = file.listFiles(new CacheFileFilter());
			if (files == null) {
				return null;
			} else {
				// Ascending last-modified order puts the least recently used final entries first,
				// which is where both limit steps start deleting.
				Arrays.sort(files, new LastModifyComparator());
				return files;
			}
		}
	}

	private long getFilesSize(File[] files) {
		if (files == null) {
			return 0;
		}
		long size = 0;
		for (File file : files) {
			if (file != null) {
				size += file.length();
			}
		}
		return size;

	}

	private void deleteFiles(File[] files) {
		if (files != null) {
			for (File file : files) {
				if (file != null) {
					file.delete();
				}
			}
		}
	}

	private void deleteFiles(File[] files, int start, int end) {
		// end is exclusive; any out-of-range bound deletes nothing.
		if (files == null || start < 0 || end < 0 || start > end || end > files.length)
			return;
		for (int i = start; i < end; i++) {
			if (files != null)
				files[i].delete();
		}
	}

	private void deleteFiles(File[] files, int deleteSize) {
		if (files == null || deleteSize < 0)
			return;
		long currentSize = 0;
		for (int i = 0, size = files.length; i < size; i++) {
			if (files != null) {
				// Stops at the first file that would push the running total past deleteSize, so
				// the freed amount never exceeds it; if the oldest file alone is larger, nothing
				// is deleted.
				if ((currentSize += files[i].length()) > deleteSize) {
					return;
				}
				files[i].delete();
			}
		}
	}

	private void recycleCache() {
		RecycleThread mThread = new RecycleThread();
		// Cleanup runs at minimum priority and the caller gets no signal when it finishes.
		mThread.setPriority(Thread.MIN_PRIORITY);
		mThread.start();
	}

	private boolean checkFileIsTemporary(File file) {
		if (file == null)
			throw new NullPointerException();
		return file.getName().startsWith("_");
	}

	/**
	 * Returns null rather than creating the directory, so cleanup and clearAll do nothing until it
	 * exists.
	 */
	private File getCacheDir() {
		File dir = new File(getCacheDirPath());
		if (!dir.exists()) {
			dir = null;
		}
		return dir;
	}

	private class CacheFileFilter implements FileFilter {

		@Override
		public boolean accept(File pathname) {
			// Passes final entries only; the listings used for the count and size limits go
			// through this filter.
			return pathname != null && !checkFileIsTemporary(pathname);
		}
	}

	private class TemporaryFileFilter implements FileFilter {

		@Override
		public boolean accept(File pathname) {
			// A temporary file is accepted only when it is at least TEMPORARY_SAVED_TIME old and
			// its name starts with "_".
			return (pathname == null ? false : (pathname.lastModified() + TEMPORARY_SAVED_TIME) <= (System
					.currentTimeMillis()) ? checkFileIsTemporary(pathname) : false);
		}
	}

	private class TimeFileFilter implements FileFilter {

		private long mCurrentTime;

		@Override
		public boolean accept(File pathname) {
			if (pathname == null || checkFileIsTemporary(pathname))
				return false;
			// Takes the time once, on the first non-temporary candidate, so one listing compares
			// every file against the same instant; each sweep builds a fresh filter.
			if (mCurrentTime == 0) {
				mCurrentTime = System.currentTimeMillis();
			}
			long lastModify = pathname.lastModified();
			return lastModify + mExistTime <= mCurrentTime ? true : false;
		}

	}

	private class LastModifyComparator implements Comparator<File> {

		@Override
		public int compare(File first, File second) {
			long result = (first.lastModified() - second.lastModified());
			// Maps the long difference to -1, 0 or 1 instead of narrowing it to int, which could
			// flip the sign for times far apart.
			return result < 0 ? -1 : (result > 0 ? 1 : 0);
		}

	}

	/**
	 * Runs the whole clearOutData sequence off the caller's thread.
	 */
	private class RecycleThread extends Thread {

		@Override
		public void run() {
			clearOutData();
		}
	}

	/**
	 * Works only on final keys; with autoCreate a missing file is created empty, otherwise null is
	 * returned. The access time is left untouched.
	 */
	public File getFile(String key, boolean autoCreate) {
		String fileKey = getAbsFileName(key);
		File myFile = new File(fileKey);
		if (!myFile.exists()) {
			if (autoCreate) {
				try {
					if (!myFile.createNewFile())
						return null;
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}
			} else {
				return null;
			}
		}
		return myFile;
	}

	/**
	 * 缓存文件重命名
	 * 
	 * @param oldName
	 * @param newName
	 */
	public boolean cacheFileRename(String oldName, String newName) {
		// Both names are hashed, so this renames only non-temporary entries; the new file's time
		// is stamped so the entry counts as freshly used.
		boolean result = false;
		if (checkInFileCache(oldName)) {
			String newKey = getAbsFileName(newName);
			String oldKey = getAbsFileName(oldName);
			File oldFile = new File(oldKey);

			if (oldFile.exists()) {
				try {
					File newFile = new File(newKey);
					result = oldFile.renameTo(newFile);
					newFile.setLastModified(System.currentTimeMillis());// 记录最新访问时间
				} catch (Exception e) {
					result = false;
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	/**
	 * The wrapper holds only the File, and streams are opened later through getInputStream. With
	 * autoCreate a missing entry is created empty; a creation error yields null.
	 */
	public FileCacheInputStream getFileCacheInputStream(String key, boolean autoCreate) {
		FileCacheInputStream myFileCacheInputStream = null;
		if (!TextUtils.isEmpty(key)) {
			String keyMapping = getAbsFileName(key);
			File mfile = new File(keyMapping);
			if (mfile != null) {
				if (mfile.exists()) {
					myFileCacheInputStream = new FileCacheInputStream(mfile);
				} else {
					if (autoCreate) {
						try {
							mfile.createNewFile();
							myFileCacheInputStream = new FileCacheInputStream(mfile);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
		return myFileCacheInputStream;
	}

	/**
	 * 文件缓存输出流
	 * 
	 * @param key
	 * @param isAppend
	 *            是否追加
	 * @param autoCreate
	 *            若不存在，是否自动创建
	 */
	public FileCacheOutputStream getFileCacheOutStream(String key, boolean isAppend, boolean autoCreate) {
		// A newly created file is always opened without append, since it has no earlier content to
		// keep.
		FileCacheOutputStream fileCacheOutputStream = null;
		if (!TextUtils.isEmpty(key)) {
			String keyMapping = getAbsFileName(key);
			File mfile = new File(keyMapping);
			try {
				if (mfile.exists()) {
					fileCacheOutputStream = new FileCacheOutputStream(mfile, isAppend);
				} else if (autoCreate && mfile.createNewFile()) {
					fileCacheOutputStream = new FileCacheOutputStream(mfile, false);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return fileCacheOutputStream;
	}

	/**
	 * 文件缓存输入流
	 */
	public static class FileCacheInputStream {
		/**
		 * Each getInputStream call opens a new stream on this file, which the caller passes back
		 * to closeCacheInputStream.
		 */
		private File mFile;

		private FileCacheInputStream(File file) {
			mFile = file;
		}

		public InputStream getInputStream() {
			FileInputStream inputStream = null;
			try {
				inputStream = new FileInputStream(mFile);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			return inputStream;
		}

		/**
		 * 关闭输入流
		 * 
		 * @param renewTime
		 * @param is
		 */
		public void closeCacheInputStream(boolean renewTime, InputStream is) {
			// A null stream skips both the time refresh and the close.
			if (is != null) {
				if (renewTime)
					mFile.setLastModified(System.currentTimeMillis());
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 文件缓存输出流
	 */
	public static class FileCacheOutputStream {
		private File mFile;
		private boolean mIsAppend;

		private FileCacheOutputStream(File file, boolean isAppend) {
			mFile = file;
			mIsAppend = isAppend;
		}

		public OutputStream getOutputStream() {
			FileOutputStream outputStream = null;
			try {
				outputStream = new FileOutputStream(mFile, mIsAppend);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			return outputStream;
		}

		/**
		 * 关闭输出流
		 * 
		 * @param cacheResultSuccess
		 * @param os
		 */
		public void closeCacheOutputStream(boolean cacheResultSuccess, OutputStream os) {
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}

				// Success stamps the access time. A failed overwrite deletes the file because
				// opening without append already discarded the old content, while a failed append
				// keeps what was there.
				if (cacheResultSuccess) {
					mFile.setLastModified(System.currentTimeMillis());
				} else if (!mIsAppend) {
					mFile.delete();
				}
			}
		}
	}

	/**
	 * 数据保存获取接口类
	 */
	public static interface CacheTreater {
		/**
		 * findData reports ERROR_EXCEPTION for any read failure, including a missing file, because
		 * opening it throws.
		 */
		public static final int ERROR_NOT_FOUND = 1, ERROR_EXCEPTION = 2;

		/**
		 * 保存缓存
		 * 
		 * @param os
		 */
		public boolean saveCache(OutputStream os);

		/**
		 * 取出缓存
		 * 
		 * @param is
		 */
		public boolean getCache(InputStream is);

		/**
		 * 获取缓存失败
		 */
		public void cacheError(int error);

	}

	/**
	 * 清除缓存
	 */
	public void clearCache() {
	}

	/**
	 * 手动触发缓存回收
	 */
	public void cycleClearCache() {
		this.recycleCache();
	}

	/**
	 * 保存数据
	 * 
	 * @param key
	 * @param treater
	 */
	public void saveData(String key, CacheTreater treater) {
		if (TextUtils.isEmpty(key) || treater == null) {
			return;
		}
		// Deleting first means the previous value is gone even if saveCache fails or throws.
		String fileName = getAbsFileName(key);
		File file = new File(fileName);
		if (file.exists()) {
			file.delete();
		}
		FileOutputStream os = null;
		try {
			file.createNewFile();
			os = new FileOutputStream(file);
			if (treater.saveCache(os)) {
				os.flush();
				file.setLastModified(System.currentTimeMillis());
			} else {
				// A failed save leaves no file behind, so it is not taken for cached data.
				file.delete();
			}
		} catch (Exception e) {
			e.printStackTrace();
			file.delete();
		} finally {
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 保存文本文件
	 * 
	 * @param key
	 * @param is
	 */
	public void saveData(String key, InputStream is) {
		if (TextUtils.isEmpty(key) || is == null) {
			return;
		}
		String fileName = getAbsFileName(key);
		File file = new File(fileName);
		if (file.exists()) {
			file.delete();
		}
		FileOutputStream os = null;
		try {
			file.createNewFile();
			os = new FileOutputStream(file);
			// Copies in 4 KB chunks until end of stream; the input stream is left open for the
			// caller to close.
			byte[] buffer = new byte[4096];
			int len = 0;
			while ((len = is.read(buffer)) != -1) {
				os.write(buffer, 0, len);
			}
			os.flush();
			file.setLastModified(System.currentTimeMillis());
		} catch (Exception e) {
			e.printStackTrace();
			file.delete();
		} finally {
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 保存文件
	 * 
	 * @param key
	 * @param data
	 */
	public void saveData(String key, byte[] data) {
		if (TextUtils.isEmpty(key) || data == null) {
			return;
		}
		String fileName = getAbsFileName(key);
		File file = new File(fileName);
		if (file.exists()) {
			file.delete();
		}
		FileOutputStream os = null;
		try {
			file.createNewFile();
			// Same delete-then-write pattern with a single write; only an IOException removes the
			// partial file.
			os = new FileOutputStream(file);
			os.write(data);
			os.flush();
			file.setLastModified(System.currentTimeMillis());
		} catch (IOException e) {
			e.printStackTrace();
			file.delete();
		} finally {
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 删除预留key
	 * 
	 * @param key
	 */
	public void deleteData(String key) {
		// Non-temporary keys only; "_" keys go through deleteTempData. Does nothing in
		// system-audio mode.
		if (TextUtils.isEmpty(key) || isSystemAudio)
			return;
		File file = new File(getAbsFileName(key));
		if (file.exists())
			file.delete();
	}

	public void deleteTempData(String key) {
		if (TextUtils.isEmpty(key))
			return;
		// Uses the key verbatim as the file name.
		File file = new File(getTemporaryAbsPath(key));
		if (file.exists())
			file.delete();
	}

	/**
	 * 查询文件判断是否在文件缓存中
	 * 
	 * @param key
	 */
	public boolean checkInFileCache(String key) {
		boolean result = false;
		if (TextUtils.isEmpty(key)) {
			return result;
		}
		// Checks only the hashed name, so a temporary key such as "_123" reports false even when
		// its file exists.
		String fileName = getAbsFileName(key);
		File mfile = new File(fileName);
		if (mfile.exists()) {
			result = true;
		}
		return result;
	}

	/**
	 * 获取数据
	 * 
	 * @param key
	 * @param treater
	 */
	public void findData(String key, CacheTreater treater) {
		// Unlike saveData, an empty key or null treater throws instead of returning.
		if (TextUtils.isEmpty(key) || treater == null) {
			throw new NullPointerException("数据空指针");
		}
		String fileName = getAbsFileName(key);
		File file = new File(fileName);
		FileInputStream in = null;
		try {
			in = new FileInputStream(file);
			// The access time is refreshed only when getCache reports success.
			if (treater.getCache(in)) {
				file.setLastModified(System.currentTimeMillis());
			}
		} catch (Exception e) {
			e.printStackTrace();
			treater.cacheError(CacheTreater.ERROR_EXCEPTION);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 查询文件
	 * 
	 * @param key
	 */
	public byte[] findData(String key) {
		// Returns null for an empty key or any read error, including a missing file. Otherwise the
		// whole file is read into a buffer that starts at 4 KB and grows, and the access time is
		// refreshed.
		byte[] bs = null;
		if (TextUtils.isEmpty(key)) {
			return bs;
		}
		File file = new File(getAbsFileName(key));
		FileInputStream in = null;
		try {
			in = new FileInputStream(file);
			ByteArrayBuffer buffer = new ByteArrayBuffer(4096);
			int len = 0;
			byte[] temp = new byte[4096];
			while ((len = in.read(temp)) != -1) {
				buffer.append(temp, 0, len);
			}
			file.setLastModified(System.currentTimeMillis());
			bs = buffer.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return bs;
	}

	/**
	 * Plain holder for total and free values, with no behavior of its own.
	 */
	public static class SDCardInfo {
		public long total;
		public long free;
	}
}
