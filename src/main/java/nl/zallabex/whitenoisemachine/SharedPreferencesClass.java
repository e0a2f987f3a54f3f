/*
 * Reads and writes ints in the default SharedPreferences, keyed by caller-chosen strings.
 */
package nl.zallabex.whitenoisemachine;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Keeps small settings, such as the chosen noise, in the app's default SharedPreferences.
 */
public class SharedPreferencesClass {

    /**
     * Returns 0 when nothing was saved under key.
     */
    public static int getInt(Context context, String key) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, 0);
    }

    public static void insertInt(Context context, String key, int value) {
        // apply writes to disk in the background, but getInt sees the new value at once.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(key, value).apply();
    }
}
