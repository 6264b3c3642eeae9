/*
 * Runs a continuation against a completed source task and settles the listener's dependent task in
 * one way per path. A canceled source skips the continuation entirely and cancels the dependent
 * task.
 */
package com.callevex.services.base.tasks;

public final class ContinuationRunnable implements Runnable {

    public final Task task;
    public final ContinuationListener listener;

    public ContinuationRunnable(ContinuationListener listener, Task task) {
        this.task = task;
        this.listener = listener;
    }

    @Override
    public final void run() {
        if (task.isCanceled()) {
            ContinuationListener.taskOf(listener).setCanceled();
            return;
        }

        Object result;
        try {
            result = ContinuationListener.continuationOf(listener).then(task);
        } catch (TaskExecutionException ex) {
            // The wrapper is unwrapped only when its cause is an Exception. A null cause or an
            // Error cause leaves the TaskExecutionException itself as the stored exception.
            Throwable cause = ex.getCause();
            if (cause instanceof Exception) {
                ContinuationListener.taskOf(listener).setException((Exception) cause);
            } else {
                ContinuationListener.taskOf(listener).setException(ex);
            }
            return;
        } catch (Exception ex) {
            ContinuationListener.taskOf(listener).setException(ex);
            return;
        }

        ContinuationListener.taskOf(listener).setResult(result);
    }
}
