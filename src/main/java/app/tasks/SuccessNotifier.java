/*
 * Runnable queued by SuccessTaskListener that passes the task's result to its OnSuccessListener,
 * holding the wrapper's lock during the call.
 */
package app.tasks;

public final class SuccessNotifier implements Runnable {
    public final SuccessTaskListener taskListener;
    public final Task task;

    public SuccessNotifier(SuccessTaskListener taskListener, Task task) {
        this.taskListener = taskListener;
        this.task = task;
    }

    @Override
    public final void run() {
        synchronized (this.taskListener.lock) {
            OnSuccessListener onSuccessListener = this.taskListener.listener;
            if (onSuccessListener != null) {
                // Only successful tasks reach here, so getResult returns the value instead of
                // throwing.
                onSuccessListener.onSuccess(this.task.getResult());
            }
        }
    }
}
