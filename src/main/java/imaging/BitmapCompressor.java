package imaging;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import java.io.ByteArrayOutputStream;

/** Image helpers (decode, rotate, scale, compress) and the camera ids the SDK picks from. */
public final class BitmapCompressor {
    /** The camera id LivenessSdk settled on, kept once found. */
    public static Integer cachedCameraId;

    private BitmapCompressor() {
    }

    public static byte[] compress(Bitmap bitmap, Bitmap.CompressFormat format, int quality) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(format, quality, out);
        return out.toByteArray();
    }

    /** Scaled so its longer side is maxSide; the bitmap itself when it already is, or maxSide is not positive. */
    public static Bitmap scale(Bitmap bitmap, int maxSide) {
        int longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (maxSide <= 0 || longer == maxSide) return bitmap;
        float factor = (float) maxSide / longer;
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * factor)),
                Math.max(1, Math.round(bitmap.getHeight() * factor)), true);
    }

    public static Bitmap resize(Bitmap bitmap, int maxSide) {
        return scale(bitmap, maxSide);
    }

    public static Bitmap scaleTo(Bitmap bitmap, int maxSide) {
        return scale(bitmap, maxSide);
    }

    /** As scale(bitmap, maxSide); when enabled with a factor above 0, the longer side is maxSide times that factor. */
    public static Bitmap scale(Bitmap bitmap, int maxSide, boolean enabled, float factor) {
        return scale(bitmap, enabled && factor > 0 ? Math.round(maxSide * factor) : maxSide);
    }

    public static Bitmap resizeBitmap(Bitmap bitmap, int maxSide, boolean enabled, float factor) {
        return scale(bitmap, maxSide, enabled, factor);
    }

    /** An NV21 frame as a bitmap, turned by rotation degrees when rotate is set and mirrored left to right when mirror is. */
    public static Bitmap fromYuv(byte[] data, int width, int height, int rotation, boolean rotate, boolean mirror) {
        // decoded here (BT.601), with no JPEG round trip
        int[] argb = new int[width * height];
        for (int i = 0; i < argb.length; i++) {
            int vu = width * height + i / width / 2 * width + (i % width & ~1);
            float y = data[i] & 0xff, v = (data[vu] & 0xff) - 128, u = (data[vu + 1] & 0xff) - 128;
            argb[i] = 0xff000000 | clamp(y + 1.402f * v) << 16 | clamp(y - 0.344f * u - 0.714f * v) << 8 | clamp(y + 1.772f * u);
        }
        Bitmap bitmap = Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
        Matrix matrix = new Matrix();
        if (rotate) matrix.postRotate(rotation);
        if (mirror) matrix.postScale(-1, 1);
        return matrix.isIdentity() ? bitmap : Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    private static int clamp(float channel) {
        return Math.max(0, Math.min(255, Math.round(channel)));
    }

    public static Bitmap decodeBytes(ByteArrayOutputStream stream, BitmapFactory.Options options) {
        if (stream == null) return null;
        byte[] bytes = stream.toByteArray();
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
    }

    public static Bitmap toArgb(Bitmap bitmap) {
        if (bitmap == null || bitmap.getConfig() == Bitmap.Config.ARGB_8888) return bitmap;
        return bitmap.copy(Bitmap.Config.ARGB_8888, false);
    }

    public static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
        if (bitmap == null || degrees % 360 == 0) return bitmap;
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /** The first front-facing camera, else the default one. */
    public static int getFrontCameraId() {
        int id = cameraFacing(Camera.CameraInfo.CAMERA_FACING_FRONT);
        return id >= 0 ? id : getDefaultCameraId();
    }

    /** The camera Camera.open() takes: the first back-facing one, else 0. */
    public static int getDefaultCameraId() {
        return Math.max(cameraFacing(Camera.CameraInfo.CAMERA_FACING_BACK), 0);
    }

    public static int defaultCameraId() {
        return getDefaultCameraId();
    }

    private static int cameraFacing(int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == facing) return id;
        }
        return -1;
    }
}
