/*
 * Classifies a requested stream size into a SizeTier and packages it with a stream type and use
 * case as a StreamSpec. selectStreamSpec checks the hardware level first, then the config source,
 * then the requested area against ever larger reference sizes; the first matching branch decides
 * the tier, and no match leaves NOT_SUPPORT.
 */
package app.support.util

import android.util.Size
import app.camera.model.ConfigSource
import app.camera.model.SizeTier
import app.camera.model.StreamSpec
import app.camera.model.StreamType
import app.camera.model.StreamUseCase
import app.camera.model.SurfaceSizeDefinition
import app.camera.util.SizeUtils

internal object StreamSpecFactory {
    internal fun createStreamSpec(type: StreamType, size: SizeTier, streamUseCase: StreamUseCase) = StreamSpec(type, size, streamUseCase)

    internal fun selectStreamSpec(streamId: Int, size: Size, surfaceSizeDefinition: SurfaceSizeDefinition, hardwareLevel: Int, configSource: ConfigSource, streamUseCase: StreamUseCase): StreamSpec {
        // Stream ids missing from the type table fall back to PRIV.
        val streamType = StreamSpec.streamTypes[streamId] ?: StreamType.PRIV
        var resolvedTier = SizeTier.NOT_SUPPORT
        val requestedArea = SizeUtils.getArea(size)
        when {
            // Level 1 wins over every other rule; e.g. a 1280x720 request (area 921600) gets
            // S720P_16_9 if the stream's 720p entry is at least that large.
            hardwareLevel == 1 -> {
                if (requestedArea <= SizeUtils.getArea(surfaceSizeDefinition.s720pSizeMap[streamId])) {
                    resolvedTier = SizeTier.S720P_16_9
                } else if (requestedArea <= SizeUtils.getArea(surfaceSizeDefinition.s1440pSizeMap[streamId])) {
                    resolvedTier = SizeTier.S1440P_4_3
                }
            }
            configSource == ConfigSource.FEATURE_COMBINATION_TABLE -> {
                val maxSupported = surfaceSizeDefinition.maximumSizeMap[streamId]
                // This branch matches exact sizes only, not areas; a size equal to no tier and not
                // to the maximum stays NOT_SUPPORT.
                loop@ for (candidateTier in StreamSpec.sizeTiers) {
                    if (size == candidateTier.size) { resolvedTier = candidateTier; break@loop }
                }
                if (resolvedTier == SizeTier.NOT_SUPPORT && size == maxSupported) {
                    resolvedTier = SizeTier.MAXIMUM
                }
            }
            requestedArea <= SizeUtils.getArea(surfaceSizeDefinition.vgaSize) -> resolvedTier = SizeTier.VGA
            requestedArea <= SizeUtils.getArea(surfaceSizeDefinition.previewSize) -> resolvedTier = SizeTier.PREVIEW
            requestedArea <= SizeUtils.getArea(surfaceSizeDefinition.recordSize) -> resolvedTier = SizeTier.RECORD
            else -> {
                val maxSize = surfaceSizeDefinition.maximumSizeMap[streamId]
                val maxUhSize = surfaceSizeDefinition.ultraMaximumSizeMap[streamId]
                // A missing maximum size counts as fitting, but level 2 never gets MAXIMUM here;
                // it can only reach ULTRA_MAXIMUM when the ultra size covers the area.
                when {
                    (maxSize == null || requestedArea <= maxSize.width * maxSize.height) && hardwareLevel != 2 -> resolvedTier = SizeTier.MAXIMUM
                    maxUhSize != null && requestedArea <= maxUhSize.width * maxUhSize.height -> resolvedTier = SizeTier.ULTRA_MAXIMUM
                }
            }
        }
        return createStreamSpec(streamType, resolvedTier, streamUseCase)
    }
}
