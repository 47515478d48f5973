/*
 * Supplier bound to one LivenessController that returns one of that controller's result events on
 * build: type 0 gives the UI event, 1 the score, 2 the camera-ready result, and any other value
 * the status result.
 */
package app.liveness;

public final class PresetResultTask implements events.Supplier {
    public final app.liveness.LivenessController controller;
    public final int type;

    public PresetResultTask(LivenessController controller, int type) {
        this.type = type;
        this.controller = controller;
    }

    @Override
    public final events.DetectResult build() {
        switch (this.type) {
            case 0:
                return LivenessController.uiEventResultOf(this.controller);
            case 1:
                return LivenessController.scoreResultOf(this.controller);
            case 2:
                return LivenessController.cameraReadyResultOf(this.controller);
            default:
                return LivenessController.statusResultOf(this.controller);
        }
    }
}
