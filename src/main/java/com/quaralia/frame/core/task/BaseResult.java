/*
 * A TaskResult carrying an arbitrary payload in data, which receivers cast themselves.
 */
package com.quaralia.frame.core.task;

/**
 * 带数据的任务结果
 */
public class BaseResult extends TaskResult {
    public Object data;
}
