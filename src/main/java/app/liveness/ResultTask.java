/*
 * Callback and Supplier over one target. invoke finishes the target as a worker.Job, using
 * errorCode and the job's current state. build reads the target as a LivenessController and gives
 * the state result for type 0 or the frame result otherwise.
 */
package app.liveness;

public final class ResultTask implements events.Supplier, worker.Callback {
    public final Object target;
    public final int type;
    public final int errorCode;

    public ResultTask(Object target, int errorCode, int type) {
        this.type = type;
        this.target = target;
        this.errorCode = errorCode;
    }

    @Override
    public final void invoke() {
        worker.Job job = (worker.Job) this.target;
        job.finish(errorCode, job.state);
    }

    @Override
    public final events.DetectResult build() {
        return this.type != 0
                ? LivenessController.frameResultOf((LivenessController) this.target, this.errorCode)
                : LivenessController.stateResultOf((LivenessController) this.target, this.errorCode);
    }
}
