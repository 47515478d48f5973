package callbacks;

/** Holds what a callback acts on (a preview view, a platform view), with the kind of holder it is. */
public class LivenessCallbackHolder {
    public final int kind;
    public final Object target;

    public LivenessCallbackHolder(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }
}
