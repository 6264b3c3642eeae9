package com.callevex.services.base.tasks;

import java.util.concurrent.Executor;

/**
 * The outcome of work that completes later: a result, an Exception, or cancellation.
 */
public abstract class Task<TResult> {

    public abstract boolean isComplete();

    public abstract boolean isCanceled();

    /**
     * Returns the result; a failed task throws a TaskExecutionException with the failure as cause.
     */
    public abstract TResult getResult();

    public abstract Exception getException();

    /**
     * The listener is called once the task completes, at once when it already has.
     */
    public abstract Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener);

    /**
     * Runs the continuation on the executor with this task once it completes; the returned task
     * holds the continuation's outcome.
     */
    public abstract <TContinuationResult> Task<TContinuationResult> continueWith(
        Executor executor, Continuation<TResult, TContinuationResult> continuation);
}
