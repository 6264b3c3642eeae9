/*
 * Starts a Callable on the given executor and returns its task at once. The task settles later,
 * when CallRunnable runs on whatever thread the executor uses. Both arguments go through
 * Checks.checkNotNull before anything is created or scheduled.
 */
package com.callevex.services.base.tasks;

import com.callevex.services.base.common.util.Checks;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

public final class Tasks {

    public static <TResult> Task<TResult> callInBackground(Executor executor, Callable<TResult> callable) {
        Checks.checkNotNull(executor, "Executor must not be null");
        Checks.checkNotNull(callable, "Callback must not be null");

        TaskImpl<TResult> task = new TaskImpl<>();
        executor.execute(new CallRunnable(task, callable));

        return task;
    }
}
