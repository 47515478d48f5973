/*
 * Wraps one camera frame (a YuvFrame) and produces the byte forms the liveness flow needs. The
 * constructor copies timestamp and orientation. captureFrame must run before convertPixels,
 * getScaledCapture and cropFace. It fills rawPixels and fixes width and height at 300, and those
 * methods use them to rebuild a Bitmap or scale face coordinates. encodeByType picks one of
 * several JPEG encoders; each reads its quality or size from SdkConfig or FaceNativeBridge and
 * recycles its Bitmaps. finishEvent sets faceResult, which cropFace needs inside buildPayloads.
 */
package app.liveness;

import app.sdk.FaceNativeBridge;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;
import java.util.HashMap;

import app.parcel.StringTable;

import imaging.BitmapCompressor;

import settings.DetectionOptions;

import events.DetectResult;

public class FrameCapture {
    //当前帧捕获结果
    public FaceDetectResult faceResult;
    //阶段事件
    private LivenessResult eventRecord;
    public YuvFrame source;
    //耗时
    public int costMillis;
    //时间戳
    public long timestamp;
    //朝向
    public int orientation;
    public byte[] frameBytes;
    public int width;
    public int height;
    /**
     * Must hold at least 300*300*4 = 360,000 bytes, because it is copied into a 300x300 ARGB_8888
     * Bitmap.
     */
    public byte[] rawPixels;
    /**
     * YUV420 output of convertPixels, or null when colorScheme is not 19, 20 or 21.
     */
    public byte[] resultBytes;
    // MotionTracker's audit image of this frame, made once when the frame is captured
    public byte[] mnnetInputBytes;

    public LivenessResult getEventRecord(){ return eventRecord; }
    public void captureFrame() {
        long startAt = System.currentTimeMillis();
        // width and height below are set to 300 to match this call. costMillis times only this
        // scaling.
        rawPixels = source.getScaledBytes(80,300, FaceNativeBridge.OoOOOoo());
        width = 300;
        height=300;
        costMillis = (int) (System.currentTimeMillis() - startAt);
    }

    public void convertPixels(int colorScheme) {

        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Rebuilds a Bitmap from rawPixels so the converters can read int pixels with getPixels.
        bmp.copyPixelsFromBuffer(ByteBuffer.wrap(rawPixels));

        byte[] yuv420sp = null;
        // 19、20：YUV420 平面格式；21：YUV420 半平面格式
        if (colorScheme == 19 || colorScheme == 20 || colorScheme == 21) {
            int inputWidth = bmp.getWidth();
            int inputHeight = bmp.getHeight();
            if (colorScheme == 21) {
                // Semi-planar size is w*h*3/2. For 300x300 that is 90,000 Y bytes plus 45,000
                // interleaved UV bytes, 135,000 in all.
                yuv420sp = new byte[inputWidth * inputHeight / 2 + inputWidth * inputHeight];
                yuvSpConvert(bmp, yuv420sp);
            }
            else {
                // Planar size is w*h/4*2 chroma bytes plus w*h luma. For 300x300 that is 45,000 +
                // 90,000 = 135,000, the same total as the semi-planar case.
                yuv420sp = new byte[inputWidth * inputHeight / 4 * 2 + inputWidth * inputHeight];
                yuv420pConvert(bmp, yuv420sp);
            }
        }
        this.resultBytes = yuv420sp;
        // rawPixels is kept, so convertPixels can be called again with another scheme.
        bmp.recycle();
    }

    /**
     * Writes Y for every pixel into the first w*h bytes. It places U,V pairs from index w*h
     * onward, and imageSize serves as the moving write cursor.
     */
    private static void yuvSpConvert(Bitmap bitmap, byte[] outputYuvData) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int imageSize = width * height;
        int u = 0, v = 0, y = 0;
        int r, g, b;
        int rgb;
        int iIndex = 0;
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int j = 0; j < height; j++) {
            for (int i = 0; i < width; i++) {
                rgb = pixels[j * width + i];
                // 获取R G B分量
                r = (rgb >> 16) & 0xff; // (rgb & 0xFF0000 ) >> 16
                g = (rgb >> 8) & 0xFF; // (rgb & 0xFF00 ) >> 8;
                b = rgb & 0xFF;
                // RGB -> YUV
                u = ((int) (-0.169 * r - 0.331 * g + 0.5 * b) + 128);
                v = ((int) (0.5 * r - 0.419 * g - 0.081 * b) + 128);
                y = (int)(0.299 * r + 0.587 * g + 0.114 * b);//亮度Y
                outputYuvData[iIndex++] = (byte) y;
                // Samples the top-left pixel of each 2x2 block. For 300x300 that is 150*150 =
                // 22,500 pairs, which fill exactly 45,000 bytes.
                if (j % 2 == 0) {
                    if (i % 2 == 0) {
                        // Y 之后 U、V 交错存放
                        outputYuvData[imageSize] = (byte) u;
                        outputYuvData[imageSize + 1] = (byte) v;
                        imageSize += 2;
                    }
                }
            }
        }
    }

    private void yuv420pConvert(Bitmap bitmap, byte[] outputYuvData) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int frameSize = width * height;
        int quarterSize = frameSize / 4;
        int yIndex = 0;
        // 使用YYYYUV格式
        // Y的个数为w*h，U和V的个数都为w*h/4 ；总的是yuv的个数为(w*h+ w*h/4 + w*h/4)= w*h*3/2 字节

        int rgb;
        // 获取图片像素个数
        int[] pixels = new int[width * height];
        // 获取图片像素，即所有像素点的rgb值
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // YUV420  U、V 平面各占 w*h/4
        for (int j = 0; j < height; j++) {
            for (int i = 0; i < width; i++) {
                rgb = pixels[yIndex];
                double r = rgb >> 16 & 0xFF;
                double g = rgb >> 8 & 0xFF;
                double b = rgb & 0xFF;

                // 使用RGB转YUV公式计算YUV的值
                byte u = (byte) (-0.168736 * r - 0.331264 * g + 0.5 * b + 128);
                byte v = (byte) (0.5 * r - 0.418688 * g - 0.0813122 * b + 128);
                // 计算Y的值
                byte y = (byte) (0.299 * r + 0.587 * g + 0.114 * b);

                // 每个像素都采样Y，偶数行偶数列采样一次U和V
                outputYuvData[yIndex] = y;
                if (j % 2 == 0) {
                    if (i % 2 == 0) {
                        // Example: with width 300, j=4 and i=6 give frameSize + 150*2 + 3 =
                        // frameSize + 303. V goes quarterSize (22,500) further on, in the V plane.
                        int uIndex = frameSize + width / 2 * (j / 2) + i / 2;
                        outputYuvData[uIndex] = u;
                        outputYuvData[uIndex + quarterSize] = v;
                    }
                }
                yIndex++;
            }
        }
    }

    /**
     * Copies only the timestamp and orientation; pixel data waits for captureFrame.
     */
    public FrameCapture(YuvFrame frame) {
        source = frame;
        timestamp = source.getTimestamp();
        orientation = source.getOrientation();
    }

    /**
     * Returns null when the native size is 0. Otherwise it resizes the 300x300 frame to that size
     * and encodes it at quality 50.
     */
    private byte[] getScaledCapture() {
        int size = FaceNativeBridge.oOOO();
        if (size==0)return null;
        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bmp.copyPixelsFromBuffer(ByteBuffer.wrap(rawPixels));
        Bitmap scaled = BitmapCompressor.resize(bmp, size);
        byte[] data = BitmapCompressor.compress(scaled, DetectConfig.getJpegFormat(), 50);
        scaled.recycle();
        if (!bmp.isRecycled()) bmp.recycle();
        return data;
    }

    private byte[] getAuditImage() {
        DetectionOptions options = SdkConfig.getConfig().options;
        // Null quality and size fall back to 30 and 300. The same quality is used again for
        // compression.
        Bitmap bmp = source.getBitmap(
                (options.quality == null) ? 30 : options.quality,
                (options.size == null) ? 300 : options.size,
                FaceNativeBridge.OoOOOoo());
        final Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
        byte[] data = BitmapCompressor.compress(bmp, format,
                (options.quality == null) ? 30 : options.quality);
        bmp.recycle();

        return data;
    }

    /**
     * Maps the face rectangle from the 300x300 analysis frame to src's size. It then crops a
     * square 1.1 times the face height, centred on the face and starting at its top. Example with
     * float coordinates and a 600x600 src: left 100, right 200, top 60, bottom 180 give cropX 300,
     * cropY 120, cropSize 264, resultX 168.
     */
    private byte[] cropFace(Bitmap src) {

        if (faceResult == null) return null;
        try {
            float centerX = (faceResult.faceRect.right - faceResult.faceRect.left) / 2 + faceResult.faceRect.left;
            float cropX = centerX / width * src.getWidth();
            float cropY = faceResult.faceRect.top / height * src.getHeight();

            int cropSize = (int) ((faceResult.faceRect.bottom - faceResult.faceRect.top) / height * src.getHeight() * 1.1f);
            // A crop as large as the image on either side falls back to the whole frame, copied
            // and scaled to 300.
            if (cropSize >= src.getWidth() || cropSize >= src.getHeight()) {
                src = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), null, false);
                Bitmap scaled = BitmapCompressor.resize(src, 300);
                byte[] data =  BitmapCompressor.compress(scaled, DetectConfig.getJpegFormat(), FaceNativeBridge.OOoooOO0000());

                scaled.recycle();
                return data;
            }


            int resultX = (int) (cropX - (cropSize / 2));
            int resultY = (int) cropY;
            int cropHeight = cropSize;
            // Trims the height when the square would pass the bottom edge. For example, resultY
            // 120 and cropSize 500 on a 600-high src give 480.
            if ((resultY + cropSize) > src.getHeight()) {
                cropHeight = src.getHeight() - resultY;
            }
            Bitmap face = Bitmap.createBitmap(src, resultX, resultY, cropSize, cropHeight);
            Bitmap scaled = BitmapCompressor.resize(face, 300);

            face.recycle();

            byte[] data =  BitmapCompressor.compress(scaled, DetectConfig.getJpegFormat(), FaceNativeBridge.OOoooOO0000());
            scaled.recycle();
            return data;
        } catch (Exception e) {
            // A failure, such as createBitmap rejecting the rectangle, is reported as a warning
            // and gives null. buildPayloads then returns a null crop.
            SdkTelemetryReporter.getInstance().warning(e);
        }
        return null;
    }

    /**
     * Builds a synchronous DetectResult. Its params hold a count string that joins totalCount and
     * targetCount with a separator resolved natively, the buffer length as a long, and the native
     * value used elsewhere as JPEG quality. dataBuffer must not be null, because its length is
     * read.
     */
    private static DetectResult buildRequest(int totalCount, int targetCount, byte[] dataBuffer) {
        String command = String.valueOf(FaceNativeBridge.OOOOoooOOOOOO00(StringTable.get(2005495335)));
        HashMap<String, Object> requestParams = new HashMap<>();
        String count = totalCount + FaceNativeBridge.OOOOoooOOOOOO00(StringTable.get(1865956190)) + targetCount;
        requestParams.put(StringTable.get(354263802), count);
        requestParams.put(StringTable.get(591168027), (long) dataBuffer.length);
        requestParams.put(FaceNativeBridge.OOOOoooOOOOOO00(StringTable.get(1900916092)), FaceNativeBridge.OOoooOO0000());
        DetectResult cmd = new DetectResult();
        cmd.action = command;
        cmd.params = requestParams;
        cmd.async = false;
        return cmd;
    }

    public static DetectResult createRequest(int totalCount, int targetCount, byte[] dataBuffer) {
        return buildRequest(totalCount, targetCount, dataBuffer);
    }

    private byte[] getSmallThumbnail() {
        // Quality 70 and size 256 are fixed here, unlike the encoders set by native values.
        Bitmap bmp = source.getResizedBitmap(70, 256, true);
        byte[] data = BitmapCompressor.compress(bmp, DetectConfig.getJpegFormat(), 70);
        bmp.recycle();
        return data;
    }

    private byte[] getTrackedImage() {
        Bitmap bmp = source.decodeBitmap(FaceNativeBridge.OOoooOO0000());

        byte[] data = BitmapCompressor.compress(bmp, DetectConfig.getJpegFormat(), FaceNativeBridge.OOoooOO0000());

        int width = bmp.getWidth();
        int height = bmp.getHeight();
        bmp.recycle();

        // Besides returning the JPEG, passes its dimensions and bytes to
        // SdkTelemetryReporter.track. Each ORIGINAL_RESOLUTION_* encode therefore emits one track.
        ByteTask task = new ByteTask(width, height, data, 1);
        SdkTelemetryReporter.getInstance().track(task);
        return data;
    }

    private byte[] getOriginalImage() {
        Bitmap bmp = source.decodeJpegBitmap(FaceNativeBridge.OOoooOO0000());
        byte[] data = BitmapCompressor.compress(bmp, DetectConfig.getJpegFormat(), FaceNativeBridge.OOoooOO0000());
        bmp.recycle();
        return data;
    }

    private byte[] getFullResolution() {
        Bitmap bmp = source.getDecodedBitmap(FaceNativeBridge.OOoooOO0000(), SdkConfig.getConfig().pictureSize, FaceNativeBridge.OoOOOoo());
        byte[] data = BitmapCompressor.compress(bmp, DetectConfig.getJpegFormat(), FaceNativeBridge.OOoooOO0000());
        bmp.recycle();
        return data;
    }

    private byte[] getThumbnail() {

        Bitmap bmp = source.getResizedBitmap(FaceNativeBridge.OOoooOO0000(), 300,  FaceNativeBridge.OoOOOoo());
        byte[] data = BitmapCompressor.compress(bmp, DetectConfig.getJpegFormat(), FaceNativeBridge.OOoooOO0000());
        bmp.recycle();
        return data;
    }

    public byte[][] buildPayloads() {
        // Decodes the frame once at the source's height. The face is cropped from this Bitmap
        // before the scaled copy is made and the original recycled.
        Bitmap bmp = source.getDecodedBitmap(FaceNativeBridge.OOoooOO0000(), source.getHeight(), FaceNativeBridge.OoOOOoo());

        byte[] faceCrop = cropFace(bmp);
        //压缩整体图大小
        Bitmap scaled = BitmapCompressor.scale(bmp, SdkConfig.getConfig().pictureSize, DetectConfig.isSilentEnabled(), DetectConfig.getQualityThreshold());
        final Bitmap.CompressFormat format = DetectConfig.getJpegFormat();
        byte[] scaledFrame = BitmapCompressor.compress(scaled, format, FaceNativeBridge.OOoooOO0000());
        scaled.recycle();
        if (!bmp.isRecycled()) bmp.recycle();
        // Index 0 is the scaled full frame; index 1 is the face crop, or null.
        return new byte[][]{scaledFrame, faceCrop};
    }
    public byte[] encodeByType(EncodeType type) {
        // A type with no case here returns null, and a null type throws NullPointerException at
        // the switch.
        switch (type) {
            case ORIGINAL:
                return getOriginalImage();
            case NEAR:
                return getThumbnail();
            case ORIGINAL_RESOLUTION_FAR:
            case ORIGINAL_RESOLUTION_NEAR:
            case ORIGINAL_RESOLUTION_SILENT:
                return getTrackedImage();
            case AUDIT:
                return getAuditImage();
            case LOG_PICTURE:
                return getScaledCapture();
            case CAMERA_ORIGINAL_RATIO_SCALED_256:
                return getSmallThumbnail();
            case FAR:
                return getFullResolution();
        }
        return null;
    }

    /**
     * Replaces any earlier event record and takes its faceConfig as faceResult. frameCount gets
     * the milliseconds since the latency argument, so now 10,500 and latency 10,000 give 500.
     * frameIndex gets costMillis.
     */
    public void finishEvent(String name, long latency) {
        eventRecord = new LivenessResult(name);
        eventRecord.frameCount = (int) (System.currentTimeMillis() - latency);
        eventRecord.frameIndex = costMillis;
        faceResult = eventRecord.faceConfig;
    }
}
