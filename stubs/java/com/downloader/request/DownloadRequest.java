/* Part of the PRDownloader stand-in (see com.downloader.PRDownloader): one download. */
package com.downloader.request;

import android.os.Handler;
import android.os.Looper;

import com.downloader.Error;
import com.downloader.OnDownloadListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadRequest {

    private final String url, dirPath, fileName;

    DownloadRequest(String url, String dirPath, String fileName) {
        this.url = url;
        this.dirPath = dirPath;
        this.fileName = fileName;
    }

    /** Downloads on a new thread; the file appears under its name only when it is complete. */
    public void start(final OnDownloadListener listener) {
        // start returns nothing here, unlike PRDownloader, whose start returns the download's int
        // id.
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                Error error = null;
                File part = new File(dirPath, fileName + ".part");
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    try {
                        if (connection.getResponseCode() / 100 != 2) {
                            throw new java.io.IOException("HTTP " + connection.getResponseCode());
                        }
                        new File(dirPath).mkdirs();
                        InputStream in = connection.getInputStream();
                        OutputStream out = new FileOutputStream(part);
                        byte[] buffer = new byte[8192];
                        for (int n; (n = in.read(buffer)) != -1; ) {
                            out.write(buffer, 0, n);
                        }
                        out.close();
                        in.close();
                    } finally {
                        connection.disconnect();
                    }
                    if (!part.renameTo(new File(dirPath, fileName))) {
                        throw new java.io.IOException("cannot write " + fileName);
                    }
                } catch (Exception e) {
                    part.delete();
                    error = new Error(String.valueOf(e));
                }
                final Error result = error;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result == null) {
                            listener.onDownloadComplete();
                        } else {
                            listener.onError(result);
                        }
                    }
                });
            }
        }).start();
    }
}
