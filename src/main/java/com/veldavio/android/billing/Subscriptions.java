/*
 * Describes the store's subscription plans by their SKUs and records when a bought plan runs out.
 * storeExpirationDate matches a purchase's SKU against the plans and saves an expiry time in
 * preferences. Validator walks the given plans against an inventory, reports each owned purchase,
 * and then reports the inventory itself.
 */
package com.veldavio.android.billing;

import android.content.Context;

import com.veldavio.android.PreferencesManager;
import com.veldavio.android.billing.util.Inventory;
import com.veldavio.android.billing.util.Purchase;
import com.veldavio.android.ui.activities.SubscriptionsActivity;

import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * One subscription plan of the store.
 */
public class Subscriptions {

    public enum Type {
        MONTH_100("month_100"),
        MONTH_75("month_75"),
        MONTH_50("month_50");

        private final String mSku;

        Type(String sku) {
            mSku = sku;
        }

        public String getSku() {
            return mSku;
        }

        /**
         * Every plan lasts 30 days, which is 2,592,000,000 ms, whatever its SKU.
         */
        public long getSubscriptionDuration() {
            return TimeUnit.DAYS.toMillis(30);
        }
    }

    private final Type mType;

    private Subscriptions(Type type) {
        mType = type;
    }

    public static Subscriptions getSubscription(Context context, Type type) {
        return new Subscriptions(type);
    }

    public Type getType() {
        return mType;
    }

    public static void storeExpirationDate(Context context, Purchase purchase) {
        Subscriptions.Type[] types = Subscriptions.Type.values();
        // Stays -1 when no plan's SKU matches, and -1 is then what gets saved.
        long expirationDate = -1;
        for (Subscriptions.Type type : types) {
            if (type.getSku().equals(purchase.getSku())) {
                // Expiry is counted from the moment of storing, not from when the purchase was
                // made.
                expirationDate = new Date().getTime() + type.getSubscriptionDuration();
            }
        }
        PreferencesManager.getInstance().setSubscriptionExpirationDate(context, expirationDate);
    }

    /**
     * Reports each plan the inventory owns through onPurchase, then the inventory through onChanged.
     */
    public static class Validator {

        public void validate(Context context, Inventory inventory, SubscriptionsActivity.SubscriptionChangedListener listener,
                             Subscriptions... subscriptions) {
            for (Subscriptions subscription : subscriptions) {
                String sku = subscription.getType().getSku();
                if (inventory.hasPurchase(sku)) {
                    listener.onPurchase(inventory.getPurchase(sku));
                }
            }
            // Called even when no plan is owned or no plans are passed.
            listener.onChanged(inventory);
        }
    }
}
