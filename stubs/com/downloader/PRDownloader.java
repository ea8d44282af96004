/*
 * Stand-in for PRDownloader (not served in a registry): a working replacement over okhttp with
 * just the members this app calls.
 */
package com.downloader;

import android.content.Context;

public class PRDownloader {
    private static Context context;

    public static void initialize(Context context) {
        PRDownloader.context = context;
    }

    public static DownloadRequestBuilder download(String url, String dirPath, String fileName) {
        return new DownloadRequestBuilder(url, dirPath, fileName);
    }
}
