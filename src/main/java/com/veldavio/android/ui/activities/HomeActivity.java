/*
 * Home screen built on CoreHomeActivity that sends users who have not seen onboarding to that
 * flow, applies one-off data migrations keyed to a stored version number, and adds an "our apps"
 * drawer screen. Drawer clicks go through a listener subclass that handles the "our apps" item and
 * then defers to the base listener.
 */
package com.veldavio.android.ui.activities;

import android.os.Bundle;
import android.view.MenuItem;

import com.veldavio.android.AppHelper;
import com.veldavio.android.PreferencesManager;
import com.veldavio.android.R;
import com.veldavio.android.adapters.BaseNewsAdapter;
import com.veldavio.android.ui.fragments.OurAppsFragment;
import com.veldavio.android.utils.Utils;

public class HomeActivity extends CoreHomeActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate runs.
        mOnNavigationItemSelectedListener = new NavigationListener();
        super.onCreate(savedInstanceState);
        // The base onCreate has already run when onboarding is opened and this activity is
        // finished.
        if (!PreferencesManager.getInstance().isOnboardingShown(getApplicationContext())) {
            OnBoardingActivity.startActivity(this);
            finish();
        }
    }

    @Override
    protected void handleManualUpdates() {
        int updateVersion = PreferencesManager.getInstance().getLastManualUpdateVersion(getApplicationContext());
        // Each step runs only when the stored version is below its threshold, then 129 is recorded
        // so none repeat; a stored 85 skips the database clear, sets the compact theme and records
        // 129.
        if (updateVersion < 84) {
            Utils.clearDatabase(getApplicationContext());
        }
        if (updateVersion < 87) {
            PreferencesManager.getInstance().setNewsTheme(getApplicationContext(), BaseNewsAdapter.NewsTheme.COMPACT);
        }
        PreferencesManager.getInstance().setLastManualUpdateVersion(getApplicationContext(), 129);
    }

    @Override
    protected void changeFragment(String screen) {
        final DrawerScreens drawerScreen = DrawerScreens.getDrawerScreen(screen);
        switch (drawerScreen) {
            case OUR_APPS:
                // Only OUR_APPS prepares a pending fragment here; every screen is then passed to
                // the base class.
                mPendingFragment = new OurAppsFragment();
                break;
            default:
                break;
        }
        super.changeFragment(screen);
    }

    class NavigationListener extends BaseActivity.NavigationListener {
        @Override
        public boolean onNavigationItemSelected(MenuItem item) {
            int itemId = item.getItemId();
            // Only the "our apps" item is handled here; every item still reaches the base
            // listener, and true is always returned.
            if (itemId == R.id.drawer_our_apps) {
                changeFragment(DrawerScreens.OUR_APPS.getExtra());
                AppHelper.getInstance().sendUserAction(getApplicationContext(),
                        "HomeScreen", AppHelper.EventsCategory.MENU,
                        "our_apps__open", null, null);
                mDrawerLayout.closeDrawers();
            }
            super.onNavigationItemSelected(item);
            return true;
        }
    }
}
