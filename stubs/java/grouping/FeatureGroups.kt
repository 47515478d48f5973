// Stand-in for CameraX's ResolvedFeatureGroup and the use-case types of a feature group.
package grouping

import camera.Feature

data class ResolvedGroup(val features: Set<Feature>)

enum class UseCaseKind { UNDEFINED, IMAGE_CAPTURE, PREVIEW, VIDEO_CAPTURE }
