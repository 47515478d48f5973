// Stand-in for CameraX's CameraIdentifier (the camera ids of a binding and its compatibility id) and
// LayoutSettings (SessionOptions, of which only the default is used).
package app.camera.selection

data class CameraSelection(val cameraIds: List<String>, val compatibilityId: Any)

class SessionOptions {
    companion object {
        @JvmField
        val DEFAULT = SessionOptions()
    }
}
