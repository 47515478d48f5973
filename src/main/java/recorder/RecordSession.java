package recorder;

import android.media.MediaCodec;
import android.media.MediaMuxer;

import java.io.File;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CountDownLatch;

import video.Frame;

/**
 * One recording: the encoder and muxer VideoRecorder set up, its sizes and rates, and the frames
 * queued for the recording thread. stop() ends it; the thread then finishes the file.
 */
public class RecordSession {
    public int colorFormat;
    public int orientation;
    /** The longest the video's shorter side may be; larger frames are scaled down. */
    public int maxDimension = 480;
    public int bitRate = 1_000_000;
    public int frameRate = 15;
    public int encoderMode;
    public int preferredColorFormat;
    public int frameWidth;
    public int frameHeight;
    public int maxDurationMs;
    public File outputFile;
    public MediaMuxer muxer;
    public MediaCodec encoder;
    public int videoWidth;
    public int videoHeight;
    public volatile boolean running;
    public final ConcurrentLinkedQueue<Frame> frameQueue = new ConcurrentLinkedQueue<>();
    public int droppedFrames;
    /** Opened by the thread when it waits for a frame; VideoRecorder.onFrame releases it. */
    public volatile CountDownLatch frameLatch;
    public int frameCount;

    public void stop() {
        running = false;
        CountDownLatch latch = frameLatch;
        if (latch != null) latch.countDown();
    }
}
