/*
 * Callback for a finished network call. It receives the request and either the parsed JSON result
 * or an error object with code and message, and it names keys for voice, image and HTML data.
 */
package com.mirotra.qzuser.network;

import com.mirotra.qzuser.network.json.JsonValue;

public interface INetResponse
{
	/**
	 * 网络访问结束之后回调
	 */
	void response(INetRequest request, JsonValue response);
	
	public final static String VOICE_DATA = "voice";
	public final static String IMG_DATA = "img";
	
	/**
	 * H5交互数据key
	 */
	public final static String HTML_DATA = "html";
}
