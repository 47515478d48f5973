/*
 * Callback interface through which the liveness flow tells its host about uploads, tracking
 * progress, finished steps, post-data building and the end of the flow.
 */
package app.liveness;

import android.util.Pair;

import http.Result;

public interface FrameEventListener {
    public void onUploadFaceData();

    public void onTrackChanged(int progress);

    public void onUploadResult(Pair<Result, Integer> result, int attempts);

    public void onStepDone(FlowEndEvent event);

    public void onBuildPostData();

    public void onBackImageAfterDetection();

    public void onFlowFinish();
}
