/*
 * Disk cache keyed by string: each entry is one file in a gartelin_ad folder under the app cache
 * dir, named by the MD5 hex of the key. The file holds an expiry time in ms followed by the
 * Java-serialized value. put overwrites any earlier file for the same key, and getAsObject deletes
 * and skips an entry once its expiry has passed. Errors are printed and swallowed, so readers see
 * only null.
 */
package com.gartelin.ad.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 广告缓存：每个值存为应用缓存目录下的一个文件，过期后不再返回
 */
public class AdCache {
    private static AdCache instance;
    private final Context context;

    private AdCache(Context context) {
        // Keeps the application context so that the singleton never holds an Activity.
        this.context = context.getApplicationContext();
    }

    /**
     * Synchronized so that two threads cannot create two instances; the first caller's context is
     * the one kept.
     */
    public static synchronized AdCache getInstance(Context context) {
        if (instance == null) {
            instance = new AdCache(context);
        }
        return instance;
    }

    private File file(String key) {
        File dir = new File(context.getCacheDir(), "gartelin_ad");
        dir.mkdirs();
        // The MD5 hex gives a 32-character file name whatever characters the key contains.
        return new File(dir, new Md5Encoder().encode(key));
    }

    /**
     * 保存 value，saveTime 秒后过期
     */
    public void put(String key, Serializable value, int saveTime) {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file(key)))) {
            // Example: saveTime 60 at 1,000,000 ms stores 1,060,000; the 1000L keeps the
            // multiplication in long.
            out.writeLong(System.currentTimeMillis() + saveTime * 1000L);
            out.writeObject(value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @return 保存的值，不存在或已过期时为 null
     */
    public Object getAsObject(String key) {
        File file = file(key);
        if (!file.exists()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            // The comparison is strictly greater, so an entry is still returned at its exact
            // expiry ms.
            if (System.currentTimeMillis() > in.readLong()) {
                file.delete();
                return null;
            }
            return in.readObject();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
