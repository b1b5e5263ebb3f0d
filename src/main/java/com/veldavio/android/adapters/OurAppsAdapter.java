/*
 * Shows a list of apps, each with a logo, title and description, and opens an app's store page
 * when its card is tapped. The list starts empty and is filled by addApps. getAppsList returns the
 * adapter's own list rather than a copy. Neither method notifies observers, so whoever fills the
 * list must refresh the RecyclerView.
 */
package com.veldavio.android.adapters;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldavio.android.AppHelper;
import com.veldavio.android.R;
import com.veldavio.android.models.AppInfo;
import com.veldavio.android.utils.Utils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class OurAppsAdapter extends RecyclerView.Adapter<OurAppsAdapter.AppItemViewHolder> {

    private List<AppInfo> mAppList = new ArrayList<>();

    @Override
    public AppItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View cartItem;
        cartItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_our_app, parent, false);
        return new AppItemViewHolder(cartItem);
    }

    @Override
    public void onBindViewHolder(AppItemViewHolder holder, int position) {
        final AppInfo appInfo = mAppList.get(position);

        if (appInfo.getImageUrl() != null) {
            // Picasso loads the logo asynchronously; a null URL cancels a recycled row's load and
            // clears its logo.
            Picasso.with(holder.ivAppLogo.getContext()).load(appInfo.getImageUrl()).into(holder.ivAppLogo);
        } else {
            Picasso.with(holder.ivAppLogo.getContext()).cancelRequest(holder.ivAppLogo);
            holder.ivAppLogo.setImageDrawable(null);
        }

        // A null title or description is set to empty text, so a recycled row never keeps the
        // previous app's text.
        if (appInfo.getTitle() != null) {
            holder.tvTitle.setText(appInfo.getTitle());
        } else {
            holder.tvTitle.setText("");
        }

        if (appInfo.getDescription() != null) {
            holder.tvDescription.setText(appInfo.getDescription());
        } else {
            holder.tvDescription.setText("");
        }

        // The store app is tried first, and only when a market app name is set and some activity
        // can handle the intent. Otherwise the web URL is opened if it is set and can be handled.
        // If neither works, nothing opens, but the click is still reported.
        holder.cvAppItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent marketBuyIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appInfo.getMarketAppName()));
                // The flag starts the store activity in a new task.
                marketBuyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (appInfo.getMarketAppName() != null && Utils.isComponentAvailableForIntent(v.getContext(), marketBuyIntent)) {
                    v.getContext().startActivity(marketBuyIntent);
                } else if (appInfo.getMarketAppUrl() != null){
                    Intent browserBuyIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(appInfo.getMarketAppUrl()));
                    if (Utils.isComponentAvailableForIntent(v.getContext(), browserBuyIntent)) {
                        v.getContext().startActivity(browserBuyIntent);
                    }
                }
                AppHelper.getInstance().sendUserAction(v.getContext(), "PreferenceScreen", AppHelper.EventsCategory.MENU, "Apps for you clicked", "open_app_page_in_market", null);
            }
        });

    }

    @Override
    public int getItemCount() {
        return mAppList.size();
    }

    public List<AppInfo> getAppsList() {
        return mAppList;
    }

    public void addApps(List<AppInfo> appsList) {
        // Null or empty input keeps the current list instead of clearing it. Any other input
        // replaces the contents rather than appending to them.
        if (appsList == null || appsList.size() == 0) {
            return;
        }
        mAppList.clear();
        mAppList.addAll(appsList);
    }

    public static class AppItemViewHolder extends RecyclerView.ViewHolder {

        ImageView ivAppLogo;
        TextView tvTitle;
        TextView tvDescription;
        CardView cvAppItem;

        public AppItemViewHolder(View itemView) {
            super(itemView);
            ivAppLogo = (ImageView) itemView.findViewById(R.id.iv_app_logo);
            tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
            tvDescription = (TextView) itemView.findViewById(R.id.tv_description);
            cvAppItem = (CardView) itemView.findViewById(R.id.cv_app_item);
        }

    }

}
