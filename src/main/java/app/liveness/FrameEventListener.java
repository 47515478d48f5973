package app.liveness;

import android.util.Pair;

import http.Result;

/**
 * Callbacks for a detection session's lifecycle and results.
 */
public interface FrameEventListener {
    public void onStart();

    public void onProgress(int progress);

    public void onResult(Pair<Result, Integer> result, int attempts);

    public void onFrame(FlowEndEvent event);

    public void onStop();

    public void onError();

    public void onReset();
}
