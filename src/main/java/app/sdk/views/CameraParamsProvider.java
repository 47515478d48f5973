/*
 * Builds a DetectResult about camera size requirements, picking one of two layouts by kind. Both
 * layouts record the required width and height through chained ElapsedKeyFormatter.putInt calls.
 * Kind 0 adds how many sizes the list holds; any other kind adds the first size as width,
 * separator text and height. Every result has enabled set to false.
 */
package app.sdk.views;

import androidx.annotation.NonNull;

import format.ElapsedKeyFormatter;

import app.sdk.FaceNativeBridge;

import android.hardware.Camera;

import java.util.HashMap;
import java.util.List;

import app.parcel.StringTable;

import events.Supplier;
import events.DetectResult;

public final class CameraParamsProvider implements Supplier {
    public final List sizes;
    public final int requiredWidth;
    public final int requiredHeight;
    public final int kind;

    public CameraParamsProvider(int requiredWidth, int requiredHeight, List sizes, int kind) {
        this.kind = kind;
        this.requiredWidth = requiredWidth;
        this.requiredHeight = requiredHeight;
        this.sizes = sizes;
    }

    @Override
    public final DetectResult build() {
        // Kind 0 goes to getDetectResultOne and every other value to getDetectResultZero, so the
        // method names do not match the kind numbers.
        switch (kind) {
            case 0:
                return getDetectResultOne();
            default:
                return getDetectResultZero();
        }
    }

    private DetectResult getDetectResultZero() {
        String sourceId = String.valueOf(FaceNativeBridge.OOOOoooOOOOOO00(StringTable.get(261308965)));
        HashMap<String, Object> params = new HashMap<>();
        String firstKey = FaceNativeBridge.OOOOoooOOOOOO00(StringTable.get(714969331));
        // putInt receives the current key, and its return value becomes the key for the next step,
        // so the calls depend on this order.
        String secondKey = ElapsedKeyFormatter.putInt(requiredWidth, params, firstKey, StringTable.get(1557964571));
        String sizeKey = ElapsedKeyFormatter.putInt(requiredHeight, params, secondKey, StringTable.get(192216202));
        // Reads index 0 without a size check, so the list must be non-empty and hold Camera.Size
        // objects. An empty list throws IndexOutOfBoundsException, and other element types throw
        // ClassCastException.
        Camera.Size size = (Camera.Size) this.sizes.get(0);
        // The value is text; for a 1280 by 720 size it is 1280, the separator string, then 720.
        params.put(sizeKey, size.width + FaceNativeBridge.OOOOoooOOOOOO00(StringTable.get(287752321)) + size.height);
        return getDetectResult(sourceId, params);
    }

    @NonNull
    private static DetectResult getDetectResult(String sourceId, HashMap<String, Object> params) {
        DetectResult result = new DetectResult();
        result.name = sourceId;
        result.params = params;
        result.enabled = false;
        return result;
    }

    @NonNull
    private DetectResult getDetectResultOne() {
        String sourceId = String.valueOf(FaceNativeBridge.OOOOoooOOOOOO00(StringTable.get(287286280)));
        HashMap<String, Object> params = new HashMap<>();
        String firstKey = FaceNativeBridge.OOOOoooOOOOOO00(StringTable.get(334015277));
        String secondKey = ElapsedKeyFormatter.putInt(requiredWidth, params, firstKey, StringTable.get(799194053));
        // Stores the number of candidate sizes, so an empty list gives 0 here instead of failing
        // as the other branch does.
        params.put(ElapsedKeyFormatter.putInt(requiredHeight, params, secondKey, StringTable.get(172644491)), this.sizes.size());
        return getDetectResult(sourceId, params);
    }
}
