/*
 * Stand-in for the Play in-app update client (not served here): only the members that the app
 * calls, under the library's names. The store says that no update is available unless a test
 * offers one.
 */
package com.google.android.play.core.tasks;

/** A task that has already succeeded with its result. */
public class Task<T> {
    private final T result;

    public Task(T result) {
        this.result = result;
    }

    /** Adds a success listener; it hears the result at once. */
    public Task<T> addOnSuccessListener(OnSuccessListener<? super T> listener) {
        // Called synchronously here; Play delivers the result later on the main thread.
        listener.onSuccess(result);
        return this;
    }
}
