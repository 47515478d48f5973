// Stand-in for CameraX's device quirks that the code names by class only (a quirk set answers
// whether a device has one).
package androidx.camera.camera2.internal.compat.quirk

class ExtraCroppingQuirk

class ExtraSupportedSurfaceCombinationsQuirk

class UseTorchAsFlashQuirk
