/*
 * Creates a PdfPlatformView per request. Creation arguments that are not a map become null, so
 * that view loads no document.
 */
package barcodescanner

import android.content.Context
import io.flutter.plugin.common.MessageCodec
import io.flutter.plugin.platform.PlatformView
import io.flutter.plugin.platform.PlatformViewFactory

class PdfViewFactory(codec: MessageCodec<Any>) : PlatformViewFactory(codec) {
    override fun create(context: Context, viewId: Int, args: Any?): PlatformView {
        @Suppress("UNCHECKED_CAST")
        val creationParams = args as? Map<String, Any?>
        return PdfPlatformView(context, creationParams)
    }
}
