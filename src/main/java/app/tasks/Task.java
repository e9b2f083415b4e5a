/*
 * One-shot result holder that completes once, with either a result or an exception, and then runs
 * queued listeners through its CompletionListenerQueue. setResult and setException set complete
 * under the lock and dispatch outside it, so listener code never runs while the task lock is held.
 * Listeners added after completion are dispatched at once by dispatchIfComplete.
 */
package app.tasks;

import java.util.concurrent.Executor;

public final class Task<ResultT> {
    public Exception exception;
    public boolean complete;
    public final CompletionListenerQueue<ResultT> listeners = new CompletionListenerQueue<>();
    public final Object lock = new Object();
    public ResultT result;

    public Task() {
    }

    public final void dispatchIfComplete() {
        synchronized (this.lock) {
            if (!this.complete) {
                return;
            }
        }
        this.listeners.dispatch(this);
    }

    public final void setResult(ResultT resultT) {
        synchronized (this.lock) {
            if (this.complete) {
                // A second completion of either kind throws, and the first outcome is kept.
                throw new IllegalStateException("Task is already complete");
            }
            this.complete = true;
            this.result = resultT;
        }
        this.listeners.dispatch(this);
    }

    public final void setException(Exception exception) {
        synchronized (this.lock) {
            if (this.complete) {
                throw new IllegalStateException("Task is already complete");
            }
            this.complete = true;
            this.exception = exception;
        }
        this.listeners.dispatch(this);
    }

    public final ResultT getResult() {
        synchronized (this.lock) {
            if (this.complete) {
                Exception failure = this.exception;
                if (failure != null) {
                    // A failed task never returns a value here; its exception is rethrown wrapped
                    // in TaskExecutionException.
                    throw new TaskExecutionException(failure);
                }
                return this.result;
            }
            throw new IllegalStateException("Task is not yet complete");
        }
    }

    public final boolean isSuccessful() {
        synchronized (this.lock) {
            return this.complete && this.exception == null;
        }
    }

    public final Task<ResultT> addOnSuccessListener(Executor executor, OnSuccessListener<? super ResultT> onSuccessListener) {
        this.listeners.addListener(new SuccessTaskListener<>(executor, onSuccessListener));
        // Covers listeners added after the task already completed, which the completion-time
        // dispatch missed.
        dispatchIfComplete();
        return this;
    }

}
