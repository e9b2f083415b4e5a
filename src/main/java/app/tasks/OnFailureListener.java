package app.tasks;

/**
 *  Listener for unsuccessful Task completion.
 */
public interface OnFailureListener {
    /**
     * Called if the Task completes unsuccessfully.
     * @param e the exception the Task failed with
     */
    void onFailure(Exception e);
}
