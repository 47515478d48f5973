package contacts

import android.content.ContentResolver
import android.content.Context
import io.flutter.plugin.common.MethodChannel
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

/** Where the contacts actions run: a background scope, reading the context's content resolver. */
class StartAction(context: Context) {
    val scope = CoroutineScope(Dispatchers.IO)

    init {
        contentResolver = context.contentResolver
    }

    companion object {
        var contentResolver: ContentResolver? = null
    }
}

/** The reply of QueryContactsAction: each contact's map. */
class QueryContactsReply(
    private val result: MethodChannel.Result,
    private val contacts: List<Map<String, Any?>>,
    completion: Continuation<*>?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = result.success(contacts)
}

/** The reply of DeleteContactsAction, once the batch is applied. */
class DeleteContactsReply(private val result: MethodChannel.Result, completion: Continuation<*>?) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = result.success(null)
}
