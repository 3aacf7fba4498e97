/*
 * Saves and loads long values by key in one fixed private shared-preferences file.
 */
package com.cyvirio.logging.android;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefHelper {
    public static final String PREFS_NAME = "com.cyvirio.mobile.android";

    public static void savePref(Context context, String key, long number) {

        SharedPreferences.Editor settings = context.getSharedPreferences(PREFS_NAME, 0).edit();
        settings.putLong(key, number);
        // commit writes synchronously, so the value is stored before savePref returns.
        settings.commit();
    }

    public static long loadPref(Context context, String key) {
        // A key that was never saved reads back as 0.
        long number = context.getSharedPreferences(PREFS_NAME, 0).getLong(key, 0);
        return number;
    }

}
