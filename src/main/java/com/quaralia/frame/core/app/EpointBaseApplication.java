/*
 * Keeps a single static reference to the running Application, set during onCreate, so code without
 * a Context can reach it through getInstance.
 */
package com.quaralia.frame.core.app;

import android.app.Application;

import com.quaralia.frame.core.log.LogUtil;

/**
 * 实现基本的Application，保存全局实例
 */
public class EpointBaseApplication extends Application {

    private static Application instance;

    /**
     * Only the first call stores a value; later calls are ignored.
     */
    public static synchronized void initializeInstance(Application application) {
        if (instance == null) {
            instance = application;
        }
    }

    /**
     * Throws if called before onCreate has stored the instance.
     */
    public static synchronized Application getInstance() {

        if (instance == null) {
            throw new IllegalStateException("Application没有初始化");
        }
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initializeInstance(this);
        LogUtil.logInfo(getClass(), "Application启动");
    }
}
