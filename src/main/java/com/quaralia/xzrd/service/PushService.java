/*
 * Service with no binding interface. onBind returns null, so the service can be started but not
 * bound.
 */
package com.quaralia.xzrd.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 个推推送SDK运行所在的服务
 */
public class PushService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
