/*
 * Groups static helpers: log wrappers, an MD5 hex digest, device parameters for analytics, screen
 * measurements, a Snackbar poster, network and account lookups, relative dates, random integers,
 * Picasso image loading, launching the browser or store app, and emptying the news content
 * provider. The only shared state is the Random instance.
 */
package com.veldavio.android.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.support.design.widget.Snackbar;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.veldavio.android.PreferencesManager;
import com.veldavio.android.db.NewsContract;
import com.squareup.picasso.Picasso;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * Static helpers shared by the screens, services and requests.
 */
public class Utils {

    /**
     * One generator reused by every randInt call.
     */
    private static final Random RANDOM = new Random();

    //->Logging
    public static void debugLog(String tag, String message) {
        Log.d(tag, message);
    }

    public static void infoLog(String tag, String message) {
        Log.i(tag, message);
    }

    public static void warnLog(String tag, String message) {
        Log.w(tag, message);
    }

    public static void errorLog(String tag, String message) {
        Log.e(tag, message);
    }
    //<-Logging

    /**
     * Lower-case hex MD5 of the UTF-8 bytes, 32 characters long.
     */
    public static String encryptMD5(String text) {
        try {
            // String.valueOf turns a null text into the string "null", which is then hashed.
            byte[] digest = MessageDigest.getInstance("MD5").digest(String.valueOf(text).getBytes("UTF-8"));
            // BigInteger(1, ...) reads the digest as positive and %032x pads with leading zeros,
            // so a digest starting with a zero byte still gives 32 characters.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            // Every Java platform must provide MD5 and UTF-8, so these exceptions are rethrown
            // unchecked.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Device and app description sent with analytics events.
     */
    public static Map<String, String> getBuildParams(Context context) {
        Map<String, String> params = new HashMap<>();
        params.put("platform", "android");
        params.put("os_version", Build.VERSION.RELEASE);
        params.put("device_model", Build.MODEL);
        params.put("device_manufacturer", Build.MANUFACTURER);
        params.put("package", context.getPackageName());
        try {
            params.put("app_version", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            // An app version that cannot be read is sent as an empty string.
            params.put("app_version", "");
        }
        PreferencesManager.AppLanguage language = PreferencesManager.getInstance().getCurrentLanguage(context);
        // With no current language the lang key is left out.
        if (language != null) {
            params.put("lang", language.getLocale());
        }
        return params;
    }

    //->Screen
    public static int getActionBarHeigth(Context context) {
        TypedValue value = new TypedValue();
        // The theme's actionBarSize is a dimension converted to pixels for this display; a theme
        // without it gives 0.
        if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, value, true)) {
            return TypedValue.complexToDimensionPixelSize(value.data, context.getResources().getDisplayMetrics());
        }
        return 0;
    }

    public static int getNavigationBarHeight(Context context) {
        // Looks up the system's navigation_bar_height dimension by name; an id of 0 means it is
        // absent, and 0 is returned.
        int id = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static int getHeightInPx(Context context, int dimenRes) {
        return context.getResources().getDimensionPixelSize(dimenRes);
    }

    /**
     * x is the width and y the height, in pixels.
     */
    public static Point getDisplaySize(Context context) {
        Point size = new Point();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getSize(size);
        return size;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static View getInflatedView(int layoutRes, ViewGroup parent) {
        // attachToRoot is false: the parent only supplies layout parameters, and the caller adds
        // the view.
        return LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false);
    }

    public static void showSnackbar(final View anchor, final int stringRes) {
        // Callers may be on a worker thread; the Snackbar is made on the view's thread.
        anchor.post(new Runnable() {
            @Override
            public void run() {
                Snackbar.make(anchor, stringRes, Snackbar.LENGTH_SHORT).show();
            }
        });
    }
    //<-Screen

    /**
     * ConnectivityManager's type of the active network, or -1 when there is none.
     */
    public static int getNetworkType(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null ? info.getType() : -1;
    }

    /**
     * Name of the first Google account on the device, usually its e-mail, or null.
     */
    public static String getMainAccount(Context context) {
        Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");
        return accounts.length > 0 ? accounts[0].name : null;
    }

    public static CharSequence getRelativeDateTimeString(long publishDate) {
        // publishDate is in milliseconds since the epoch; with minute resolution, differences are
        // reported in minutes or larger units, not in seconds.
        return DateUtils.getRelativeTimeSpanString(publishDate, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS);
    }

    /**
     * Inclusive on both ends: randInt(0, 1) gives 0 or 1.
     */
    public static int randInt(int min, int max) {
        // max must be at least min: randInt(5, 3) asks nextInt for a bound of -1, which throws
        // IllegalArgumentException.
        return RANDOM.nextInt(max - min + 1) + min;
    }

    //->Images
    public static void loadImage(Context context, String url, ImageView imageView) {
        // A null or empty URL leaves the ImageView as it is.
        if (!TextUtils.isEmpty(url)) {
            Picasso.with(context).load(url).into(imageView);
        }
    }

    public static void forceToLoadImage(Context context, String url, ImageView imageView, int placeholderRes) {
        // The placeholder shows while loading and again if loading fails.
        Picasso.with(context).load(url).placeholder(placeholderRes).error(placeholderRes).into(imageView);
    }

    public static void stopLoadImage(Context context, ImageView imageView) {
        // Cancels any pending load into this view, so a late result is not drawn into it.
        Picasso.with(context).cancelRequest(imageView);
    }

    public static void nullDrawable(ImageView imageView) {
        imageView.setImageDrawable(null);
    }
    //<-Images

    //->Other apps
    public static boolean isComponentAvailableForIntent(Context context, Intent intent) {
        // MATCH_DEFAULT_ONLY counts only activities that accept CATEGORY_DEFAULT, the ones
        // startActivity can resolve for an implicit intent.
        return !context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
    }

    public static void showLinkInBrowser(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // NEW_TASK lets a Context that is not an Activity start the browser.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * The store app when one is installed, otherwise the store's web page.
     */
    public static void openAppInPlayMarket(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The market: URI is started only when an activity can handle it, so startActivity does
        // not throw ActivityNotFoundException on devices without the store.
        if (isComponentAvailableForIntent(context, intent)) {
            context.startActivity(intent);
        } else {
            showLinkInBrowser(context, "https://play.google.com/store/apps/details?id=" + context.getPackageName());
        }
    }
    //<-Other apps

    /**
     * Empties every table of the news database.
     */
    public static void clearDatabase(Context context) {
        // A null selection deletes every row behind each URI; the post-category links go first,
        // then trending, posts and categories.
        context.getContentResolver().delete(NewsContract.NEWS_POSTS_CATEGORIES_URI, null, null);
        context.getContentResolver().delete(NewsContract.NEWS_TRENDING_URI, null, null);
        context.getContentResolver().delete(NewsContract.NEWS_POST_URI, null, null);
        context.getContentResolver().delete(NewsContract.NEWS_CATEGORIES_URI, null, null);
    }
}
