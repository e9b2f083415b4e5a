/*
 * Checks Task completion. Success listeners run through the executor given with them, even when
 * added after the result is set. A result can be set only once, and a failed task throws from
 * getResult without calling its success listeners.
 */
package app.tasks;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import org.junit.Test;

public class TaskTest {
    @Test
    public void successListenersRunOnTheirExecutorAndFailureThrows() {
        List<Runnable> posted = new ArrayList<>();
        // Collects the posted runnables instead of running them, so the test decides when the
        // listeners run.
        Executor executor = posted::add;
        List<String> results = new ArrayList<>();
        Task<String> task = new Task<>();
        task.addOnSuccessListener(executor, results::add);
        task.setResult("done");
        assertTrue(results.isEmpty());
        posted.forEach(Runnable::run);
        assertEquals(List.of("done"), results);
        // A listener added after completion runs too.
        task.addOnSuccessListener(Runnable::run, results::add);
        assertEquals(List.of("done", "done"), results);
        assertThrows(IllegalStateException.class, () -> task.setResult("again"));

        Task<String> failed = new Task<>();
        failed.addOnSuccessListener(Runnable::run, results::add);
        // Before completion, getResult throws IllegalStateException.
        assertThrows(IllegalStateException.class, failed::getResult);
        IllegalArgumentException cause = new IllegalArgumentException("boom");
        failed.setException(cause);
        assertFalse(failed.isSuccessful());
        assertSame(cause, assertThrows(TaskExecutionException.class, failed::getResult).getCause());
        // The failed task called no success listener.
        assertEquals(2, results.size());
    }
}
