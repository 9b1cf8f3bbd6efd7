package com.brisalin.client.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's one SharedPreferences file. Absent strings read as "" and absent flags as false.
 */
public class PreferenceUtil {

    private static final String PREF_NAME = "client_prefs";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static void saveData(Context context, String key, String value) {
        getPreferences(context).edit().putString(key, value).apply();
    }

    public static void saveData(Context context, String key, boolean value) {
        getPreferences(context).edit().putBoolean(key, value).apply();
    }

    public static String getStringData(Context context, String key) {
        return getPreferences(context).getString(key, "");
    }

    public static boolean getBooleanData(Context context, String key) {
        return getPreferences(context).getBoolean(key, false);
    }

    /**
     * Read by ApiClient for a request header, which refuses null, so an absent value is "".
     */
    public static String getSecuredData(Context context, String key) {
        return getPreferences(context).getString(key, "");
    }
}
