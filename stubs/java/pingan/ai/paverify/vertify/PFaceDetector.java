// Stand-in for the face engine's native library (face detection, landmarks, pose, eyes, mouth,
// occlusion, liveness, face features). It is no face engine: it reads what the frame says about
// its face from the first bytes of the frame's Y plane, one value a byte (v, 0 to 255; "share" is
// v / 255):
//   0 faces (how many; each face beyond the first has the first's box)
//   1-4 face box left, top, right, bottom as shares of the width and height given
//   5 tracking id
//   6-8 pose trends yaw, roll, pitch as shares (0.5 straight); the pose in degrees is (share - 0.5) * 180
//   9 mouth opening, 10-11 left and right eye opening (shares)
//   12 illumination (v), 13 blur, 14 occlusion of every face part, 15 liveness, 16 identity (v),
//   17 screen likeness (shares)
// The other answers follow from those: the eye scores are 1 - opening; the 106 landmarks lie on the
// box's vertical centre line, spread over the box height times the pitch share; the feature is the
// identity's 8 bits as +1/-1 and two features compare by their mean product; the best face is the
// most straight of the frames counted since the ranking began, as a small grey PNG of its
// illumination; the silent and light scores are the liveness of the best face and of the light
// samples; the anti-splicing score is 1 - screen likeness.
package pingan.ai.paverify.vertify;

import android.graphics.Bitmap;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import javax.imageio.ImageIO;

public class PFaceDetector {
    private static final int VALUES = 18;
    private static volatile int[] last = new int[VALUES];
    private static volatile int lastWidth;
    private static volatile int lastHeight;
    private static int[] best;
    private static final List<int[]> ranked = new ArrayList<>();

    public static class AceFaceInfo {
        public int faceNum;
        public int left;
        public int top;
        public int right;
        public int bottom;
        public int ID;
        public float[] landmarkposition;
        public float[] landmarkscores;
        public float[] landmarkscore;
        public String bmpBase64;
        public String imageFormat;

        public void setEmpty() {
            faceNum = left = top = right = bottom = ID = 0;
        }
    }

    public static class FaceConfig {
        public int trackingMode;
        public boolean usePyramid;
    }

    public static void nativeClassInit() {
    }

    /** Succeeds when given a model folder. */
    public static boolean nativeInitialize(String modelDir, int threads) {
        return modelDir != null && !modelDir.isEmpty();
    }

    public static String nativeGetVersion() {
        return "stand-in";
    }

    public static void setConfig(FaceConfig config) {
    }

    public static void nativeDestroy() {
        synchronized (ranked) {
            ranked.clear();
            best = null;
        }
    }

    /** Reads the frame's values; fills one info a face and gives the number of faces. */
    public static int RGV0ZWN0RmFjZXMKs(byte[] nv21, int orientation, int width, int height, AceFaceInfo[] infos) {
        int[] v = new int[VALUES];
        for (int i = 0; nv21 != null && i < Math.min(VALUES, nv21.length); i++) v[i] = nv21[i] & 0xff;
        last = v;
        lastWidth = width;
        lastHeight = height;
        int faces = Math.min(v[0], infos.length);
        for (int i = 0; i < faces; i++) fill(infos[i], v, width, height, faces);
        return faces;
    }

    private static void fill(AceFaceInfo info, int[] v, int width, int height, int faces) {
        info.faceNum = faces;
        info.left = v[1] * width / 255;
        info.top = v[2] * height / 255;
        info.right = v[3] * width / 255;
        info.bottom = v[4] * height / 255;
        info.ID = v[5];
        float[] points = info.landmarkposition;
        for (int i = 0; points != null && i < points.length / 3; i++) {
            points[3 * i] = (info.left + info.right) / 2F;
            points[3 * i + 1] = info.top + (info.bottom - info.top) * share(v[8]) * i / 106F;
        }
        if (info.landmarkscores != null) Arrays.fill(info.landmarkscores, 1F);
        info.landmarkscore = info.landmarkscores;
    }

    private static float share(int value) {
        return value / 255F;
    }

    public static float nativeGetIllumination() {
        return last[12];
    }

    public static float nativeGetBlur() {
        return share(last[13]);
    }

    public static float[] nativeGetPose() {
        int[] v = last;
        return new float[] {(share(v[6]) - 0.5F) * 180, (share(v[7]) - 0.5F) * 180, (share(v[8]) - 0.5F) * 180};
    }

    public static float[] nativeOcc() {
        float[] occlusion = new float[9];
        Arrays.fill(occlusion, share(last[14]));
        return occlusion;
    }

    public static float[] mF0aXZlQWN0aW9uRXllc() {
        return new float[] {1 - share(last[10]), 1 - share(last[11])};
    }

    public static float[] mF0aXZlR2V0UG9zZVRyZW5kc() {
        int[] v = last;
        return new float[] {share(v[6]), share(v[7]), share(v[8])};
    }

    public static float[] mF0aXZlQWN0aW9uTW91dGhUcm() {
        return new float[] {share(last[9])};
    }

    public static float[] mF0aXZlQWN0aW9uRXllc1RyZ() {
        return new float[] {share(last[10]), share(last[11])};
    }

    /** Counts the last frame for the best face. */
    public static void a() {
        synchronized (ranked) {
            ranked.add(last);
        }
    }

    /** Begins a new ranking of the frames counted. */
    public static void mF0aXZlUmFua2luZw(boolean reset) {
        synchronized (ranked) {
            if (reset) ranked.clear();
        }
    }

    /** The best face of the ranking (the last frame if none was counted), with its image. */
    public static int mF0aXZlU2VsZWN0TNEW(String key, AceFaceInfo out, int mode, int level) {
        synchronized (ranked) {
            best = last;
            for (int[] v : ranked) {
                if (turn(v) < turn(best)) best = v;
            }
        }
        fill(out, best, lastWidth, lastHeight, Math.min(best[0], 1));
        out.imageFormat = "png";
        out.bmpBase64 = image(best[12], Math.max(1, (out.right - out.left) / 16), Math.max(1, (out.bottom - out.top) / 16));
        return best[0] > 0 ? 0 : -1;
    }

    private static float turn(int[] v) {
        return Math.abs(share(v[6]) - 0.5F) + Math.abs(share(v[7]) - 0.5F) + Math.abs(share(v[8]) - 0.5F);
    }

    private static String image(int grey, int width, int height) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_BYTE_GRAY);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) image.getRaster().setSample(x, y, 0, grey);
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", png);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        return Base64.getEncoder().encodeToString(png.toByteArray());
    }

    /** The faces of the best face's image: that face, when there is an image. */
    public static int mFjZXNCeUJpdG1hcA(Bitmap bitmap, AceFaceInfo[] infos) {
        int[] v = best;
        if (bitmap == null || v == null) return 0;
        fill(infos[0], v, bitmap.getWidth(), bitmap.getHeight(), Math.min(v[0], 1));
        return infos[0].faceNum;
    }

    /** The silent liveness score of the best face. */
    public static float mF0aXZlTGl2ZQNew2() {
        int[] v = best;
        return v == null ? 0 : share(v[15]);
    }

    public static float mF0aXZlQW50aVNwbGljaW() {
        return 1 - share(last[17]);
    }

    public static float[] mF0aXZlR2V0RmVhdHVyZQ() {
        float[] feature = new float[8];
        for (int i = 0; i < 8; i++) feature[i] = (last[16] >> i & 1) == 1 ? 1 : -1;
        return feature;
    }

    public static float mF0aXZlQ29tcGFyZUZlYXR1c(float[] first, float[] second) {
        float sum = 0;
        for (int i = 0; i < first.length; i++) sum += first[i] * second[i];
        return sum / first.length;
    }

    /** The light score: the mean liveness of the samples, {score, lowest, highest}; -100 with none. */
    public static float[] bmZUxpZ2h0TmV(List<byte[]> frames, List<float[]> landmarks, List<float[]> rects, byte[] codes, boolean check) {
        if (frames.isEmpty()) return new float[] {-100, 0, 0};
        float sum = 0;
        float low = 1;
        float high = 0;
        for (byte[] frame : frames) {
            float live = share(frame[15] & 0xff);
            sum += live;
            low = Math.min(low, live);
            high = Math.max(high, live);
        }
        return new float[] {sum / frames.size(), low, high};
    }

    /** The engine's config key: the stand-in has none, so a config string can't be read. */
    public static String mF0aXZlR2F0ZU9mSGVhdmV() {
        return "";
    }
}
