/*
 * Reads the app's chosen language from shared preferences through one lazily created manager. The
 * stored locale code is mapped to an AppLanguage, which carries a locale, a server parameter and a
 * display string resource. English is used when nothing is stored or the code is unknown.
 */
package com.veldavio.android;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesManager extends CorePreferencesManager{

    //->Const Fields
    private static final String PREF_LANGUAGE = "language";
    //<-Const Fields

    //->Singleton
    protected static PreferencesManager instance;

    /**
     * Double-checked creation: the inner null test stops two threads that both passed the outer
     * test from each building an instance.
     */
    public static PreferencesManager getInstance() {
        if (instance == null) {
            synchronized (CorePreferencesManager.class) {
                if (instance == null) {
                    instance = new PreferencesManager();
                }
            }
        }
        return instance;
    }
    //<-Singleton

    //->Interface methods
    public PreferencesManager.AppLanguage getCurrentLanguage(Context context) {
        // A null context gives null, not the English default.
        if (context == null) {
            return null;
        } else {
            SharedPreferences pref = getPrefs(context);
            String lang = pref.getString(PREF_LANGUAGE, AppLanguage.EN.getLocale());
            return AppLanguage.getLanguage(lang);
        }
    }
    //<-Interface methods

    public enum AppLanguage {
        /**
         * English is the only language defined, so every lookup resolves to it.
         */
        EN("en", "0", R.string.lang_english);

        private String mLocale;
        private String mServerParam;
        private int mReadableLang;

        AppLanguage(String locale, String param, int lang) {
            mLocale = locale;
            mServerParam = param;
            mReadableLang = lang;
        }

        public String getLocale() {
            return mLocale;
        }

        public String getServerParam() {
            return mServerParam;
        }

        public int getReadableLang() {
            return mReadableLang;
        }

        /**
         * Locale codes must match exactly; an unknown or null code, such as "de", falls back to
         * EN.
         */
        static AppLanguage getLanguage(String locale) {
            AppLanguage[] languages = AppLanguage.values();
            for (AppLanguage lang: languages) {
                if (lang.getLocale().equals(locale)) {
                    return lang;
                }
            }
            return AppLanguage.EN;
        }
    }
}
