package com.lanrato.riversdk.common.utils;

import android.content.Context;

import java.io.File;

public class FileUtils {

    /**
     * A directory under the app's files dir, created when missing. Null when there is no context
     * or the directory can't be made.
     */
    public static File getStorageDir(Context context, String dirName) {
        if (context == null || StringUtils.isEmpty(dirName)) {
            return null;
        }
        File dir = new File(context.getFilesDir(), dirName);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        return dir;
    }
}
