/*
 * Concrete request that holds a JSON payload plus request settings and turns them into a POST
 * body. For most types, getParamsString writes each top-level field as JSON and signs key=value
 * pairs cut to 50 characters, using an MD5 entry for nested objects. It then appends client fields
 * and the current user id. Bin-file and image types instead send the raw bytes stored under the
 * data key. The secret key is read from UserInfo at construction and can be replaced, and
 * setRealHttpRequest links the live call so cancel can reach it.
 */
package com.mirotra.qzuser.network.http;

import android.text.TextUtils;
import android.util.Log;

import com.mirotra.android.core.network.HttpRequestCoreWrapper;
import com.mirotra.android.core.utils.Md5;
import com.mirotra.qzuser.base.AppInfo;
import com.mirotra.qzuser.base.UserInfo;
import com.mirotra.qzuser.network.INetRequest;
import com.mirotra.qzuser.network.INetResponse;
import com.mirotra.qzuser.network.ServiceProvider;
import com.mirotra.qzuser.network.json.JsonObject;
import com.mirotra.qzuser.network.json.JsonString;
import com.mirotra.qzuser.network.json.JsonValue;

import java.io.UnsupportedEncodingException;
import java.util.Vector;

public class HttpRequestWrapper implements INetRequest {
	private JsonObject data = null;
	private String url = null;
	private INetResponse response = null;
	private int type = INetRequest.TYPE_HTTP_REST;
	private int priority = INetRequest.PRIORITY_HIGH_PRIORITY; // 优先级 默认为高
	private Object extraData;
	private String secretKey;
	private String fileName;
	private long currentSession; // 对于异步的网络请求，不需要此值，此值为默认值 0
	private int id; // 网络交互的唯一标识，默认为0，自定义根据此项
	private HttpRequestCoreWrapper realHttpRequestWrapper;

	private static final int COMPUTE_SIGANATURE_CHAR_COUNT = 50; // 对于sig签名只计算前面50个字符

	/**
	 * A missing user key becomes an empty string, which makes getParamsString and toString leave
	 * out the sig field.
	 */
	public HttpRequestWrapper() {
		secretKey = UserInfo.getInstance().getSecretKey() == null ? ""
				: UserInfo.getInstance().getSecretKey();

	}

	@Override
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public long getCurrentSession() {
		return currentSession;
	}

	@Override
	public void setCurrentSession(long currentSession) {
		this.currentSession = currentSession;
	}

	@Override
	public int getPriority() {
		return priority;
	}

	@Override
	public void setPriority(int priority) {
		this.priority = priority;
	}

	@Override
	public JsonObject getData() {
		return data;
	}

	@Override
	public void setData(JsonObject data) {
		this.data = data;
	}

	@Override
	public void setUrl(String url) {
		this.url = url;
	}

	@Override
	public String getUrl() {
		return url;
	}

	@Override
	public INetResponse getResponse() {
		return response;
	}

	@Override
	public void setResponse(INetResponse resp) {
		response = resp;
	}

	@Override
	public int getType() {
		return type;
	}

	@Override
	public void setType(int type) {
		this.type = type;
	}

	@Override
	public String getMethod() {
		// Requires data to be set; with null data this throws NullPointerException.
		return data.getString("method");
	}

	@Override
	public void setExtraData(Object extraData) {
		this.extraData = extraData;
	}

	@Override
	public Object getExtraData() {
		return extraData;
	}

	/**
	 * Builds the JSON body by hand in the key order from getKeys, collecting signature pairs along
	 * the way. Example: data {method:"x", count:3} with a secret key gives
	 * {"method":"x","count":3,"sig":"…","client_os":"android","client_user":"user","client_version":"…"},
	 * plus user_id when one is set. Null or empty data gives an empty string.
	 */
	@Override
	public String getParamsString() {
		if (data == null)
			return "";

		StringBuilder sb = new StringBuilder();

		final String[] keys = data.getKeys();

		if (keys == null || keys.length == 0)
			return "";

		Vector<String> vecSig = new Vector<String>();

		for (String key : keys) {
			// val is the plain toString form used for the signature; the body writes strings in
			// their toJsonString form instead.
			String val = data.getJsonValue(key).toString();
			JsonValue jsval = data.getJsonValue(key);
			if (jsval instanceof JsonString) {
				sb.append("\"").append(key).append("\"").append(':')
						.append(jsval.toJsonString()).append(',');

				// Only the first 50 characters of a value enter the signature; for example, a
				// 120-character value contributes key= followed by its first 50 characters.
				if (val.length() > COMPUTE_SIGANATURE_CHAR_COUNT) {
					val = val.substring(0, COMPUTE_SIGANATURE_CHAR_COUNT);
				}

				vecSig.add(key + "=" + val);
			} else if (jsval instanceof JsonObject) {

				// The nested object is rebuilt twice, once into the body and once alone for
				// hashing. Every nested object adds a request_param_md5 entry to the signature
				// list, but the hash is written into the body only for the key request_param.
				StringBuilder jsonarraysb = new StringBuilder();

				sb.append("\"").append(key).append("\"").append(':')
						.append("{");
				sb.append(buildJSONString((JsonObject) jsval));
				sb.append("}").append(',');

				jsonarraysb.append("{");
				jsonarraysb.append(buildJSONString((JsonObject) jsval));
				jsonarraysb.append("}");
				if (key.equals("request_param")) {
					sb.append("\"")
							.append("request_param_md5")
							.append("\"").append(':').append("\"")
							.append(Md5.toMD5(jsonarraysb.toString()))
							.append("\"").append(',');
				}

				vecSig.add("request_param_md5" + "="
						+ Md5.toMD5(jsonarraysb.toString()));

			} else {
				// Values that are neither strings nor objects are written unquoted in their
				// toString form.
				sb.append("\"").append(key).append("\"").append(':')
						.append(val).append(',');

				if (val.length() > COMPUTE_SIGANATURE_CHAR_COUNT) {
					val = val.substring(0, COMPUTE_SIGANATURE_CHAR_COUNT);
				}

				vecSig.add(key + "=" + val);
			}

		}

		// ServiceProvider.getSig takes an array, so the collected pairs are copied out of the
		// Vector in insertion order.
		String[] sigParams = new String[vecSig.size()];
		vecSig.copyInto(sigParams);

		// An empty secret key leaves out sig entirely; the client fields are always added.
		if (secretKey.length() != 0) {
			sb.append("\"").append("sig").append("\"")
					.append(':')
					.append("\"").append(ServiceProvider.getSig(sigParams, secretKey))
					.append("\"").append(',');
		}

		sb.append("\"").append("client_os").append("\"")
				.append(':').append("\"").append("android").append("\"")
				.append(',');
		sb.append("\"").append("client_user").append("\"")
				.append(':').append("\"").append("user").append("\"")
				.append(',');
		// client_version has no trailing comma, so user_id adds its own leading comma only when it
		// is present.
		sb.append("\"").append("client_version")
				.append("\"").append(':').append("\"")
				.append(AppInfo.versionCode).append("\"");

		if (!TextUtils.isEmpty(UserInfo.getInstance().getUser_id())) {
			sb.append(',').append("\"").append("user_id").append("\"")
					.append(':').append("\"").append(UserInfo.getInstance().getUser_id()).append("\"");
		}

		String s = sb.toString();
		Log.d("MAS", "Request Body:::::::::::" + s);
		return "{" + s + "}";
	}

	/**
	 * Returns a nested object's fields without braces, recursing into sub-objects; nested levels
	 * add nothing to the signature, and an object with no keys returns an empty string.
	 */
	private String buildJSONString(JsonObject jsonObject) {
		StringBuilder sb = new StringBuilder();

		final String[] keys = jsonObject.getKeys();

		if (keys == null || keys.length == 0)
			return "";

		for (String key : keys) {
			String val = jsonObject.getJsonValue(key).toString();

			JsonValue jsval = jsonObject.getJsonValue(key);
			if (jsval instanceof JsonString) {
				sb.append("\"").append(key).append("\"").append(':')
						.append(jsval.toJsonString()).append(',');
			} else if (jsval instanceof JsonObject) {
				sb.append("\"").append(key).append("\"").append(':')
						.append("{");
				sb.append(buildJSONString((JsonObject) jsval));
				sb.append("}").append(',');
			} else {
				sb.append("\"").append(key).append("\"").append(':')
						.append(val).append(',');
			}
		}

		// The comma after the last entry is dropped, so the caller's closing brace ends valid JSON.
		return sb.deleteCharAt(sb.length() - 1).toString();
	}

	@Override
	public byte[] serialize() {
		// Without data there is no body, and null is returned.
		if (data == null)
			return null;
		byte[] bytes = null;
		// File and image types send the byte array stored under data's "data" key unchanged; all
		// other types send the UTF-8 JSON from getParamsString.
		if (INetRequest.TYPE_HTTP_POST_BIN_FILE == getType()
				|| INetRequest.TYPE_HTTP_POST_IMG == getType()) {
			bytes = data.getBytes("data");
		} else {
			try {
				bytes = getParamsString().getBytes("UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		return bytes;
	}

	@Override
	public boolean useGzip() {
		if (data != null) {
			String data_type = data.getString(INetRequest.gzip_key);

			if (data_type != null
					&& data_type.equals(INetRequest.gzip_value)) {
				return true;
			}
		}

		return false;
	}

	@Override
	public void setSecretKey(String key) {
		secretKey = key;
	}

	@Override
	public String getSecretKey() {
		return secretKey;
	}

	@Override
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	@Override
	public String getFileName() {
		return fileName;
	}

	/**
	 * Renders key=value& pairs using plain toString values, followed by sig when a secret key is
	 * set, with values cut to 50 characters for signing as in getParamsString but with no MD5
	 * entry for nested objects. Example: data {a:1} with a key gives "a=1&sig=…".
	 */
	@Override
	public String toString() {
		if (data == null)
			return "";

		StringBuilder sb = new StringBuilder();

		final String[] keys = data.getKeys();

		if (keys == null || keys.length == 0)
			return "";

		Vector<String> vecSig = new Vector<String>();

		for (String key : keys) {
			String val = data.getJsonValue(key).toString();
			sb.append(key).append('=').append(val).append('&');

			if (val.length() > COMPUTE_SIGANATURE_CHAR_COUNT) {
				val = val.substring(0, COMPUTE_SIGANATURE_CHAR_COUNT);
			}

			vecSig.add(key + "=" + val);
		}

		String[] sigParams = new String[vecSig.size()];
		vecSig.copyInto(sigParams);

		if (secretKey.length() != 0) {
			sb.append("sig=").append(ServiceProvider.getSig(sigParams, secretKey));
		}

		return sb.toString();
	}

	@Override
	public final void setRealHttpRequest(HttpRequestCoreWrapper httpRequest) {
		realHttpRequestWrapper = httpRequest;
	}

	@Override
	public void cancel(boolean mayInterruptIfRunning) {
		// Until setRealHttpRequest has been called, cancel does nothing.
		if (realHttpRequestWrapper != null) {
			realHttpRequestWrapper.cancel(mayInterruptIfRunning);
		}
	}
}
