// Stand-in for ML Kit's InputImage: a bitmap, or a camera image (YUV_420_888) with its size; the
// rotation is checked, and not needed further (see scanning.CodeScanner).
package imaging

import android.graphics.Bitmap
import android.media.Image

class InputFrame private constructor(
    val bitmap: Bitmap?,
    val image: Image?,
    val width: Int,
    val height: Int,
) {
    constructor(bitmap: Bitmap) : this(bitmap, null, bitmap.width, bitmap.height)

    constructor(image: Image, width: Int, height: Int, rotationDegrees: Int) : this(null, image, width, height) {
        checkRotation(rotationDegrees)
    }

    companion object {
        @JvmStatic
        fun checkRotation(rotationDegrees: Int) {
            require(rotationDegrees in 0..270 && rotationDegrees % 90 == 0) { "Invalid rotation: $rotationDegrees" }
        }

        /** ML Kit's usage log of each image made; nothing collects it here. */
        @JvmStatic
        fun logCreation(format: Int, sourceKind: Int, startMs: Long, height: Int, width: Int, size: Int, rotation: Int) {
        }
    }
}
