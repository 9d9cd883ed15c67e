/*
 * Base for background jobs that report to a TaskCallback. execute starts a new thread that runs
 * the subclass's loginImpl, then posts the result to the main looper. There the callback receives
 * the result tagged with the callType given at construction, which lets one callback tell several
 * tasks apart.
 */
package com.quaralia.frame.core.task;

import android.os.Handler;
import android.os.Looper;

/**
 * execute()在子线程中运行loginImpl()，在主线程把结果与callType交给回调
 */
public abstract class BaseCallbackTask {

    protected TaskCallback callbacks;
    protected int callType;

    public BaseCallbackTask(TaskCallback callbacks, int callType) {
        this.callbacks = callbacks;
        this.callType = callType;
    }

    public abstract TaskResult loginImpl();

    public void execute() {
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // An exception in loginImpl is logged and the callback still runs, with a null
                // result, so receivers must handle null.
                TaskResult result = null;
                try {
                    result = loginImpl();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final TaskResult finalResult = result;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // callbacks is read on the main thread at delivery time, so setting it to
                        // null before then drops the result.
                        if (callbacks != null) {
                            callbacks.onTaskResult(callType, finalResult);
                        }
                    }
                });
            }
        }).start();
    }
}
