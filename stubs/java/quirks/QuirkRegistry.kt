// Stand-in for CameraX's DeviceQuirks: the quirks of this device (the stand-in device has none).
package quirks

object QuirkRegistry {
    val deviceQuirks = QuirkSet()
}
