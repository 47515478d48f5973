/*
 * Gathers five preview frames with their landmarks and face rectangles while stepping an
 * AuroraView through a fixed colour sequence, then passes it all to PFaceDetector for a score.
 * reset must run first, because it fills colorQueue and colorMap. Each popColor writes into
 * resultCodes the colorMap index of the colour removed at that position. The native scorer
 * therefore gets the colour order together with the frames. addFrame blocks its caller for 800 ms
 * after each colour it shows.
 */
package com.pingan.ai;

import android.content.Context;
import android.util.SparseIntArray;

import com.pingan.ai.face.entity.PreviewFrame;
import com.pingan.ai.face.utils.PaFaceLogger;
import com.pingan.ai.face.view.AuroraView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import pingan.ai.paverify.vertify.PFaceDetector;

import app.parcel.StringTable;

public class FaceSampleBuffer {
    public final List<byte[]> frameDataList = Collections.synchronizedList(new ArrayList<byte[]>());

    public final List<float[]> landmarkList = Collections.synchronizedList(new ArrayList<float[]>());

    public final List<float[]> rectList = Collections.synchronizedList(new ArrayList<float[]>());

    /**
     * Slot i holds the colorMap index of the i-th colour popped since the last reset.
     */
    public final byte[] resultCodes = new byte[5];

    public final SparseIntArray colorMap = new SparseIntArray(5);

    /**
     * Colours waiting to be shown, taken from the front. It stays empty until reset fills it.
     */
    public final List<Integer> colorQueue = new ArrayList<>(5);

    public float  lastScore = 0;

    /**
     * Trace after reset, with the queue holding 0, red, green, blue and yellow. Call 1 finds five
     * entries and pops 0 into slot 0 without showing it, stores frame 1, then pops red into slot 1
     * and shows it. Calls 2 to 4 store frames and show green, blue and yellow. Call 5 stores frame
     * 5, popColor returns null, and no sleep happens, so isFull is now true. A null auroraView
     * stores nothing.
     */
    public void addFrame(PreviewFrame frame, PFaceDetector.AceFaceInfo info, final AuroraView auroraView) {
        if (null != auroraView) {
            if (colorQueue.size() == 5) {
                popColor();
            }
            frameDataList.add(frame.getData());
            landmarkList.add(info.landmarkposition);
            // 0: left, 1: top, 2: right, 3: bottom
            float[] rect = new float[]{info.left, info.top, info.right, info.bottom};
            rectList.add(rect);
            final Integer color = popColor();
            if (null != color) {
                auroraView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (null != auroraView) {
                            auroraView.setAuroraViewColor(color);
                        }
                    }
                });
                try {
                    // Sleeps on the caller's thread. On interrupt, the flag is set again so
                    // callers can still see it.
                    Thread.sleep(800);
                } catch (InterruptedException e) {
                    PaFaceLogger.error(StringTable.b(359750670) + e.getMessage());
                    Thread.currentThread().interrupt();
                }
            }
        }
    }

    /**
     * Names only the five sequence colours and gives a default label for anything else. It is used
     * only in log text.
     */
    public final String colorName(Integer color) {
        if (color != null) {

            if (color.intValue() == 0) {
                return StringTable.b(479010452);
            }

            if (color.intValue() == 0xffff0000) {
                return StringTable.b(890574347);
            }

            if (color.intValue() == 0xff00ff00) {
                return StringTable.b(1243767760);
            }

            if (color.intValue() == 0xff0000ff) {
                return StringTable.b(1786599698);
            }

            if (color.intValue() == 0xffffff00) {
                return StringTable.b(721221476);
            }
        }
        return StringTable.b(808080680);
    }

    /**
     * True only at exactly five frames, which a full addFrame sequence reaches.
     */
    public boolean isFull() {
        return frameDataList.size() == 5;
    }

    /**
     * Returns the first value from the native result, or 0 when nothing has been collected. The
     * other two values are only logged.
     */
    public float computeScore(PreviewFrame frame, Context context) {
        if (!frameDataList.isEmpty() && !landmarkList.isEmpty()) {
            float[] results = PFaceDetector.bmZUxpZ2h0TmV(frameDataList, landmarkList, rectList, resultCodes, true);
            PaFaceLogger.i(StringTable.b(49275213) + results[0] + StringTable.b(302179755) +  results[1] + StringTable.b(302179755) + results[2]);
            PaFaceLogger.i(StringTable.b(672886023) + frameDataList.size() + StringTable.b(735828023) + landmarkList.size() + StringTable.b(81952973) + resultCodes.length);
            return results[0];
        }
        return 0;

    }

    public final Integer popColor() {
        if (colorQueue.size() == 0) {
            return null;
        }
        Integer color = colorQueue.remove(0);
        // Slots fill in pop order. With five queued, the first pop leaves 4, giving index 0; the
        // last pop leaves 0, giving index 4.
        int idx = 4 - colorQueue.size();
        // indexOfValue returns the position in the sparse array. Keys 0 to 4 are appended in
        // order, so that position equals the key.
        resultCodes[idx] = (byte) colorMap.indexOfValue(color);
        PaFaceLogger.error(StringTable.b(1643587002) + idx + StringTable.b(897120424) + colorName(color) + StringTable.b(1068929195) + resultCodes[idx]);
        return color;
    }

    public void reset() {
        frameDataList.clear();
        landmarkList.clear();
        rectList.clear();
        Arrays.fill(resultCodes, (byte) 0);
        lastScore = 0;

        colorQueue.clear();
        colorQueue.add(0xffff0000);
        colorQueue.add(0xff00ff00);
        colorQueue.add(0xff0000ff);
        colorQueue.add(0xffffff00);
        // Inserting 0 at the front gives the queue order 0, red, green, blue, yellow (ARGB
        // values).
        colorQueue.add(0, 0);

        colorMap.clear();
        // Keys are appended in ascending order, which SparseIntArray.append handles without a
        // search.
        colorMap.append(0, 0);
        colorMap.append(1, 0xffff0000);
        colorMap.append(2, 0xff00ff00);
        colorMap.append(3, 0xff0000ff);
        colorMap.append(4, 0xffffff00);
    }
}
