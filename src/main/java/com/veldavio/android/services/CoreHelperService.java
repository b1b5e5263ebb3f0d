/*
 * Runs the app's periodic background upkeep for each intent. It starts push registration when no
 * registration ID is stored or the stored one is due for a refresh, prunes old non-favorite posts
 * and the cache directory, and re-validates subscriptions. The cache and subscription steps each
 * have their own timer in PreferencesManager, and each step stamps its timer only after it
 * finishes. The subscription check is asynchronous: IabHelper setup calls back later, and
 * onDestroy disposes and clears mHelper, which is why the callback checks it for null.
 */
package com.veldavio.android.services;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.veldavio.android.PreferencesManager;
import com.veldavio.android.billing.Subscriptions;
import com.veldavio.android.billing.util.Base64;
import com.veldavio.android.billing.util.Base64DecoderException;
import com.veldavio.android.billing.util.IabException;
import com.veldavio.android.billing.util.IabHelper;
import com.veldavio.android.billing.util.IabResult;
import com.veldavio.android.billing.util.Inventory;
import com.veldavio.android.billing.util.Purchase;
import com.veldavio.android.db.NewsContract;
import com.veldavio.android.gcm.RegistrationIntentService;
import com.veldavio.android.ui.activities.SubscriptionsActivity;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

public class CoreHelperService extends IntentService {
    private static final String TAG = CoreHelperService.class.getSimpleName();
    /**
     * A count of days, turned into milliseconds through TimeUnit.DAYS when building the cutoff for
     * deleting posts.
     */
    private static final int TWO_WEEKS = 14;
    /**
     * Bound to the FAVORITE column in the delete selection; rows with this value or a NULL
     * favorite count as not favorited and can be deleted.
     */
    private static final String NOT_FAVORITE = "0";
    /**
     * Created only when a subscription check is due, so it stays null otherwise; onDestroy
     * disposes it and sets it back to null.
     */
    private IabHelper mHelper;

    public CoreHelperService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // An empty or missing ID starts a first registration with false. An existing ID is
        // refreshed with true only when its update interval has passed; otherwise nothing is sent.
        if (TextUtils.isEmpty(PreferencesManager.getInstance().getRegistrationId(this))) {
            handleRegId(false);
        } else if (PreferencesManager.getInstance().isTimeToUpdateRegId(getApplicationContext())) {
            handleRegId(true);
        }
        // Runs on the IntentService worker thread, so the database delete and the recursive file
        // deletion stay off the UI thread.
        clearCachedData();
        checkSubscription();
    }

    private void checkSubscription() {
        String base64EncodedPublicKey;
        try {
            base64EncodedPublicKey = new String(Base64.decode("BASE64_ENCODED_PUBLIC_KEY_PLACEHOLDER"));
        } catch (Base64DecoderException e) {
            e.printStackTrace();
            // If decoding fails, the key stays null and is still passed to IabHelper below.
            base64EncodedPublicKey = null;
        }
        // The timer is stamped only at the end of a successful validation, so a failed setup or an
        // IabException leaves the check due and the next intent tries again.
        if (PreferencesManager.getInstance().isTimeToCheckSubscription(getApplicationContext())) {
            mHelper = new IabHelper(this, base64EncodedPublicKey);
            mHelper.enableDebugLogging(false);
            // Start setup. This is asynchronous and the specified listener
            // will be called once setup completes.
            mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                public void onIabSetupFinished(IabResult result) {
                    Log.d(TAG, "Setup finished.");

                    if (!result.isSuccess()) {
                        Log.w(TAG, "Problem setting up in-app billing: " + result);
                        return;
                    }

                    if (mHelper != null) {
                        Log.d(TAG, "Setup successful. Querying inventory.");
                        Inventory inventory;
                        try {
                            // Queries purchases together with details for the three subscription
                            // SKUs. A failure here arrives as an IabException, which the catch
                            // below handles, not as a result value.
                            inventory = mHelper.queryInventory(true, Arrays.asList(
                                    Subscriptions.Type.MONTH_100.getSku(),
                                    Subscriptions.Type.MONTH_75.getSku(),
                                    Subscriptions.Type.MONTH_50.getSku()));

                            Log.d(TAG, "Query inventory finished.");
                            if (result.isFailure()) {
                                Log.w(TAG, "Failed to query inventory: " + result);
                                return;
                            } else {
                                Log.d(TAG, "Query inventory was successful.");

                                Subscriptions managers100 = Subscriptions.getSubscription(getApplicationContext(), Subscriptions.Type.MONTH_100);
                                Subscriptions managers75 = Subscriptions.getSubscription(getApplicationContext(), Subscriptions.Type.MONTH_75);
                                Subscriptions managers50 = Subscriptions.getSubscription(getApplicationContext(), Subscriptions.Type.MONTH_50);

                                // Checks the inventory against the three stored subscription
                                // records. Only onPurchase does any work, saving the purchase's
                                // expiration date; onChanged is left empty.
                                Subscriptions.Validator validator = new Subscriptions.Validator();

                                validator.validate(CoreHelperService.this, inventory, new SubscriptionsActivity.SubscriptionChangedListener() {
                                    @Override
                                    public void onChanged(Inventory inventory) {

                                    }

                                    @Override
                                    public void onPurchase(Purchase purchase) {
                                        Subscriptions.storeExpirationDate(CoreHelperService.this, purchase);
                                    }
                                }, managers100, managers75, managers50);

                                Log.d(TAG, "Initial inventory query finished; enabling main UI.");
                                PreferencesManager.getInstance().setTimeCheckSubscription(CoreHelperService.this);
                            }
                        } catch (IabException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }, false);
        }
    }

    private void handleRegId(boolean isUpdateLanguage) {
        Intent intent = new Intent(this, RegistrationIntentService.class);
        // The extra tells RegistrationIntentService whether this is a refresh of an existing
        // registration (true) or a first one (false).
        intent.putExtra("UPDATE_LANGUAGE", isUpdateLanguage);
        startService(intent);
    }

    private void clearCachedData() {
        if (PreferencesManager.getInstance().isTimeToClearCache(this)) {

            // Worked cutoff: at a current time of 1,700,000,000,000 ms, fourteen days are
            // 1,209,600,000 ms. Posts published at or before 1,698,790,400,000 are then deleted
            // unless they are favorited.
            String[] selectionArgs = {NOT_FAVORITE,
                    String.valueOf(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(TWO_WEEKS))};

            int deletedRows = getApplicationContext().getContentResolver().delete(NewsContract.NEWS_POST_URI,
                    " ( FAVORITE=? OR FAVORITE IS NULL ) AND PUBLISH_DATE<=?",
                    selectionArgs);
            Log.i(TAG, "Clear cached posts for last two weeks. Deleted " + deletedRows + " posts ");

            // Wipes the whole cache directory, the directory itself included. The timer is stamped
            // afterwards, so the purge waits for the next interval.
            clearCacheDir(getApplicationContext().getCacheDir());
            PreferencesManager.getInstance().setTimeClearingCache(this);
        }
    }

    /**
     * Deletes depth-first, children before their parent, because File.delete removes a directory
     * only when it is empty. A plain file skips the loop and is deleted directly.
     */
    private void clearCacheDir(File dir) {
        if (dir.isDirectory()) {
            File[] children = dir.listFiles();
            for (File child : children) {
                clearCacheDir(child);
            }
        }

        dir.delete();
    }

    @Override
    public void onDestroy() {
        // Releases the billing connection. A setup callback that arrives after this finds mHelper
        // null and skips the inventory query.
        if (mHelper != null) {
            mHelper.dispose();
            mHelper = null;
        }
        super.onDestroy();
    }
}
