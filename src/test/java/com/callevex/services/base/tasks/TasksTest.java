/*
 * Tests tasks made by Tasks.callInBackground and continueWith, using two executors. later only
 * queues runnables until runQueued drains them, so a test can look at a task before its work runs.
 * direct runs each runnable at once on the calling thread.
 */
package com.callevex.services.base.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

public class TasksTest {
    private final List<Runnable> queued = new ArrayList<>();
    private final Executor later = queued::add;
    private final Executor direct = Runnable::run;

    private void runQueued() {
        // The list is checked again after each run, so runnables queued by earlier ones, such as a
        // continuation, run in the same drain in first-in, first-out order.
        while (!queued.isEmpty()) {
            queued.remove(0).run();
        }
    }

    @Test
    public void completesOnTheExecutorWithTheValueAndCallsListeners() {
        List<Task<Integer>> heard = new ArrayList<>();
        Task<Integer> task = Tasks.callInBackground(later, () -> 42);
        task.addOnCompleteListener(heard::add);
        // Nothing has run yet, so the task is incomplete and the listener has not been called.
        assertFalse(task.isComplete());
        assertTrue(heard.isEmpty());

        runQueued();
        assertTrue(task.isComplete());
        assertEquals(Integer.valueOf(42), task.getResult());
        assertNull(task.getException());
        assertEquals(List.of(task), heard);

        // A listener added after completion is called at once, and the earlier one is not called
        // again, so heard ends with two entries.
        task.addOnCompleteListener(heard::add);
        assertEquals(2, heard.size());
    }

    @Test
    public void failsWithTheExceptionThrown() {
        IOException thrown = new IOException("no disk");
        Task<Integer> task = Tasks.callInBackground(direct, () -> {
            throw thrown;
        });
        assertTrue(task.isComplete());
        assertSame(thrown, task.getException());
        // getResult wraps the failure in TaskExecutionException, with the same IOException as its
        // cause.
        assertSame(thrown, assertThrows(TaskExecutionException.class, task::getResult).getCause());
    }

    @Test
    public void refusesNullExecutorOrCallable() {
        assertEquals("Executor must not be null",
            assertThrows(NullPointerException.class, () -> Tasks.callInBackground(null, () -> 1)).getMessage());
        assertEquals("Callback must not be null",
            assertThrows(NullPointerException.class, () -> Tasks.callInBackground(direct, null)).getMessage());
    }

    @Test
    public void continuationRunsOnItsExecutorWithTheFinishedTask() {
        // The source completes at once on direct, but the continuation's 42 + 1 = 43 appears only
        // after the queued run.
        Task<Integer> next = Tasks.callInBackground(direct, () -> 42).continueWith(later, t -> t.getResult() + 1);
        assertFalse(next.isComplete());
        runQueued();
        assertEquals(Integer.valueOf(43), next.getResult());
    }

    @Test
    public void canceledSourceCancelsTheContinuationsTask() {
        TaskImpl<Integer> source = new TaskImpl<>();
        List<Task<Integer>> called = new ArrayList<>();
        Task<Object> next = source.continueWith(direct, t -> called.add(t));
        source.setCanceled();
        assertTrue(next.isCanceled());
        // For a canceled source the continuation never runs; only the state of its task changes.
        assertTrue(called.isEmpty());
    }

    @Test
    public void taskExecutionExceptionInContinuationFailsItWithTheCause() {
        IOException thrown = new IOException("no disk");
        Task<Integer> next = Tasks.<Integer>callInBackground(direct, () -> {
            throw thrown;
        }).continueWith(direct, t -> t.getResult() + 1);
        assertSame(thrown, next.getException());
    }
}
