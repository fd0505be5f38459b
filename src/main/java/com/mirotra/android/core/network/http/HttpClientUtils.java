/*
 * A singleton that sends each HttpRequestCoreWrapper through a newly built client and records that
 * client under its Context. It lets cancelRequests and stopAll reach every client still alive for
 * a context. Contexts are weak keys and clients are weak references, so tracking never keeps
 * either alive. A collected context drops its entry, and a collected client is skipped. All access
 * to the map is synchronized on the map itself.
 */
package com.mirotra.android.core.network.http;

import android.content.Context;

import com.mirotra.android.core.network.HttpRequestCoreWrapper;

import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class HttpClientUtils {
	
	private static HttpClientUtils instance;
	private Map<Context, List<WeakReference<AsyncHttpClient>>> httpclientMap;
	
	/**
	 * Synchronized lazy creation means concurrent first calls still share one instance.
	 */
	public static synchronized HttpClientUtils getInstance() {
		if(instance == null) {
			instance = new HttpClientUtils();
		}
		return instance;
	}
	
	private HttpClientUtils() {
		httpclientMap = new WeakHashMap<Context, List<WeakReference<AsyncHttpClient>>>();
	}
	
	public void execute(HttpRequestCoreWrapper requestWrapper) {
		if(requestWrapper == null) {
			return;
		}
		// A new client is made for every request, so cancelling by context relies on the map
		// registration in getAsyncHttpClient.
		AsyncHttpClient httpClient = getAsyncHttpClient(requestWrapper.getContext(), requestWrapper.getPriority());
		httpClient.sendRequest(requestWrapper);
	}
	
	public void executeSync(HttpRequestCoreWrapper requestWrapper) {
		if(requestWrapper == null) {
			return;
		}
		// The synchronous client is registered the same way, so cancelRequests and stopAll can
		// reach it too.
		SyncHttpClient syncHttpClient = getSyncHttpClient(requestWrapper.getContext());
		syncHttpClient.sendRequest(requestWrapper);
	}
	
	/**
	 * 取消某个Context下的所有请求
	 * @param context
	 */
	public void cancelRequests(Context context, boolean mayInterruptIfRunning) {
		synchronized (httpclientMap) {
			List<WeakReference<AsyncHttpClient>> httpClientRefList =  httpclientMap.get(context);
			if(httpClientRefList != null) {
				for (WeakReference<AsyncHttpClient> httpClientRef : httpClientRefList) {
					AsyncHttpClient httpClient = httpClientRef.get();
					if(httpClient != null) {
						httpClient.cancelRequests(context, mayInterruptIfRunning);
					}
				}
			}
			// The entry is removed, so a later cancel for this context finds nothing, and new
			// requests start a fresh list.
			httpclientMap.remove(context);
		}
	}
	
	/**
	 * 取消所有的下载请求
	 * @param mayInterruptIfRunning
	 */
	public void stopAll(boolean mayInterruptIfRunning) {
		synchronized (httpclientMap) {
			Collection<List<WeakReference<AsyncHttpClient>>> httpClientRefCollection = httpclientMap.values();
			if(httpClientRefCollection != null) {
				for (List<WeakReference<AsyncHttpClient>> httpClientRefList : httpClientRefCollection) {
					for (WeakReference<AsyncHttpClient> httpClientRef : httpClientRefList) {
						AsyncHttpClient httpClient = httpClientRef.get();
						if(httpClient != null) {
							httpClient.stopAllRequest(mayInterruptIfRunning);
						}
					}
				}
			}
			// After clearing, clients still running are no longer tracked; only requests made
			// later can be cancelled.
			httpclientMap.clear();
		}
		
	}
	
	protected AsyncHttpClient getAsyncHttpClient(Context context, HttpRequestCoreWrapper.HttpPriority priority) {
		AsyncHttpClient httpClient = HttpClientFactory.createHttpClient(priority);
		// A null context leaves the client untracked, so neither cancelRequests nor stopAll can
		// reach it.
		if(context != null) {
			synchronized (httpclientMap) {
				List<WeakReference<AsyncHttpClient>> httpClientRefList = httpclientMap.get(context);
				if(httpClientRefList == null) {
					httpClientRefList = new LinkedList<WeakReference<AsyncHttpClient>>();
					httpclientMap.put(context, httpClientRefList);
				}
				// Cleared references are never pruned. The list grows with each request until the
				// context is cancelled, stopAll runs, or the context is collected.
				httpClientRefList.add(new WeakReference<AsyncHttpClient>(httpClient));
			}
		}
		return httpClient;
	}
	
	protected SyncHttpClient getSyncHttpClient(Context context) {
		SyncHttpClient httpClient = new SyncHttpClient();
		if(context != null) {
			synchronized (httpclientMap) {
				List<WeakReference<AsyncHttpClient>> httpClientRefList = httpclientMap.get(context);
				if(httpClientRefList == null) {
					httpClientRefList = new LinkedList<WeakReference<AsyncHttpClient>>();
					httpclientMap.put(context, httpClientRefList);
				}
				// SyncHttpClient is stored as an AsyncHttpClient reference, so it is cancelled
				// through the same calls.
				httpClientRefList.add(new WeakReference<AsyncHttpClient>(httpClient));
			}
		}
		return httpClient;
	}
	
}
