// Stand-in for Play services' TaskCompletionSource as the code names it: the task it completes.
package tasks;

public final class TaskSource {
    public final CompletableTask task = new CompletableTask();

    public TaskSource(int kind) {
    }
}
