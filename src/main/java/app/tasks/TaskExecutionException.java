package app.tasks;

/**
 * Thrown by Task.getResult when the task completed with an exception; the cause is that exception.
 */
public final class TaskExecutionException extends RuntimeException {
    public TaskExecutionException(Throwable cause) {
        // getCause returns the task's own exception, not a wrapper.
        super(cause);
    }
}
