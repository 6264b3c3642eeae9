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
        synchronized (lock) {
            this.result = result;
            complete = true;
        }
        listenerQueue.dispatch(this);
    }

    public void setException(Exception exception) {
        synchronized (lock) {
            this.exception = exception;
            complete = true;
        }
        listenerQueue.dispatch(this);
    }

    public void setCanceled() {
        synchronized (lock) {
            canceled = true;
            complete = true;
        }
        listenerQueue.dispatch(this);
    }
}
