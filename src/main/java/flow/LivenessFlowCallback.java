package flow;

/** The liveness view's flow callback; LivenessPreviewView ignores the one it is given. */
public interface LivenessFlowCallback {
}
