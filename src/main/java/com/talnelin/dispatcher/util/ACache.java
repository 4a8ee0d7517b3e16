package com.talnelin.dispatcher.util;

import android.content.Context;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * A persistent string cache: one file per key in the app's files folder, so values (account,
 * search histories, season dates) survive restarts.
 */
public class ACache {

    private static final Object LOCK = new Object();

    private final File dir;

    private ACache(File dir) {
        this.dir = dir;
    }

    public static ACache get(Context context) {
        File dir = new File(context.getApplicationContext().getFilesDir(), "ACache");
        dir.mkdirs();
        return new ACache(dir);
    }

    /** Stores the value; a null value removes the key. */
    public void put(String key, String value) {
        if (value == null) {
            remove(key);
            return;
        }
        synchronized (LOCK) {
            try (OutputStream out = new FileOutputStream(file(key))) {
                out.write(value.getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /** The stored value, or null when there is none. */
    public String getAsString(String key) {
        synchronized (LOCK) {
            File file = file(key);
            if (!file.exists()) {
                return null;
            }
            try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
                byte[] data = new byte[(int) file.length()];
                in.readFully(data);
                return new String(data, StandardCharsets.UTF_8);
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    public boolean remove(String key) {
        synchronized (LOCK) {
            return file(key).delete();
        }
    }

    private File file(String key) {
        return new File(dir, YTOUtils.getMD5(key));
    }
}
