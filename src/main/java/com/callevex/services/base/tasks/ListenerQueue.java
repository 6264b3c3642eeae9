/*
 * Holds completion listeners until dispatch calls each one once with the task, removing it from
 * the queue as it goes. The running flag makes a dispatch that starts while another is draining
 * return at once. One thread drains at a time and also picks up listeners enqueued mid-drain.
 * Listeners are called outside the lock, so one of them may enqueue without blocking.
 */
package com.callevex.services.base.tasks;

import java.util.ArrayDeque;
import java.util.Queue;

public final class ListenerQueue<TResult> {
    public final Object lock = new Object();

    public Queue<OnCompleteListener<TResult>> listeners;
    public boolean running;

    public final void dispatch(Task<TResult> task) {
        synchronized (lock) {
            // listeners stays null until the first enqueue, so a dispatch before then does
            // nothing.
            if (listeners == null || running) {
                return;
            }

            running = true;
        }

        for (;;) {
            OnCompleteListener<TResult> listener;

            synchronized (lock) {
                listener = listeners.poll();
                if (listener == null) {
                    running = false;
                    return;
                }
            }
            listener.onComplete(task);
        }
    }

    public final void enqueue(OnCompleteListener<TResult> listener) {
        synchronized (lock) {
            if (listeners == null) {
                listeners = new ArrayDeque<>();
            }

            listeners.add(listener);
        }
    }
}
