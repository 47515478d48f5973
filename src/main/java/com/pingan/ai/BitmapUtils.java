package com.pingan.ai;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public final class BitmapUtils {

    private BitmapUtils() {
    }

    /**
     * The encoded image as a Bitmap; null for no bytes or bytes that are no image.
     */
    public static Bitmap decodeBitmap(byte[] data) {
        return data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
    }
}
