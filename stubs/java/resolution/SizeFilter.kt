// Stand-in for CameraX's ResolutionFilter: keeps the sizes an ImageAnalysis may use.
package resolution

import android.util.Size

interface SizeFilter {
    fun filter(resolutions: ArrayList<Size>): List<Size>
}
