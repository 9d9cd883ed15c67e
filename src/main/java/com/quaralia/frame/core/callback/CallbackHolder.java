package com.quaralia.frame.core.callback;

/**
 * 同 {@link com.quaralia.frame.core.task.CallbackHolder}
 */
public abstract class CallbackHolder extends com.quaralia.frame.core.task.CallbackHolder {

    public CallbackHolder(int taskId, com.quaralia.frame.core.task.CallbackHolder.RefreshListener refreshListener) {
        super(taskId, refreshListener);
    }

    /**
     * 同 {@link com.quaralia.frame.core.task.CallbackHolder.RefreshListener}
     */
    public interface RefreshListener extends com.quaralia.frame.core.task.CallbackHolder.RefreshListener {
    }
}
