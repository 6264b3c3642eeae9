package com.callevex.services.base.tasks;

import com.callevex.services.base.common.util.Checks;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

public final class Tasks {

    /**
     * Returns the task at once; it completes later on the executor with the callable's value or
     * the Exception it threw.
     */
    public static <TResult> Task<TResult> callInBackground(Executor ex, Callable<TResult> c) {
        Checks.checkNotNull(ex, "Executor must not be null");
        Checks.checkNotNull(c, "Callback must not be null");

        TaskImpl<TResult> t = new TaskImpl<>();
        ex.execute(new CallRunnable(t, c));

        return t;
    }
}
