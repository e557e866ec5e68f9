package com.lanrato.riversdk.taskmanager;

import com.lanrato.riversdk.download.DownloadTask;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The download tasks waiting or running; a task leaves it when it has ended.
 */
public class QueueManager {

    private final CopyOnWriteArrayList<DownloadTask> tasks = new CopyOnWriteArrayList<>();

    public void add(DownloadTask task) {
        if (task != null) {
            tasks.addIfAbsent(task);
        }
    }

    public void remove(DownloadTask task) {
        tasks.remove(task);
    }

    public boolean contains(DownloadTask task) {
        return tasks.contains(task);
    }
}
