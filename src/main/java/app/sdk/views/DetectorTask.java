/*
 * Packages one of two deferred jobs as a Runnable: handing a captured preview frame to the
 * liveness detector, or running one upload attempt. Each constructor fixes kind and fills the four
 * generic fields with its own types. run casts those fields back according to kind, so every field
 * must hold the type that the matching constructor stores.
 */
package app.sdk.views;

import callbacks.LivenessCallbackHolder;

import app.liveness.FrameListener;
import request.UploadRequest;
import store.LocalEventStore;
import app.parcel.StringTable;
import sync.CriticalSection;
import sync.LockException;
import upload.ScheduleTask;
import upload.UploadService;

import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class DetectorTask implements Runnable {
    /**
     * For kind 0 the four fields hold the callback holder, the frame size, the display rotation
     * and the frame bytes; for kind 1 they hold the upload service, the completion Runnable, the
     * request id and the request.
     */
    public final Object target;
    public final Object extra;
    public final int index;
    public final Object payload;
    // 0 hands a captured frame to the detector, 1 runs an upload attempt.
    public final int kind;

    public DetectorTask(UploadService service, UploadRequest request, int id, Runnable onDone) {
        this.kind = 1;
        this.target = service;
        this.payload = request;
        this.index = id;
        this.extra = onDone;
    }

    public DetectorTask(LivenessCallbackHolder holder, int index, byte[] data, Camera.Size size) {
        this.kind = 0;
        this.target = holder;
        this.index = index;
        this.payload = data;
        this.extra = size;
    }

    @Override
    public final void run() {
        // Any kind other than 0 takes the upload branch; the constructors only ever set 0 or 1.
        switch (this.kind) {
            case 0:
                LivenessPreviewView previewView = (LivenessPreviewView) ((LivenessCallbackHolder) this.target).target;
                FrameListener detector = previewView.cameraPreview.getDetector();
                // With no detector attached, the frame is dropped.
                if (detector != null) {
                    detector.onYuvFrame(this.index, (byte[]) this.payload, (Camera.Size) this.extra);
                }
                return;
            default:
                UploadRequest request = (UploadRequest) this.payload;
                int id = this.index;
                Runnable onDone = (Runnable) this.extra;
                UploadService service = (UploadService) this.target;
                CriticalSection guard = service.guard;
                try {
                    CallbackTask cleanUpTask = new CallbackTask(9, service.store);
                    ((LocalEventStore) guard).runCritical(cleanUpTask);
                    ConnectivityManager cm = (ConnectivityManager)
                        service.context.getSystemService(StringTable.get(512999765));
                    NetworkInfo net = cm.getActiveNetworkInfo();
                    // With an active, connected network the upload runs now; otherwise a
                    // ScheduleTask runs under the same critical section.
                    if (net != null && net.isConnected()) {
                        service.upload(request, id);
                    } else {
                        ScheduleTask sendTask = new ScheduleTask(service, request, id);
                        ((LocalEventStore) guard).runCritical(sendTask);
                    }
                } catch (LockException e) {
                    // When the critical section cannot be entered, the request goes to the
                    // scheduler with the id plus one, so id 3 becomes 4.
                    service.scheduler.schedule(request, id + 1, false);
                } finally {
                    // onDone runs on every exit, including a LockException or any other exception
                    // thrown above.
                    onDone.run();
                }
                return;
        }
    }
}
