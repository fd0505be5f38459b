// Stand-in for the EaseMob chat SDK 2.x callback interface (com.easemob.EMCallBack).
// The chat stand-in calls it synchronously on the caller's thread.
package com.easemob;

/**
 * Result of an asynchronous chat operation (login, send).
 */
public interface EMCallBack {

    void onSuccess();

    void onError(int code, String message);

    void onProgress(int progress, String status);
}
