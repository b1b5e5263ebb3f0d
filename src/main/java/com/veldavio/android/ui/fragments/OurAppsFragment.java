/*
 * Lists apps fetched from a REST service in a RecyclerView, with pull-to-refresh and a retry on
 * the error view. The Retrofit service is built once in onCreate. Every request, whether from view
 * creation, a refresh or the error click, goes through requestOurAppsInfo with a new AppsCallback.
 * That callback adds the results to the adapter, ends the refresh spinner and switches the
 * SupportingLayout error state.
 */
package com.veldavio.android.ui.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.veldavio.android.R;
import com.veldavio.android.adapters.OurAppsAdapter;
import com.veldavio.android.data.remote.requests.api.AppInfoService;
import com.veldavio.android.models.AppInfo;
import com.veldavio.android.ui.widgets.SupportingLayout;

import java.util.List;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class OurAppsFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    private static final String TAG = OurAppsFragment.class.getSimpleName();

    private SupportingLayout mSupportingLayout;
    private OurAppsAdapter mAdapter;
    private RecyclerView rvApps;
    private SwipeRefreshLayout srRefresh;
    private AppInfoService mServerService;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built in onCreate, which runs before onCreateView, so the service exists before the
        // first request and outlives view recreation.
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint("https://apps.example")
                .build();

        mServerService = restAdapter.create(AppInfoService.class);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_apps_for_you, container, false);

        initToolbar(v, false, R.string.apps_for_you);
        init(v);
        // Sent after init, so the adapter, refresh layout and SupportingLayout that the callback
        // uses are already assigned.
        requestOurAppsInfo();
        return v;
    }

    private void init(View v) {
        rvApps = (RecyclerView) v.findViewById(R.id.rv_apps);
        rvApps.setLayoutManager(new LinearLayoutManager(getContext()));
        mAdapter = new OurAppsAdapter();
        rvApps.setAdapter(mAdapter);
        srRefresh = (SwipeRefreshLayout) v.findViewById(R.id.sr_refresh);
        srRefresh.setOnRefreshListener(this);
        mSupportingLayout = (SupportingLayout) v.findViewById(R.id.fragment_supporting_apps_for_you);
        mSupportingLayout.setErrorClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The error view retries through the same path as a pull-to-refresh.
                onRefresh();
            }
        });
    }

    private void requestOurAppsInfo() {
        // Passing a Callback makes the Retrofit call asynchronous; on Android its result is
        // delivered on the main thread, so it may arrive after the view was recreated.
        mServerService.loadOurApps(new AppsCallback());
    }

    @Override
    public void onRefresh() {
        requestOurAppsInfo();
    }

    private class AppsCallback implements Callback<List<AppInfo>> {

        @Override
        public void success(List<AppInfo> appInfos, Response response) {
            if (mAdapter != null) {
                // The whole response goes to addApps, and the adapter is then told that all of its
                // data changed, not which positions changed.
                mAdapter.addApps(appInfos);
                mAdapter.notifyDataSetChanged();
            }
            if (srRefresh != null) {
                srRefresh.setRefreshing(false);
            }
            mSupportingLayout.setErrorOccur(false);
        }

        @Override
        public void failure(RetrofitError error) {
            // The spinner is stopped on failure as well, so the user can pull to refresh again.
            if (srRefresh != null) {
                srRefresh.setRefreshing(false);
            }
            mSupportingLayout.setErrorOccur(true);
        }
    }
}
