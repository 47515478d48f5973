/*
 * Relays the face detector's callbacks to the Flutter side through the owning view's method
 * channel, and on two kinds of event it drives the view's detector and timer. A finished detection
 * stops the countdown, the detector and the session worker before the first frame's Base64 image
 * is sent. Progress and tip events are forwarded as they arrive. An interruption with either of
 * two codes restarts the full timeout and detection, and every interruption is logged.
 */
package barcodescanner

import android.util.Log
import com.pingan.ai.face.entity.PaFaceDetectFrame
import com.pingan.ai.face.manager.impl.OnPaFaceDetectorListener
import app.parcel.StringTable

class FaceDetectCallback(private val view: FacePreviewView) : OnPaFaceDetectorListener() {

    override fun onDetectComplete(code: Int, frames: Array<out PaFaceDetectFrame>?) {
        Log.d(StringTable.decode(2131764295), StringTable.decode(1900855911))
        // The countdown is cancelled before the frames are checked, so a null frame array still
        // stops the timer but sends nothing.
        view.cancelTimer()
        frames?.get(0)?.let { frame ->
            view.faceDetector?.stopFaceDetect()
            view.detectorSession?.worker?.stop()
            Log.d(StringTable.decode(978122865), StringTable.decode(1412308205) + frame.imageBase64.length)
            val base64 = frame.imageBase64
            view.channel.invokeMethod(StringTable.decode(978122865), base64)
        }
    }

    override fun onDetectMotionDone(motion: Int) {
        val message = StringTable.decode(1170258206) + motion
        Log.d(StringTable.decode(1020617005), message)
    }

    override fun onDetectMotionTips(tip: Int) {
        Log.d(StringTable.decode(1722335728), tip.toString() + StringTable.decode(1794052049))
        Log.d(StringTable.decode(1722335728), StringTable.decode(75798856) + tip)
        // While a motion sequence is active, tip 1001 is replaced by the requested motion
        val motion = if (view.useMotions && tip == 1001) {
            // If motions is null this yields null, and null is then what goes over the channel.
            view.motions?.get(0)
        } else {
            tip
        }
        Log.d(StringTable.decode(1722335728), StringTable.decode(1772499656) + motion)
        view.channel.invokeMethod(StringTable.decode(430236528), motion)
    }

    override fun onDetectProgress(motion: Int, progress: Float) {
        Log.d(
            StringTable.decode(412033681),
            StringTable.decode(877423858) + progress.toString()
        )
        view.channel.invokeMethod(StringTable.decode(2011013376), progress)
    }

    override fun onDetectTips(tip: Int, frame: PaFaceDetectFrame) {
        Log.d(StringTable.decode(1678231212), StringTable.decode(10206897) + tip)
        view.channel.invokeMethod(StringTable.decode(845554531), tip)
    }

    override fun onInterruptError(error: Int, frames: MutableList<PaFaceDetectFrame>?) {
        val tag = StringTable.decode(647897482)
        // The restart resets remainingTimeout to the 30 second default instead of resuming what
        // was left; any other error code only reaches the log below.
        if (error == 3003 || error == 3005) {
            view.faceDetector?.stopFaceDetect()
            Log.d(tag, StringTable.decode(190098219))
            view.countdownTimer.cancel()
            view.remainingTimeout = view.defaultTimeout
            view.startTimer(view.remainingTimeout)
            view.startDetection()
        }
        Log.e(tag, StringTable.decode(818983839) + error.toString())
    }
}
