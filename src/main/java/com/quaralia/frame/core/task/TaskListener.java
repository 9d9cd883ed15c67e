package com.quaralia.frame.core.task;

/**
 * 同 {@link TaskCallback}
 */
public interface TaskListener extends TaskCallback {
}
