/*
 * Exposes one compile-time channel id through a static getter.
 */
package com.mirotra.qzuser.base;

/**
 * 渠道等编译期配置.
 */
public class AppConfig {

	/** 渠道号, sent as client_info.from. */
	private static final int FROM_ID = 1;

	public static int getFromId() {
		return FROM_ID;
	}
}
