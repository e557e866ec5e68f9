/*
 * Downloads one remote file through Glide and tracks the state of its attempts (running, success,
 * retry count) so that a queue can run it again. execute checks that state first: a task that has
 * already succeeded, or has used up MAX_RETRY_TIMES attempts, is reset, removed from the
 * QueueManager and reported to the callback. Otherwise schedule hands the task to the
 * ThreadPoolManager. Each run of the runnable marks the task as running, counts one attempt and
 * calls download, which reports success or failure but never retries on its own; a retry happens
 * only when execute is called again.
 */
package com.lanrato.riversdk.download;

import android.app.Activity;
import android.content.Context;

import com.bumptech.glide.Glide;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.FileUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.taskmanager.QueueManager;
import com.lanrato.riversdk.taskmanager.ThreadPoolManager;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * DownloadTask的定义
 * 此类本身不是线程，不能进行start操作
 * 内部只能管理生命周期属性（runnable, 状态和重试次数），其余各种属性都供传入
 */
public class DownloadTask {

    public static final String TAG = "DownloadTask";
    /**
     * Compared with the attempt count in execute, and each run adds one. Example: the count starts
     * at 0, a failed run makes it 1, another makes it 2, and the next execute reports failure
     * instead of scheduling.
     */
    public static final int MAX_RETRY_TIMES = 2;
    /**
     * FloatView资源要保存的Dir
     */
    public static final String FLOAT_VIEW_DIR = "RIVER_SDK_FLOAT_VIEW";

    /**
     * The only input the download reads. Both its name and its url must be non-empty, or download
     * attempts nothing.
     */
    private DownloadInfo downloadInfo;

    /**
     * 当前正在执行下载的任务
     */
    private Runnable runnable;
    /**
     * 下载失败重试次数
     */
    private AtomicInteger retryTimes = new AtomicInteger(0);
    /**
     * 是否正在下载
     */
    private AtomicBoolean running = new AtomicBoolean(false);
    /**
     * 是否下载成功
     */
    private AtomicBoolean success = new AtomicBoolean(false);

    private DownloadCallback callback;

    private Context context;
    private ThreadPoolManager threadPoolManager;
    private QueueManager queueManager;


    public DownloadTask(DownloadInfo downloadInfo) {
        this.runnable = null;
        this.threadPoolManager = null;
        this.queueManager = null;
        this.downloadInfo = downloadInfo;
    }

    public Runnable getRunnable() {
        return runnable;
    }

    public DownloadInfo getDownloadInfo() {
        return downloadInfo;
    }

    public interface DownloadCallback {
        void onSuccess();
        void onFailure();
    }

    /**
     * The null check is needed because reset sets the atomic fields to null; after a reset this
     * reads as not running.
     */
    public boolean isRunning() {
        return running == null ? false : running.get();
    }

    public boolean isSuccess() {
        return success == null ? false : success.get();
    }

    /**
     * Returns 0 after a reset, because reset clears the counter to null.
     */
    public int getRetryTimes() {
        return retryTimes == null ? 0 : retryTimes.get();
    }

    /**
     * 执行下载
     */
    public void execute(Activity context,ThreadPoolManager threadPoolManager, QueueManager queueManager) {
        // Delegates with no callback, so outcomes are visible only through isSuccess and the
        // queue.
        execute(context, threadPoolManager, queueManager, null);
    }

    /**
     * 执行下载
     */
    public void execute(Context context, ThreadPoolManager threadPoolManager, QueueManager queueManager, DownloadCallback callback){
        // A missing collaborator makes the call a silent no-op, and no callback fires.
        if (context == null || threadPoolManager == null || queueManager == null) {
            return;
        }

        LogHelper.i(TAG, "execute task isSuccess = " + isSuccess() + " retryTimes = " + retryTimes);
        // These are stored on every call, so a repeated execute can swap the context, callback and
        // managers that the next download uses.
        this.context = context;
        this.callback = callback;
        this.threadPoolManager = threadPoolManager;
        this.queueManager = queueManager;
        if (isSuccess()) {  //如果下载成功，直接回调
            // The reset happens before the callback, so the task's state is already cleared when
            // onSuccess runs.
            reset();
            queueManager.remove(this);
            if(callback != null) {
                callback.onSuccess();
            }
            return;
        }

        if (getRetryTimes() == MAX_RETRY_TIMES) {   //已经重试到达上限，直接失败
            reset();
            queueManager.remove(this);
            if(callback != null) {
                callback.onFailure();
            }
            return;
        }

        schedule();
    }

    private void schedule() {
        // The runnable is built once and reused across retries; reset clears it, so the next
        // schedule after a reset builds a new one.
        if (runnable == null) {
            runnable = new Runnable() {
                @Override
                public void run() {
                    if (running != null) {
                        running.set(true);
                    }
                    if (retryTimes != null) {
                        retryTimes.getAndIncrement();
                    }
                    download();
                }
            };
        }
        // Hands over the task object rather than the runnable; the runnable is reachable through
        // getRunnable.
        threadPoolManager.execute(this);
    }

    /**
     * Nulls every lifecycle field instead of zeroing it. The getters and the runnable each guard
     * these fields against null.
     */
    public void reset() {
        runnable = null;
        retryTimes = null;
        success = null;
        running = null;
    }


    /**
     * Runs on whichever thread executes the runnable and blocks until Glide's load finishes or
     * throws.
     */
    private void download() {
        LogHelper.i(TAG, "download downloadInfo = " + StringUtils.objectToString(downloadInfo));

        // When the name or url is empty, nothing is attempted and no callback fires.
        if(downloadInfo != null && StringUtils.isNotEmpty(downloadInfo.getName()) &&
                StringUtils.isNotEmpty(downloadInfo.getUrl())) {
            File file = null;

            try {
                // Integer.MIN_VALUE for both sizes is Glide's SIZE_ORIGINAL. Any exception is
                // logged rather than rethrown and leaves file null, which the finally block
                // reports as a failure.
                file = Glide.with(context).load(downloadInfo.getUrl()).downloadOnly(Integer.MIN_VALUE, Integer.MIN_VALUE).get();
            } catch (Exception e) {
                LogHelper.e(TAG, "download[url=" + downloadInfo.getUrl() + " name=" + downloadInfo.getName() + "] error = " + e);
                e.printStackTrace();
            } finally {
                // Success depends only on a non-null file. On failure the task stops running and
                // success stays false, so a later execute schedules another attempt.
                if (file != null) {     //下载成功
                    LogHelper.i(TAG, "download[url=" + downloadInfo.getUrl() + " name=" + downloadInfo.getName() + "] success!");
                    if (success != null) {
                        success.set(true);
                    }
                    if (running != null) {
                        running.set(false);
                    }
                    if (callback != null) {
                        callback.onSuccess();
                    }
                } else {    //下载失败
                    LogHelper.i(TAG, "download[url=" + downloadInfo.getUrl() + " name=" + downloadInfo.getName() + "] fail!");
                    if (running != null) {
                        running.set(false);
                    }
                    if (callback != null) {
                        callback.onFailure();
                    }
                }
            }
        }
    }

    /**
     * Returns the storage directory for FLOAT_VIEW_DIR, using the context stored by execute, or a
     * fixed fallback path when FileUtils returns null.
     */
    private String getFloatViewPath(Context context) {
        File file = FileUtils.getStorageDir(this.context, FLOAT_VIEW_DIR);
        if (file != null) {
            return file.getAbsolutePath();
        }
        return "/sdcard/riversdk/floatview/";
    }
}
