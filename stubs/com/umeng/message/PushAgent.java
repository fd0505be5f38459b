// Stand-in for the Umeng push SDK agent (com.umeng.message.PushAgent). It keeps the push state of
// this process in memory (enabled, device token, the app's message service class).
// deliver(json) stands in for a message arriving from the push server: it starts that service
// with the message JSON in the extra "body", as the push channel does on a device.
package com.umeng.message;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.util.UUID;

/**
 * Push registration of this app, one per process.
 */
public class PushAgent {

    private static PushAgent instance;

    private final Context appContext;
    private boolean enabled;
    private String registrationId = "";
    private Class<? extends UmengBaseIntentService> serviceClass;

    private PushAgent(Context appContext) {
        this.appContext = appContext;
    }

    /** The agent of this process (a new Application starts a new one). */
    public static synchronized PushAgent getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.appContext != app) {
            instance = new PushAgent(app);
        }
        return instance;
    }

    /** Turns push on; the device token is made on the first call and given to the callback. */
    public void enable(IUmengRegisterCallback callback) {
        String token;
        synchronized (this) {
            enabled = true;
            if (TextUtils.isEmpty(registrationId)) {
                registrationId = UUID.randomUUID().toString().replace("-", "");
            }
            token = registrationId;
        }
        // Called on the caller's thread before enable returns, while the Umeng SDK registers with
        // its server and calls back later.
        callback.onRegistered(token);
    }

    public synchronized boolean isEnabled() {
        return enabled;
    }

    /** Counts an app start; nothing to do here. */
    public void onAppStart() {
    }

    /** Extra SDK logging; nothing to do here. */
    public void setDebugMode(boolean debugMode) {
    }

    /** The service that receives pushed messages. */
    public synchronized <U extends UmengBaseIntentService> void setPushIntentServiceClass(Class<U> clazz) {
        serviceClass = clazz;
    }

    /** The device token, or "" before enable. */
    public synchronized String getRegistrationId() {
        return registrationId;
    }

    /** Binds alias (e.g. a user id) to this device on the push server, which is not here: nothing to do. */
    public void addAlias(String alias, String type) {
    }

    /**
     * Stands in for the push server: starts the registered service with messageJson in the extra
     * "body" and returns the intent used, or returns null (nothing delivered) while push is not
     * enabled or no service class is set.
     */
    public Intent deliver(String messageJson) {
        Class<? extends UmengBaseIntentService> target;
        synchronized (this) {
            if (!enabled || serviceClass == null) {
                return null;
            }
            target = serviceClass;
        }
        Intent intent = new Intent(appContext, target);
        intent.putExtra(UmengBaseIntentService.MESSAGE_BODY, messageJson);
        appContext.startService(intent);
        return intent;
    }
}
