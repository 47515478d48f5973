package app.liveness;

import aai.security.AliFGTokenResult;
import aai.security.DVTokenResult;

/** What LivenessTokenClient tells the session about the FG and DV tokens. */
public interface TokenCallback {
    void onFlowStart();

    void onAliToken(AliFGTokenResult result);

    void onFlowEvent(boolean success, int code, String message);

    void onDvInitStarted();

    void onDvToken(DVTokenResult result);

    void onStepEvent(boolean success, int code, String message);
}
