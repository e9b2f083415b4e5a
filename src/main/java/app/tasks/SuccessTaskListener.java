/*
 * Completion listener that forwards only successful tasks to an OnSuccessListener, delivering on
 * the supplied executor through a SuccessNotifier; failed tasks and null listeners post nothing.
 */
package app.tasks;

import java.util.concurrent.Executor;

public final class SuccessTaskListener<ResultT> implements TaskCompletionListener<ResultT> {
    public final Executor executor;
    public final Object lock = new Object();
    public final OnSuccessListener<? super ResultT> listener;

    public SuccessTaskListener(Executor executor, OnSuccessListener<? super ResultT> onSuccessListener) {
        this.executor = executor;
        this.listener = onSuccessListener;
    }

    @Override
    public final void onComplete(Task<ResultT> task) {
        // Completion never reverts, so the notifier later sees the same success.
        if (task.isSuccessful()) {
            synchronized (this.lock) {
                if (this.listener == null) {
                    return;
                }
            }
            this.executor.execute(new SuccessNotifier(this, task));
        }
    }
}
