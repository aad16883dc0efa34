/*
 * A process-wide wrapper around one private SharedPreferences file named "share_preferences".
 * getSp builds the single instance from the first caller's Context and returns that same instance
 * afterwards, ignoring any later Context. put chooses the typed setter from the value's runtime
 * type and writes with apply, which updates memory at once and saves to disk in the background.
 */
package com.elsavan.battery.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SpUtils {

    private static SpUtils instance;
    private final SharedPreferences preferences;

    private SpUtils(Context context) {
        preferences = context.getSharedPreferences("share_preferences", Context.MODE_PRIVATE);
    }

    public static SpUtils getSp(Context context) {
        if (instance == null) {
            // The lock is taken only while no instance exists. The second check inside it stops
            // two first callers from both constructing one.
            synchronized (SpUtils.class) {
                if (instance == null) instance = new SpUtils(context);
            }
        }
        return instance;
    }

    public void put(String key, Object obj) {
        // A value of any other type, or null, matches no branch and nothing is written. For
        // example, put("x", 1.5) passes a Double and is dropped.
        if (obj instanceof Integer)
            preferences.edit().putInt(key, (int) obj).apply();
        else if (obj instanceof String)
            preferences.edit().putString(key, (String) obj).apply();
        else if (obj instanceof Long)
            preferences.edit().putLong(key, (long) obj).apply();
        else if (obj instanceof Float)
            preferences.edit().putFloat(key, (float) obj).apply();
        else if (obj instanceof Boolean)
            preferences.edit().putBoolean(key, (boolean) obj).apply();
    }

    /**
     * Each getter returns def_val when the key is absent. SharedPreferences throws
     * ClassCastException when the key holds a value of another type.
     */
    public int getInt(String key, int def_val) {
        return preferences.getInt(key, def_val);
    }

    public String getString(String key, String def_val) {
        return preferences.getString(key, def_val);
    }

    public long getLong(String key, long def_val) {
        return preferences.getLong(key, def_val);
    }

    public boolean getBoolean(String key, boolean def_val) {
        return preferences.getBoolean(key, def_val);
    }

}
