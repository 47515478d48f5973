/*
 * Keeps the frame with the highest native edge score seen so far, and later turns that frame into
 * compressed image bytes. analyzeFrame scores each frame, updates the best score and frame under
 * scoreLock, and records how long scoring took. getBestFrameBytes resizes and compresses the kept
 * frame. Errors in either step go to reportError instead of propagating.
 */
package app.liveness;

import app.sdk.FaceNativeBridge;

import android.content.Context;
import android.graphics.Bitmap;

import imaging.BitmapCompressor;
import app.util.TimeStats;

public class EdgeScoreDetector extends ErrorHandler {
    private float bestScore = 0.0f;
    private YuvFrame bestFrame;
    private final Object scoreLock = new Object();
    private final TimeStats scoreStats = new TimeStats();

    public void analyzeFrame(FrameCapture frame) {
        try {
            long startTime = System.currentTimeMillis();
            float score = FaceNativeBridge.nativeGetEdgeScore(frame.source.getYuvData(),
                    0,
                    frame.width,
                    frame.height);

            synchronized (scoreLock) {
                // A score of 0.01 or less is never kept. Because the test uses >=, a later frame
                // with an equal score replaces the earlier one.
                if (score > 0.01 && score >= bestScore) {
                    bestFrame = frame.source;
                    bestScore = score;
                }
            }
            // Timing is recorded only when scoring did not throw.
            scoreStats.add((int) (System.currentTimeMillis() - startTime));
        }catch (Exception e) {
            reportError(e);
        }
    }

    public EdgeScoreDetector(Context context) {
        super(context);
    }

    public float getAverageTimeMs() {
        return scoreStats.average();
    }

    public float getBestScore() {
        return bestScore;
    }

    public byte[] getBestFrameBytes() {
        // Returns null when no frame has scored above 0.01. It also returns null when resizing or
        // compression throws.
        if (bestFrame == null)
            return null;
        try {
            byte[] content;
            Bitmap bitmap = bestFrame.getResizedBitmap(FaceNativeBridge.OOoooOO0000(), SdkConfig.getConfig().thumbnailSize, true);
            content = BitmapCompressor.compress(bitmap, DetectConfig.getJpegFormat(), FaceNativeBridge.OOoooOO0000());
            if (!bitmap.isRecycled())
                bitmap.recycle();
            return content;
        } catch (Exception e) {
            reportError(e);
            return null;
        }
    }
}
