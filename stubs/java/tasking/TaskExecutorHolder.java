// Stand-in for Play services' TaskExecutors.MAIN_THREAD: runs each command on the main looper.
package tasking;

import android.os.Handler;
import android.os.Looper;
import java.util.concurrent.Executor;

public final class TaskExecutorHolder {
    public static final Executor executor = command -> new Handler(Looper.getMainLooper()).post(command);

    private TaskExecutorHolder() {
    }
}
