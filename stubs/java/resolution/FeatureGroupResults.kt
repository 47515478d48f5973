// Stand-in for CameraX's FeatureGroupResolutionResult and its cases.
package resolution

import camera.Feature
import grouping.ResolvedGroup
import usecases.CameraUseCase

class Resolved(val group: ResolvedGroup)

object Unsupported

class UnsupportedUseCase(val useCase: CameraUseCase)

class MissingUseCase(val required: String, val feature: Feature)
