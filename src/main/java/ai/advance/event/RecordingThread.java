package ai.advance.event;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;

import java.nio.ByteBuffer;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import recorder.RecordSession;
import video.Frame;

/**
 * Encodes a session's queued NV21 frames into its MP4: each frame is scaled to the video size and
 * laid out in the encoder's color format, and what the encoder gives back is written to the
 * muxer. It ends when the session stops or its longest duration has passed, then closes the file.
 */
public class RecordingThread extends Thread {
    private final RecordSession session;
    private final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
    private int track = -1;
    private long firstMs = -1;

    public RecordingThread(RecordSession session) {
        this.session = session;
    }

    @Override
    public void run() {
        MediaCodec encoder = session.encoder;
        try {
            while (session.running) {
                Frame frame = session.frameQueue.poll();
                if (frame == null) {
                    session.frameLatch = new CountDownLatch(1);
                    if (session.frameQueue.isEmpty()) session.frameLatch.await(100, TimeUnit.MILLISECONDS);
                    continue;
                }
                if (firstMs < 0) firstMs = frame.timestampMs;
                if (frame.timestampMs - firstMs > session.maxDurationMs) break;
                int index = encoder.dequeueInputBuffer(10_000);
                if (index >= 0) {
                    byte[] data = convert(frame.nv21);
                    ByteBuffer input = encoder.getInputBuffer(index);
                    input.clear();
                    input.put(data);
                    encoder.queueInputBuffer(index, 0, data.length, (frame.timestampMs - firstMs) * 1000, 0);
                    session.frameCount++;
                }
                drain(false);
            }
            int index = encoder.dequeueInputBuffer(10_000);
            if (index >= 0) encoder.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            drain(true);
        } catch (Exception e) {
            // the file keeps what was written
        } finally {
            session.running = false;
            try {
                encoder.stop();
                encoder.release();
                if (track >= 0) session.muxer.stop();
                session.muxer.release();
            } catch (Exception e) {
                // already closed
            }
        }
    }

    private void drain(boolean toEnd) {
        MediaCodec encoder = session.encoder;
        for (int tries = 0; tries < 100; tries++) {
            int index = encoder.dequeueOutputBuffer(info, 10_000);
            if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                track = session.muxer.addTrack(encoder.getOutputFormat());
                session.muxer.start();
            } else if (index >= 0) {
                if (track >= 0 && info.size > 0 && (info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0) {
                    session.muxer.writeSampleData(track, encoder.getOutputBuffer(index), info);
                }
                encoder.releaseOutputBuffer(index, false);
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) return;
            } else if (!toEnd) {
                return;
            }
        }
    }

    /** The NV21 frame at the video's size: semi-planar with U before V, or planar U then V. */
    private byte[] convert(byte[] nv21) {
        int fw = session.frameWidth, fh = session.frameHeight, w = session.videoWidth, h = session.videoHeight;
        byte[] out = new byte[w * h * 3 / 2];
        boolean semi = session.colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;
        int quarter = w * h / 4;
        for (int y = 0; y < h; y++) {
            int sy = y * fh / h;
            for (int x = 0; x < w; x++) {
                int sx = x * fw / w;
                out[y * w + x] = nv21[sy * fw + sx];
                if ((x & 1) == 0 && (y & 1) == 0) {
                    int vu = fw * fh + (sy / 2) * fw + (sx & ~1);
                    int c = (y / 2) * (w / 2) + x / 2;
                    if (semi) {
                        out[w * h + c * 2] = nv21[vu + 1];
                        out[w * h + c * 2 + 1] = nv21[vu];
                    } else {
                        out[w * h + c] = nv21[vu + 1];
                        out[w * h + quarter + c] = nv21[vu];
                    }
                }
            }
        }
        return out;
    }
}
