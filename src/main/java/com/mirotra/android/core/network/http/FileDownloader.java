/*
 * Downloads a URL with Apache HttpClient, either into a file or into a BinaryHttpResponseHandler.
 * The file path runs in download(): it checks for cancellation, can add a Range header to resume,
 * lets the handler accept or reject the status, then streams the body in 1024-byte chunks with
 * progress and cancel checks. A finally block closes the file, shuts down the client and calls
 * onFinish. Each call builds its own client through getDownloadHttpclient, which sets 30-second
 * timeouts and, on non-Wi-Fi networks, the system proxy. downloadAsyn runs the same blocking path
 * inside an AsyncTask.
 */
package com.mirotra.android.core.network.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.mirotra.android.core.network.BinaryHttpResponseHandler;
import com.mirotra.android.core.network.FileHttpResponseHandler;
import com.mirotra.android.core.network.HttpManager;
import com.mirotra.android.core.network.IRequestHost;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * 
 * 下载文件工具类
 * 
 */
public class FileDownloader {
	//默认下载失败重试次数
	private static final int DEFAULT_DOWNLOAD_MAX_RETRIES = 2;

	/**
	 * 异步下载文件, 建议使用这个方法
	 * @param url
	 * @param savePath
	 * @param responseHandler
	 * @param requestHost
	 */
	public static void downloadAsyn(String url, String savePath, FileHttpResponseHandler responseHandler, IRequestHost requestHost) {
		// DownloadTask calls the four-argument download, so asynchronous downloads never resume
		// and always rewrite the file. The handler's methods are called directly from the task's
		// background thread.
		DownloadTask downloaderTask =  new DownloadTask(url, savePath, responseHandler, requestHost);
		downloaderTask.execute();
	}
	
	
	/**
	 * 下载文件, 建议使用downloadAsyn, 这个方法属于阻塞
	 * @param url
	 * @param savePath
	 * @param responseHandler
	 */
	public static void download(String url, String savePath, FileHttpResponseHandler responseHandler) {
		// With a null host, only the handler's own isCancelled check can stop the transfer once it
		// has begun.
		download(url, savePath, responseHandler, null);
	}
	
	/**
	 * 下载文件, 建议使用downloadAsyn, 这个方法属于阻塞
	 * @param url
	 * @param savePath
	 * @param responseHandler
	 * @param requestHost
	 */
	public static void download(String url, String savePath, FileHttpResponseHandler responseHandler, IRequestHost requestHost) {
		download(url, savePath, responseHandler, requestHost, false);
	}
	
	/**
	 * 下载文件, 建议使用downloadAsyn, 这个方法属于阻塞
	 * @param url
	 * @param savePath 文件保存路径
	 * @param responseHandler
	 * @param requestHost
	 * @param isContinue 在文件存在时，是否续传，默认为false. 
	 */
	public static void download(String url, String savePath, FileHttpResponseHandler responseHandler, IRequestHost requestHost, boolean isContinue) {
		Log.d("IMAGE_LOADER", "FileDownloader(), url:" + url);
		RandomAccessFile writer = null;
		boolean isWriterClosable = false;
		File downloadFile = new File(savePath);
		// A new client is built per call and shut down in finally, so no connection outlives this
		// download.
		HttpClient client = getDownloadHttpclient();
		try {
			// This return is inside the try, so the finally block still runs and onFinish follows
			// onCancel.
			if(requestHost != null && requestHost.isActive() == false) {//在请求还没有发出时就被取消
				responseHandler.onCancel();
				return;
			}
			HttpGet get = new HttpGet(url);
			long downloadedLength = 0;// 记录下载过的文件长度
			//继续下载
			if(isContinue && downloadFile.exists()) {
				// Resume starts from the current file size. For example, a 500-byte file sends
				// "bytes=500-", so a 206 body holds only the rest.
				downloadedLength = downloadFile.length();
				get.addHeader("RANGE", "bytes=" + downloadedLength + "-");
			}
			HttpResponse response = client.execute(get);
			int statusCode = response.getStatusLine().getStatusCode();
			long totalLength = 0;
			HttpEntity entity = response.getEntity();
			if(entity != null) {
				// HttpEntity reports a negative length when the size is unknown. For a 206
				// response this is only the remaining part, not the full file size.
				totalLength = entity.getContentLength();
			}

			// onAccept sees every status, including error codes, before the failure check below.
			// Returning false cancels without touching the file.
			if(responseHandler.onAccept(statusCode, totalLength) == false) {
				responseHandler.onCancel();
				return;
			}

			// Any status of 300 or more ends here before the file is opened, so an existing file
			// keeps its content.
			if (responseHandler != null && statusCode >= 300) {
				responseHandler.sendFailureMessage(new HttpResponseException(statusCode,
						response.getStatusLine().getReasonPhrase()), new File(savePath));
				return;
			}

			// A server that ignores the range answers 200 with the whole file, which is then
			// written from the start.
			if (statusCode != HttpStatus.SC_PARTIAL_CONTENT) {
				isContinue = false;
				downloadedLength = 0;
			}

			// With no entity or an empty path, nothing is written and onSuccess is never called;
			// only onFinish runs.
			if(entity != null && !TextUtils.isEmpty(savePath)) {
				if(!isContinue || !downloadFile.exists()) {
					// createNewFile does nothing when the file already exists. The truncation
					// below handles that case.
					downloadFile.createNewFile();
				}
				writer = new RandomAccessFile(savePath, "rw");
				isWriterClosable = true;
				InputStream is = entity.getContent();
				long downloadTotal = entity.getContentLength();
				Log.d("newsapk", "totalLength="+downloadTotal);
				// A zero length becomes 1, which keeps the progress divisor from being zero and
				// still passes the > 0 check. An unknown length of -1 stays negative.
				if(downloadTotal == 0) {
					downloadTotal = 1;
				}
				int downloadByte = 0;
				//不续传时丢弃旧文件内容
				if(!isContinue) {
					// Truncation removes old bytes that would otherwise remain past the end of a
					// shorter new body.
					writer.setLength(0);
				}
				// After truncation this is 0. When resuming on a 206 it equals downloadedLength, so
				// new bytes are appended.
				writer.seek(downloadFile.length()); //基于之前下载的文件末尾继续写入
				byte[] buffer = new byte[1024];
				int count = 0;
				// The loop ends when read returns -1 at end of stream. Cancellation is checked
				// once per chunk, so a cancel takes effect within 1024 bytes.
				while((count = is.read(buffer, 0, 1024)) > 0) {
					// A cancel mid-stream leaves the partly written file on disk, and a later call
					// with isContinue true can resume it.
					if(requestHost != null && requestHost.isActive() == false) {
						responseHandler.onCancel();
						return;
					}
					if(responseHandler.isCancelled()) {
						responseHandler.onCancel();
						return;
					}
					writer.write(buffer, 0, count);
					downloadByte += count;
					// Worked example: 500 bytes resumed, 1500 remaining and 300 read gives
					// (300+500)*100/(1500+500) = 40. The second argument counts only bytes read in
					// this call. With no length given (-1) there is no percentage to report.
					if(downloadTotal > 0) {
						responseHandler.onProgress((int) ((downloadByte + downloadedLength) * 100f / (downloadTotal + downloadedLength)), downloadByte);
					}
				}
				// Reached only when the stream ends without a cancel. It passes the same File the
				// bytes were written to.
				responseHandler.onSuccess(statusCode, downloadFile);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Errors here, including I/O failures during writing, go to onFailure with a null
			// file, unlike the status failure above.
			responseHandler.onFailure(e, null);
		} catch(OutOfMemoryError oom) {
			oom.printStackTrace();
			responseHandler.onFailure(oom, null);
		}finally {
			if(isWriterClosable && writer != null) {
				try {
					writer.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Closes the connection, also when a cancel or an error left the body unread.
			client.getConnectionManager().shutdown();
			// Also runs after the early returns for a cancel or a rejected status.
			responseHandler.onFinish();
		}
	}

	/**
	 * 下载文件到内存中
	 * @param url
	 * @param responseHandler
	 */
	public static void downloadToMemory(String url, BinaryHttpResponseHandler responseHandler) {
		// An empty URL or a null handler returns without any callback, not even a finish message.
		if(TextUtils.isEmpty(url) || responseHandler == null) {
			return;
		}
		HttpClient client = null;
		try {
			// The start message is sent before the client exists, so a failure while building the
			// client still gets both the failure and finish messages.
			responseHandler.sendStartMessage();
			client = getDownloadHttpclient();
			HttpGet get = new HttpGet(url);
			
			HttpResponse response = client.execute(get);

			// If the calling thread was interrupted during the request, the response is dropped,
			// but the finish message is still sent.
			if (!Thread.currentThread().isInterrupted()) {
				responseHandler.sendResponseMessage(response);
			}
		} catch (Exception e) {
			e.printStackTrace();
			responseHandler.sendFailureMessage(e, null);
		}catch(OutOfMemoryError e){
			e.printStackTrace();
			responseHandler.sendFailureMessage(e, null);
		}finally {
			if (client != null) {
				client.getConnectionManager().shutdown();
			}
			responseHandler.sendFinishMessage();
		}
		
	}
	
	/**
	 * 获取一个HttpClient对象
	 * @return
	 */
	private static HttpClient getDownloadHttpclient() {
		// One 30-second value covers waiting for a pooled connection, connecting and each socket
		// read.
		BasicHttpParams httpParams = new BasicHttpParams();
		int timeOut = 30000;

		ConnManagerParams.setTimeout(httpParams, timeOut);
		// These limits apply per client, and every download builds its own client.
		ConnManagerParams.setMaxConnectionsPerRoute(httpParams, new ConnPerRouteBean(10));
		ConnManagerParams.setMaxTotalConnections(httpParams, 10);

		HttpConnectionParams.setSoTimeout(httpParams, timeOut);
		HttpConnectionParams.setConnectionTimeout(httpParams, timeOut);
		HttpConnectionParams.setSocketBufferSize(httpParams, 8192);
		HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
		DefaultHttpClient client = new DefaultHttpClient(httpParams);

		//设置代理
		Context context = HttpManager.getContext();
		if(context != null) {
			ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
			// The proxy is set only when the active network is not Wi-Fi and a system default host
			// and positive port exist. A null Context skips this entirely.
			if (networkInfo != null && networkInfo.getType() != ConnectivityManager.TYPE_WIFI) {
				String defaultHost = Proxy.getDefaultHost();
				int defaultPort = Proxy.getDefaultPort();
				if (!TextUtils.isEmpty(defaultHost) && defaultPort > 0) {	//有代理
					HttpHost host = new HttpHost(defaultHost, defaultPort);
					client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, host);
				}
			}
		}
		
		return client;
	}

	/**
	 * 异步下载文件的任务
	 */
	private static class DownloadTask extends AsyncTask {
		private String url;
		private String savePath;
		private FileHttpResponseHandler responseHandler;
		private IRequestHost requestHost;

		public DownloadTask(String url, String savePath, FileHttpResponseHandler responseHandler, IRequestHost requestHost) {
			this.url = url;
			this.savePath = savePath;
			this.responseHandler = responseHandler;
			this.requestHost = requestHost;
		}

		@Override
		protected Object doInBackground(Object[] objects) {
			// No onPostExecute is defined, so every callback comes from download on the background
			// thread.
			download(url, savePath, responseHandler, requestHost);
			return null;
		}
	}
}
