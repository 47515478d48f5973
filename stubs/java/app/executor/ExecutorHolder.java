// Stand-in for kotlinx-coroutines-play-services' DirectExecutor: runs each command at once, on the
// thread that completes the task.
package app.executor;

import java.util.concurrent.Executor;

public enum ExecutorHolder implements Executor {
    INSTANCE;

    @Override
    public void execute(Runnable command) {
        command.run();
    }
}
