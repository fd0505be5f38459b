/*
 * Returns the system default proxy for the active network, either as an Apache HttpHost or as a
 * java.net.Proxy. The result is null when there is no active network, when the active network is
 * Wi-Fi, or when Proxy.getDefaultHost returns null. Both methods apply the same rule and differ
 * only in the type they return.
 */
package com.mirotra.qzuser.network.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;

import java.net.InetSocketAddress;

import org.apache.http.HttpHost;

public final class HttpProxy {
	
	public static HttpHost getProxyHttpHost(Context context) {
		// 获取当前的网络连接
		ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The context must provide the connectivity service; null active network info leaves
		// proxyHost null, so the method returns null.
		NetworkInfo info = connMgr.getActiveNetworkInfo();
		// WIFI下无代理设置
		String proxyHost = null;
		int proxyPort = 0;
		if (info != null) {
			// 判断是否WIFI
			if (info.getType() != ConnectivityManager.TYPE_WIFI) {
				// 判断CMNET or CMWAP
				proxyHost = Proxy.getDefaultHost();
				proxyPort = Proxy.getDefaultPort();
			}
		}
		// The port is whatever Proxy.getDefaultPort returned, used without any check.
		return proxyHost != null? new HttpHost(proxyHost, proxyPort): null;
	}
	
	/**
	 * http proxy of jdk
	 */
	public static java.net.Proxy getProxyNetProxy(Context context) {
		// 获取当前的网络连接
		ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connMgr.getActiveNetworkInfo();
		// WIFI下无代理设置
		String proxyHost = null;
		int proxyPort = 0;
		if (info != null) {
			// 判断是否WIFI
			if (info.getType() != ConnectivityManager.TYPE_WIFI) {
				// 判断CMNET or CMWAP
				proxyHost = Proxy.getDefaultHost();
				proxyPort = Proxy.getDefaultPort();
			}
		}
		return proxyHost != null ? new java.net.Proxy(java.net.Proxy.Type.HTTP, new InetSocketAddress(proxyHost, proxyPort))
				: null;
	}
}
