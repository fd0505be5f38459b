/*
 * Describes one network request: its JSON payload, URL, callback, type, priority, session and id.
 * It also covers how the request serializes itself to bytes and signs itself with a secret key. It
 * links to the underlying HTTP call so that cancel can reach that call.
 */
package com.mirotra.qzuser.network;

import com.mirotra.android.core.network.HttpRequestCoreWrapper;
import com.mirotra.qzuser.network.json.JsonObject;

public interface INetRequest
{
	//http REST 请求类型
	public static final int TYPE_HTTP_REST = 0;
	//http 通信录类型
	public static final int TYPE_HTTP_SYNC_CONTACT = 1;
	//直接上传文件类型
	public static final int TYPE_HTTP_POST_BIN_FILE = 2;
	//上传图片类型
	public static final int TYPE_HTTP_POST_IMG = 3;
	
	int getPriority();

	void setPriority(int priority);

	int getId();

	void setId(int id);

	JsonObject getData();

	void setData(JsonObject data);

	void setUrl(String url);

	String getUrl();

	INetResponse getResponse();

	void setResponse(INetResponse response);

	int getType();

	void setType(int type);

	String getMethod();

	void setExtraData(Object extraData);

	Object getExtraData();

	String getParamsString();

	byte[] serialize();

	boolean useGzip();

	String getSecretKey();

	void setSecretKey(String key);

	/**
	 * HttpProviderWrapper maps high priority to a foreground HTTP priority whatever the type; for
	 * low priority it picks by request type.
	 */
	public static final int PRIORITY_HIGH_PRIORITY = 1;
	public static final int PRIORITY_LOW_PRIORITY = 0;

	long getCurrentSession();

	void setCurrentSession(long currentSession);

	/**
	 * HttpRequestWrapper.useGzip returns true only when the data holds this key with exactly this
	 * value.
	 */
	public static final String gzip_key = "gz";
	public static final String gzip_value = "compression";

	public void setFileName(String fileName);

	public String getFileName();

	/**
	 * HttpProviderWrapper calls this before starting the call, so cancel(boolean) can be forwarded
	 * to the live HTTP request.
	 */
	void setRealHttpRequest(HttpRequestCoreWrapper httpRequest);

	void cancel(boolean mayInterruptIfRunning);
}
