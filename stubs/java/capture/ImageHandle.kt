// Stand-in for CameraX's ImageProxy: an image that is closed when done with.
package capture

fun interface ImageHandle {
    fun close()
}
