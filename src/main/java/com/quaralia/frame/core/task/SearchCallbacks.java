/*
 * Runs the subclass's execute on a new thread for each start call. Its return value is handed to
 * refreshHandler on the main thread through a Handler bound to the main looper.
 */
package com.quaralia.frame.core.task;

import android.os.Handler;
import android.os.Looper;

/**
 * 后台任务：start()在子线程中运行execute()，在主线程把结果交给refreshHandler
 */
public abstract class SearchCallbacks {

    public SearchListener refreshHandler;

    public abstract Object execute();

    public void start() {
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                Object result = null;
                try {
                    // An exception is logged and delivered as a null result; the callback is not
                    // skipped.
                    result = execute();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final Object finalResult = result;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // refreshHandler is public and is read only when the posted Runnable runs,
                        // so it may be assigned after start and before the result arrives. While
                        // it is null, the result is dropped.
                        if (refreshHandler != null) {
                            refreshHandler.refresh(finalResult);
                        }
                    }
                });
            }
        }).start();
    }

    public interface SearchListener {
        void refresh(Object result);
    }
}
