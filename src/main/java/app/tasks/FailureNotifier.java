/*
 * Runnable that FailureTaskListener hands to its executor to deliver a failed task's exception. It
 * reads the exception under the task's lock and calls the listener while holding the listener
 * wrapper's lock.
 */
package app.tasks;

public final class FailureNotifier implements Runnable {
    public final FailureTaskListener taskListener;
    public final Task task;

    public FailureNotifier(FailureTaskListener taskListener, Task task) {
        this.taskListener = taskListener;
        this.task = task;
    }

    @Override
    public final void run() {
        synchronized (this.taskListener.lock) {
            OnFailureListener onFailureListener = this.taskListener.listener;
            if (onFailureListener != null) {
                Task completedTask = this.task;
                Exception exception;
                synchronized (completedTask.lock) {
                    exception = completedTask.exception;
                }
                onFailureListener.onFailure(exception);
            }
        }
    }
}
