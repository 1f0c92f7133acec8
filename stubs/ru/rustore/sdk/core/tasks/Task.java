// Stand-in for the RuStore Push SDK, which no registry here serves: the task its calls return.
package ru.rustore.sdk.core.tasks;

import java.util.concurrent.Callable;

/** A task that is settled when it is made: by what its work returns, or by what it throws. */
public final class Task<T> {

    public interface OnSuccessListener<T> {
        void onSuccess(T result);
    }

    public interface OnFailureListener {
        void onFailure(Throwable error);
    }

    private T result;
    private Throwable error;

    /**
     * The work runs at once on the caller's thread here, unlike the SDK's asynchronous tasks.
     */
    public static <T> Task<T> run(Callable<T> work) {
        Task<T> task = new Task<>();
        try {
            task.result = work.call();
        } catch (Exception e) {
            task.error = e;
        }
        return task;
    }

    public Task<T> addOnSuccessListener(OnSuccessListener<T> listener) {
        if (error == null) listener.onSuccess(result);
        return this;
    }

    public Task<T> addOnFailureListener(OnFailureListener listener) {
        if (error != null) listener.onFailure(error);
        return this;
    }
}
