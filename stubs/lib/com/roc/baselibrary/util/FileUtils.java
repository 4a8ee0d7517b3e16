// Stand-in for com.roc.baselibrary (not served): where the camera keeps its files.
package com.roc.baselibrary.util;

import android.content.Context;

public class FileUtils {
    /** The app's private files folder. */
    public static String getFilePath(Context context) {
        return context.getFilesDir().getPath();
    }
}
