/*
 * Receives a BaseCallbackTask's callType and its result, which may be null, on the main thread.
 */
package com.quaralia.frame.core.task;

/**
 * BaseCallbackTask的回调
 */
public interface TaskCallback {
    void onTaskResult(int callType, TaskResult result);
}
