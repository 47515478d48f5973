package sort;

import android.hardware.Camera;

import java.util.Comparator;

/** Orders preview sizes smallest first: kind 7 by area, kind 6 by width and then height. */
public class SizeComparator implements Comparator<Camera.Size> {
    private final int kind;

    public SizeComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public int compare(Camera.Size a, Camera.Size b) {
        if (kind == 7) return Integer.compare(a.width * a.height, b.width * b.height);
        return a.width != b.width ? Integer.compare(a.width, b.width) : Integer.compare(a.height, b.height);
    }
}
