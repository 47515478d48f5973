/*
 * Bridges a Task2 into a suspend call: a finished task yields its outcome at once, an unfinished
 * one suspends the coroutine.
 */
package app.support.util

import app.executor.ExecutorHolder
import app.parcel.StringTable
import app.storage.UriResolver
import app.tasks.Task2
import java.util.concurrent.CancellationException
import kotlinx.coroutines.suspendCancellableCoroutine

object TaskAwaiter {
    internal suspend fun awaitTask(task: Task2): Any? {
        if (task.isComplete()) {
            // The exception is checked before cancellation, so a failed task rethrows its own
            // error even if canceled is also set.
            val exception = task.getException()
            if (exception != null) {
                throw exception
            } else {
                return if (task.canceled) {
                    throw CancellationException(StringTable.decode(1727495772) + task + StringTable.decode(1382629332))
                } else {
                    task.getResult()
                }
            }
        } else {
            return suspendCancellableCoroutine { cont ->
                task.addListener(ExecutorHolder.INSTANCE, UriResolver(15, cont))
            }
        }
    }
}
