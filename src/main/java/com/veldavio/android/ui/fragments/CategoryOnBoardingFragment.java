/*
 * Runs the first onboarding screen, where the user picks news and fun categories. When the view is
 * created it deletes the stored category table, fills two flow layouts from fixed category lists,
 * and keeps the host's button disabled until an adapter reports a selection. Pressing the button
 * restarts a loader whose creation callback collects a fixed "Latest" entry plus the active
 * categories of both adapters and hands them to a CategoriesInsertLoader. When that loader
 * finishes, the host is told to show the notification settings screen. The host activity must
 * implement Onboarding, because it is cast to that type and drives the title, button and screen
 * changes.
 */
package com.veldavio.android.ui.fragments;

import android.content.AsyncQueryHandler;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.veldavio.android.AppHelper;
import com.veldavio.android.R;
import com.veldavio.android.adapters.CategoryAdapter;
import com.veldavio.android.db.NewsContract;
import com.veldavio.android.interfaces.Onboarding;
import com.veldavio.android.loaders.CategoriesInsertLoader;
import com.veldavio.android.models.db.Category;
import com.veldavio.android.ui.OnboardingScreenFactory;
import com.veldavio.android.ui.widgets.FlowLayout;

import java.util.ArrayList;

public class CategoryOnBoardingFragment extends Fragment implements LoaderManager.LoaderCallbacks<Void> {

    /**
     * Loader id used with the activity's loader manager; restartLoader with this id drops any
     * earlier loader, so onCreateLoader runs again with the current selection.
     */
    private static final int INSERT_ACTIVE_CATEGORIES_LOADER = 1;
    public static final String SCREEN = "OnboardingSelectionCategoryScreen";

    /**
     * Backing lists for the two adapters; clearData empties them before fetchData appends, so
     * recreating the view does not add a second copy of each category.
     */
    private ArrayList<Category> newsCategoriesList = new ArrayList<>();
    private ArrayList<Category> funCategoriesList = new ArrayList<>();

    /**
     * A single listener instance is shared by both adapters, so a click in either list updates the
     * same host button.
     */
    private SelectionCategoryListener selectionCategoryListener = new SelectionCategoryListener();
    private Onboarding onboarding;
    private FlowLayout newsCategoryLayout;
    private FlowLayout funCategoryLayout;
    private CategoryAdapter newsCategoryAdapter;
    private CategoryAdapter funCategoryAdapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_category_on_boarding, null);
        // clearData must run before initAdapters, because fetchData appends to the same lists;
        // this order also removes the stored categories each time the view is created.
        clearData();
        initViews(v);
        initAdapters();
        return v;
    }

    private void initViews(View v) {
        // The activity is cast without a check, so hosting this fragment in an activity that does
        // not implement Onboarding throws ClassCastException here.
        onboarding = (Onboarding) getActivity();
        onboarding.setTitle(R.string.title_select_categories);
        onboarding.setButtonTitle(R.string.title_button_select_categories);
        onboarding.setButtonOnClickListener(v1 -> {
            // restartLoader rather than initLoader, so each press builds a fresh
            // CategoriesInsertLoader from the selection made at that moment; the loader belongs to
            // the activity's loader manager, not the fragment's.
            getActivity().getSupportLoaderManager().restartLoader(INSERT_ACTIVE_CATEGORIES_LOADER, null, CategoryOnBoardingFragment.this);
            AppHelper.getInstance().sendUserAction(getContext(), SCREEN, AppHelper.EventsCategory.ONBOARDING, "Screen_1_next", null, null);
        });
        // The button starts disabled; only SelectionCategoryListener changes it, from the
        // adapters' click callbacks.
        onboarding.setButtonActive(false);
        newsCategoryLayout = (FlowLayout) v.findViewById(R.id.news_categories);
        funCategoryLayout = (FlowLayout) v.findViewById(R.id.fun_categories);
    }

    private void initAdapters() {
        newsCategoryAdapter = new CategoryAdapter();
        funCategoryAdapter = new CategoryAdapter();
        newsCategoryAdapter.setSelectionCategoryListener(selectionCategoryListener);
        funCategoryAdapter.setSelectionCategoryListener(selectionCategoryListener);
        fetchData();
    }

    /**
     * Each Category takes a title, a numeric id, a slug and an active flag; every entry here
     * starts with the flag false, so nothing is preselected.
     */
    private void fetchData() {
        newsCategoriesList.add(new Category("Local news", 17L, "local",
                false));
        newsCategoriesList.add(new Category("Boko Haram", 40204L, "boko-haram-news-2",
                false));
        newsCategoriesList.add(new Category("Politics", 122103L, "politics",
                false));
        newsCategoriesList.add(new Category("Opinion", 122102L, "opinion",
                false));
        newsCategoriesList.add(new Category("Foreign news", 13L, "foreign",
                false));
        newsCategoriesList.add(new Category("Featured news", 11L, "features",
                false));
        newsCategoriesList.add(new Category("Education news", 10L, "education",
                false));
        newsCategoriesList.add(new Category("Business and Economy", 9L, "business_and_economy",
                false));

        funCategoriesList.add(new Category("Football News", 12L, "football",
                false));
        funCategoriesList.add(new Category("Photo", 4L, "photonews",
                false));
        funCategoriesList.add(new Category("Gossip", 134535L, "gossip",
                false));
        funCategoriesList.add(new Category("Entertainment News", 7L, "entertainment-news",
                false));
        funCategoriesList.add(new Category("Life and Style", 16L, "life-and-style",
                false));
        funCategoriesList.add(new Category("#SampleWeddings", 134625L, "weddings",
                false));
        funCategoriesList.add(new Category("Sports news", 20L, "sports",
                false));


        // Each adapter gets its list before fillViews, which creates the child views inside the
        // matching flow layout.
        newsCategoryAdapter.setCategories(newsCategoriesList);
        newsCategoryAdapter.fillViews(newsCategoryLayout);
        funCategoryAdapter.setCategories(funCategoriesList);
        funCategoryAdapter.fillViews(funCategoryLayout);
    }

    @Override
    public Loader<Void> onCreateLoader(int id, Bundle args) {
        CategoriesInsertLoader loader = new CategoriesInsertLoader(getContext());
        // The "Latest" entry is always first and always active, whatever the user picked, so the
        // inserted list holds at least one category; picking one news and one fun category gives
        // three entries: Latest, the news one, then the fun one.
        ArrayList<Category> activeCategories = new ArrayList<>();
        activeCategories.add(new Category("Latest", 2L, "latest",
                true));
        activeCategories.addAll(newsCategoryAdapter.getActiveCategories());
        activeCategories.addAll(funCategoryAdapter.getActiveCategories());
        loader.setActiveCategories(activeCategories);
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Void> loader, Void data) {
        // Called once the insert loader has delivered its Void result, which moves the user to the
        // next onboarding screen.
        onboarding.showFragment(OnboardingScreenFactory.OnboardingScreen.NOTIFICATION_SETTINGS);
    }

    @Override
    public void onLoaderReset(Loader<Void> loader) {

    }

    private void clearData() {
        deleteSavedCategories();
        newsCategoriesList.clear();
        funCategoriesList.clear();
    }

    private void deleteSavedCategories() {
        // The anonymous subclass overrides nothing, so no completion callback is handled; token 0
        // and the null cookie are never read back.
        AsyncQueryHandler queryHandler = new AsyncQueryHandler(getActivity().getContentResolver()) {
        };
        // No selection or arguments are passed, so the delete is not limited to particular rows of
        // the categories URI; it runs asynchronously, so it may still be in progress while the new
        // lists are displayed.
        queryHandler.startDelete(0, null, NewsContract.NEWS_CATEGORIES_URI, null, null);
    }

    /**
     * Forwards the adapters' click callbacks to the host button; whether the button is enabled is
     * decided by the adapter, not here.
     */
    public class SelectionCategoryListener implements CategoryAdapter.SelectionCategoryListener {

        @Override
        public void onCategoryClick(boolean buttonEnabled) {
            onboarding.setButtonActive(buttonEnabled);
        }
    }
}
