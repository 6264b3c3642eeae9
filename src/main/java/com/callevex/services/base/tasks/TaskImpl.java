/*
 * Completes a task with a result, an exception or cancellation, and hands completion to the
 * listeners held in listenerQueue. continueWith chains a new TaskImpl by adding a
 * ContinuationListener as one of those listeners. This class reads and writes the four state
 * fields under lock, while dispatch runs outside it.
 */
package com.callevex.services.base.tasks;

import java.util.concurrent.Executor;

public final class TaskImpl<TResult> extends Task<TResult> {
    public final Object lock = new Object();
    public final ListenerQueue<TResult> listenerQueue = new ListenerQueue<>();

    public boolean complete;
    public boolean canceled;
    public TResult result;
    public Exception exception;

    @Override
    public boolean isComplete() {
        synchronized (lock) {
            return complete;
        }
    }

    @Override
    public boolean isCanceled() {
        synchronized (lock) {
            return canceled;
        }
    }

    @Override
    public TResult getResult() {
        synchronized (lock) {
            if (exception != null) {
                throw new TaskExecutionException(exception);
            }
            // A canceled task has neither a result nor an exception, so getResult returns null for
            // it.
            return result;
        }
    }

    @Override
    public Exception getException() {
        synchronized (lock) {
            return exception;
        }
    }

    @Override
    public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
        listenerQueue.enqueue(listener);
        // The listener is queued first and the state is checked after, so a task that completed
        // before this call still reaches the new listener through dispatch.
        if (isComplete()) {
            listenerQueue.dispatch(this);
        }
        return this;
    }

    @Override
    public <TContinuationResult> Task<TContinuationResult> continueWith(
        Executor executor, Continuation<TResult, TContinuationResult> continuation) {
        TaskImpl<TContinuationResult> next = new TaskImpl<>();
        addOnCompleteListener(new ContinuationListener<>(executor, continuation, next));
        return next;
    }

    public void setResult(TResult result) {
        complete(result, null, false);
    }

    public void setException(Exception exception) {
        complete(null, exception, false);
    }

    public void setCanceled() {
        complete(null, null, true);
    }

    private void complete(TResult result, Exception exception, boolean canceled) {
        synchronized (lock) {
            this.result = result;
            this.exception = exception;
            this.canceled = canceled;
            complete = true;
        }
        // dispatch runs after the lock is released, so listeners never run while this thread holds
        // it.
        listenerQueue.dispatch(this);
    }
}
