// Stand-in for a Play-services continuation that ends a task chain, ignoring the task's result.
package continuations;

public final class TaskContinuations {
    public static final Continuation continuation = task -> null;

    private TaskContinuations() {
    }

    public interface Continuation {
        Object then(Object task);
    }
}
