/*
 * Callback invoked once per queued listener when its task completes.
 */
package app.tasks;

public interface TaskCompletionListener<ResultT> {
    void onComplete(Task<ResultT> task);
}
