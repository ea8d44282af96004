/*
 * Stand-in for Play Core's completion listener (an app-store service).
 */
package com.google.android.play.core.tasks;

public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
