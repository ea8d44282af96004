/*
 * Stand-in for Play Core's success listener (an app-store service).
 */
package com.google.android.play.core.tasks;

public interface OnSuccessListener<T> {
    void onSuccess(T result);
}
