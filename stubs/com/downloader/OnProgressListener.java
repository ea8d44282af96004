/*
 * Stand-in for PRDownloader's progress listener (not served in a registry).
 */
package com.downloader;

public interface OnProgressListener {
    void onProgress(Progress progress);
}
