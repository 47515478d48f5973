/*
 * Builds a CameraSelection whose id list holds the primary camera's id, then the secondary's when
 * present, tagged with the primary config's compatibility id.
 */
package app.support.util

import app.camera.model.CameraBinding
import app.camera.selection.CameraSelection

internal object CameraSelectionFactory {
    internal fun createCameraSelection(primaryInfo: CameraBinding, secondaryInfo: CameraBinding?):
        CameraSelection {
        val secondaryId = secondaryInfo?.cameraInfo?.getCameraId()
        val compatibility = primaryInfo.cameraConfig.compatibilityId
        val cameraIds = arrayListOf(primaryInfo.cameraInfo.getCameraId())
        secondaryId?.let { cameraIds.add(it) }
        return CameraSelection(cameraIds, compatibility)
    }
}
