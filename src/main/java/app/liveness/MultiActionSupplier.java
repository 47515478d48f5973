/*
 * Defers building a DetectResult until build(), where value picks one of twelve static builders
 * across PreloadTask, LivenessController, LivenessTracker, RequestHelper and SessionTracker. The
 * field named type is always the first operand and operand2 the second. Which classes the operands
 * must be depends on value, because the constructor takes plain Objects.
 */
package app.liveness;

import android.app.Activity;

import org.json.JSONObject;

import detection.CaptureState;
import http.Result;
import app.liveness.AssetPreloader.PreloadTask;
import events.DetectResult;
import events.Supplier;

public final class MultiActionSupplier implements Supplier {
    public final Object type;
    public final int value;
    public final Object operand2;

    /**
     * Nothing is checked here; the argument order is first operand, selector, then second operand.
     */
    public MultiActionSupplier(Object type, int value, Object operand2) {

        this.value = value;
        this.type = type;
        this.operand2 = operand2;
    }

    @Override
    public final DetectResult build() {
        // Each case casts both operands, so an operand of the wrong type throws ClassCastException
        // when build() runs, not when the supplier is constructed. Any value outside 0 to 10,
        // including negatives, falls through to the score report.
        switch (this.value) {
            case 0:
                return PreloadTask.errorReportOf((PreloadTask) this.type, (Exception) this.operand2);
            case 1:
                return LivenessController.privateErrorResultOf((LivenessController) this.type, (String) this.operand2);
            case 2:
                return LivenessController.exceptionResultOf((LivenessController) this.type, (Exception) this.operand2);
            case 3:
                return LivenessTracker.createFlowEndPayload((LivenessTracker) this.type, (FlowEndEvent) this.operand2);
            case 4:
                return LivenessTracker.createStageResultPayload((LivenessTracker) this.type, (LivenessResult) this.operand2);
            case 5:
                return RequestHelper.createPayload((Result) this.type, (String) this.operand2);
            case 6:
                return SessionTracker.accessJsonInfo((SessionTracker) this.type, (String) this.operand2);
            case 7:
                // Cases 7 and 10 take a String as the first operand rather than an owning object.
                return SessionTracker.accessActivityInfo((String) this.type, (Activity) this.operand2);
            case 8:
                // Both operands are CaptureState values, passed in stored order.
                return SessionTracker.accessCompareInfo((CaptureState) this.type, (CaptureState) this.operand2);
            case 9:
                return SessionTracker.accessDeviceReport((SessionTracker) this.type, (JSONObject) this.operand2);
            case 10:
                return SessionTracker.accessEventInfo((String) this.type, (DetectState) this.operand2);
            default:
                // The score builder needs a Float operand, so a primitive float argument arrives
                // autoboxed.
                return SessionTracker.accessScoreInfo((LivenessResult) this.type, (Float) this.operand2);
        }
    }
}
