/*
 * Splits the single response callback into success and failure. Null results, results that are not
 * objects, and objects carrying a service error go to onFailed, which does nothing unless
 * overridden; only error-free JSON objects reach onSuccess.
 */
package com.mirotra.qzuser.network;

import com.mirotra.qzuser.network.json.JsonObject;
import com.mirotra.qzuser.network.json.JsonValue;
import com.mirotra.qzuser.network.utils.ServiceError;

public abstract class INetResponseWrapper implements INetResponse
{
	@Override
	public final void response(INetRequest req, JsonValue obj)
	{
		if (obj == null)
		{
			onFailed(req, null);
		}
		else if (!(obj instanceof JsonObject))
		{
			onFailed(req, obj);
		}
		else if (!ServiceError.noError((JsonObject)obj))
		{
			onFailed(req, obj);
		}
		else
		{
			onSuccess(req, (JsonObject)obj);
		}
	}

	public void onFailed(INetRequest req, JsonValue obj) {
	}
	
	public abstract void onSuccess(INetRequest req, JsonObject obj);
}
