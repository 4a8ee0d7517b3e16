// Stand-in for com.roc.baselibrary (not served): saves a picture.
package com.roc.baselibrary.util;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class FileUtil {
    /** Saves the bitmap as a JPEG in the app's files and returns its path, or "" if it cannot be written. */
    public static String saveBitmap(Context context, Bitmap bitmap) {
        File file = new File(context.getFilesDir(), "IMG_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            return "";
        }
        return file.getPath();
    }
}
