package com.lanrato.riversdk.net.okhttp.plus.model;

/**
 * Bytes moved so far out of the total (total > 0 whenever reported).
 */
public class Progress {

    private final long currentBytes;
    private final long totalBytes;

    public Progress(long currentBytes, long totalBytes) {
        this.currentBytes = currentBytes;
        this.totalBytes = totalBytes;
    }

    public long getCurrentBytes() {
        return currentBytes;
    }

    public long getTotalBytes() {
        return totalBytes;
    }
}
