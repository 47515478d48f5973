/*
 * Builds the platform view chosen by the viewType fixed when the factory is made, passing Dart's
 * creation arguments, decoded by StandardMessageCodec, on as a map.
 */
package barcodescanner

import android.content.Context
import androidx.fragment.app.FragmentActivity
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.StandardMessageCodec
import io.flutter.plugin.platform.PlatformView
import io.flutter.plugin.platform.PlatformViewFactory

class ScannerViewFactory(
    val messenger: BinaryMessenger,
    val activity: FragmentActivity?,
    val viewType: Int
) : PlatformViewFactory(StandardMessageCodec.INSTANCE) {
    
    override fun create(context: Context, id: Int, args: Any?): PlatformView {
        // 0 and 1 pick the liveness and barcode views; any other value falls through to the face
        // preview.
        return when (viewType) {
            0 -> {
                // A null argument becomes a null map; a non-null value that is not a map fails the
                // cast.
                val creationParams = args as Map<String?, Any?>?
                LivenessPlatformView(context, activity, messenger, creationParams)
            }
            1 -> {
                val creationParams = args as Map<String?, Any?>?
                BarcodeScannerView(context, activity, messenger, creationParams)
            }
            else -> {
                val creationParams = args as Map<String, Any?>?
                FacePreviewView(context, activity, messenger, creationParams)
            }
        }
    }
}
