package com.talnelin.dispatcher.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.blankj.utilcode.util.ImageUtils;
import com.blankj.utilcode.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Camera, gallery and picture-file helpers. Pictures go to the app's external Pictures folder,
 * the camera's to its DCIM folder (callers compress into Pictures, keeping the file name).
 */
public class ImagesUtils {

    private static final int MAX_SIDE = 1280;
    private static int fileCount;

    /**
     * Starts the camera for result (from activity, or fragment when activity is null) and returns
     * the path of the file it will write.
     */
    public static String takePhoto(Activity activity, Fragment fragment, int requestCode) {
        Context context = activity != null ? activity : fragment.requireActivity();
        File file = newFile(context, Environment.DIRECTORY_DCIM);
        // The camera gets the file through utilcode's file provider (declared in the manifest).
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT,
                FileProvider.getUriForFile(context, context.getPackageName() + ".utilcode.fileprovider", file));
        start(activity, fragment, intent, requestCode);
        return file.getAbsolutePath();
    }

    /** Opens the gallery for result; the picked picture comes back as the result's data Uri. */
    public static void pickAPicture(Activity activity, Fragment fragment, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        start(activity, fragment, intent, requestCode);
    }

    /** Copies the content behind uri into a new file; content that cannot be read leaves it empty. */
    public static File copyUriToFile(Context context, Uri uri) throws IOException {
        File file = newFile(context, Environment.DIRECTORY_PICTURES);
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            if (in != null) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            }
        }
        return file;
    }

    /**
     * Writes a copy of the picture at path, scaled down to at most 1280 px a side and compressed to
     * about 200 KB, into a new JPEG file; null when it cannot be read or written.
     */
    public static File compressImageTo200k(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        File file = newFile(Utils.getApp(), Environment.DIRECTORY_PICTURES);
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(ImageUtils.compressByQuality(bitmap, 200 * 1024L, true));
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Writes the bitmap into a new JPEG file. */
    public static File saveFile(Bitmap bitmap) throws IOException {
        File file = newFile(Utils.getApp(), Environment.DIRECTORY_PICTURES);
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    private static File newFile(Context context, String folder) {
        File dir = context.getExternalFilesDir(folder);
        dir.mkdirs();
        return new File(dir, "IMG_" + System.currentTimeMillis() + "_" + (++fileCount) + ".jpg");
    }

    private static void start(Activity activity, Fragment fragment, Intent intent, int requestCode) {
        if (activity != null) {
            activity.startActivityForResult(intent, requestCode);
        } else {
            fragment.startActivityForResult(intent, requestCode);
        }
    }
}
