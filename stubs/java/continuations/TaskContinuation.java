// Stand-in for Play services' SuccessContinuation: turns a task's result into the next task.
package continuations;

import com.google.android.gms.tasks.Task;

public interface TaskContinuation {
    Task applyTopic(Object result);
}
