/*
 * Handles in-app subscription billing for the subscription screen. onCreate decodes the embedded
 * public key and sets up the billing helper; once setup succeeds, it queries inventory for three
 * subscription SKUs. Results go to the one registered SubscriptionChangedListener: inventory
 * through onChanged, and a successful purchase through onPurchase after an analytics event is
 * sent. Purchase flows come back through onActivityResult, which hands them to the helper first.
 * On destroy the helper is disposed and set to null, and the setup and inventory callbacks return
 * early once that has happened.
 */
package com.veldavio.android.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.veldavio.android.AppHelper;
import com.veldavio.android.PreferencesManager;
import com.veldavio.android.R;
import com.veldavio.android.billing.Subscriptions;
import com.veldavio.android.billing.util.Base64;
import com.veldavio.android.billing.util.Base64DecoderException;
import com.veldavio.android.billing.util.IabHelper;
import com.veldavio.android.billing.util.IabResult;
import com.veldavio.android.billing.util.Inventory;
import com.veldavio.android.billing.util.Purchase;
import com.flurry.android.FlurryAgent;

import io.branch.referral.Branch;

import java.util.Arrays;
import java.util.HashMap;

public class SubscriptionsActivity extends AdditionalActivity{
    private static final String TAG = SubscriptionsActivity.class.getSimpleName();

    /**
     * Used as the screen name in the purchase analytics event.
     */
    public static final String SCREEN = TAG;

    /**
     * Only one listener is held at a time; setting a new one replaces the old one.
     */
    public interface SubscriptionChangedListener {
        void onChanged(Inventory inventory);

        void onPurchase(Purchase info);
    }

    IabHelper mHelper;
    private SubscriptionChangedListener mSubscriptionChangedListener;

    /**
     * Runs after the inventory query started in the setup callback; on failure it logs and does
     * not call the listener.
     */
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Log.d(TAG, "Query inventory finished.");
            if (mHelper == null) return;
            if (result.isFailure()) {
                Log.w(TAG, "Failed to query inventory: " + result);
                return;
            }
            Log.d(TAG, "Query inventory was successful.");
            if (mSubscriptionChangedListener != null) {
                mSubscriptionChangedListener.onChanged(inventory);
            }
            Log.d(TAG, "Initial inventory query finished; enabling main UI.");
        }
    };

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, SubscriptionsActivity.class);
        intent.putExtra("DRAWER_SCREEN_EXTRA", AdditionalFragmentScreens.SUBSCRIPTION.getExtra());
        context.startActivity(intent);
    }

    public void setSubscriptionChangedListener(SubscriptionChangedListener listener) {
        mSubscriptionChangedListener = listener;
    }

    public void removeSubscriptionChangedListener() {
        mSubscriptionChangedListener = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.subscription_title);

        // If decoding throws, the stack trace is printed and the helper below is built with a null
        // key.
        String base64EncodedPublicKey = null;
        try {
            base64EncodedPublicKey = new String(Base64.decode("TUlJQklqQU5CZ2txaGtpRzl3MEJBUUVGQUFPQ0FROEFNSUlCQ2dLQ0FRRUFpa20rcmZDeDREemRGQk90QW9xdGpm" +
                    "eUtDWnkyWjhTT2xYVHd1Y0lvSTZFNTVxdDRxMVA5Sm9RYU82NFkvdFovS1BwMG5ZSmlNdFpaRXlJSXdlait5a25KRStHa" +
                    "1d2UW9lWG41bEJRZFpER1IxcFdSMTZIR1F5SWczT0lnM1BYdEhaUlVObVdwbG9rdkV2bHVrVm53dC84VDJHZU8xN1g0d" +
                    "VlHNFlEWmVWMExJdjhPUS9MKzZ0V2FOdVp0NXE3ZUVac2N4ZVh4YXBIWW10MWFWeURSVDZJWHRUM2prK0oya1JWclR6TlE" +
                    "5eHk3NjJOSkF6RmpXZEdxeUFiUzZJbFBvbWVwOHQ4dDhXd3lUeVZ2RkJ4STRFM3RTV2dCb2crZWw0TDJXbWNVdmppandHS" +
                    "EhNRlh3bVRqVHZsbWEzV3VsTU5DVEtUcW5CVEkrSU9EN1U2TzhIcXdJREFRQUI="));
        } catch (Base64DecoderException e) {
            e.printStackTrace();
        }

        mHelper = new IabHelper(this, base64EncodedPublicKey);
        mHelper.enableDebugLogging(false);

        // Setup runs asynchronously; if it fails, the result is only logged, so no inventory is
        // queried and the listener never hears back.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                Log.d(TAG, "Setup finished.");

                if (!result.isSuccess()) {
                    Log.w(TAG, "Problem setting up in-app billing: " + result);
                    return;
                }
                // Setup can finish after onDestroy has already set mHelper to null.
                if (mHelper == null) return;

                Log.d(TAG, "Setup successful. Querying inventory.");
                // Asks for the three subscription tiers; the results go to mGotInventoryListener.
                mHelper.queryInventoryAsync(true, Arrays.asList(Subscriptions.Type.MONTH_100.getSku(), Subscriptions.Type.MONTH_75.getSku(),
                        Subscriptions.Type.MONTH_50.getSku()), mGotInventoryListener);
            }
        }, true);
    }

    public void makePurchase(String sku) {
        if (mHelper != null) {
            // Only a successful result is reported onward; other outcomes are dropped without a
            // callback. The result itself arrives through onActivityResult.
            mHelper.launchSubscriptionPurchaseFlow(this, sku, 1002, new IabHelper.OnIabPurchaseFinishedListener() {
                @Override
                public void onIabPurchaseFinished(IabResult result, Purchase info) {
                    if (result.isSuccess()) {
                        HashMap<String, String> params = new HashMap<>();
                        // The purchase's raw JSON is sent as an event parameter.
                        params.put("original_json", info.getOriginalJson());
                        AppHelper.getInstance().sendUserAction(SubscriptionsActivity.this.getApplicationContext(),
                                SCREEN,
                                AppHelper.EventsCategory.SUBSCRIPTION,
                                "successful_subscription ",
                                null,
                                params
                        );
                        if (mSubscriptionChangedListener != null)
                            mSubscriptionChangedListener.onPurchase(info);
                    }
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);

        if (mHelper != null) {
            // Results that the helper does not claim go on to the parent class.
            if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
                super.onActivityResult(requestCode, resultCode, data);
            } else {
                Log.d(TAG, "onActivityResult handled by IABUtil.");
            }
        }
    }

    boolean verifyDeveloperPayload(Purchase p) {
        // The payload is read but not checked; every purchase is accepted
        p.getDeveloperPayload();
        return true;
    }


    @Override
    protected void onStart() {
        super.onStart();
        // The analytics and Branch sessions open in onStart and close in onStop, so each session
        // covers one visible period.
        FlurryAgent.onStartSession(this, PreferencesManager.getInstance().getFlurryId(this));
        Branch.getInstance(getApplicationContext()).initSession();
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
        Branch.getInstance(getApplicationContext()).closeSession();
    }

    @Override
    protected void onDestroy() {
        // Setting mHelper to null after dispose is what lets pending callbacks notice the
        // teardown, and removing the listener keeps them from reaching a destroyed UI.
        if (mHelper != null) mHelper.dispose();
        mHelper = null;
        removeSubscriptionChangedListener();
        super.onDestroy();
    }
}
