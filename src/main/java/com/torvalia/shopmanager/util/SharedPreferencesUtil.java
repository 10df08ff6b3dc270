/*
 * Stores and reads strings and booleans in one private preferences file, opened on each call
 * through whatever context is passed.
 */
package com.torvalia.shopmanager.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地保存的配置（SharedPreferences）
 */
public class SharedPreferencesUtil {

    private static final String NAME = "shopmanager";

    private SharedPreferencesUtil() {
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static void save(String key, String value, Context context) {
        // commit writes to disk synchronously before returning, so a read right after sees the
        // value. It blocks the calling thread while it writes.
        getPreferences(context).edit().putString(key, value).commit();
    }

    public static void save(String key, boolean value, Context context) {
        getPreferences(context).edit().putBoolean(key, value).commit();
    }

    /**
     * 没有保存过时返回null
     */
    public static String getStringByKey(String key, Context context) {
        return getPreferences(context).getString(key, null);
    }

    /**
     * 没有保存过时返回false
     */
    public static boolean getBooleanByKey(String key, Context context) {
        return getPreferences(context).getBoolean(key, false);
    }

    public static void removeKey(Context context, String key) {
        // Removing a key that was never saved does nothing. Later reads of a removed key fall back
        // to null or false.
        getPreferences(context).edit().remove(key).commit();
    }
}
