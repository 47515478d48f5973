// Stand-in for Play services' TaskExecutors: the main-thread executor.
package executors;

import java.util.concurrent.Executor;
import tasking.TaskExecutorHolder;

public final class TaskExecutors {
    public static final Executor executor = TaskExecutorHolder.executor;

    private TaskExecutors() {
    }
}
