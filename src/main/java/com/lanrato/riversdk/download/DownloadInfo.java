package com.lanrato.riversdk.download;

/**
 * What to download: a name for the resource and its URL.
 */
public class DownloadInfo {

    private final String name;
    private final String url;

    public DownloadInfo(String name, String url) {
        this.name = name;
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }
}
