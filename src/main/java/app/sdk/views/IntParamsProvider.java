/*
 * Turns one int into a DetectResult chosen by kind. Kinds 0 and 1 build the result here, with the
 * value under a single StringTable key. Kind 2 hands off to LivenessController.countResultOf, and
 * any other kind to FaceFlowDetector.intResult.
 */
package app.sdk.views;

import androidx.annotation.NonNull;

import app.sdk.FaceNativeBridge;

import java.util.HashMap;

import app.liveness.LivenessController;
import app.liveness.FaceFlowDetector;

import app.parcel.StringTable;

import events.Supplier;
import events.DetectResult;

public final class IntParamsProvider implements Supplier {
    public final int value;
    public final int kind;

    public IntParamsProvider(int value, int kind) {
        this.kind = kind;
        this.value = value;
    }

    @Override
    public final DetectResult build() {
        switch (kind) {
            case 0:
                return getDetectResultZero();
            case 1:
                return getDetectResultOne();
            case 2:
                return LivenessController.countResultOf(value);
            default:
                return FaceFlowDetector.intResult(value);
        }
    }

    @NonNull
    private DetectResult getDetectResultOne() {
        String sourceId = String.valueOf(FaceNativeBridge.OOOOoooOOOOOO00(StringTable.get(361482734)));
        HashMap<String, Object> params = new HashMap<>();
        // The int is boxed to Integer under a single key. The two local builders differ only in
        // which StringTable entries give the name and the key, and both set enabled to false.
        params.put(StringTable.get(1287396279), value);
        DetectResult result = new DetectResult();
        result.name = sourceId;
        result.params = params;
        result.enabled = false;
        return result;
    }

    private DetectResult getDetectResultZero() {
        String sourceId = String.valueOf(FaceNativeBridge.OOOOoooOOOOOO00(StringTable.get(981756270)));
        HashMap<String, Object> params = new HashMap<>();
        params.put(StringTable.get(713634078), value);
        DetectResult result = new DetectResult();
        result.name = sourceId;
        result.params = params;
        result.enabled = false;
        return result;
    }
}
