package com.callevex.services.base.tasks;

/**
 * Unchecked wrapper for the Exception that a task failed with.
 */
public class TaskExecutionException extends RuntimeException {
    public TaskExecutionException(Throwable cause) {
        super(cause);
    }
}
