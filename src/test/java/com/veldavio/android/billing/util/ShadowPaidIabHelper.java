/*
 * Robolectric shadow of IabHelper for the billing tests. Inventory queries report the MONTH_75
 * plan as purchased, and a purchase flow reports success at once for the requested SKU.
 */
package com.veldavio.android.billing.util;

import android.app.Activity;

import com.veldavio.android.billing.Subscriptions;

import org.json.JSONException;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.List;

/**
 * Test-only: the store answers that the user owns the MONTH_75 plan, and a purchase succeeds.
 */
@Implements(IabHelper.class)
public class ShadowPaidIabHelper {
    @Implementation
    protected Inventory queryInventory(boolean querySkuDetails, List<String> moreSkus) throws JSONException {
        Inventory inventory = new Inventory();
        // The purchase JSON holds only productId, set to the MONTH_75 SKU.
        inventory.addPurchase(new Purchase("{\"productId\":\"" + Subscriptions.Type.MONTH_75.getSku() + "\"}"));
        return inventory;
    }

    @Implementation
    protected void launchSubscriptionPurchaseFlow(Activity activity, String sku, int requestCode,
                                                  IabHelper.OnIabPurchaseFinishedListener listener) throws JSONException {
        // The listener runs on the caller's thread before launchSubscriptionPurchaseFlow returns.
        listener.onIabPurchaseFinished(new IabResult(IabResult.BILLING_RESPONSE_RESULT_OK, "Purchase successful."),
                new Purchase("{\"productId\":\"" + sku + "\"}"));
    }
}
