// Stand-in for the Umeng push SDK registration callback (com.umeng.message.IUmengRegisterCallback).
package com.umeng.message;

/**
 * Told the device token once push is enabled.
 */
public interface IUmengRegisterCallback {

    void onRegistered(String registrationId);
}
