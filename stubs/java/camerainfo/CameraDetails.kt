// Stand-in for CameraX's CameraInfo of a bound camera: its torch state, a LiveData in CameraX
// (value 1 on, 0 off), set by the camera's torch control.
package camerainfo

class CameraDetails {
    val state = State()

    class State {
        private val torch = TorchState()

        fun torchState() = torch
    }

    class TorchState {
        var value: Int? = 0
    }
}
