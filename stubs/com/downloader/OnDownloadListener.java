/*
 * Stand-in for PRDownloader's completion listener (not served in a registry).
 */
package com.downloader;

public interface OnDownloadListener {
    void onDownloadComplete();

    void onError(Error error);
}
