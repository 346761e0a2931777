// Stand-in for the RateThisApp library (com.kobakei.ratethisapp): counts launches from the first
// one and, once the configured days and launches are both reached, asks the user to rate the app,
// unless the user said no thanks.
package com.kobakei.ratethisapp;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

public class RateThisApp {
    private static final String PREFS = "RateThisApp";
    private static final String INSTALL_DATE = "install_date";
    private static final String LAUNCH_TIMES = "launch_times";
    private static final String OPT_OUT = "opt_out";
    private static Config config = new Config(7, 10);

    public static void init(Config config) {
        RateThisApp.config = config;
    }

    /** Counts a launch, and remembers the first launch's time. */
    public static void onCreate(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit().putInt(LAUNCH_TIMES, prefs.getInt(LAUNCH_TIMES, 0) + 1);
        if (!prefs.contains(INSTALL_DATE)) editor.putLong(INSTALL_DATE, System.currentTimeMillis());
        editor.apply();
    }

    public static boolean showRateDialogIfNeeded(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        long days = (System.currentTimeMillis() - prefs.getLong(INSTALL_DATE, System.currentTimeMillis())) / 86400000L;
        // The dialog needs both the launch count and the days since the first launch to reach
        // their limits in this stub, unlike RateThisApp, which shows it when either one is
        // reached; with Config(7, 10), ten launches on the first day give false here.
        if (prefs.getBoolean(OPT_OUT, false) || prefs.getInt(LAUNCH_TIMES, 0) < config.launchTimes
                || days < config.installDays) {
            return false;
        }
        showRateDialog(context, prefs);
        return true;
    }

    private static void showRateDialog(Context context, SharedPreferences prefs) {
        String url = config.url != null ? config.url : "market://details?id=" + context.getPackageName();
        new AlertDialog.Builder(context)
                .setTitle(text(context, config.titleId, "Rate this app"))
                .setMessage(text(context, config.messageId, "If you enjoy this app, please rate it."))
                .setPositiveButton(text(context, config.yesButtonId, "Rate now"), (dialog, which) -> {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    prefs.edit().putBoolean(OPT_OUT, true).apply();
                })
                .setNegativeButton(text(context, config.noButtonId, "No, thanks"),
                        (dialog, which) -> prefs.edit().putBoolean(OPT_OUT, true).apply())
                .setNeutralButton(text(context, config.cancelButtonId, "Later"), (dialog, which) -> prefs.edit()
                        .putLong(INSTALL_DATE, System.currentTimeMillis()).putInt(LAUNCH_TIMES, 0).apply())
                .show();
    }

    private static String text(Context context, int id, String fallback) {
        return id != 0 ? context.getString(id) : fallback;
    }

    public static class Config {
        private final int installDays;
        private final int launchTimes;
        private String url;
        private int titleId;
        private int messageId;
        private int yesButtonId;
        private int noButtonId;
        private int cancelButtonId;

        public Config(int installDays, int launchTimes) {
            this.installDays = installDays;
            this.launchTimes = launchTimes;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setTitle(int stringId) {
            titleId = stringId;
        }

        public void setMessage(int stringId) {
            messageId = stringId;
        }

        public void setYesButtonText(int stringId) {
            yesButtonId = stringId;
        }

        public void setNoButtonText(int stringId) {
            noButtonId = stringId;
        }

        public void setCancelButtonText(int stringId) {
            cancelButtonId = stringId;
        }
    }
}
