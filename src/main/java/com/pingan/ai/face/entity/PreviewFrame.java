package com.pingan.ai.face.entity;

import com.pingan.ai.FixedCapacityStack;

/**
 * A camera preview frame waiting for the detector. Frames come from a small pool: obtain takes
 * one, recycle gives it back.
 */
public class PreviewFrame {
    private static final FixedCapacityStack<PreviewFrame> POOL = new FixedCapacityStack<>(3);

    private int tag;
    private byte[] data;
    private int cameraMode;
    private int cameraOri;
    private int width;
    private int height;

    public static PreviewFrame obtain(int tag, byte[] data, int cameraMode, int cameraOri, int width, int height) {
        PreviewFrame frame;
        synchronized (POOL) {
            frame = POOL.pop();
        }
        if (frame == null) {
            frame = new PreviewFrame();
        }
        frame.tag = tag;
        frame.data = data;
        frame.cameraMode = cameraMode;
        frame.cameraOri = cameraOri;
        frame.width = width;
        frame.height = height;
        return frame;
    }

    public void recycle() {
        data = null;
        synchronized (POOL) {
            POOL.push(this);
        }
    }

    public int getTag() {
        return tag;
    }

    public byte[] getData() {
        return data;
    }

    public int getCameraMode() {
        return cameraMode;
    }

    public int getCameraOri() {
        return cameraOri;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
