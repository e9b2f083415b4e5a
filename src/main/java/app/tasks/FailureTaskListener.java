/*
 * Completion listener that forwards only unsuccessful tasks to an OnFailureListener, delivering
 * through the given executor by queuing a FailureNotifier. Successful tasks and null listeners are
 * ignored, so nothing is posted for them.
 */
package app.tasks;

import java.util.concurrent.Executor;

public final class FailureTaskListener<ResultT> implements TaskCompletionListener<ResultT> {
    public final Executor executor;
    public final Object lock = new Object();
    public final OnFailureListener listener;

    public FailureTaskListener(Executor executor, OnFailureListener onFailureListener) {
        this.executor = executor;
        this.listener = onFailureListener;
    }

    @Override
    public final void onComplete(Task<ResultT> task) {
        if (!task.isSuccessful()) {
            synchronized (this.lock) {
                if (this.listener == null) {
                    return;
                }
            }
            this.executor.execute(new FailureNotifier(this, task));
        }
    }
}
