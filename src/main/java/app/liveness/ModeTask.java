/*
 * Task that serves two interfaces. As a Callback, invoke calls DetectionController.invokeTrack
 * whatever the action is. As a Supplier, build picks the event by action: 0 gives the init
 * request, 1 the device event, 3 the empty event, and 2 or any other value the SDK info.
 */
package app.liveness;

/**
 * Небольшой адаптер-двойник под интерфейсы Supplier и Callback.
 */
public final class ModeTask implements events.Supplier, worker.Callback {
    public final int action;

    public ModeTask(int action) {
        this.action = action;
    }

    @Override
    public final void invoke() {
        DetectionController.invokeTrack();
    }

    @Override
    public final events.DetectResult build() {
        switch (this.action) {
            case 0:
                return AuthThread.createInitRequest();
            case 1:
                return VideoRecorder.createDeviceEvent();
            case 2:
            default:
                return SessionTracker.accessSdkInfo();
            case 3:
                return SessionTracker.accessEmptyEvent();
        }
    }
}
