/*
 * Keeps settings in one private preferences file. saveData picks the store call by the runtime
 * type of the value, and getData picks the read call by the type of the default, so a key has to
 * be read with a default of the same type it was saved with.
 */
package vip.xxpay.wxface.Util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Settings kept in one SharedPreferences file. Values are read by the type of the default value
 * and written by the type of the value given.
 */
public class SPUtils {
    public static final String SNAME = "wxface_config";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(SNAME, Context.MODE_PRIVATE);
    }

    public static void saveData(Context context, String key, Object value) {
        SharedPreferences.Editor editor = sp(context).edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value == null) {
            // A null value deletes the key, so a later getData returns its default.
            editor.remove(key);
        } else {
            // Every other type, such as a Long or Double, is stored as its toString text and has
            // to be read back with a String default.
            editor.putString(key, value.toString());
        }
        editor.apply();
    }

    @SuppressWarnings("unchecked")
    public static <T> T getData(Context context, String key, T defValue) {
        SharedPreferences sp = sp(context);
        Object value;
        if (defValue instanceof Integer) {
            value = sp.getInt(key, (Integer) defValue);
        } else if (defValue instanceof Boolean) {
            value = sp.getBoolean(key, (Boolean) defValue);
        } else {
            // Any default that is neither Integer nor Boolean is read as a String; a null default
            // gives null when the key is absent.
            value = sp.getString(key, (String) defValue);
        }
        return (T) value;
    }
}
