// Stand-in for CameraX's SizeUtil: a size's area, 0 for none.
package app.camera.util

import android.util.Size

object SizeUtils {
    @JvmStatic
    fun getArea(size: Size?) = if (size == null) 0 else size.width * size.height
}
