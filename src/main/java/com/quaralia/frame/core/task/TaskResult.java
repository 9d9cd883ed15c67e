package com.quaralia.frame.core.task;

/**
 * 任务结果
 */
public class TaskResult {
}
