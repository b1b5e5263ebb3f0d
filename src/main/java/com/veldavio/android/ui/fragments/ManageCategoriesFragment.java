/*
 * Shows the user's categories in a RecyclerView whose rows can be reordered by dragging. When the
 * view is created it starts a ServerCategoriesLoader. A non-empty result is shown directly, while
 * a null or empty result falls back to a network request run through a SpiceManager bound to
 * OfflineSupportService. Both paths end in setCategories, which drops the "latest" entry and
 * builds a new adapter and ItemTouchHelper. A SupportingLayout shows the loading and error states,
 * and its error click retries the network request.
 */
package com.veldavio.android.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.veldavio.android.R;
import com.veldavio.android.adapters.ManagerCategoriesAdapter;
import com.veldavio.android.data.remote.requests.GetCategoriesRequest;
import com.veldavio.android.dialogs.ManageCategoriesDialog;
import com.veldavio.android.loaders.ServerCategoriesLoader;
import com.veldavio.android.models.db.Category;
import com.veldavio.android.services.OfflineSupportService;
import com.veldavio.android.ui.helper.OnStartDragListener;
import com.veldavio.android.ui.helper.SimpleItemTouchHelperCallback;
import com.veldavio.android.ui.widgets.SupportingLayout;
import com.flurry.android.FlurryAgent;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.List;

public class ManageCategoriesFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<List<Category>>, OnStartDragListener {

    public static final String SCREEN = "ManageCategories";

    private RecyclerView mRecyclerView;
    private ItemTouchHelper mItemTouchHelper;
    private SupportingLayout mSupportingLayout;
    /**
     * Created once per fragment instance but started in onCreateView and stopped in onDestroyView,
     * so it runs only while a view exists.
     */
    private SpiceManager mSpiceManager = new SpiceManager(OfflineSupportService.class);

    public static Fragment newInstance() {
        return new ManageCategoriesFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup v = (ViewGroup) inflater.inflate(R.layout.fragment_manage_categories, container, false);
        // Loader id 1 on this fragment's loader manager; initLoader reuses an existing loader, so
        // after a view recreation onLoadFinished may receive the earlier result again.
        getLoaderManager().initLoader(1, null, this);
        initToolbar(v, false, R.string.manage_categories);
        initAdapter(v);
        init(v);
        // The manager has to be started before loadCategoriesFromServer executes a request through
        // it.
        mSpiceManager.start(getContext());
        new ManageCategoriesDialog().showDialogIfNeeded(getContext(), getFragmentManager());
        return v;
    }

    private void initAdapter(ViewGroup v) {
        mRecyclerView = (RecyclerView) v.findViewById(R.id.rv_categories);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    private void init(View v) {
        mSupportingLayout = (SupportingLayout) v.findViewById(R.id.manage_categories_supporting);
        mSupportingLayout.setErrorClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSupportingLayout.setLoading(true);
                loadCategoriesFromServer();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        FlurryAgent.onPageView();
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        // Called by the adapter, which receives this fragment as its drag listener;
        // mItemTouchHelper is assigned only in setCategories, so a drag can begin only after
        // categories have been shown.
        mItemTouchHelper.startDrag(viewHolder);
    }

    @Override
    public Loader<List<Category>> onCreateLoader(int id, Bundle args) {
        return new ServerCategoriesLoader(getContext());
    }

    @Override
    public void onLoadFinished(Loader<List<Category>> loader, List<Category> data) {
        // Null or empty local data counts as missing, so the categories are then requested from
        // the server.
        if(data != null && !data.isEmpty())
            setCategories(data);
        else
            loadCategoriesFromServer();
    }

    @Override
    public void onLoaderReset(Loader loader) {} // No-op

    private void setCategories(List<Category> categories) {
        // The "latest" entry is removed before the adapter is built, so it is never listed or
        // reordered.
        removeLatestCategory(categories);
        ManagerCategoriesAdapter adapter = new ManagerCategoriesAdapter(getActivity(), this, categories);
        mRecyclerView.setAdapter(adapter);
        // Each call creates and attaches a new helper tied to the new adapter, so drag callbacks
        // reach the current data.
        mItemTouchHelper = new ItemTouchHelper(new SimpleItemTouchHelperCallback(adapter));
        mItemTouchHelper.attachToRecyclerView(mRecyclerView);
    }

    /**
     * Removes only the first entry whose slug is "latest" and then stops, editing the caller's
     * list in place; for slugs [latest, politics] the list becomes [politics]. The literal is the
     * receiver of equals, so a null slug does not throw.
     */
    private void removeLatestCategory(List<Category> categories) {
        if(categories != null) {
            for (int i = 0; i < categories.size(); i++) {
                if ("latest".equals(categories.get(i).getSlug())) {
                    categories.remove(i);
                    break;
                }
            }
        }
    }

    private void loadCategoriesFromServer() {
        mSupportingLayout.setLoading(true);
        mSpiceManager.execute(new GetCategoriesRequest(getContext()), new CategoriesRequestListener());
    }

    @Override
    public void onDestroyView() {
        // shouldStop is called only on a manager that was started, so its requests end along with
        // the view.
        if (mSpiceManager != null && mSpiceManager.isStarted()) {
            mSpiceManager.shouldStop();
        }
        super.onDestroyView();
    }

    /**
     * Uses the raw List type, so the server result is passed to setCategories without an element
     * type check.
     */
    public final class CategoriesRequestListener implements RequestListener<List> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            // The error state is shown only when nothing is on screen yet, meaning there is no
            // adapter or it has zero items, and only if a context or an adapter exists; categories
            // already shown stay visible after a failed retry.
            if ((getContext() != null || mRecyclerView.getAdapter() != null) &&
                    (mRecyclerView.getAdapter() == null || mRecyclerView.getAdapter().getItemCount() == 0)) {
                mSupportingLayout.setLoading(false);
                mSupportingLayout.setErrorOccur(true);
            }
        }

        @Override
        public void onRequestSuccess(List list) {
            if (getContext() == null) {
                // The fragment is detached, so there is nothing to update.
                return;
            }
            mSupportingLayout.setLoading(false);
            // A null or empty response is shown as an error and the current list is left
            // unchanged.
            if (list == null || list.isEmpty()) {
                mSupportingLayout.setErrorOccur(true);
            } else {
                mSupportingLayout.setErrorOccur(false);
                setCategories(list);
            }
        }
    }
}
