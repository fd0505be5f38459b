/*
 * Owns three static thread pools shared by every AsyncHttpClient it creates, and picks one by
 * request priority. The foreground and normal pools each have five fixed threads fed from a
 * LIFOLinkedBlockingDeque. Their rejection policy discards the oldest queued task, retries, and
 * logs. The background pool is a standard fixed pool of two threads. getThreadPoolExecutor hands
 * out the same pool instances, so work submitted through it shares threads with the clients'
 * requests.
 */
package com.mirotra.android.core.network.http;

import android.util.Log;

import com.mirotra.android.core.network.HttpRequestCoreWrapper;
import com.mirotra.android.core.network.deque.LIFOLinkedBlockingDeque;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * HttpClient生产工厂
 */
public class HttpClientFactory {
	private static final String TAG = "HttpClientFactory";

	/**
	 * 前台线程池数量
	 */
	private static final int FOREGROUND_THREADPOOL_COUNT = 5;
	/**
	 * 普通线程池数量
	 */
	private static final int NORMAL_THREADPOOL_COUNT = 5;
	/**
	 * 后台线程池数量
	 */
	private static final int BACKGROUND_THREADPOOL_COUNT = 2;

	/**
	 * 前台线程池
	 */
	private static ExecutorService foregroundExecutor = new ThreadPoolExecutor(FOREGROUND_THREADPOOL_COUNT, FOREGROUND_THREADPOOL_COUNT, 
			 0L, TimeUnit.MILLISECONDS,
			 new LIFOLinkedBlockingDeque<Runnable>(),
			 new ThreadFactory() {
				public Thread newThread(Runnable r) {
					Thread thread = new Thread(r);
					// Threads run at priority 4, one below normal, so they yield to the UI thread.
					thread.setPriority(Thread.NORM_PRIORITY - 1);
					return thread;
				}
			},
			new ThreadPoolExecutor.DiscardOldestPolicy() {
				// Rejection happens only when the queue refuses the task or the pool is shut down.
				// super drops the oldest queued task and retries r, or silently drops r if the
				// pool is shut down.
				public void rejectedExecution(Runnable r,
						ThreadPoolExecutor e) {
					super.rejectedExecution(r, e);
					Log.e(TAG, "AsyncHttpClient.executor rejectedExecution(), e:" + e);
				}
				});

	/**
	 * 普通线程池
	 */
	private static ExecutorService normalExecutor = new ThreadPoolExecutor(NORMAL_THREADPOOL_COUNT, NORMAL_THREADPOOL_COUNT, 
			0L, TimeUnit.MILLISECONDS,
			new LIFOLinkedBlockingDeque<Runnable>(),
			new ThreadFactory() {
				public Thread newThread(Runnable r) {
					Thread thread = new Thread(r);
					thread.setPriority(Thread.NORM_PRIORITY - 1);
					return thread;
				}
			},
			new ThreadPoolExecutor.DiscardOldestPolicy() {
				public void rejectedExecution(Runnable r,
						ThreadPoolExecutor e) {
					super.rejectedExecution(r, e);
					Log.e(TAG, "AsyncHttpClient.executor rejectedExecution(), e:" + e);
				}
				});

	
	/**
	 * 闲时线程池
	 */
	private static ExecutorService backgroundExecutor = Executors.newFixedThreadPool(BACKGROUND_THREADPOOL_COUNT, new ThreadFactory() {
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r);
			thread.setPriority(Thread.NORM_PRIORITY - 1);
			return thread;
		}
	});

	/**
	 * 根据不同优先级创建实例
	 * @param priority
	 * @return
	 */
	public static AsyncHttpClient createHttpClient(HttpRequestCoreWrapper.HttpPriority priority) {
		AsyncHttpClient httpClient = new AsyncHttpClient();
		// A null priority throws NullPointerException from the enum switch. Clients built here
		// share one static executor per priority rather than owning threads.
		switch (priority) {
		case Foreground:
			httpClient.setThreadPool(foregroundExecutor);
			break;
		case Normal:
			httpClient.setThreadPool(normalExecutor);
			break;
		case Background:
			httpClient.setThreadPool(backgroundExecutor);
			break;
		}
		return httpClient;
	}
	
	public static ExecutorService getThreadPoolExecutor(HttpRequestCoreWrapper.HttpPriority priority) {
		// Stays null if the priority matches none of the cases.
		ExecutorService executor = null;
		switch (priority) {
		case Foreground:
			executor = foregroundExecutor;
			break;
		case Normal:
			executor = normalExecutor;
			break;
		case Background:
			executor = backgroundExecutor;
			break;
		}
		return executor;
	}
	
}
