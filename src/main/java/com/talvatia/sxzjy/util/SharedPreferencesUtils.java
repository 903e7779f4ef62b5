/*
 * Static wrapper around one private SharedPreferences file named SETTING_INFOP. The file is opened
 * lazily through the application context on first use and reused afterwards. Reads return the
 * given default for absent keys, and each write commits synchronously.
 */
package com.talvatia.sxzjy.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.talvatia.sxzjy.SxzApplication;

public class SharedPreferencesUtils {

    private static SharedPreferences _SP;//缓存池

    private SharedPreferencesUtils() {

    }

    /***
     * 获取SharedPreferences实例
     *
     * @return SharedPreferences
     */
    private static synchronized SharedPreferences getSharedPreferencesInstance() {
        // Synchronized, so concurrent first calls open the file only once. The application context
        // must already be available here.
        if (_SP == null) {
            _SP = SxzApplication.context().getSharedPreferences("SETTING_INFOP",
                    Context.MODE_PRIVATE);
        }
        return _SP;
    }

    /** 获取字符串 **/
    public static String getString(String key) {
        return getString(key, null);
    }

    public static String getString(String key, String defaultValue) {
        return getSharedPreferencesInstance().getString(key, defaultValue);
    }

    /** 获取 long **/
    public static Long getLong(String key) {
        return getLong(key, null);
    }

    public static Long getLong(String key, Long defaultValue) {
        // contains() is checked first, so an absent key yields defaultValue (possibly null) rather
        // than the 0 that getLong would return. For example, getLong(key) with no entry gives
        // null, and a stored 5 gives 5.
        return getSharedPreferencesInstance().contains(key) ? Long.valueOf(getSharedPreferencesInstance().getLong(key, 0L)) : defaultValue;
    }


    /** 放入字符串 **/
    public static void putString(String key, String value) {
        SharedPreferences.Editor editor = getSharedPreferencesInstance().edit();
        editor.putString(key, value);
        // commit() writes before returning, and its boolean result is ignored.
        editor.commit();
    }

    /** 放入 long **/
    public static void putLong(String key, Long value) {
        SharedPreferences.Editor editor = getSharedPreferencesInstance().edit();
        // value is unboxed here, so passing null throws NullPointerException.
        editor.putLong(key, value);
        editor.commit();
    }


    /** 删除 **/
    public static void remove(String key) {
        SharedPreferences.Editor editor = getSharedPreferencesInstance().edit();
        editor.remove(key);
        editor.commit();
    }
}
