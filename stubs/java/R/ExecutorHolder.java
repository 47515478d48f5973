// Stand-in for a library holder of the executor that CallbackTask's resolver runs its job on.
package R;

import java.util.concurrent.Executor;

public class ExecutorHolder {
    public Executor executor;
}
