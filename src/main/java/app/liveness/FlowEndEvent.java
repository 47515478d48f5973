package app.liveness;

/** One capture step that FaceFlowDetector ended: its state, how often its best frame improved, and that frame. */
public class FlowEndEvent {
    public DetectState type;
    public int attempts;
    public boolean accepted;
    public boolean forced;
    public FrameCapture bestFrame;
}
