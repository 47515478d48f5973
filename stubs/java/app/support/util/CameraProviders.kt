// Stand-in for CameraX's ProcessCameraProvider.getInstance: a future of the one camera provider.
package app.support.util

import android.content.Context
import com.google.common.util.concurrent.Futures
import com.google.common.util.concurrent.ListenableFuture
import session.DetectorSession

object CameraProviders {
    fun get(context: Context): ListenableFuture<DetectorSession> = Futures.immediateFuture(DetectorSession.instance)

    fun getCameraProvider(context: Context) = get(context)
}
