/*
 * Caches the remote config values in the "configs" SharedPreferences file together with an expiry
 * time, and compares the update version codes among them with the installed version code.
 * setConfigs writes every value and sets the expiry from configs_ttl_minutes. expiredConfigs tells
 * callers when to fetch again, and resetExpiredTimeConfigs forces that.
 */
package com.veldavio.android.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.veldavio.android.models.ConfigItem;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Keeps the remote configs until they expire (after configs_ttl_minutes, an hour by default) and
 * compares the update versions they give with the app's version code.
 */
public class ConfigPreferencesManager {

    private static final String PREFS_NAME = "configs";
    private static final String PREF_EXPIRATION = "configs_expiration";
    private static final String SOFT_UPDATE_VERSION = "soft_update_version";
    private static final String FORCE_UPDATE_VERSION = "force_update_version";
    private static final String CONFIGS_TTL_MINUTES = "configs_ttl_minutes";
    private static final long DEFAULT_TTL_MINUTES = 60;

    private static ConfigPreferencesManager instance;

    public static synchronized ConfigPreferencesManager getInstance() {
        if (instance == null) {
            instance = new ConfigPreferencesManager();
        }
        return instance;
    }

    private SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public boolean expiredConfigs(Context context) {
        // With no expiry stored, the default 0 lies in the past, so configs count as expired
        // before the first setConfigs and after a reset.
        return System.currentTimeMillis() >= getPrefs(context).getLong(PREF_EXPIRATION, 0);
    }

    public void setConfigs(Context context, List<ConfigItem> configs) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        long ttlMinutes = DEFAULT_TTL_MINUTES;
        for (ConfigItem config : configs) {
            editor.putString(config.getName(), config.getValue());
            if (CONFIGS_TTL_MINUTES.equals(config.getName())) {
                // A null or non-numeric value falls back to 60; for example, "15" puts the expiry
                // 900,000 ms ahead.
                ttlMinutes = parse(config.getValue(), DEFAULT_TTL_MINUTES);
            }
        }
        // The values and the expiry go out in one apply, so they are written together.
        editor.putLong(PREF_EXPIRATION, System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(ttlMinutes)).apply();
    }

    /**
     * The next check fetches the configs again.
     */
    public void resetExpiredTimeConfigs(Context context) {
        getPrefs(context).edit().remove(PREF_EXPIRATION).apply();
    }

    public boolean needUpdateApplication(Context context) {
        return isOlderThan(context, SOFT_UPDATE_VERSION);
    }

    public boolean needForceUpdateApplication(Context context) {
        return isOlderThan(context, FORCE_UPDATE_VERSION);
    }

    private boolean isOlderThan(Context context, String versionConfig) {
        try {
            int versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            // A missing or unparsable config parses to 0, which a nonnegative version code is
            // never below, so no update is asked for; version code 41 with "42" stored returns
            // true.
            return versionCode < parse(getPrefs(context).getString(versionConfig, null), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // If the package info can't be read, no update is reported.
            return false;
        }
    }

    private static long parse(String value, long fallback) {
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
