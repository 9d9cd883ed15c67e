package com.quaralia.frame.core.task;

import android.os.Handler;
import android.os.Looper;

/**
 * 带任务ID的后台任务：start()在子线程中运行execute()，在主线程调用listener.refresh(taskId, result)
 */
public abstract class CallbackHolder {

    protected int taskId;
    protected RefreshListener refreshListener;

    public CallbackHolder(int taskId, RefreshListener refreshListener) {
        this.taskId = taskId;
        this.refreshListener = refreshListener;
    }

    public abstract Object execute();

    public void start() {
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                Object result = null;
                try {
                    result = execute();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final Object finalResult = result;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (refreshListener != null) {
                            refreshListener.refresh(taskId, finalResult);
                        }
                    }
                });
            }
        }).start();
    }

    public interface RefreshListener {
        void refresh(int taskId, Object result);
    }
}
