package com.veldavio.android.billing;

import android.content.Context;

import com.veldavio.android.billing.util.Inventory;
import com.veldavio.android.ui.activities.SubscriptionsActivity;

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
            listener.onChanged(inventory);
        }
    }
}
