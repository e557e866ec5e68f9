// Stand-in for the crash reporter: handler(app) installs one default uncaught-exception handler that
// appends the thread name and stack trace to files/crash.log, then hands the crash to the handler
// that was there before (or prints it when there was none).
package com.pttracker.crashsight;

import android.app.Application;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

public class BuglyApplicationHandler implements Thread.UncaughtExceptionHandler {
    public static final String CRASH_FILE = "crash.log";
    private static BuglyApplicationHandler sInstalled;
    private final Thread.UncaughtExceptionHandler previous;
    private volatile File crashFile;

    private BuglyApplicationHandler(Thread.UncaughtExceptionHandler previous, File crashFile) {
        this.previous = previous;
        this.crashFile = crashFile;
    }

    public static synchronized void handler(Application app) {
        File file = new File(app.getFilesDir(), CRASH_FILE);
        // A second call (a new Application in the same process) re-points the installed handler
        // instead of chaining another one.
        if (sInstalled != null && Thread.getDefaultUncaughtExceptionHandler() == sInstalled) {
            sInstalled.crashFile = file;
            return;
        }
        sInstalled = new BuglyApplicationHandler(Thread.getDefaultUncaughtExceptionHandler(), file);
        Thread.setDefaultUncaughtExceptionHandler(sInstalled);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable error) {
        synchronized (this) {
            try (PrintWriter out = new PrintWriter(new FileWriter(crashFile, true))) {
                out.println("thread: " + thread.getName() + " time: " + System.currentTimeMillis());
                error.printStackTrace(out);
            } catch (IOException ignored) {
                // the crash still goes on to the previous handler
            }
        }
        if (previous != null) {
            previous.uncaughtException(thread, error);
        } else {
            error.printStackTrace();
        }
    }
}
