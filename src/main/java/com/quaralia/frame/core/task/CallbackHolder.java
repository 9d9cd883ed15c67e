/*
 * Adapts SearchCallbacks to a listener that also receives an integer task id. The constructor
 * installs a refreshHandler that forwards each result, together with taskId, to refreshListener.
 */
package com.quaralia.frame.core.task;

/**
 * 带任务ID的后台任务：start()在子线程中运行execute()，在主线程调用listener.refresh(taskId, result)
 */
public abstract class CallbackHolder extends SearchCallbacks {

    protected int taskId;
    protected RefreshListener refreshListener;

    public CallbackHolder(int taskId, RefreshListener refreshListener) {
        this.taskId = taskId;
        this.refreshListener = refreshListener;
        this.refreshHandler = new SearchListener() {
            @Override
            public void refresh(Object result) {
                // Both fields are read through CallbackHolder.this when the result arrives, so
                // changing taskId or refreshListener after construction still takes effect.
                if (CallbackHolder.this.refreshListener != null) {
                    CallbackHolder.this.refreshListener.refresh(CallbackHolder.this.taskId, result);
                }
            }
        };
    }

    public interface RefreshListener {
        void refresh(int taskId, Object result);
    }
}
