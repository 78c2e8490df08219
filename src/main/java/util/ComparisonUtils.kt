package util

import com.google.android.gms.tasks.Task
import kotlinx.coroutines.tasks.await

object ComparisonUtils {
    /** Suspends until the task completes and returns its result, or throws its exception. */
    suspend fun <T> await(task: Task<T>): T = task.await()
}
