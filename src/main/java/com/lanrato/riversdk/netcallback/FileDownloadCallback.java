/*
 * Holds the download target, the directory and file name that OkHttpPlus.download reads, plus the
 * hooks it calls in order: onUIStart, any onUIProgress, onSuccess or onFailure, then onUIFinish.
 */
package com.lanrato.riversdk.netcallback;

import com.lanrato.riversdk.net.okhttp.plus.model.Progress;

import java.io.File;

/**
 * Callback of a download saved to dir/fileName. Every method runs on the main thread.
 */
public abstract class FileDownloadCallback {

    private final String dir;
    /**
     * When null or empty, download uses the last path segment of the final url, or download when
     * that segment is empty.
     */
    private final String fileName;

    public FileDownloadCallback(String dir, String fileName) {
        this.dir = dir;
        this.fileName = fileName;
    }

    public String getDir() {
        return dir;
    }

    public String getFileName() {
        return fileName;
    }

    public abstract void onUIStart();

    public abstract void onUIFinish();

    public abstract void onUIProgress(Progress progress);

    public abstract void onFailure(Exception e);

    public abstract void onSuccess(File file);
}
