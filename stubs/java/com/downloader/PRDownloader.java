/*
 * Stand-in for the PRDownloader library (the registry does not serve it): only the members this
 * app calls. A download runs on a background thread into dirPath/fileName and then calls its
 * listener on the main thread.
 */
package com.downloader;

import android.content.Context;

import com.downloader.request.DownloadRequestBuilder;

public final class PRDownloader {

    private PRDownloader() {
    }

    /** The library keeps its settings here; this stand-in has none to keep. */
    public static void initialize(Context context) {
    }

    public static DownloadRequestBuilder download(String url, String dirPath, String fileName) {
        return new DownloadRequestBuilder(url, dirPath, fileName);
    }
}
