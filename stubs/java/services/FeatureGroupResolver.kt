// Stand-in for CameraX's DefaultFeatureGroupResolver. There is no camera to ask for a session: a
// feature is supported when the camera's characteristics list it (an fps range among the AE target
// fps ranges; JPEG_R, the Ultra HDR output, with the ten-bit dynamic-range capability; JPEG always).
package services

import android.hardware.camera2.CameraCharacteristics
import android.util.Range
import app.camera.model.CameraInfo
import camera.Feature
import feature.FpsRangeFeature
import feature.ImageFormatFeature
import grouping.ResolvedGroup
import R.CaptureParams
import resolution.Resolved
import resolution.Unsupported

class FeatureGroupResolver(private val cameraInfo: CameraInfo) {
    /**
     * The required features and those [chosen] already must all be supported; then each preferred
     * feature from [start] on joins the group when it is supported.
     */
    fun resolve(params: CaptureParams, preferred: List<Feature>, start: Int, chosen: Any?): Any {
        val group = LinkedHashSet(params.requiredFeatures)
        (chosen as Collection<*>).filterIsInstanceTo(group)
        if (!group.all(::supports)) return Unsupported
        preferred.drop(start).filterTo(group, ::supports)
        return Resolved(ResolvedGroup(group))
    }

    private fun supports(feature: Feature): Boolean {
        val characteristics = cameraInfo.characteristics
        return when (feature) {
            is FpsRangeFeature -> characteristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES)
                ?.contains(Range(feature.minFps, feature.maxFps)) == true
            is ImageFormatFeature -> feature.format == 0 || characteristics.get(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES)
                ?.contains(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES_DYNAMIC_RANGE_TEN_BIT) == true
            else -> false
        }
    }
}
