package com.pingan.ai.face.entity;

/**
 * One analysed frame: its size and orientation, the face found in it, the pose and quality
 * values, and for the selected best face its image (Base64 and decoded) and digest.
 */
public class PaFaceDetectFrame implements Cloneable {
    public int frameWidth;
    public int frameHeight;
    public int frameOri;
    public int faceNum;
    public int rectX;
    public int rectY;
    public int rectW;
    public int rectH;
    public int trackingId;
    public float yaw;
    public float roll;
    public float pitch;
    public float brightness;
    public float blurness;
    public float liveScore;
    public float lightLiveScore;
    public float[] landmarkPosition;
    public float[] landmarkScore;
    public byte[] frame;
    public byte[] imageFrame;
    public String imageBase64;
    public String imageDigest;

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
