package com.callevex.services.base.tasks;

/**
 * Work that runs with a finished task and gives the value of the task that follows it.
 */
public interface Continuation<TResult, TContinuationResult> {
    TContinuationResult then(Task<TResult> task) throws Exception;
}
