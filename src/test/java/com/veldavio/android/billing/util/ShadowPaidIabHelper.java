package com.veldavio.android.billing.util;

import com.veldavio.android.billing.Subscriptions;

import org.json.JSONException;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.List;

/**
 * Test-only: the store answers that the user owns the MONTH_75 plan.
 */
@Implements(IabHelper.class)
public class ShadowPaidIabHelper {
    @Implementation
    protected Inventory queryInventory(boolean querySkuDetails, List<String> moreSkus) throws JSONException {
        Inventory inventory = new Inventory();
        inventory.addPurchase(new Purchase("{\"productId\":\"" + Subscriptions.Type.MONTH_75.getSku() + "\"}"));
        return inventory;
    }
}
