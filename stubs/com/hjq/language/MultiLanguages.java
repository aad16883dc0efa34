/*
 * Stand-in for the MultiLanguages library (com.hjq.language), which no reachable registry serves:
 * keeps the app's chosen locale and applies it to each context that is attached. Written for this
 * app from its callers.
 */
package com.hjq.language;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;

import java.util.Locale;

public class MultiLanguages {

    private static final String PREFS = "multi_languages";
    private static final String KEY = "locale";

    /** The context with the kept locale applied, or the context itself when the system is followed. */
    public static Context attach(Context context) {
        String tag = prefs(context).getString(KEY, null);
        if (tag == null) {
            return context;
        }
        Locale locale = Locale.forLanguageTag(tag);
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }

    /** Keeps the locale; true when it differs from the one kept before. */
    public static boolean setAppLanguage(Context context, Locale locale) {
        String tag = locale.toLanguageTag();
        if (tag.equals(prefs(context).getString(KEY, null))) {
            return false;
        }
        prefs(context).edit().putString(KEY, tag).commit();
        return true;
    }

    /** Goes back to following the system; true when a locale was kept until now. */
    public static boolean clearAppLanguage(Context context) {
        if (!prefs(context).contains(KEY)) {
            return false;
        }
        prefs(context).edit().remove(KEY).commit();
        return true;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
