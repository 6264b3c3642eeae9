package com.callevex.services.base.tasks;

/**
 * Receives the finished task on whichever thread runs the dispatch.
 */
public interface OnCompleteListener<TResult> {
    /**
     * Called when the source task is complete.
     *
     * @param task the completed task.
     */
    void onComplete(Task<TResult> task);
}
