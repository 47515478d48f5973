// Stand-in for Play services' TaskCompletionSource and the Task it completes: once the task has its
// result or its failure, each listener runs on its executor (complete listeners on the main
// thread), in the order they were added; a listener added later runs at once.
package com.google.android.gms.tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import tasking.TaskExecutorHolder;
import tasks.TaskFailureListener;

public class TaskCompletionSource<TResult> {
    private final Completable task = new Completable();

    public Task<TResult> getTask() {
        return task;
    }

    public void setResult(TResult result) {
        task.complete(result, null);
    }

    public void setException(Exception e) {
        task.complete(null, e);
    }

    private final class Completable extends Task<TResult> {
        private boolean complete;
        private TResult result;
        private Exception exception;
        private final List<Runnable> waiting = new ArrayList<>();

        synchronized void complete(TResult result, Exception exception) {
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
        public synchronized Exception getException() {
            return exception;
        }

        @Override
        public boolean isCanceled() {
            return false;
        }

        @Override
        public synchronized TResult getResult() {
            return result;
        }

        @Override
        @SuppressWarnings({"unchecked", "rawtypes"})
        public Task<TResult> addOnCompleteListener(OnCompleteListener<? super TResult> listener) {
            return whenComplete(() -> TaskExecutorHolder.executor.execute(() -> listener.onComplete((Task) this)));
        }
    }
}
