/*
 * Reads and writes values in one private SharedPreferences file through static helpers, with the
 * Context taken from JUtils. Objects are Java-serialized, Base64-encoded without line breaks, and
 * stored as strings, so setObject and getObject must use the same key and a matching class. Writes
 * use apply and are saved asynchronously. Serialization and decoding failures are logged, and the
 * read then returns null.
 */
package com.ixdetro.adsdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * SDK 的 SharedPreferences 封装（全部为静态方法）；对象以序列化后 Base64 文本保存
 */
public final class JSPUtils {

    private static final String NAME = "jadsdk_sp";

    private JSPUtils() {
    }

    /**
     * 未初始化时用传入的 context 初始化 JUtils
     */
    public static void checkInit(Context context) {
        if (!JUtils.isInit() && context != null) {
            // The cast expects getApplicationContext to return the Application.
            JUtils.init((android.app.Application) context.getApplicationContext());
        }
    }

    private static SharedPreferences sp() {
        return JUtils.getApp().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static long getLong(String key, long defValue) {
        return sp().getLong(key, defValue);
    }

    public static void putLong(String key, long value) {
        sp().edit().putLong(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return sp().getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        sp().edit().putBoolean(key, value).apply();
    }

    public static void setObject(String key, Object value) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            // A value that is not Serializable makes this cast throw; the exception is caught and
            // logged, and nothing is saved.
            out.writeObject((Serializable) value);
            out.close();
            sp().edit().putString(key, Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP)).apply();
        } catch (Exception e) {
            JLog.e(e);
        }
    }

    public static <T> T getObject(String key, Class<T> clazz) {
        String text = sp().getString(key, null);
        // A missing key returns null before any decoding is attempted.
        if (text == null) {
            return null;
        }
        try {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(text, Base64.NO_WRAP)));
            // If the stored object is of another type, clazz.cast throws; that is caught as well,
            // and null is returned.
            return clazz.cast(in.readObject());
        } catch (Exception e) {
            JLog.e(e);
            return null;
        }
    }
}
