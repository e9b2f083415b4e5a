package app.prefs.store

import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

/**
 * Started by the first change of a batch: waits the store's batch delay, then flushes the batch.
 * A change that flushes the batch earlier cancels this task.
 */
class BatchTimerTask(private val store: BasePreferenceStore<*>, completion: Continuation<*>?) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // delay is cancellable, so a cancel during the wait ends the task without flushing.
        delay(store.batchDelay.toLong())
        store.batchLock.lock()
        try {
            // Checked after the lock is taken: a cancel that lands before this point prevents the
            // flush.
            if (scope.isActive) BasePreferenceStore.flushPendingChanges(store)
        } finally {
            store.batchLock.unlock()
        }
    }
}
