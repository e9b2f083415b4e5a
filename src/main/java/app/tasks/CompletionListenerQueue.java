/*
 * Holds a task's completion listeners and runs each one once when the task finishes. addListener
 * only enqueues and dispatch drains. One lock guards both the queue and the draining flag, so a
 * listener added mid-drain is either polled by the draining thread or picked up by a later
 * dispatch once the flag clears.
 */
package app.tasks;

import java.util.ArrayDeque;
import java.util.Queue;

public final class CompletionListenerQueue<ResultT> {
    public boolean draining;
    public final Object lock = new Object();
    public Queue<TaskCompletionListener<ResultT>> queue;

    public CompletionListenerQueue() {
    }

    public final void addListener(TaskCompletionListener<ResultT> taskCompletionListener) {
        synchronized (this.lock) {
            if (this.queue == null) {
                // Built on the first add, so dispatch treats a null queue as empty.
                this.queue = new ArrayDeque<>();
            }
            this.queue.add(taskCompletionListener);
        }
    }

    // Only one caller drains at a time; listeners are invoked outside the lock.
    public final void dispatch(Task<ResultT> task) {
        synchronized (this.lock) {
            if (this.queue == null || this.draining) {
                return;
            }
            this.draining = true;
        }
        while (true) {
            TaskCompletionListener<ResultT> taskCompletionListener;
            synchronized (this.lock) {
                taskCompletionListener = this.queue.poll();
                if (taskCompletionListener == null) {
                    this.draining = false;
                    return;
                }
            }
            taskCompletionListener.onComplete(task);
        }
    }
}
