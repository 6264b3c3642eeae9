/*
 * Links a finished source task to a dependent one. onComplete does no work on the calling thread;
 * it posts a ContinuationRunnable to the executor, which runs the continuation and settles the
 * dependent TaskImpl. The two static accessors are how that runnable reads the continuation and
 * the dependent task.
 */
package com.callevex.services.base.tasks;

import java.util.concurrent.Executor;

public final class ContinuationListener<TResult, TContinuationResult>
    implements OnCompleteListener<TResult> {

    public final Executor executor;
    public final Continuation<TResult, TContinuationResult> continuation;
    public final TaskImpl<TContinuationResult> task;

    public ContinuationListener(Executor executor, Continuation<TResult, TContinuationResult> continuation,
        TaskImpl<TContinuationResult> task) {
        this.executor = executor;
        this.continuation = continuation;
        this.task = task;
    }

    @Override
    public final void onComplete(Task<TResult> source) {
        executor.execute(new ContinuationRunnable(this, source));
    }

    public static Continuation continuationOf(ContinuationListener listener) {
        return listener.continuation;
    }

    public static TaskImpl taskOf(ContinuationListener listener) {
        return listener.task;
    }
}
