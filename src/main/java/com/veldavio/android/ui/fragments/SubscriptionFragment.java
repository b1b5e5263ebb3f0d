/*
 * Shows one row per subscription plan type, each with a buy button that hands the plan's SKU to
 * the host activity's makePurchase, plus a status line naming the owned SKU. On attach the
 * fragment registers itself with the host as its subscription listener, so the host must be a
 * SubscriptionsActivity. Inventory and purchase results then arrive through onChanged and
 * onPurchase, which both update mOwnedSku and redraw the status.
 */
package com.veldavio.android.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldavio.android.R;
import com.veldavio.android.billing.Subscriptions;
import com.veldavio.android.billing.util.Inventory;
import com.veldavio.android.billing.util.Purchase;
import com.veldavio.android.ui.activities.SubscriptionsActivity;

/**
 * Lists the subscription plans with a buy button each and shows the plan the user owns.
 */
public class SubscriptionFragment extends BaseFragment implements SubscriptionsActivity.SubscriptionChangedListener {

    private TextView tvStatus;
    /**
     * SKU shown as owned; null gives the subscription_none text.
     */
    private String mOwnedSku;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        ((SubscriptionsActivity) context).setSubscriptionChangedListener(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_subscription, container, false);
        tvStatus = (TextView) v.findViewById(R.id.tv_subscription_status);
        LinearLayout llPlans = (LinearLayout) v.findViewById(R.id.ll_subscription_plans);
        // Rows follow the declaration order of Subscriptions.Type.
        for (final Subscriptions.Type type : Subscriptions.Type.values()) {
            View item = inflater.inflate(R.layout.item_subscription_plan, llPlans, false);
            ((TextView) item.findViewById(R.id.tv_plan_title)).setText(getString(R.string.subscription_plan, type.getSku()));
            item.findViewById(R.id.btn_plan_buy).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((SubscriptionsActivity) getActivity()).makePurchase(type.getSku());
                }
            });
            llPlans.addView(item);
        }
        // Shows any SKU learned from the activity before this view existed.
        showStatus();
        return v;
    }

    @Override
    public void onChanged(Inventory inventory) {
        // When several plans are owned, the one declared last wins; an inventory owning none
        // leaves mOwnedSku as it was.
        for (Subscriptions.Type type : Subscriptions.Type.values()) {
            if (inventory.hasPurchase(type.getSku())) {
                mOwnedSku = type.getSku();
            }
        }
        showStatus();
    }

    @Override
    public void onPurchase(Purchase info) {
        // The expiration date is stored from the purchase before the status switches to its SKU.
        Subscriptions.storeExpirationDate(getContext(), info);
        mOwnedSku = info.getSku();
        showStatus();
    }

    private void showStatus() {
        // tvStatus is null until onCreateView, so calls that arrive earlier only record the SKU.
        if (tvStatus != null) {
            tvStatus.setText(mOwnedSku == null ? getString(R.string.subscription_none)
                    : getString(R.string.subscription_owned, mOwnedSku));
        }
    }
}
