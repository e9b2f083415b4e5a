package app.adapter

import app.dns.view.BaseViewHolder
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/**
 * Loads the item at [sourceIndex] from its source, then binds it to [holder] on the UI-thread
 * runner. The builder's loading count, raised before launch, is lowered when this ends.
 */
class LoadAndBindTask<T, VH : BaseViewHolder>(
    private val builder: AdapterBuilder<T, VH>,
    private val holder: BaseViewHolder,
    private val position: Int,
    private val mapper: PositionMapper<T>,
    private val sourceIndex: Int,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?
) : suspend (CoroutineScope) -> Unit {
    @Suppress("UNCHECKED_CAST")
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            val item = mapper.loadItem(sourceIndex)
            // Loading runs in this coroutine; only binding is handed to the UI-thread runner.
            builder.getRunOnUiThread().invoke { builder.bindModelView!!.invoke(holder as VH, position, item) }
        } finally {
            // Runs even when loading or binding throws, so the loading count drops exactly once
            // per task.
            builder.loadingCount.decrementAndGet()
        }
    }
}
