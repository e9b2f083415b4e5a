package app.tasks;

/**
 * Listener for Task success.
 * @param <ResultT> the type of the result
 */
public interface OnSuccessListener<ResultT> {
    /**
     * Called if the Task completes successfully. The result can be obtained
     * via {@link Task#getResult()}.
     * @param result the result of the Task
     */
    void onSuccess(ResultT result);
}
