/*
 * Applies the app language stored under Constants.LANG to the default Locale and the app
 * Resources, using the language codes in DictionariesApp.langs. The static localization and
 * currLocale are shared by every instance. init fills them from the system locale without changing
 * anything, while the constructor and changeLocalization fill them from the stored setting and
 * apply the result. An activity creates an instance, which applies the locale at once, then calls
 * onResume, which restarts the activity if the setting changed in the meantime.
 */
package com.ab.dictionaries.utils;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;

import com.ab.dictionaries.DictionariesApp;

import java.util.Locale;

public class LocaleController {

    private static int localization;
    /**
     * Setting value this activity's locale was applied with; onResume compares it with the stored
     * one.
     */
    private int activityLanguage;
    private Activity mActivity;
    private static Locale currLocale;

    public LocaleController(Activity activity) {

        this.mActivity = activity;

        activityLanguage = getLanguage();

        changeLocalization();
    }

    private static int getLanguage() {
        return Utils.getInt(Constants.LANG);
    }

    public static int getLocalization() {
        return localization;
    }

    public static Locale getLocale() {
        return currLocale;
    }

    /**
     * Maps a language code to a setting index: "en" gives 0, langs[0] gives 1, langs[1] gives 2,
     * and anything else falls back to 0. country is ignored. With langs {"fr","en"}, "fr" gives 1
     * and "en" gives 0.
     */
    public static int getLocaleIndex(String language, String country) {
        if (language.equals("en")
                || (language.equals(DictionariesApp.langs[0]) && DictionariesApp.langs[0].equals("en"))
                || (language.equals(DictionariesApp.langs[1]) && DictionariesApp.langs[1].equals("en"))) {
            return 0;
        } else if (language.equals(DictionariesApp.langs[0])) {
            return 1;
        } else if (language.equals(DictionariesApp.langs[1])) {
            return 2;
        } else {
            return 0;
        }
    }

    public static void init() {
        Locale systemLocale = DictionariesApp.Companion.getInstance().getResources().getConfiguration().locale;
        currLocale = systemLocale;

        localization = getLocaleIndex(systemLocale.getLanguage(), systemLocale.getCountry());
    }

    /**
     * currLocale must already be set by init or changeLocalization, since Locale.setDefault
     * rejects null.
     */
    public static void updateLocale() {
        Locale loc = getLocale();
        Locale.setDefault(loc);
        Configuration config = new Configuration();
        config.locale = loc;
        Resources resources = DictionariesApp.Companion.getInstance().getResources();
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    /**
     * On a changed setting, it reapplies the locale, records the new value, then finishes and
     * relaunches the activity with its own intent so its views reload in the new language. It
     * returns true only when that restart was started.
     */
    public boolean onResume() {
        if (activityLanguage != getLanguage()) {
            changeLocalization();
            activityLanguage = getLanguage();
            localization = getLanguage();
            mActivity.finish();
            mActivity.startActivity(mActivity.getIntent());
            return true;
        }
        return false;
    }

    /**
     * If langs[0] or langs[1] is "en", setting 1 selects the other language and every other value
     * keeps English. Otherwise 0 is English, 1 is langs[0], 2 is langs[1], and any other value
     * yields no language. With langs {"en","de"}, setting 1 loads "de".
     */
    public void changeLocalization() {

        String languageToLoad = "en";
        localization = getLanguage();
        L.log("LocaleController", "localization = " + localization);
        if (DictionariesApp.langs[0].equals("en")) {
            switch (localization) {
                case 0:
                    break;
                case 1:
                    languageToLoad = DictionariesApp.langs[1];
                    break;
                default:
                    break;
            }
        } else if (DictionariesApp.langs[1].equals("en")) {
            switch (localization) {
                case 0:
                    break;
                case 1:
                    languageToLoad = DictionariesApp.langs[0];
                    break;
                default:
                    break;
            }
        } else {
            switch (localization) {
                case 0:
                    break;
                case 1:
                    languageToLoad = DictionariesApp.langs[0];
                    break;
                case 2:
                    languageToLoad = DictionariesApp.langs[1];
                    break;
                default:
                    languageToLoad = "";
                    break;
            }
        }

        L.log("LocaleController", "languageToLoad = " + languageToLoad);
        // With no language chosen, nothing is applied and the earlier currLocale is kept;
        // otherwise the Locale is built from the language alone, with no country.
        if (!TextUtils.isEmpty(languageToLoad)) {
            currLocale = new Locale(languageToLoad, "");
            Locale.setDefault(currLocale);
            Configuration config = new Configuration();
            config.locale = currLocale;
            Resources resources = DictionariesApp.Companion.getInstance().getResources();
            resources.updateConfiguration(config, resources.getDisplayMetrics());
        }

    }
}
