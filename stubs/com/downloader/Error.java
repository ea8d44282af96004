/*
 * Stand-in for PRDownloader's error (not served in a registry): the cause of a failed download.
 */
package com.downloader;

public class Error {
    private final Exception cause;

    public Error(Exception cause) {
        this.cause = cause;
    }
}
