/*
 * Builds a fresh CaptureSession for one camera from the shared component held in cameraComponent,
 * copies the capture params' entries and range into it, then resolves the session against its
 * attached surfaces plus the requested output surfaces. cameraComponent must be assigned before
 * configureSession runs. Field writes and the resolve step each happen under the session lock, and
 * the listener bound for the resolve is unbound afterwards.
 */
package app.support.util

import app.camera.model.CameraBinding
import app.camera.model.CameraConfigs
import app.camera.model.CameraInfo
import app.camera.model.CameraRepository
import app.camera.observe.SessionListener
import R.CameraContext
import R.CaptureParams
import app.camera.selection.SessionOptions
import app.camera.session.CaptureException
import app.camera.session.CaptureSession
import app.executor.ExecutorProvider
import app.parcel.StringTable
import app.time.TimeSource
import com.google.firebase.messaging.s_2

object CameraSessionConfigurer {
    internal var cameraComponent: s_2? = null

    @Throws(CaptureException::class)
    internal fun configureSession(cameraInfo: CameraInfo, captureParams: CaptureParams, captureListener: SessionListener?) {
        // An unset cameraComponent fails here with IllegalStateException before any session is
        // built.
        val component = cameraComponent ?: error(StringTable.decode(600371041))
        val cameraRepository = component.a as CameraRepository
        val cameraId = cameraInfo.getCameraId()
        val binding = cameraRepository.getCamera(cameraId)
        val cameraBinding = CameraBinding(binding.getCameraInfo(), CameraConfigs.DEFAULT)
        val sessionOptions = SessionOptions.DEFAULT
        val captureSession = CaptureSession(
            binding,
            null,
            cameraBinding,
            null,
            sessionOptions,
            sessionOptions,
            component.b as ExecutorProvider,
            component.d_3 as TimeSource,
            component.c_3 as CameraContext
        )
        // Each update takes the session lock twice: once empty, once for the assignment
        synchronized(captureSession.lock) { }
        synchronized(captureSession.lock) { captureSession.entries = captureParams.entries }
        synchronized(captureSession.lock) { }
        synchronized(captureSession.lock) { captureSession.range = captureParams.range }
        val outputSurfaces = captureParams.surfaces
        Logger.log(StringTable.decode(1252435990), StringTable.decode(1716210777) + outputSurfaces + StringTable.decode(558068359) + captureListener)
        synchronized(captureSession.lock) {
            val captureConfig = captureSession.cameraConfig
            captureSession.camera.setConfig(captureConfig)
            captureSession.secondaryCamera?.setConfig(captureConfig)
            // LinkedHashSet keeps attached surfaces first, then the new ones, dropping duplicates.
            val combined = LinkedHashSet(captureSession.attachedSurfaces)
            combined.addAll(outputSurfaces)
            // The listener is bound over the full surface set before resolving; the finally block
            // unbinds it whether resolve succeeds or throws.
            val listenerState = CaptureSession.bindListener(combined, captureListener)
            try {
                captureSession.resolve(combined, captureSession.secondaryCamera != null)
            } catch (e: IllegalArgumentException) {
                throw CaptureException(e)
            } finally {
                CaptureSession.unbindListener(listenerState)
            }
        }
    }
}
