/*
 * Application subclass that, when the process starts, sets up crash reporting, analytics,
 * attribution, social and deep-link SDKs in a fixed order, and exposes the analytics trackers and
 * a guest Twitter session through static fields. When the AppsFlyer conversion callback delivers
 * install data, it stores the data and, if a registration id already exists, calls
 * sendInstallData. That method sends one INSTALL event per process, and only while no user with
 * both ids is stored. It also lazily creates a shared database helper and counts opened minus
 * closed activities.
 */
package com.zenmerio.android;

import android.app.Application;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.support.multidex.MultiDex;
import android.text.TextUtils;
import android.util.Log;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.veldavio.android.MyApplication;
import com.veldavio.android.PreferencesManager;
import com.veldavio.android.utils.Utils;
import com.veldavio.android.utils.db.ProductOpenHelper;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.facebook.FacebookSdk;
import com.facebook.ads.AdSettings;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.welsara.android.Event;
import com.welsara.android.GrandTracker;
import com.welsara.android.data.Preference;
import com.welsara.android.manager.FileManager;
import com.welsara.android.model.User;
import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.AppSession;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.tweetui.TweetUi;

import io.branch.referral.Branch;
import io.fabric.sdk.android.Fabric;

import java.util.HashMap;
import java.util.Map;

public class CoreApplication extends Application {

    private static final String   TAG              = CoreApplication.class.getSimpleName();

    /**
     * Volatile so the double-checked locking in getDatabase hands other threads a fully built
     * helper.
     */
    public volatile SQLiteOpenHelper databaseHelper;

    /**
     * Static and set in initGoogleAnalytics; null until onCreate reaches that step.
     */
    public static GoogleAnalytics analytics;
    public static Tracker         tracker;
    public static Tracker         globalTracker;

    private FirebaseAnalytics     firebaseAnalytics;
    private int                   activityOpenCounter = 0;

    /**
     * Filled asynchronously by a successful guest login; stays null if every login attempt fails.
     */
    private static AppSession     guestAppSession;

    /**
     * Set to true before the INSTALL event goes out and never reset, so the event is sent at most
     * once per process.
     */
    private volatile boolean      sentInstallData     = false;
    /**
     * Null until onInstallConversionDataLoaded runs, so sendInstallData does nothing before then.
     */
    private Map<String, String>   installAppsFlyerData;

    public static AppSession getGuestAppSession() {
        return guestAppSession;
    }

    @Override
    public void onCreate() {
        // Installed before super.onCreate and before any SDK setup, so classes in secondary dex
        // files can be loaded.
        MultiDex.install(this);
        super.onCreate();
        FileManager.getInstance().init(this);
        initFirebase();
        initFacebook();
        initAppsFlyer();
        initLibraries();
        initGoogleAnalytics();
        AdSettings.addTestDevice( "YOUR_TEST_DEVICE_HASH" );
        initBranch();
    }

    /**
     * The Branch auto instance is created only on API level 14 and above; older devices skip it.
     */
    protected void initBranch() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            Branch.getAutoInstance(this);
    }

    private void initFirebase(){
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
    }

    private void initFacebook(){
        FacebookSdk.sdkInitialize(this.getApplicationContext());
    }

    /**
     * A single Fabric call registers the tweet UI, an enabled Crashlytics and the Twitter kit; the
     * Flurry key comes from PreferencesManager.
     */
    protected void initLibraries() {
        final TwitterAuthConfig twitterAuthConfig = new TwitterAuthConfig("YOUR_TWITTER_CONSUMER_KEY", "YOUR_TWITTER_CONSUMER_SECRET");
        final Crashlytics crashlyticsKit = new Crashlytics.Builder().core(new CrashlyticsCore.Builder().disabled(false).build()).build();
        Fabric.with(this, new TweetUi(), crashlyticsKit, new Twitter(twitterAuthConfig));
        FlurryAgent.init(this, PreferencesManager.getInstance().getFlurryId(this));

         // get guest session for launch
        performGuestLogin();
        performGuestLogin();
    }

    private void initAppsFlyer(){
        AppsFlyerLib.getInstance().setGCMProjectNumber("YOUR_GCM_PROJECT_NUMBER");
        AppsFlyerLib.getInstance().startTracking(this, "YOUR_APPSFLYER_DEV_KEY");

        // The data is stored even without a registration id, so a later sendInstallData call can
        // still send it.
        AppsFlyerLib.getInstance().registerConversionListener(this, new AppsFlyerConversionListener() {
            @Override
            public void onInstallConversionDataLoaded(Map<String, String> map) {
                String registrationId = PreferencesManager.getInstance().getRegistrationId(getApplicationContext());
                installAppsFlyerData = map;
                if (!TextUtils.isEmpty(registrationId))
                    sendInstallData();
            }

            @Override
            public void onInstallConversionFailure(String s) {

            }

            @Override
            public void onAppOpenAttribution(Map<String, String> map) {

            }

            @Override
            public void onAttributionFailure(String s) {
                Log.d(AppsFlyerLib.LOG_TAG, "error onAttributionFailure : " + s);
            }
        });
    }

    /**
     * Sends only if the stored user lacks either id: user 0 with cohort 7 sends, user 3 with
     * cohort 7 does not. In the merged map the install data is added after the build params, so
     * keys present in both take the install value.
     */
    public void sendInstallData(){
        User user = Preference.getInstance().getUser(getApplicationContext());
        if (user.getUserId() == 0 || user.getCohortId() == 0) {
            if (installAppsFlyerData != null && !sentInstallData) {
                sentInstallData = true;
                HashMap<String, String> map = new HashMap<>();
                map.putAll(Utils.getBuildParams(getApplicationContext()));
                map.putAll(installAppsFlyerData);
                GrandTracker.getInstance().sendEvent(getApplicationContext(), Event.INSTALL, map);
            }
        }
    }

    /**
     * The outer null check skips locking once the helper exists, and the inner check under the
     * MyApplication class lock stops two threads from each creating one.
     */
    public SQLiteOpenHelper getDatabase() {
        if (databaseHelper == null) {
            synchronized (MyApplication.class) {
                if (databaseHelper == null) databaseHelper = new ProductOpenHelper(this, "main_database", null);
            }
        }
        return databaseHelper;
    }

    protected void initGoogleAnalytics() {
        analytics = GoogleAnalytics.getInstance(this);
        // Google Analytics gives this period in seconds, so queued hits are dispatched every 30
        // minutes; dry run off means the hits are really sent.
        analytics.setLocalDispatchPeriod(1800);
        analytics.setDryRun(false);

        tracker = analytics.newTracker("YOUR_GA_TRACKING_ID");
        tracker.enableExceptionReporting(false);
        tracker.enableAdvertisingIdCollection(true);
        tracker.enableAutoActivityTracking(true);

        // Configured the same way as tracker, on the same tracking id.
        globalTracker = analytics.newTracker("YOUR_GA_TRACKING_ID");
        globalTracker.enableExceptionReporting(false);
        globalTracker.enableAdvertisingIdCollection(true);
        globalTracker.enableAutoActivityTracking(true);
    }

    /**
     * Returns null if called before onCreate has set up Google Analytics.
     */
    public Tracker getTracker() {
        return tracker;
    }

    public Tracker getGlobalTracker() {
        return globalTracker;
    }

    public FirebaseAnalytics getFirebaseAnalytics() {
        return firebaseAnalytics;
    }

    // region GuestLogin
    private void performGuestLogin() {
        // The callback runs later, off the onCreate path: success replaces the static guest
        // session, failure only logs the message.
        TwitterCore.getInstance().logInGuest(new Callback<AppSession>() {
            @Override
            public void success(final Result<AppSession> appSessionResult) {
                guestAppSession = appSessionResult.data;
            }

            @Override
            public void failure(final TwitterException e) {
                Log.e(TAG, e.getMessage());
            }
        });
    }
    // endregion GuestLogin

    // for determine app state
    public void openNewActivity () {
        // The value is openNewActivity calls minus closeActivity calls; it depends on callers
        // pairing the two.
        activityOpenCounter++;
    }

    public void closeActivity() {
        activityOpenCounter--;
    }

    public int getActivityCount () {
        return activityOpenCounter;
    }

}
