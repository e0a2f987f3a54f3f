/*
 * Counts app launches and shows a rating dialog once both the launch and day thresholds are
 * passed. The count, the first-launch time and a "dontshowagain" flag live in a private
 * preferences file named "apprater". Once the flag is set, later calls return at once. Only "Rate
 * now" and "No, thanks" set the flag. "Remind me later" changes nothing, so the dialog shows again
 * on every following launch.
 */
package nl.zallabex.whitenoisemachine.AppRater;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import nl.zallabex.whitenoisemachine.BuildConfig;

/**
 * Asks the user to rate the app in the store once it has been launched often enough, over enough
 * days since the first launch.
 */
public class AppRater {

    private final static int DAYS_UNTIL_PROMPT = 3;
    private final static int LAUNCHES_UNTIL_PROMPT = 5;

    public static void app_launched(Context context) {

        final SharedPreferences prefs = context.getSharedPreferences("apprater", Context.MODE_PRIVATE);
        if (prefs.getBoolean("dontshowagain", false)) {
            return;
        }

        // The count includes this launch. A first-launch time of 0 means none was saved, so this
        // launch becomes the first, and both values are written in one apply.
        long launchCount = prefs.getLong("launch_count", 0) + 1;
        long firstLaunch = prefs.getLong("date_firstlaunch", 0);
        if (firstLaunch == 0) {
            firstLaunch = System.currentTimeMillis();
        }
        prefs.edit().putLong("launch_count", launchCount).putLong("date_firstlaunch", firstLaunch).apply();

        // Example: from the fifth launch on, with the first launch at time T, the dialog shows
        // once the clock reaches T + 259,200,000 ms. The 1000L makes the product a long.
        if (launchCount >= LAUNCHES_UNTIL_PROMPT
                && System.currentTimeMillis() >= firstLaunch + DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000L) {
            showRateDialog(context, prefs);
        }
    }

    private static void showRateDialog(final Context context, final SharedPreferences prefs) {

        new AlertDialog.Builder(context)
                .setTitle("Rate this app")
                .setMessage("If you enjoy this app, please take a moment to rate it. Thanks for your support!")
                .setPositiveButton("Rate now", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        context.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + BuildConfig.APPLICATION_ID)));
                        // The flag is set after the store activity is started, so the dialog does
                        // not come back after a return from the store.
                        prefs.edit().putBoolean("dontshowagain", true).apply();
                    }
                })
                .setNeutralButton("Remind me later", null)
                .setNegativeButton("No, thanks", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putBoolean("dontshowagain", true).apply();
                    }
                })
                .show();
    }
}
