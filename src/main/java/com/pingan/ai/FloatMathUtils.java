/*
 * Float helpers: the Euclidean distance between two points, and the max or min of a list seeded
 * with -100000 or 100000.
 */
package com.pingan.ai;

import java.util.List;

public class FloatMathUtils {

    public static float distance(float x1, float y1, float x2, float y2) {
        float dx = Math.abs(x1 - x2);
        float dy = Math.abs(y1 - y2);

        return (float) Math.sqrt(dx * dx + dy * dy);
    }


    public static float max(List<Float> data) {
        // An empty list, or one whose values never beat the seed, returns the seed itself.
        float max = -100000;

        for (float v : data) {
            if (v > max) {
                max = v;
            }
        }

        return max;
    }

    public static float min(List<Float> data) {
        float min = 100000;

        for (float v : data) {
            if (v < min) {
                min = v;
            }
        }

        return min;
    }


}
