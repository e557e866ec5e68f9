/*
 * Runs download tasks on a shared pool of three daemon threads, reached lazily through
 * getInstance. execute takes the runnable the task holds at that moment and hands it to the pool.
 * Tasks beyond three wait in the executor's queue until a thread frees up.
 */
package com.lanrato.riversdk.taskmanager;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.download.DownloadTask;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs download tasks on a fixed pool of daemon threads.
 */
public class ThreadPoolManager {

    private static final String TAG = "ThreadPoolManager";
    private static final int POOL_SIZE = 3;

    private final ExecutorService executor;

    public ThreadPoolManager() {
        final AtomicInteger count = new AtomicInteger();
        executor = Executors.newFixedThreadPool(POOL_SIZE, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                // Threads in each pool are numbered river-download-1, -2 and so on, and daemon
                // threads don't keep the process alive.
                Thread thread = new Thread(r, "river-download-" + count.incrementAndGet());
                thread.setDaemon(true);
                return thread;
            }
        });
    }

    public static ThreadPoolManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Runs the task's current runnable on the pool; a task without one is ignored.
     */
    public void execute(DownloadTask task) {
        Runnable runnable = task == null ? null : task.getRunnable();
        if (runnable == null) {
            LogHelper.e(TAG, "execute: no runnable");
            return;
        }
        executor.execute(runnable);
    }

    /**
     * The holder class is initialised on the first getInstance call, so the shared pool is created
     * once, lazily, without explicit locking.
     */
    private static class Holder {
        private static final ThreadPoolManager INSTANCE = new ThreadPoolManager();
    }
}
