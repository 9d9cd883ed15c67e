/*
 * Stand-in for the Getui push SDK's PushManager (com.igexin.sdk), which no registry serves. It has no
 * push server: initialize starts the app's core push service, registerPushIntentService has nothing to
 * deliver, no client id is ever assigned (getClientid gives null, as the SDK
 * does before registering) and feedback is not sent.
 */
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context, Class<?> userServiceClass) {
        context.startService(new Intent(context, userServiceClass));
    }

    public void registerPushIntentService(Context context, Class<?> intentServiceClass) {
        // With no push server there is nothing to deliver to it.
    }

    public String getClientid(Context context) {
        return null;
    }

    public boolean sendFeedbackMessage(Context context, String taskId, String messageId, int actionId) {
        return false;
    }
}
