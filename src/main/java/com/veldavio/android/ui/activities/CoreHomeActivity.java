/*
 * Base home screen shared by the home activities. On creation it records retention data, starts
 * the remote update check, opens posts from direct and deferred deep links, reports itself to
 * CoreApplication, runs one-time upgrade steps for the first activity, and loads the Tag Manager
 * container. Lifecycle callbacks pair the analytics calls: Facebook activation in onResume and
 * onPause, Flurry sessions in onStart and onStop. A saved-state flag tells a configuration-change
 * recreation apart from a genuinely new instance, which keeps openNewActivity and closeActivity
 * balanced. Subclasses supply handleManualUpdates, which is reached through initViews and init.
 */
package com.veldavio.android.ui.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.Log;

import bolts.AppLinks;

import com.veldavio.android.AppHelper;
import com.veldavio.android.PreferencesManager;
import com.veldavio.android.R;
import com.veldavio.android.UpdateCheck;
import com.veldavio.android.ads.NativeAdsInRelatedNewsManager;
import com.veldavio.android.ads.interstitial.InterstitialPresenter;
import com.veldavio.android.analytics.RetentionAnalytics;
import com.veldavio.android.dialogs.AddToBookmarkDialog;
import com.veldavio.android.helpers.NativeDialogHelper;
import com.veldavio.android.manager.PostsSwipeManager;
import com.veldavio.android.preferences.ConfigPreferencesManager;
import com.veldavio.android.tagmanager.TagManagerInit;
import com.veldavio.android.utils.Utils;
import com.zenmerio.android.CoreApplication;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.applinks.AppLinkData;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.Nullable;

public abstract class CoreHomeActivity extends BaseActivity {
    public static final String TAG = CoreHomeActivity.class.getSimpleName();
    /**
     * Screen name attached to every user-action event sent from this activity.
     */
    public static final String SCREEN = "HomeScreen";
    public static final String IS_ROTATE_SCREEN = "is_rotate_screen";

    /**
     * Used two ways: as the reset value for the rate-update status, and as the base of the
     * activity-count test in onCreate, where FIRST_LAUNCH + 1 means a count of 1.
     */
    private static final int FIRST_LAUNCH = 0;
    private static final int LAUNCH_STATUS = 1;

    private CoreApplication application;
    /**
     * Starts as true and is set back to true on every onStop, so each return to the foreground
     * asks again until resetCheckNewPostsStatus clears it.
     */
    private boolean isNeedCheckNewPostsRequest = true;
    private boolean isRotateScreen = false;

    private InterstitialPresenter mInterstitialPresenter;

    private NativeDialogHelper mNativeDialogHelper;

    /**
     * Always targets HomeActivity, not this abstract class. The optional bundle is added after the
     * drawer extras, so a bundle that holds DRAWER_SCREEN_EXTRA or DRAWER_ITEM_ID replaces those
     * values.
     */
    public static void startActivity(Context context, String drawerFragmentTag, int drawerItemId, Bundle bundle) {
        Intent intent = new Intent(context, HomeActivity.class);
        intent.putExtra("DRAWER_SCREEN_EXTRA", drawerFragmentTag);
        intent.putExtra("DRAWER_ITEM_ID", drawerItemId);
        if (bundle != null)
            intent.putExtras(bundle);
        context.startActivity(intent);
    }

    public static void startActivity(Context context, String drawerFragmentTag, int drawerItemId) {
        startActivity(context, drawerFragmentTag, drawerItemId, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before processAppLaunch, so it reads the launch count before that method can update
        // the launch counters.
        sendRetentionEvent();
        // The listener is set before checkUpdateIfNeeded so a result has a receiver; onDestroy
        // clears it again.
        UpdateCheck.getInstance().setUpdateCheckListener(new UpdateCheckListener());
        UpdateCheck.getInstance().checkUpdateIfNeeded(getApplicationContext());

        handleIntent(getIntent());
        handleDeferredAppLink();

        mNativeDialogHelper = new NativeDialogHelper();
        mNativeDialogHelper.onRestoreInstanceState(savedInstanceState);

        // Only a fresh start calls openNewActivity. A recreation after a configuration change
        // carries IS_ROTATE_SCREEN as true and skips it. Only that flag is dropped:
        // onRestoreInstanceState gets the rest of the same bundle.
        application = (CoreApplication) getApplicationContext();
        if (savedInstanceState != null) {
            isRotateScreen = savedInstanceState.getBoolean(IS_ROTATE_SCREEN, false);
            savedInstanceState.remove(IS_ROTATE_SCREEN);
        }

        if(!isRotateScreen) {
            application.openNewActivity();
        }
        //manual updates and app counter must be started only when launch first activity.
        if ((application.getActivityCount() == FIRST_LAUNCH + 1) && PreferencesManager.getInstance().isOnboardingShown(getApplicationContext())) {
            processAppLaunch();
        }

        mInterstitialPresenter = InterstitialPresenter.getInstance();

        // Get a Tag Manager Container instance:
        new TagManagerInit().init(this);
    }

    private void processAppLaunch() {
        // The upgrade step runs first, so the after-update launch counter it clears is then
        // incremented by this same launch.
        handleCoreUpdates();
        incrementAppLaunch();
    }

    private void handleCoreUpdates() {
        // The last line of this block writes 129 as the last update number, so the test is false
        // on later launches and the resets happen once. A stored 128 triggers them; a stored 129
        // does not.
        if (PreferencesManager.getInstance().getLastUpdateVersionNumber(getApplicationContext()) < 129) {
            PreferencesManager.getInstance().clearAfterUpdateLaunchCount(getApplicationContext());
            PreferencesManager.getInstance().setRateUpdateStatus(getApplicationContext(), FIRST_LAUNCH);
            PreferencesManager.getInstance().setInvitedToFriendsNativeDialog(getApplicationContext(), false);
            PreferencesManager.getInstance().setShowRemoveAdsNativeDialog(getApplicationContext(), true);
            PreferencesManager.getInstance().setLastUpdateVersionNumber(getApplicationContext(), 129);
            PreferencesManager.getInstance().clearSubscriptionAdCounter(this);
            PreferencesManager.getInstance().clearSubscriptionDialogShowCounter(this);
        }
    }

    private void incrementAppLaunch() {
        AppHelper.getInstance().appLaunched(this);
        PreferencesManager.getInstance().incrementAfterUpdateLaunchCount(this);
    }

    private void sendRetentionEvent() {
        long appLaunches = PreferencesManager.getInstance().getAppLaunchedCount(getApplicationContext());
        // A count of zero means no launch has been counted yet. In that case only the first-launch
        // date is stored and no retention event is sent.
        if (appLaunches == 0) {
            PreferencesManager.getInstance().setDateFirstAppLaunch(getApplicationContext());
        } else {
            RetentionAnalytics retentionAnalytics = new RetentionAnalytics();
            retentionAnalytics.sendRetentionAnalytics(getApplicationContext());
        }
    }

    @Override
    public void initViews() {
        setContentView(R.layout.activity_base);
        // init forwards to the subclass hook, so handleManualUpdates runs each time initViews
        // does.
        init();
    }

    protected abstract void handleManualUpdates();

    private void showBookmarkGuide(Context context, FragmentManager fragmentManager) {
        AddToBookmarkDialog dialog = new AddToBookmarkDialog();
        // Called from every onStart; showDialogIfNeeded decides whether the guide actually
        // appears.
        dialog.showDialogIfNeeded(context, fragmentManager);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
        // After setIntent, getIntent returns the new intent, including in onStart and
        // onSaveInstanceState.
        setIntent(intent);
    }

    private void handleIntent(@Nullable Intent intent) {
        handleDeepLinking(intent);
    }

    private void handleDeepLinking(Intent data) {
        Log.e(TAG, "handleDeepLinking(Intent intent)");
        // The target URL and the data URI both come from the argument, which in onNewIntent is
        // the new intent: setIntent runs only after handleIntent.
        Uri targetUrl = AppLinks.getTargetUrlFromInboundIntent(this, data);
        handleDeepLinking(targetUrl, data);
    }

    private void handleDeepLinking(Uri targetUrl, Intent intent) {
        Log.e(TAG, "handleDeepLinking(Uri targetUrl, Intent intent)");
        // An App Links target URL takes priority over the intent's data URI. The data URI is used
        // only when no target URL is found, and with neither there is nothing to open.
        if (targetUrl != null || (intent != null && intent.getData() != null)) {
            if (targetUrl == null) {
                Log.e(TAG, " if (targetUrl == null) ");
                targetUrl = intent.getData();
            }

            // The URL must match as a whole, with digits right after the site segment and a hyphen
            // after them. For a path ending in /4521-some-title, group 1 is 4521.
            long id = openDeepLinkingPost(targetUrl.toString(), ".*newsapp\\.example\\/(\\d+)-.*");
            // An event is sent only when a post was actually opened, so unmatched links log no
            // user action.
            if(id != -1) {
                HashMap<String, String> attributes = new HashMap<>();
                attributes.put("deep_linking_post_id", String.valueOf(id));
                AppHelper.getInstance().sendUserAction(this, SCREEN, AppHelper.EventsCategory.DIALOGS, "Deep-linking has been opened", null, attributes);
            }
        } else {
            Log.d(TAG, " if (targetUrl == null && (intent == null || intent.getData() == null))");
        }
    }

    private void handleDeferredAppLink() {
        Log.e(TAG, "handleDeferredAppLink");
        // fetchDeferredAppLinkData answers through this handler asynchronously; the handler
        // ignores a missing result or a missing target URI.
        AppLinkData.CompletionHandler handler = new AppLinkData.CompletionHandler() {
            @Override
            public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
                if (appLinkData != null && appLinkData.getTargetUri() != null) {
                    // matches() must cover the whole URI, so this pattern needs the app scheme
                    // followed only by digits. The scheme plus 4521 yields 4521, while any
                    // trailing path or query makes the match fail.
                    long id = openDeepLinkingPost(appLinkData.getTargetUri().toString(), "com\\.newsapp\\.android:\\/\\/(\\d+)");
                    if(id != -1){
                        HashMap<String, String> attributes = new HashMap<>();
                        attributes.put("deferred_linking_post_id", String.valueOf(id));
                        AppHelper.getInstance().sendUserAction(CoreHomeActivity.this, SCREEN, AppHelper.EventsCategory.DIALOGS, "Deep-linking has been opened", null, attributes);
                    }
                }
            }
        };
        AppLinkData.fetchDeferredAppLinkData(this, handler);
    }

    /**
     * Returns the parsed post ID after starting LinkedPostActivity for it, or -1 when the URL does
     * not match or group 1 cannot be parsed. For example, a 20-digit number exceeds Long's range:
     * Long.valueOf throws, the catch keeps -1, and nothing starts.
     */
    private long openDeepLinkingPost(String url, String regex) {
        // the first regex group holds the post publish id
        Long id = -1L;
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(url);
        if (m.matches()) {
            Log.e(TAG, "if (m.matches())");
            try {
                id = Long.valueOf(m.group(1));
            } catch (Exception e) {
                Log.e(TAG, "Can't parse uri: " + url);
            }
        }
        Log.e(TAG, "id " + id);
        // Both patterns allow only digits in the group, so a parsed ID is never negative and -1
        // cannot clash with a real post ID.
        if (id != -1) {
            Log.e(TAG, " if (id != -1)");
            Intent intent = new Intent(CoreHomeActivity.this, LinkedPostActivity.class);
            intent.putExtra("push_id_extra", id);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
        return id;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Paired with deactivateApp in onPause; both use the same app ID string.
        AppEventsLogger.activateApp(this, getResources().getString(R.string.facebook_app_id));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {

        // The current intent loses post_type_extra whenever state is saved.
        getIntent().removeExtra("post_type_extra");

        // Interstitial and native-dialog state are written before the rotation flag and before
        // super. They are read back in onRestoreInstanceState and in onCreate respectively.
        mInterstitialPresenter.onSaveInstanceState(getApplicationContext(), savedInstanceState);
        mNativeDialogHelper.onSaveInstanceState(savedInstanceState);

        // Tells the next onCreate that this is a recreation for a configuration change such as a
        // rotation, so it does not call openNewActivity.
        savedInstanceState.putBoolean(IS_ROTATE_SCREEN, isChangingConfigurations());
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Runs after onStart, and only when saved state exists.
        super.onRestoreInstanceState(savedInstanceState);
        mInterstitialPresenter.onRestoreInstanceState(getApplicationContext(), savedInstanceState);
    }

    private void init() {
        handleManualUpdates();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (getIntent() != null) {
            // The offline_push extra is removed after logging, so a later onStart with the same
            // intent does not count the open twice. PUSH_DATA is checked only when that extra is
            // absent.
            if (getIntent().hasExtra("offline_push")) {
                AppHelper.getInstance().sendUserAction(this, SCREEN,
                        AppHelper.EventsCategory.DIALOGS, "Wifi: push-notification opened", null, null);
                getIntent().removeExtra("offline_push");
            } else {
                Bundle parseData = getIntent().getBundleExtra("PUSH_DATA");
                if (parseData != null) {
                    AppEventsLogger logger = AppEventsLogger.newLogger(this);
                    logger.logPushNotificationOpen(parseData, getIntent().getAction());
                }
            }
        }
        showBookmarkGuide(this, getSupportFragmentManager());

        // Starts a Flurry session with the stored ID; onStop ends it.
        FlurryAgent.onStartSession(this, PreferencesManager.getInstance().getFlurryId(this));
    }

    public boolean isNeedCheckNewPostsRequest() {
        return isNeedCheckNewPostsRequest;
    }

    public void resetCheckNewPostsStatus() {
        isNeedCheckNewPostsRequest = false;
    }

    @Override
    protected void onStop() {
        FlurryAgent.onEndSession(this);
        // Re-armed before super.onStop, so the next start requests new posts again.
        isNeedCheckNewPostsRequest = true;
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onPause() {
        AppEventsLogger.deactivateApp(this, getResources().getString(R.string.facebook_app_id));
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Detaches the listener from the UpdateCheck singleton, so it no longer refers to this
        // activity.
        UpdateCheck.getInstance().setUpdateCheckListener(null);
        if(mInterstitialPresenter != null) {
            mInterstitialPresenter.onDestroy();
            Utils.infoLog(TAG, "Interstitial object destroyed.");
        }
        // The swipe manager singleton is reset on every destroy, including a destroy for a
        // configuration change.
        PostsSwipeManager.getInstance().reset();
        super.onDestroy();
        NativeAdsInRelatedNewsManager.getInstance().onDestroy();
        // An instance destroyed for a configuration change does not call closeActivity, since its
        // recreation skips openNewActivity.
        if(!isChangingConfigurations())
            application.closeActivity();
    }

    public NativeDialogHelper getNativeDialogsHelper() {
        return mNativeDialogHelper;
    }

    /**
     * A soft update shows a dialog. A forced update opens ForceUpdateActivity only when no soft
     * update is pending, so if both apply only the dialog appears.
     */
    private class UpdateCheckListener implements UpdateCheck.UpdateCheckListener {

        @Override
        public void checkConfig(final ConfigPreferencesManager configPreferencesManager) {
            if (configPreferencesManager.needUpdateApplication(CoreHomeActivity.this)) {
                showMessage(configPreferencesManager);
            } else if (configPreferencesManager.needForceUpdateApplication(CoreHomeActivity.this)) {
                Intent intent = new Intent(CoreHomeActivity.this, ForceUpdateActivity.class);
                startActivity(intent);
            }
        }

        private void showMessage(final ConfigPreferencesManager configPreferencesManager) {
            new AlertDialog.Builder(CoreHomeActivity.this)
                    .setTitle(R.string.update_text)
                    .setMessage(R.string.update_message)
                    .setPositiveButton(R.string.update_text, new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, int which) {
                            Utils.openAppInPlayMarket(CoreHomeActivity.this);
                            // Opening the store also resets the expired-time configs; Cancel only
                            // dismisses the dialog and leaves them as they are.
                            configPreferencesManager.resetExpiredTimeConfigs(CoreHomeActivity.this);
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .create()
                    .show();
        }
    }
}
