/*
 * Event of two public ints, the task id and the count it needs.
 */
package com.norvedex.waxs.bean;

/**
 * Progress on a task: its id and the count it needs.
 */
public class TaskEvent {
    public int taskId;
    public int max;

    public TaskEvent(int taskId, int max) {
        this.taskId = taskId;
        this.max = max;
    }
}
