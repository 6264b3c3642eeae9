/*
 * Runs one Callable on whichever thread executes it and settles the paired TaskImpl: the returned
 * value becomes the task's result, or a thrown Exception becomes its exception.
 */
package com.callevex.services.base.tasks;

import java.util.concurrent.Callable;

public final class CallRunnable implements Runnable {
    public final TaskImpl task;
    public final Callable callable;

    public CallRunnable(TaskImpl task, Callable callable) {
        this.task = task;
        this.callable = callable;
    }

    @Override
    public final void run() {
        try {
            task.setResult(callable.call());
        } catch (Exception ex) {
            task.setException(ex);
        }
    }
}
