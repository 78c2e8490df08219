/*
 * Coroutine scope over a given context; closing it cancels that context's Job and every child
 * coroutine.
 */
package app.scope

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel

class CloseableScope(
        override val coroutineContext: CoroutineContext
) : AutoCloseable, CoroutineScope {
    override fun close() = coroutineContext.cancel()
}
