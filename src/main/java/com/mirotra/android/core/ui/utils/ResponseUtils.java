/*
 * One static helper that unwraps the server's reply envelope. Callers test its result for null to
 * tell success from failure.
 */
package com.mirotra.android.core.ui.utils;

import com.mirotra.qzuser.network.json.JsonObject;
import com.mirotra.qzuser.network.json.JsonValue;

/**
 * The API server wraps every reply as {"errorCode":0,"errorDesc":...,"respones":{...}}.
 */
public class ResponseUtils {

    /**
     * The "respones" object of a reply with errorCode 0; null for anything else.
     */
    public static JsonObject getResponse(JsonValue obj) {
        if (obj instanceof JsonObject) {
            JsonObject jObject = (JsonObject) obj;
            // A reply without errorCode also counts as a failure: {"errorCode":3} and {} both give
            // null.
            if (jObject.containsKey("errorCode") && jObject.getNum("errorCode") == 0) {
                return jObject.getJsonObject("respones");
            }
        }
        return null;
    }
}
