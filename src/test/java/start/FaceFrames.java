package start;

import camera.FrameImage;
import com.pingan.ai.FaceDetectManager;
import com.pingan.ai.face.manager.PaFaceSecureDetectorManager;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import org.robolectric.shadows.ShadowLooper;
import session.DetectorSession;

/**
 * Frames for the face engine's stand-in (stubs/java/pingan/ai/paverify/vertify/PFaceDetector.java):
 * 640x480 YUV images whose first Y bytes say what the frame shows, as key=value settings (values
 * are shares from 0 to 1, or plain numbers for faces, id, light and identity; box takes four).
 * Unset values show one straight, still, lit, live face in the middle.
 */
public final class FaceFrames {
    /** {key, first byte, bytes, plain number (else a share of 255), default} */
    private static final Object[][] VALUES = {
        {"faces", 0, 1, true, "1"}, {"box", 1, 4, false, "0.3,0.3,0.7,0.7"}, {"id", 5, 1, true, "1"},
        {"yaw", 6, 1, false, "0.5"}, {"roll", 7, 1, false, "0.5"}, {"pitch", 8, 1, false, "0.5"},
        {"mouth", 9, 1, false, "0.1"}, {"eyes", 10, 2, false, "0.9"}, {"light", 12, 1, true, "128"},
        {"blur", 13, 1, false, "0.1"}, {"occlusion", 14, 1, false, "0"}, {"live", 15, 1, false, "0.9"},
        {"identity", 16, 1, true, "1"}, {"screen", 17, 1, false, "0"},
    };

    private FaceFrames() {
    }

    /** The Y plane. */
    public static byte[] luma(String... settings) {
        Map<String, String> given = new HashMap<>();
        for (String setting : settings) {
            String[] pair = setting.split("=", 2);
            if (pair.length < 2) throw new IllegalArgumentException("a frame setting is key=value: " + setting);
            given.put(pair[0], pair[1]);
        }
        byte[] y = new byte[640 * 480];
        for (Object[] row : VALUES) {
            String[] parts = given.getOrDefault((String) row[0], (String) row[4]).split(",");
            for (int i = 0; i < (int) row[2]; i++) {
                float value = Float.parseFloat(parts[Math.min(i, parts.length - 1)]);
                y[(int) row[1] + i] = (byte) Math.round((boolean) row[3] ? value : value * 255);
            }
            given.remove((String) row[0]);
        }
        if (!given.isEmpty()) throw new IllegalArgumentException("no frame setting " + given.keySet());
        return y;
    }

    /** The frame as the camera view hands it to the detector: NV21, grey chroma. */
    public static byte[] nv21(String... settings) {
        byte[] frame = Arrays.copyOf(luma(settings), 640 * 480 * 3 / 2);
        Arrays.fill(frame, 640 * 480, frame.length, (byte) 128);
        return frame;
    }

    /** Feeds the frame count times to the analyzers bound on the CameraX stand-in; gives the frames taken. */
    public static int feed(int count, String... settings) {
        byte[] y = luma(settings);
        byte[] chroma = new byte[320 * 240];
        Arrays.fill(chroma, (byte) 128);
        int taken = 0;
        for (int i = 0; i < count; i++) {
            taken += DetectorSession.getInstance().getCameras().feed(FrameImage.yuv(640, 480, y, chroma, chroma), 0).size();
            settle();
        }
        return taken;
    }

    /**
     * Waits until the detector has analysed the frames it was given and its face check has run,
     * then runs the main looper, where the detector's callbacks go.
     */
    public static void settle() {
        FaceDetectManager control = PaFaceSecureDetectorManager.getInstance().mControl;
        for (int calm = 0, tries = 0; calm < 3 && tries < 5000; tries++) {
            boolean busy = control != null && (control.frameQueue != null && !control.frameQueue.isEmpty()
                    || control.detectThread != null && control.detectThread.getState() == Thread.State.RUNNABLE
                    || control.faceDetectWorker != null && control.faceDetectWorker.handler != null
                            && (!control.faceDetectWorker.handler.getLooper().getQueue().isIdle()
                                    || control.faceDetectWorker.handler.getLooper().getThread().getState() == Thread.State.RUNNABLE));
            calm = busy ? 0 : calm + 1;
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        ShadowLooper.idleMainLooper();
    }
}
