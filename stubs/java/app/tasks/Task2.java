// Stand-in for Play services' Task implementation: completed once, with a result or an exception;
// each listener runs when it completes (on its executor; complete listeners on the main thread),
// or at once when it already has. The code uses it without a type argument.
package app.tasks;

import android.os.Handler;
import android.os.Looper;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import tasks.TaskFailureListener;

public class Task2 extends Task<Object> {
    private boolean complete;
    private Object result;
    private Exception exception;
    public volatile boolean canceled;
    private final List<Runnable> waiting = new ArrayList<>();

    public synchronized void complete(Object result, Exception exception) {
        if (complete) throw new IllegalStateException("Task is already complete");
        complete = true;
        this.result = result;
        this.exception = exception;
        waiting.forEach(Runnable::run);
        waiting.clear();
    }

    private synchronized Task<Object> whenComplete(Runnable listener) {
        if (complete) listener.run();
        else waiting.add(listener);
        return this;
    }

    public synchronized boolean isComplete() {
        return complete;
    }

    @Override
    public synchronized Exception getException() {
        return exception;
    }

    @Override
    public boolean isCanceled() {
        return canceled;
    }

    @Override
    public synchronized Object getResult() {
        return result;
    }

    @Override
    public Task<Object> attachSuccess(Executor executor, OnSuccessListener<? super Object> listener) {
        return whenComplete(() -> {
            if (exception == null) executor.execute(() -> listener.onSuccess(result));
        });
    }

    @Override
    public Task<Object> attachFailure(Executor executor, TaskFailureListener listener) {
        return whenComplete(() -> {
            if (exception != null) executor.execute(() -> listener.onFailure(exception));
        });
    }

    /** addOnCompleteListener(Executor, OnCompleteListener). */
    public Task<Object> addListener(Executor executor, OnCompleteListener listener) {
        return whenComplete(() -> executor.execute(() -> listener.onComplete(this)));
    }

    @Override
    public Task<Object> addOnCompleteListener(OnCompleteListener<? super Object> listener) {
        return addListener(command -> new Handler(Looper.getMainLooper()).post(command), listener);
    }
}
