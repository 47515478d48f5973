/*
 * Defers building an upload result until build() is called, picking one of two builders by kind.
 * The chosen constructor fixes kind, and build() casts payload back to that constructor's type
 * before passing it on with store and pair.
 */
package app.liveness;

import android.util.Pair;

import app.parcel.TaskStore;

import events.DetectResult;
import events.Supplier;

import java.io.Serializable;

public final class BundleTask implements Supplier {
    public final Serializable payload;
    public final TaskStore store;
    public final Pair pair;
    /**
     * 0 means a byte[] payload from the first constructor and 1 a String payload from the second;
     * build() sends any non-zero kind to the images builder.
     */
    public final int kind;

    public BundleTask(TaskStore store, Pair pair, byte[] payload) {
        this.kind = 0;
        this.store = store;
        this.pair = pair;
        this.payload = payload;
    }

    public BundleTask(TaskStore store, String payload, Pair pair) {
        this.kind = 1;
        this.store = store;
        this.payload = payload;
        this.pair = pair;
    }

    @Override
    public final DetectResult build() {
        switch (kind) {
            case 0:
                return TrackingUploader.VideoUploadTask.buildFinishedPayload(store, pair, (byte[]) payload);
            default:
                return TrackingUploader.ImagesUploadTask.buildFinishedPayload(store, (String) payload, pair);
        }
    }
}
