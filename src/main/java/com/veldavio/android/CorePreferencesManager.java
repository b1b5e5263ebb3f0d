/*
 * Keeps the app's persistent state as typed values in the default shared preferences, each under
 * its own key constant, with every accessor going through getPrefs. Timed checks share one scheme:
 * a setter stores the current System.currentTimeMillis() and isIntervalPassed compares the elapsed
 * time with a fixed interval, so a key never written counts as stamped at 0 and its check is due
 * on the first call. Counters go through increment, which reads a long and writes it back plus
 * one. Every write uses apply(), which returns nothing and reports no failure.
 */
package com.veldavio.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.veldavio.android.adapters.BaseNewsAdapter;

import java.util.concurrent.TimeUnit;

/**
 * The shared preferences manager: app state kept in the default shared preferences file. Every
 * "time" value is a System.currentTimeMillis() stamp.
 */
public class CorePreferencesManager {

    //->Const Fields
    private static final String FLURRY_ID = "YOUR_FLURRY_API_KEY";

    /**
     * Seven days, 604,800,000 ms, measured from the stamp that setTimeOfUpdateRegId stores.
     */
    private static final long REG_ID_UPDATE_INTERVAL = TimeUnit.DAYS.toMillis(7);
    /**
     * One day, 86,400,000 ms; the cache interval below is the same length but is checked against
     * its own key.
     */
    private static final long SUBSCRIPTION_CHECK_INTERVAL = TimeUnit.DAYS.toMillis(1);
    private static final long CACHE_CLEAR_INTERVAL = TimeUnit.DAYS.toMillis(1);

    /**
     * These strings are the names stored on the device, so renaming one makes existing installs
     * read that value's default.
     */
    private static final String PREF_REGISTRATION_ID = "registration_id";
    private static final String PREF_REG_ID_UPDATE_TIME = "reg_id_update_time";
    private static final String PREF_ONBOARDING_SHOWN = "onboarding_shown";
    private static final String PREF_LOAD_IMAGES = "load_images";
    private static final String PREF_PRELOAD = "preload";
    private static final String PREF_SUBSCRIPTION_EXPIRATION = "subscription_expiration";
    private static final String PREF_SUBSCRIPTION_CHECK_TIME = "subscription_check_time";
    private static final String PREF_CACHE_CLEAR_TIME = "cache_clear_time";
    private static final String PREF_APP_LAUNCHED_COUNT = "app_launched_count";
    private static final String PREF_AFTER_UPDATE_LAUNCH_COUNT = "after_update_launch_count";
    private static final String PREF_FIRST_LAUNCH_DATE = "first_launch_date";
    private static final String PREF_LAST_UPDATE_VERSION = "last_update_version";
    private static final String PREF_LAST_MANUAL_UPDATE_VERSION = "last_manual_update_version";
    private static final String PREF_NEWS_THEME = "news_theme";
    private static final String PREF_RATE_UPDATE_STATUS = "rate_update_status";
    private static final String PREF_INVITED_TO_FRIENDS = "invited_to_friends_native_dialog";
    private static final String PREF_SHOW_REMOVE_ADS = "show_remove_ads_native_dialog";
    private static final String PREF_SUBSCRIPTION_AD_COUNTER = "subscription_ad_counter";
    private static final String PREF_SUBSCRIPTION_DIALOG_COUNTER = "subscription_dialog_show_counter";
    private static final String PREF_CLOSED_AD_COUNTER = "closed_ad_counter";
    private static final String PREF_NATIVE_INTERSTITIAL_TIME = "native_interstitial_show_time";
    private static final String PREF_READING_POST_FOR_COMMENTS = "reading_post_for_comments";
    private static final String PREF_GALLERY_CALL_TO_ACTION = "gallery_call_to_action";
    private static final String PREF_NOTIFICATION_SOUNDS = "notification_sounds";
    private static final String PREF_NOTIFICATION_VIBRATION = "notification_vibration";
    //<-Const Fields

    protected SharedPreferences getPrefs(Context context) {
        // Every accessor except getFlurryId reads and writes through here, so a subclass
        // overriding this method moves all of this state at once.
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    private boolean isIntervalPassed(Context context, String key, long interval) {
        // A missing key reads as 0, so the elapsed time is the whole current epoch time and the
        // check is due. Example: a stamp of 1,000 with a one-day interval gives true from
        // 86,401,000 on; a clock set back before the stamp makes the difference negative and the
        // result false.
        return System.currentTimeMillis() - getPrefs(context).getLong(key, 0) >= interval;
    }

    private void putTimeNow(Context context, String key) {
        // The new value is visible to reads at once, while the disk write happens later.
        getPrefs(context).edit().putLong(key, System.currentTimeMillis()).apply();
    }

    private void increment(Context context, String key) {
        SharedPreferences prefs = getPrefs(context);
        // A missing key starts at 0, so the first call stores 1 and three calls give 3.
        prefs.edit().putLong(key, prefs.getLong(key, 0) + 1).apply();
    }

    public String getFlurryId(Context context) {
        // Returns the same constant whatever context is passed; the context is not used.
        return FLURRY_ID;
    }

    //->Push registration
    public String getRegistrationId(Context context) {
        // null until setTimeOfUpdateRegId has stored an id.
        return getPrefs(context).getString(PREF_REGISTRATION_ID, null);
    }

    /**
     * Stores the registration id together with the time it was sent, which isTimeToUpdateRegId
     * reads.
     */
    public void setTimeOfUpdateRegId(Context context, String regId) {
        // Both values go through one editor, so they are applied together and the stamp always
        // matches the stored id.
        getPrefs(context).edit()
                .putString(PREF_REGISTRATION_ID, regId)
                .putLong(PREF_REG_ID_UPDATE_TIME, System.currentTimeMillis())
                .apply();
    }

    public boolean isTimeToUpdateRegId(Context context) {
        // True once seven days have passed since setTimeOfUpdateRegId, and also when it was never
        // called.
        return isIntervalPassed(context, PREF_REG_ID_UPDATE_TIME, REG_ID_UPDATE_INTERVAL);
    }
    //<-Push registration

    //->Onboarding and settings
    public boolean isOnboardingShown(Context context) {
        // false on a fresh install until setOnboardingShown runs; no method here sets it back to
        // false.
        return getPrefs(context).getBoolean(PREF_ONBOARDING_SHOWN, false);
    }

    public void setOnboardingShown(Context context) {
        getPrefs(context).edit().putBoolean(PREF_ONBOARDING_SHOWN, true).apply();
    }

    public boolean shouldLoadImages(Context context) {
        // Defaults to true, and no method in this class writes this key.
        return getPrefs(context).getBoolean(PREF_LOAD_IMAGES, true);
    }

    public boolean getPreloadState(Context context) {
        // Defaults to false, and no method in this class writes this key.
        return getPrefs(context).getBoolean(PREF_PRELOAD, false);
    }

    public void setNewsTheme(Context context, BaseNewsAdapter.NewsTheme theme) {
        // Stores the theme's string value, which getNewsTheme maps back through
        // NewsTheme.getThemeById.
        getPrefs(context).edit().putString(PREF_NEWS_THEME, theme.getValue()).apply();
    }

    public BaseNewsAdapter.NewsTheme getNewsTheme(Context context) {
        // When no theme was saved, getThemeById receives null, and the result for that case is
        // decided by NewsTheme.
        return BaseNewsAdapter.NewsTheme.getThemeById(getPrefs(context).getString(PREF_NEWS_THEME, null));
    }

    public boolean getNotificationSounds(Context context) {
        // Sounds and vibration both default to true until a setter stores false.
        return getPrefs(context).getBoolean(PREF_NOTIFICATION_SOUNDS, true);
    }

    public void setNotificationSounds(Context context, boolean enabled) {
        getPrefs(context).edit().putBoolean(PREF_NOTIFICATION_SOUNDS, enabled).apply();
    }

    public boolean getNotificationVibration(Context context) {
        return getPrefs(context).getBoolean(PREF_NOTIFICATION_VIBRATION, true);
    }

    public void setNotificationVibration(Context context, boolean enabled) {
        getPrefs(context).edit().putBoolean(PREF_NOTIFICATION_VIBRATION, enabled).apply();
    }
    //<-Onboarding and settings

    //->Subscription
    public boolean isSubscriptionValid(Context context) {
        // A null context yields false before the preferences are touched. The -1 default lies
        // before any current time, so the result stays false until setSubscriptionExpirationDate
        // stores a later stamp; an expiry equal to now already counts as invalid.
        return context != null && getPrefs(context).getLong(PREF_SUBSCRIPTION_EXPIRATION, -1) > System.currentTimeMillis();
    }

    public void setSubscriptionExpirationDate(Context context, long expirationDate) {
        // Takes an absolute stamp on the System.currentTimeMillis() clock, not a duration.
        getPrefs(context).edit().putLong(PREF_SUBSCRIPTION_EXPIRATION, expirationDate).apply();
    }

    public boolean isTimeToCheckSubscription(Context context) {
        // Due a day after setTimeCheckSubscription last ran, and at once if it never ran.
        return isIntervalPassed(context, PREF_SUBSCRIPTION_CHECK_TIME, SUBSCRIPTION_CHECK_INTERVAL);
    }

    public void setTimeCheckSubscription(Context context) {
        putTimeNow(context, PREF_SUBSCRIPTION_CHECK_TIME);
    }

    public void clearSubscriptionAdCounter(Context context) {
        // Removing the key, rather than storing 0, makes later reads return their default.
        getPrefs(context).edit().remove(PREF_SUBSCRIPTION_AD_COUNTER).apply();
    }

    public void clearSubscriptionDialogShowCounter(Context context) {
        getPrefs(context).edit().remove(PREF_SUBSCRIPTION_DIALOG_COUNTER).apply();
    }

    public void incrementClosedAdCounter(Context context) {
        // Counts up from 0; no method in this class reads or resets this counter.
        increment(context, PREF_CLOSED_AD_COUNTER);
    }
    //<-Subscription

    //->Cache
    public boolean isTimeToClearCache(Context context) {
        // Due a day after setTimeClearingCache last ran, and at once if it never ran.
        return isIntervalPassed(context, PREF_CACHE_CLEAR_TIME, CACHE_CLEAR_INTERVAL);
    }

    public void setTimeClearingCache(Context context) {
        putTimeNow(context, PREF_CACHE_CLEAR_TIME);
    }
    //<-Cache

    //->Launches and updates
    public long getAppLaunchedCount(Context context) {
        // 0 before the first incrementAppLaunchedCount.
        return getPrefs(context).getLong(PREF_APP_LAUNCHED_COUNT, 0);
    }

    public void incrementAppLaunchedCount(Context context) {
        increment(context, PREF_APP_LAUNCHED_COUNT);
    }

    public long getAfterUpdateAppLaunchCount(Context context) {
        return getPrefs(context).getLong(PREF_AFTER_UPDATE_LAUNCH_COUNT, 0);
    }

    public void incrementAfterUpdateLaunchCount(Context context) {
        increment(context, PREF_AFTER_UPDATE_LAUNCH_COUNT);
    }

    public void clearAfterUpdateLaunchCount(Context context) {
        // After removal getAfterUpdateAppLaunchCount reads 0 again, and the next increment stores
        // 1.
        getPrefs(context).edit().remove(PREF_AFTER_UPDATE_LAUNCH_COUNT).apply();
    }

    public void setDateFirstAppLaunch(Context context) {
        // Stores now on every call, so a second call overwrites the earlier first-launch stamp.
        putTimeNow(context, PREF_FIRST_LAUNCH_DATE);
    }

    public long getDateFirstAppLaunch(Context context) {
        // 0 when setDateFirstAppLaunch was never called.
        return getPrefs(context).getLong(PREF_FIRST_LAUNCH_DATE, 0);
    }

    public int getLastUpdateVersionNumber(Context context) {
        // Version numbers are stored as int, unlike the long counters, so reading this key with
        // getLong would throw ClassCastException.
        return getPrefs(context).getInt(PREF_LAST_UPDATE_VERSION, 0);
    }

    public void setLastUpdateVersionNumber(Context context, int version) {
        getPrefs(context).edit().putInt(PREF_LAST_UPDATE_VERSION, version).apply();
    }

    public int getLastManualUpdateVersion(Context context) {
        return getPrefs(context).getInt(PREF_LAST_MANUAL_UPDATE_VERSION, 0);
    }

    public void setLastManualUpdateVersion(Context context, int version) {
        getPrefs(context).edit().putInt(PREF_LAST_MANUAL_UPDATE_VERSION, version).apply();
    }
    //<-Launches and updates

    //->Native dialogs
    public void setRateUpdateStatus(Context context, int status) {
        // Written here but not read by any method in this class.
        getPrefs(context).edit().putInt(PREF_RATE_UPDATE_STATUS, status).apply();
    }

    public boolean isInvitedToFriendsNativeDialog(Context context) {
        return getPrefs(context).getBoolean(PREF_INVITED_TO_FRIENDS, false);
    }

    public void setInvitedToFriendsNativeDialog(Context context, boolean invited) {
        getPrefs(context).edit().putBoolean(PREF_INVITED_TO_FRIENDS, invited).apply();
    }

    public void setShowRemoveAdsNativeDialog(Context context, boolean show) {
        getPrefs(context).edit().putBoolean(PREF_SHOW_REMOVE_ADS, show).apply();
    }
    //<-Native dialogs

    //->Ads
    public long getLastTimeShowNativeInterstitialInMillis(Context context) {
        // 0 when never shown; as an epoch stamp it is older than any real time, so any
        // elapsed-time comparison treats the interstitial as long past.
        return getPrefs(context).getLong(PREF_NATIVE_INTERSTITIAL_TIME, 0);
    }

    public void setLasTimeShowNativeInterstitialInMillis(Context context) {
        // Stores now, which getLastTimeShowNativeInterstitialInMillis then returns.
        putTimeNow(context, PREF_NATIVE_INTERSTITIAL_TIME);
    }

    public boolean showGalleryCallToAction(Context context) {
        // false until saveGalleryCallToActionState stores true.
        return getPrefs(context).getBoolean(PREF_GALLERY_CALL_TO_ACTION, false);
    }

    public void saveGalleryCallToActionState(Context context, boolean show) {
        getPrefs(context).edit().putBoolean(PREF_GALLERY_CALL_TO_ACTION, show).apply();
    }
    //<-Ads

    public long getReadingPostForComments(Context context) {
        // -1 when not stored; no method in this class writes this key.
        return getPrefs(context).getLong(PREF_READING_POST_FOR_COMMENTS, -1);
    }
}
