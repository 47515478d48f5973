/*
 * Wraps one camera frame, NV21 by default, with its creation time, orientation, mirror flag, frame
 * number and crop rectangle, and turns it into ARGB Bitmaps or byte arrays. Two routes exist:
 * native conversion through FaceNativeBridge.convertYuvToArgb straight into an ARGB buffer, and a
 * JPEG route that compresses a region, decodes it, rotates it and converts it to ARGB. Methods
 * with a boolean preference try the native route first and fall back to JPEG when it returns null.
 * JPEG streams of the cropped region are cached per quality, so repeated requests reuse one
 * compression until clearJpegCache.
 */
package app.liveness;

import app.sdk.FaceNativeBridge;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import imaging.BitmapCompressor;

public class YuvFrame extends YuvImage {
    /**
     * Taken when the object is built, not when the camera captured the frame.
     */
    private final long timestamp = System.currentTimeMillis();
    /**
     * Thread-safe map from JPEG quality to the compressed crop.
     */
    private final Map<Integer, ByteArrayOutputStream> jpegCache = new ConcurrentHashMap<>();
    private final int orientation;
    private final boolean mirrored;
    private int frameNumber;
    private Rect cropRect;

    public YuvFrame(byte[] byteArray, int width, int height, int orientation, boolean frontCam) {
        this(byteArray, ImageFormat.NV21, width, height, orientation, frontCam);
    }

    public YuvFrame(byte[] byteArray, int format, int width, int height, int orientation, boolean frontCam) {
        // Null strides let YuvImage compute default row strides from the width.
        super(byteArray, format, width, height, null);
        this.orientation = orientation;
        this.mirrored = frontCam;
        // Centred square crop: a 640x480 frame gives sideLen 80 and the rect (80, 0, 560, 480),
        // 480 pixels square.
        int sideLen = (getWidth() - getHeight()) / 2;
        setCropRect(new Rect(sideLen, 0, getHeight() + sideLen, getHeight()));
    }

    /**
     * A cached stream is returned even if setCropRect has changed the crop since, because the
     * cache is keyed only by quality.
     */
    public ByteArrayOutputStream getJpegStream(int imgType) {
        ByteArrayOutputStream byteArrayOutputStream = jpegCache.get(imgType);
        if (byteArrayOutputStream != null)
            return byteArrayOutputStream;

        byteArrayOutputStream = new ByteArrayOutputStream();

        Rect rect = cropRect;
        // With no crop set, the whole frame is compressed.
        if (rect == null) {
            rect = new Rect(0, 0, getWidth(), getHeight());
        }

        // imgType is the JPEG quality given to compressToJpeg, so it must be within 0 to 100.
        compressToJpeg(rect, imgType, byteArrayOutputStream);
        jpegCache.put(imgType, byteArrayOutputStream);
        return byteArrayOutputStream;
    }

    public long getTimestamp() { return timestamp; }

    public int getOrientation() { return orientation; }

    public int getFrameNumber() { return frameNumber; }

    public void setFrameNumber(int frameNumber) { this.frameNumber = frameNumber; }

    public void setCropRect(Rect rect) { cropRect = rect; }

    public void clearJpegCache() { jpegCache.clear(); }

    // Bitmap decode
    // ======================================================================

    public Bitmap decodeBitmap(int step) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // Compresses the whole frame, ignoring cropRect and the JPEG cache.
        Rect rectToCrop = (LivenessSdk.getCameraId() == BitmapCompressor.getFrontCameraId())
                ? new Rect(0, 0, getWidth(), getHeight())
                : new Rect(0, 0, getWidth(), getHeight());
        compressToJpeg(rectToCrop, step, stream);
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inPreferredConfig = Config.ARGB_8888;
        Bitmap bmp = BitmapCompressor.decodeBytes(stream, opts);
        // Mirrored frames turn the other way: orientation 90 becomes a rotation of -90.
        return BitmapCompressor.toArgb(BitmapCompressor.rotateBitmap(bmp, mirrored ? -orientation : orientation));
    }

    public Bitmap decodeArgb(int step) {
        // Square ARGB buffer of 4 bytes per pixel: step 160 needs 102400 bytes.
        byte[] argbFrame = new byte[step * step * 4];
        // Requests square output, unlike readRotatedBitmap which passes false with a non-square
        // buffer; -1 means failure.
        int result = FaceNativeBridge.convertYuvToArgb(getYuvData(), getYuvFormat(), getWidth(), getHeight(), argbFrame, step, true, orientation);
        if (result != -1) {
            Bitmap bmp = Bitmap.createBitmap(step, step, Config.ARGB_8888);
            bmp.copyPixelsFromBuffer(ByteBuffer.wrap(argbFrame));
            return bmp;
        }
        return null;
    }

    /**
     * With preferRaw, native conversion is tried first; otherwise, or if it fails, the cached crop
     * JPEG is decoded and scaled.
     */
    public Bitmap getBitmap(int imgType, int size, boolean preferRaw) {
        Bitmap rawFrameBmp = preferRaw ? decodeArgb(size) : null;
        if (rawFrameBmp == null)
            return BitmapCompressor.scaleTo(decodeJpegBitmap(imgType), size);

        return rawFrameBmp;
    }

    /**
     * Same fallback as getBitmap, but resizes using the silent flag and quality threshold from
     * DetectConfig.
     */
    public Bitmap getDecodedBitmap(int imgType, int size, boolean fromCache) {
        Bitmap cache = fromCache ? decodeArgb(size) : null;
        if (cache == null)
            return BitmapCompressor.resizeBitmap(decodeJpegBitmap(imgType), size, DetectConfig.isSilentEnabled(), DetectConfig.getQualityThreshold());

        return cache;
    }

    /**
     * Decodes the cached crop JPEG, then rotates it like decodeBitmap.
     */
    public Bitmap decodeJpegBitmap(int imgType) {
        ByteArrayOutputStream stream = getJpegStream(imgType);
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inPreferredConfig = Config.ARGB_8888;
        Bitmap bmp = BitmapCompressor.decodeBytes(stream, opts);

        return BitmapCompressor.toArgb(BitmapCompressor.rotateBitmap(bmp, mirrored ? -orientation : orientation));
    }

    public Bitmap getResizedBitmap(int imgType, int size, boolean prefRaw) {
        if (prefRaw) {
            // The native route keeps the frame's aspect ratio instead of squaring it.
            Bitmap fromRaw = readRotatedBitmap(size);
            if (fromRaw != null)
                return fromRaw;
        }
        Bitmap decoded = decodeBitmap(imgType);
        Bitmap resized = BitmapCompressor.resizeBitmap(
                decoded,
                size,
                DetectConfig.isFeatureEnabled(),
                DetectConfig.getScoreThreshold()
        );
        // The full-size decode is recycled after the resized copy is made.
        if (!decoded.isRecycled()) decoded.recycle();
        return resized;
    }

    public byte[] getScaledBytes(int imgType, int size, boolean fromCache) {
        // fromCache selects native conversion first, not a stored result.
        byte[] fromRaw = fromCache ? readArgbBytes(size) : null;
        if (fromRaw == null) {
            // Invalid data yields null before any JPEG work.
            if (FaceNativeBridge.isInvalidFrame(getYuvData()))
                return null;

            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inPreferredConfig = Config.ARGB_8888;
            // Coarse pre-scaling during decode, from the width of the crop the JPEG holds. A
            // 480-wide crop and a size of 160 give 3, and values of 1 or less mean no subsampling.
            opts.inSampleSize = (int) ((cropRect == null ? getWidth() : cropRect.width()) / (float) size);
            ByteArrayOutputStream stream = getJpegStream(imgType);
            Bitmap bmp = BitmapCompressor.decodeBytes(stream, opts);

            bmp = BitmapCompressor.toArgb(BitmapCompressor.rotateBitmap(bmp, mirrored ? -orientation : orientation));
            Matrix matrix = new Matrix();
            // Scales to the target width and keeps the aspect ratio: inSampleSize 3 is rounded
            // down to 2 by BitmapFactory, so a 480 crop decodes 240 wide and scale is 160/240.
            float scale = size / (float) bmp.getWidth();
            matrix.setScale(scale, scale);
            Bitmap scaleBitmap = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
            bmp.recycle();
            // Copies the pixels in ARGB_8888 layout, 4 bytes each: a 160x160 result yields 102400
            // bytes.
            ByteBuffer buffer = ByteBuffer.allocate(scaleBitmap.getByteCount());
            scaleBitmap.copyPixelsToBuffer(buffer);
            byte[] byteArray = buffer.array();
            scaleBitmap.recycle();
            return byteArray;
        }
        return fromRaw;
    }

    // Internal helpers
    // ======================================================================

    private byte[] readArgbBytes(int size) {
        // Invalid data gives null so the caller falls back to the JPEG route.
        if (FaceNativeBridge.isInvalidFrame(getYuvData()))
            return null;

        byte[] result = new byte[size * size * 4];
        int success = FaceNativeBridge.convertYuvToArgb(
                getYuvData(), getYuvFormat(), getWidth(), getHeight(), result, size, true, orientation);
        return success != -1 ? result : null;
    }

    private Bitmap readRotatedBitmap(int size) {
        // Output side matching the frame's aspect: size 160 on 640x480 gives 213, since 213.33 is
        // truncated.
        int adjusted = (int) ((size * getWidth()) / (float) getHeight());
        byte[] argbBuffer = new byte[size * adjusted * 4];
        int success = FaceNativeBridge.convertYuvToArgb(
                getYuvData(), getYuvFormat(), getWidth(), getHeight(), argbBuffer, size, false, orientation);
        if (success == -1)
            return null;

        // Orientation 0 or 180 keeps the frame landscape, adjusted wide by size high; other
        // orientations swap the two, with the same buffer length either way.
        int width = orientation == 0 || orientation == 180 ? adjusted : size;
        int height = orientation == 0 || orientation == 180 ? size : adjusted;
        Bitmap decoded = Bitmap.createBitmap(width, height, Config.ARGB_8888);
        decoded.copyPixelsFromBuffer(ByteBuffer.wrap(argbBuffer));
        return decoded;
    }
}
