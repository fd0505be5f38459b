/*
 * Reads the status code and message out of a parsed JsonObject response and decides whether the
 * response counts as success. getErrorCode and getErrorMsg return fallbacks (UNKNOWN, or a fixed
 * default message) when the field is absent or unreadable. noError treats a missing code field as
 * success and shows a toast for a null response or any nonzero code, with the toast suppressed
 * while the app is in the background.
 */
package com.mirotra.qzuser.network.utils;

import android.text.TextUtils;

import com.mirotra.android.core.utils.Methods;
import com.mirotra.qzuser.R;
import com.mirotra.qzuser.base.AppInfo;
import com.mirotra.qzuser.network.json.JsonObject;

import java.util.concurrent.atomic.AtomicBoolean;

public class ServiceError {
  public final static AtomicBoolean isFirstSessionKeyFailure = new AtomicBoolean(true);

  public static String CODE_NAME = "code";

  public static String MSG_NAME = "msg";

  public static String ARG_BOOL_SESSION_KEY_FAILURE = "arg_bool_session_key_failure";

  /**
   * A present but non-numeric code is caught and logged, leaving UNKNOWN (-1) as the result.
   */
  public static int getErrorCode(JsonObject rsp) {
    int errorCode = ErrorCode.UNKNOWN;

    if (rsp != null && rsp.containsKey(CODE_NAME)) {
      try {
        errorCode = (int) (rsp.getNum(CODE_NAME));
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return errorCode;
  }

  public static String getErrorMsg(JsonObject rsp) {
    String msg = "未知异常";

    if (rsp != null && rsp.containsKey(MSG_NAME)) {
      try {
        msg = rsp.getString(MSG_NAME);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return msg;
  }

  public static boolean noError(JsonObject rsp) {
    return noError(rsp, true);
  }

  public static boolean noError(JsonObject rsp, boolean showErrorToast) {
    // Forces toasts off whenever the app is backgrounded, overriding the caller's choice.
    if (AppInfo.isAppInBackground()) {
      showErrorToast = false;
    }
    if (rsp == null) {
      Methods.showToast(AppInfo.getAppContext().getResources()
              .getString(R.string.network_null_response), false, showErrorToast);
      return false;
    }
    // A response without any code field is accepted as success.
    if (!rsp.containsKey(CODE_NAME)) {
      return true;
    }
    // If the code is neither a number nor a digits-only string, code keeps this SUCCESS default
    // and the call returns true; "1024" as a string parses to INVALID_SESSION_KEY.
    int code = ErrorCode.SUCCESS;
    try {
      code = (int) (rsp.getNum(CODE_NAME));
    } catch (Exception e) {
      // the code may also arrive as a numeric string
      final String codeString = rsp.getString(CODE_NAME);
      if (!TextUtils.isEmpty(codeString) && TextUtils.isDigitsOnly(codeString)) {
        code = Integer.parseInt(codeString);
      }
    }
    String msg = rsp.getString(MSG_NAME);
    switch (code) {
      case ErrorCode.SUCCESS:
        return true;

      // Session-key failures currently take the same path as the default case: toast the server
      // message, then return false.
      case ErrorCode.INVALID_SESSION_KEY:
        Methods.showToast(msg, false, showErrorToast);
        return false;

      default:
        Methods.showToast(msg, false, showErrorToast);
        return false;
    }
  }
}
