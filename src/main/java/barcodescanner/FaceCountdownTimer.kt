package barcodescanner

import android.os.CountDownTimer
import app.parcel.StringTable

/**
 * The face view's detection timeout, ticking every [seconds] seconds: each tick keeps the time
 * left in remainingTimeout, so a pause can resume with it; at the end detection and the camera
 * stop and Dart gets an error with the timeout in milliseconds.
 */
class FaceCountdownTimer(seconds: Int, milliseconds: Long, private val view: FacePreviewView) :
    CountDownTimer(milliseconds, seconds * 1000L) {

    override fun onTick(millisUntilFinished: Long) {
        view.remainingTimeout = millisUntilFinished
    }

    override fun onFinish() {
        view.remainingTimeout = 0
        view.faceDetector?.stopFaceDetect()
        view.detectorSession?.worker?.stop()
        view.channel.invokeMethod(StringTable.decode(1883927111), view.defaultTimeout)
    }
}
