// Stand-in for Play services' Task: the members the code calls, under the names it calls them by
// (attachSuccess and attachFailure are addOnSuccessListener and addOnFailureListener).
package com.google.android.gms.tasks;

import java.util.concurrent.Executor;
import tasks.TaskFailureListener;

public abstract class Task<TResult> {
    public abstract Task<TResult> attachSuccess(Executor executor, OnSuccessListener<? super TResult> listener);

    public abstract Task<TResult> attachFailure(Executor executor, TaskFailureListener listener);

    /** The listener runs on the main thread. */
    public abstract Task<TResult> addOnCompleteListener(OnCompleteListener<? super TResult> listener);

    /** The failure, or null while running or after success. */
    public abstract Exception getException();

    public abstract boolean isCanceled();

    public abstract TResult getResult();
}
