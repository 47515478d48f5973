/*
 * Resolves camera feature groups and also serves several small factory and policy roles, with the
 * integer `variant` picking what the factory methods build. The companion's `resolveFeatureGroup`
 * checks the bound use cases and required features in order, hands the preferred features to
 * `FeatureGroupResolver`, and turns its outcome into a group or an `IllegalArgumentException`.
 * `loadLibrary` chooses between a preferred and a fallback library version, and
 * `createKeyAgreement` obtains a `KeyAgreement` with or without an explicit provider.
 * `createComponent` and `create` do no work of their own beyond switching on `variant`.
 */
package camera.features

import android.annotation.SuppressLint
import android.content.Context
import androidx.camera.camera2.internal.compat.quirk.UseTorchAsFlashQuirk
import app.support.util.Logger
import R.CaptureParams
import app.camera.model.CameraInfo
import components.ComponentContainer
import components.ComponentFactory
import crypto.EngineFactory
import errors.ExhaustiveException
import events.CodedEvent
import camera.Feature
import feature.FpsRangeFeature as FrameFeature
import feature.ImageFormatFeature
import featuretypes.StreamFeature
import featuretypes.VideoFeature
import functions.Transform
import grouping.ResolvedGroup
import grouping.UseCaseKind
import loading.LoadPolicy
import loading.LoadResult
import loading.VersionSource
import providers.InstanceProvider
import quirks.QuirkSet
import resolution.MissingUseCase
import resolution.Resolved
import resolution.Unsupported
import resolution.UnsupportedUseCase
import services.FeatureGroupResolver
import ui.TintConstants
import support.StartAction
import support.SupportConfig
import support.TypeMapper
import usecases.CameraUseCase
import usecases.PreviewStream
import usecases.StillCapture
import videoutil.VideoChecks
import java.security.NoSuchAlgorithmException
import java.security.Provider
import javax.crypto.KeyAgreement

class CameraFeatureResolver : LoadPolicy, ComponentFactory, EngineFactory, Transform, InstanceProvider {

    /**
     * Fixed at construction: 12 from the registrar constructor, 9 from the quirk constructor,
     * otherwise the caller's value; `createComponent` and `create` branch on it.
     */
    @JvmField
    val variant: Int

    constructor(variant: Int) {
        this.variant = variant
    }

    constructor(registrar: Registrar, engineFactory: EngineFactory) {
        variant = 12
    }

    constructor(quirks: QuirkSet) {
        variant = 9
        // Looks up the torch-as-flash quirk
        quirks.get(UseTorchAsFlashQuirk::class.java)
    }

    companion object {
        @JvmField
        var instance: CameraFeatureResolver? = null

        /**
         * Returns null when the params name no required and no preferred features; otherwise
         * returns the resolved group or throws with the reason.
         */
        @JvmStatic
        fun resolveFeatureGroup(params: CaptureParams, cameraInfo: CameraInfo): ResolvedGroup? {
            val resolver = FeatureGroupResolver(cameraInfo)
            Logger.debug(
                "ResolvedFeatureGroup",
                "resolveFeatureGroup: sessionConfig = " + params + ", lensFacing = " + cameraInfo.lensFacing()
            )
            val requiredFeatures = params.requiredFeatures as Set<Feature>
            val preferredFeatures = params.preferredFeatures as List<Feature>
            if (requiredFeatures.isEmpty() && preferredFeatures.isEmpty()) {
                return null
            }
            if (requiredFeatures.isEmpty() && preferredFeatures.isEmpty()) {
                throw IllegalArgumentException("Must have at least one required or preferred feature")
            }
            val useCases = params.useCases as List<CameraUseCase>
            val hasStillCapture = useCases.any { it is StillCapture }
            // A preview or a video capture use case satisfies video, frame-rate and stream
            // features alike.
            val hasPreviewOrVideo = useCases.any { it is PreviewStream || VideoChecks.isVideoCapture(it) }

            // The block yields the first failure found, or else the resolver's outcome, so an
            // undefined use case is reported before any missing dependency. Example: use cases
            // [preview] with a required image format feature give `MissingUseCase` for image
            // capture, and the preferred list is never resolved.
            val outcome: Any = run {
                for (useCase in useCases) {
                    if (TypeMapper.captureTypeOf(useCase) == UseCaseKind.UNDEFINED) {
                        return@run UnsupportedUseCase(useCase)
                    }
                }
                // Each required feature needs the use case it depends on to be bound
                for (feature in requiredFeatures) {
                    if (feature is ImageFormatFeature) {
                        if (!hasStillCapture) {
                            return@run MissingUseCase(UseCaseKind.IMAGE_CAPTURE.toString(), feature)
                        }
                    } else if ((feature is VideoFeature || feature is FrameFeature || feature is StreamFeature) &&
                        !hasPreviewOrVideo
                    ) {
                        return@run MissingUseCase("${UseCaseKind.PREVIEW} or ${UseCaseKind.VIDEO_CAPTURE}", feature)
                    }
                }
                // Image format features are only preferred when a still capture use case is bound
                val candidates = preferredFeatures.filter { it !is ImageFormatFeature || hasStillCapture }
                // Resolution starts at index 0 of the filtered candidates with no features yet
                // chosen.
                resolver.resolve(params, candidates, 0, emptySet<Feature>())
            }

            // Each failure type becomes its own exception message; an outcome of any other type
            // throws `ExhaustiveException`.
            when (outcome) {
                is Resolved -> {
                    val group = outcome.group
                    Logger.debug("ResolvedFeatureGroup", "resolvedFeatureGroup = " + group)
                    return group
                }
                is Unsupported -> throw IllegalArgumentException("Feature group is not supported")
                is UnsupportedUseCase -> throw IllegalArgumentException(outcome.useCase.toString() + " is not supported")
                is MissingUseCase -> throw IllegalArgumentException(outcome.required + " must be added for " + outcome.feature)
                else -> throw ExhaustiveException(0)
            }
        }
    }

    /**
     * `libLoader` must be non-null. A nonzero preferred version wins with selection 1 and skips
     * the fallback lookup; otherwise a nonzero fallback gives selection -1, and if both are 0 the
     * selection is left unset.
     */
    @SuppressLint("RestrictedApi")
    override fun loadLibrary(appContext: Context, libName: String?, libLoader: VersionSource?): LoadResult {
        val result = LoadResult()
        result.preferredVersion = libLoader!!.getPreferredVersion(appContext, libName, true)
        if (result.preferredVersion != 0) {
            result.selection = 1
            return result
        }

        result.fallbackVersion = libLoader.getFallbackVersion(appContext, libName)
        if (result.fallbackVersion != 0) {
            result.selection = -1
        }
        return result
    }

    @SuppressLint("GetInstance")
    @Throws(NoSuchAlgorithmException::class)
    override fun createKeyAgreement(algorithm: String?, provider: Provider?): KeyAgreement? {
        // Without a provider, the standard JCA lookup picks the first installed provider that
        // supports the algorithm.
        if (provider == null) {
            return KeyAgreement.getInstance(algorithm)
        } else {
            return KeyAgreement.getInstance(algorithm, provider)
        }

    }


    @SuppressLint("RestrictedApi")
    override fun createComponent(component: ComponentContainer?): Any {
        // Variant 6 still fetches `SupportConfig` from the container before returning a
        // `TypeMapper`; every other variant needs a `Context` there. A null container throws.
        when (variant) {
            6 -> {
                component!!.get(SupportConfig::class.java) as SupportConfig
                return TypeMapper(0)
            }
            else -> {
                val appContext = component!!.get(Context::class.java) as Context
                return StartAction(appContext)
            }
        }
    }



    /**
     * Identity transform: the input is returned unchanged, null included.
     */
    override fun apply(t: Any?): Any? {
        return t
    }

    /**
     * Only variant 12 yields an event; every other variant, 9 included, yields tint constants.
     */
    override fun create(): Any? {
        return when (variant) {
            12 -> CodedEvent(12)
            else -> TintConstants(13)
        }
    }


}
