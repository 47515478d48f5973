// An android.media.Image made from bytes, for the CameraX stand-in to hand a test's or the start's
// frame to an analyzer: JPEG (format 256, one plane with the encoded bytes) or YUV_420_888 (format
// 35, three planes: Y with one byte per pixel, then U and V at half width and height).
package camera;

import android.graphics.BitmapFactory;
import android.media.Image;
import java.nio.ByteBuffer;

public class FrameImage extends Image {
    private final int format;
    private final int width;
    private final int height;
    private final Plane[] planes;

    private FrameImage(int format, int width, int height, Plane... planes) {
        this.format = format;
        this.width = width;
        this.height = height;
        this.planes = planes;
        mIsImageValid = true;
    }

    /** An image file's bytes (JPEG, or any format BitmapFactory reads) as a JPEG frame. */
    public static FrameImage jpeg(byte[] encoded) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(encoded, 0, encoded.length, bounds);
        return new FrameImage(256, bounds.outWidth, bounds.outHeight, plane(encoded, 0, 0));
    }

    public static FrameImage yuv(int width, int height, byte[] y, byte[] u, byte[] v) {
        return new FrameImage(35, width, height, plane(y, width, 1), plane(u, width / 2, 1), plane(v, width / 2, 1));
    }

    private static Plane plane(byte[] bytes, int rowStride, int pixelStride) {
        ByteBuffer buffer = ByteBuffer.wrap(bytes);
        return new Plane() {
            public int getRowStride() { return rowStride; }
            public int getPixelStride() { return pixelStride; }
            public ByteBuffer getBuffer() { return buffer; }
        };
    }

    @Override
    public int getFormat() { return format; }

    @Override
    public int getWidth() { return width; }

    @Override
    public int getHeight() { return height; }

    @Override
    public long getTimestamp() { return 0; }

    @Override
    public int getTransform() { return 0; }

    @Override
    public int getScalingMode() { return 0; }

    @Override
    public Plane[] getPlanes() { return planes; }

    @Override
    public void close() {
        mIsImageValid = false;
    }
}
