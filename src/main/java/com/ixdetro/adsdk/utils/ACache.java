/*
 * Caches Serializable objects as files, one file per key, inside a named folder under the app
 * cache directory, using Java serialization. Failures are logged and swallowed: put then saves
 * nothing, and getAsObject returns null, the same as for a missing key.
 */
package com.ixdetro.adsdk.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 以键为文件名的磁盘对象缓存（应用缓存目录下）
 */
public class ACache {

    private final File dir;

    private ACache(File dir) {
        this.dir = dir;
    }

    public static ACache get(Context context, String cacheName) {
        return new ACache(new File(context.getCacheDir(), cacheName));
    }

    public void put(String key, Serializable value) {
        // The folder is created on every put, which also covers a cache directory that was cleared
        // after an earlier write.
        dir.mkdirs();
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(dir, key)))) {
            out.writeObject(value);
        } catch (Exception e) {
            JLog.e(e);
        }
    }

    public Object getAsObject(String key) {
        File file = new File(dir, key);
        if (!file.isFile()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return in.readObject();
        } catch (Exception e) {
            JLog.e(e);
            return null;
        }
    }
}
