/*
 * Robolectric tests of the screens opened from the home drawer. openFromDrawer launches home
 * through HomeScreens and fires the menu item's action; row() waits until a RecyclerView position
 * has a bound holder. The category tests read the stored rows back through stored() to check
 * switches, moves and the first listing. The apps test switches ServerRule's availability to force
 * an error and then a retry.
 */
package com.veldavio.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.TextView;

import com.veldavio.android.PreferencesManager;
import com.veldavio.android.R;
import com.veldavio.android.ServerRule;
import com.veldavio.android.TestUtils;
import com.veldavio.android.adapters.ManagerCategoriesAdapter;
import com.veldavio.android.db.NewsContract;
import com.veldavio.android.models.ModelsConverter;
import com.veldavio.android.models.db.Category;
import com.veldavio.android.ui.activities.HomeActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * Managing categories and our apps, opened from the home screen's drawer.
 */
@RunWith(RobolectricTestRunner.class)
public class DrawerScreensTest {
    /**
     * Serves the categories and apps these screens load; setUnavailable makes a host fail.
     */
    @Rule
    public final ServerRule server = new ServerRule();

    private final Application app = RuntimeEnvironment.getApplication();

    private static HomeActivity openFromDrawer(int itemId) throws Exception {
        HomeActivity home = HomeScreens.launchHome();
        ((NavigationView) home.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(itemId, 0);
        // Gives the fragment transaction started by the drawer action time to run.
        TestUtils.settle(100);
        return home;
    }

    private static View row(RecyclerView list, int position) throws Exception {
        // Holders exist only after layout binds them, so this waits until the position has one.
        TestUtils.waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Rows come back in position order, so list row n is stored index n + 1 here, since Latest is
     * stored first but not listed.
     */
    private List<Category> stored() {
        return ModelsConverter.convertCategoriesAndClose(app.getContentResolver().query(NewsContract.NEWS_CATEGORIES_URI, null, null, null,
                NewsContract.CategoryEntry.COLUMN_POSITION));
    }

    /**
     * The switches take only the user's own touches, which press them.
     */
    private static void tap(View view) {
        view.setPressed(true);
        view.performClick();
        view.setPressed(false);
    }

    @Test
    public void switchesWriteActiveButTheLastActiveCategoryStays() throws Exception {
        HomeScreens.finishOnboarding();
        // Politics goes in inactive at position 2, after Latest and Local news.
        app.getContentResolver().insert(NewsContract.NEWS_CATEGORIES_URI,
                ModelsConverter.convertCategoryToContentValues(new Category("Politics", 122103L, "politics", false), 2));
        HomeActivity home = openFromDrawer(R.id.drawer_manage_categories);
        RecyclerView list = (RecyclerView) home.findViewById(R.id.rv_categories);
        // Two rows are listed: Local news and Politics.
        TestUtils.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);

        SwitchCompat politics = (SwitchCompat) row(list, 1).findViewById(R.id.category_enable_switch);
        tap(politics);
        // List row 1 is Politics, which is stored index 2.
        TestUtils.waitFor(() -> stored().get(2).getActive());

        // Local news and Politics are on (Latest is not listed): switching both off leaves Politics on.
        tap(row(list, 0).findViewById(R.id.category_enable_switch));
        // List row 0 is Local news, stored index 1.
        TestUtils.waitFor(() -> !stored().get(1).getActive());
        tap(politics);
        TestUtils.settle(200);
        // The last active listed category cannot be switched off, so Politics stays checked and
        // stored as active.
        assertTrue(politics.isChecked());
        assertTrue(stored().get(2).getActive());
    }

    @Test
    public void aMoveWritesBothPositions() throws Exception {
        HomeScreens.finishOnboarding();
        app.getContentResolver().insert(NewsContract.NEWS_CATEGORIES_URI,
                ModelsConverter.convertCategoryToContentValues(new Category("Politics", 122103L, "politics", true), 2));
        HomeActivity home = openFromDrawer(R.id.drawer_manage_categories);
        RecyclerView list = (RecyclerView) home.findViewById(R.id.rv_categories);
        TestUtils.waitFor(() -> list.getAdapter() != null);
        ((ManagerCategoriesAdapter) list.getAdapter()).onItemMove(0, 1);
        TestUtils.waitFor(() -> "politics".equals(stored().get(1).getSlug()) && "local".equals(stored().get(2).getSlug()));
    }

    @Test
    public void withNothingStoredTheServerCategoriesAreListed() throws Exception {
        // Onboarding counts as shown but no categories are stored, so the screen lists the
        // server's categories.
        PreferencesManager.getInstance().setOnboardingShown(app);
        HomeActivity home = openFromDrawer(R.id.drawer_manage_categories);
        RecyclerView list = (RecyclerView) home.findViewById(R.id.rv_categories);
        TestUtils.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 7);
        assertEquals("Local news", ((TextView) row(list, 0).findViewById(R.id.tv_category_name)).getText().toString());
        // Eight rows are stored against seven listed.
        assertEquals(8, stored().size());
    }

    @Test
    public void ourAppsListsTheServedAppsAndRetriesAfterAFailure() throws Exception {
        HomeScreens.finishOnboarding();
        // While the apps host fails, the error view is shown.
        server.setUnavailable("apps.example", true);
        HomeActivity home = openFromDrawer(R.id.drawer_our_apps);
        View error = home.findViewById(R.id.fragment_supporting_apps_for_you);
        TestUtils.waitFor(() -> error.getVisibility() == View.VISIBLE);

        server.setUnavailable("apps.example", false);
        ((android.view.ViewGroup) error).getChildAt(1).performClick();
        RecyclerView list = (RecyclerView) home.findViewById(R.id.rv_apps);
        TestUtils.waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertFalse(error.getVisibility() == View.VISIBLE);
        assertEquals("Sports Live", ((TextView) row(list, 0).findViewById(R.id.tv_title)).getText().toString());
        // Registers a browser for the app's link so the click's ACTION_VIEW intent has an activity
        // to resolve to.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://apps.example/sportslive")), browser);
        row(list, 0).performClick();
        // The started intent carries the app's link as its data.
        assertEquals("https://apps.example/sportslive", shadowOf(home).getNextStartedActivity().getDataString());
    }
}
