package app.liveness;

import org.json.JSONObject;

/**
 * Таск «JSON + флаг»: строит событие из JSON-объекта или детектора и флага.
 */
public final class JsonResultTask implements events.Supplier {
    public final boolean flag;
    public final Object argument;
    public final int op;

    public JsonResultTask(int op, Object argument, boolean flag) {
        this.op = op;
        this.argument = argument;
        this.flag = flag;
    }

    /**
     * A shortcut for op 1, the result event.
     */
    public JsonResultTask(JSONObject argument, boolean flag) {
        this.op = 1;
        this.flag = flag;
        this.argument = argument;
    }

    @Override
    public final events.DetectResult build() {
        // Ops 0 and 1 need a JSONObject argument, and any other op casts the argument to
        // CameraDetector. A wrong type fails only when build runs.
        switch (this.op) {
            case 0:
                return CameraFrameProcessor.createFrameEvent(
                        (JSONObject) this.argument,
                        this.flag);
            case 1:
                return CameraFrameProcessor.createResultEvent(
                        (JSONObject) this.argument,
                        this.flag);
            default:
                return CameraDetector.stageResultOf(
                        (CameraDetector) this.argument,
                        this.flag);
        }
    }
}
