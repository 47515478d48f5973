/*
 * Defers building one of four controller or tracker results, chosen by mode. As a TaskHandler it
 * can also submit a job to an executor. The constructors set mode to a caller value, 2 or 4, and
 * only the ExecutorHolder one stores the queue in value, which attach() needs.
 */
package app.liveness;

import R.ExecutorHolder;

import app.parcel.StringTable;

import events.DetectResult;
import events.Supplier;

import app.job.ExecutorJob;

import app.future.ResultSink;
import app.future.TaskHandler;

public final class CallbackTask implements Supplier, TaskHandler {
    public final boolean flag;
    public final Object value;
    public final int limit;
    public final int mode;

    public CallbackTask(int limit, int mode, String value, boolean flag) {
        this.mode = mode;
        this.flag = flag;
        this.value = value;
        this.limit = limit;
    }

    public CallbackTask(int limit, String value, boolean flag) {
        this.mode = 2;
        this.limit = limit;
        this.flag = flag;
        this.value = value;
    }

    public CallbackTask(ExecutorHolder queue, int limit, boolean flag) {
        this.mode = 4;
        this.value = queue;
        this.limit = limit;
        this.flag = flag;
    }

    @Override
    public DetectResult build() {
        // Modes 0 and 1 go to LivenessController, 2 and every other value to LivenessTracker; limit and flag
        // pass through unchanged.
        switch (mode) {
            case 0:
                return LivenessController.initResultOf(limit, (String) this.value, flag);
            case 1:
                return LivenessController.stopResultOf(limit, (String) this.value, flag);
            case 2:
                return LivenessTracker.createAuthFinishedPayload(this.limit, (String) this.value, this.flag);
            default:
                return LivenessTracker.createUploadFinishedPayload(limit, (String) this.value, flag);
        }
    }

    @Override
    public Object attach(ResultSink sink) {
        // Only objects made with the ExecutorHolder constructor hold a queue here; a String value
        // makes this cast throw ClassCastException.
        ExecutorHolder queue = (ExecutorHolder) this.value;
        // Throws NullPointerException on a null queue before any job is created or submitted.
        queue.getClass();
        ExecutorJob task = new ExecutorJob(queue, sink, limit);
        queue.executor.execute(task);
        // Returns a decoded prefix followed by flag, so with flag true the text ends in "true".
        return new StringBuilder(StringTable.decode(610650860)).append(flag).toString();
    }
}
