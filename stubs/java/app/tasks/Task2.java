// Stand-in for Play services' Task implementation: completed once, with a result or an exception;
// each listener runs when it completes (complete listeners on the main thread), or at once when
// it already has.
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

public class Task2<TResult> extends Task<TResult> {
    private boolean complete;
    private TResult result;
    private Exception exception;
    private final List<Runnable> waiting = new ArrayList<>();

    public synchronized void complete(TResult result, Exception exception) {
        if (complete) throw new IllegalStateException("Task is already complete");
        complete = true;
        this.result = result;
        this.exception = exception;
        waiting.forEach(Runnable::run);
        waiting.clear();
    }

    private synchronized Task<TResult> whenComplete(Runnable listener) {
        if (complete) listener.run();
        else waiting.add(listener);
        return this;
    }

    @Override
    public Task<TResult> attachSuccess(Executor executor, OnSuccessListener<? super TResult> listener) {
        return whenComplete(() -> {
            if (exception == null) executor.execute(() -> listener.onSuccess(result));
        });
    }

    @Override
    public Task<TResult> attachFailure(Executor executor, TaskFailureListener listener) {
        return whenComplete(() -> {
            if (exception != null) executor.execute(() -> listener.onFailure(exception));
        });
    }

    @Override
    public Task<TResult> addOnCompleteListener(OnCompleteListener<? super TResult> listener) {
        return whenComplete(() -> new Handler(Looper.getMainLooper()).post(() -> listener.onComplete((Task) this)));
    }
}
