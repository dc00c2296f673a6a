/*
 * Wraps one SharedPreferences file, opened in private mode under the given name. putValues writes
 * typed pairs wrapped in ContentValue objects, and the getters read them back with fixed fallbacks
 * when a key is missing. Writes and clear commit synchronously.
 */
package com.belrovio.hotel.utils;

import android.content.Context;
import android.content.SharedPreferences;

//功能：SharedPreferences工具类，使用简便
public class SharedPreferencesUtils {
    //首选项
    SharedPreferences sharedPreferences;
    /**
     * @param context 上下文对象
     * @param compName 配置文件名
     */
    public SharedPreferencesUtils(Context context, String compName) {
        super();
        sharedPreferences = context.getSharedPreferences(compName,
                Context.MODE_PRIVATE);
    }

    /**
     * 方法名：putValues
     *
     * 功能：存入值
     *
     * 使用方法：new SharedPreferencesUtils(context, "配置文件名").putValues(new SharedPreferencesUtils.ContentValue("键", "值"));
     */
    public void putValues(ContentValue... values) {
        // One editor is reused for every pair, and each put is committed at once, so pairs are
        // written in argument order and an empty call writes nothing.
        SharedPreferences.Editor editor = sharedPreferences.edit();
        for (ContentValue cv : values) {
            // Only String, Integer, Long and Boolean values are stored. A null value or any other
            // type, such as a Double, fails every check and is skipped. Numbers make a round trip
            // through toString: Integer 30 becomes "30", then putInt stores 30.
            if (cv.value instanceof String) {
                editor.putString(cv.key, cv.value.toString()).commit();
            }
            if (cv.value instanceof Integer) {
                editor.putInt(cv.key, Integer.parseInt(cv.value.toString())).commit();
            }
            if (cv.value instanceof Long) {
                editor.putLong(cv.key, Long.parseLong(cv.value.toString())).commit();
            }
            if (cv.value instanceof Boolean) {
                editor.putBoolean(cv.key, Boolean.parseBoolean(cv.value.toString())).commit();
            }
        }

    }

    public String getString(String key)
    {
        // Returns null when the key is absent, so callers must handle null.
        return sharedPreferences.getString(key, null);
    }

    public boolean getBoolean(String key, Boolean value)
    {
        // The Boolean default is unboxed at the call, so passing null throws a
        // NullPointerException.
        return sharedPreferences.getBoolean(key, value);
    }

    public int getInt(String key)
    {
        // -1 marks a missing key, so a stored -1 cannot be told apart from no value.
        return sharedPreferences.getInt(key, -1);
    }

    public long getLong(String key)
    {
        // As with getInt, -1L doubles as the missing-key marker.
        return sharedPreferences.getLong(key, -1L);
    }

    /**
     * 方法名：clear
     *
     * 功能：清空首选项
     */
    public void clear()
    {
        // Removes every key in this file, not only those written through this class.
        sharedPreferences.edit().clear().commit();
    }

    /**
     * @class ContentValue
     * @abstract 对应键-值对
     */
    public static class ContentValue {

        String key;
        /**
         * Typed as Object so putValues can choose the editor method by the runtime class.
         */
        Object value;

        public ContentValue(String key, Object value) {
            this.key = key;
            this.value = value;
        }
    }

}
