/*
 * Scans the device's pictures through a single shared instance, and init must supply a Context
 * before the first scan, because build queries through the stored resolver. getImagesBucketList
 * returns the same list object on every call and refills it in place on a rescan. Callers that
 * hold the list therefore see the new folders.
 */
package com.talnelin.dispatcher.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the device's pictures from MediaStore, grouped by folder (newest pictures first).
 */
public class AlbumHelper {

    private static AlbumHelper instance;

    private ContentResolver resolver;
    private final List<ImageBucket> buckets = new ArrayList<>();
    private boolean built;

    public static AlbumHelper getHelper() {
        if (instance == null) {
            instance = new AlbumHelper();
        }
        return instance;
    }

    public void init(Context context) {
        resolver = context.getContentResolver();
    }

    /** The folders, scanned on the first call and again when refresh is true. */
    public List<ImageBucket> getImagesBucketList(boolean refresh) {
        if (refresh || !built) {
            build();
        }
        return buckets;
    }

    private void build() {
        Map<String, ImageBucket> byFolder = new LinkedHashMap<>();
        // Sorting by DATE_ADDED descending puts each folder's newest picture first. The
        // LinkedHashMap then keeps folders in the order their newest picture appears.
        Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA,
                        MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME},
                null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        // A null cursor gives an empty folder list but still marks the scan as built.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                ImageItem item = new ImageItem();
                item.imagePath = cursor.getString(0);
                // Folders are keyed by BUCKET_ID rather than name, so two folders with the same
                // display name stay apart.
                ImageBucket bucket = byFolder.get(cursor.getString(1));
                if (bucket == null) {
                    bucket = new ImageBucket();
                    bucket.bucketName = cursor.getString(2);
                    bucket.imageList = new ArrayList<>();
                    byFolder.put(cursor.getString(1), bucket);
                }
                bucket.imageList.add(item);
            }
            cursor.close();
        }
        // Cleared and refilled rather than replaced, so list references already handed out stay
        // current.
        buckets.clear();
        buckets.addAll(byFolder.values());
        built = true;
    }
}
