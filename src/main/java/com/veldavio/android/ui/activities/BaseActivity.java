package com.veldavio.android.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.veldavio.android.R;
import com.veldavio.android.db.repository.CategoryRepository;
import com.veldavio.android.helpers.InviteFriendsHelper;
import com.veldavio.android.models.db.Category;
import com.veldavio.android.ui.fragments.ListFragment;
import com.veldavio.android.ui.fragments.ListFragmentCore;
import com.veldavio.android.ui.fragments.ManageCategoriesFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Drawer host: a toolbar, the screen in the content frame, and a drawer listing the active
 * categories by position, then "Manage categories", "Our apps" and the subscription screen.
 * DRAWER_SCREEN_EXTRA picks the first screen and DRAWER_ITEM_ID the category of the news screen.
 */
public abstract class BaseActivity extends AppCompatActivity {

    protected DrawerLayout mDrawerLayout;
    protected NavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener;
    protected Fragment mPendingFragment;

    private NavigationView mNavigationView;
    private List<Category> mCategories = new ArrayList<>();
    private int mCategoryItemId;

    /**
     * Sets the content view, which must hold the views of activity_base.
     */
    public abstract void initViews();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                // Managing categories may have changed them since the drawer was filled.
                fillCategories();
            }
        };
        mDrawerLayout.addDrawerListener(toggle);
        toggle.syncState();
        mNavigationView = (NavigationView) findViewById(R.id.navigation_view);
        mNavigationView.setNavigationItemSelectedListener(mOnNavigationItemSelectedListener != null
                ? mOnNavigationItemSelectedListener : new NavigationListener());
        mCategoryItemId = getIntent().getIntExtra("DRAWER_ITEM_ID", Menu.FIRST);
        fillCategories();
        if (savedInstanceState == null) {
            changeFragment(getIntent().getStringExtra("DRAWER_SCREEN_EXTRA"));
        }
    }

    private void fillCategories() {
        Menu menu = mNavigationView.getMenu();
        menu.removeGroup(R.id.drawer_group_categories);
        mCategories = CategoryRepository.getInstance().loadActiveCategories(this);
        for (int i = 0; i < mCategories.size(); i++) {
            menu.add(R.id.drawer_group_categories, Menu.FIRST + i, i, mCategories.get(i).getName()).setCheckable(true);
        }
    }

    /**
     * Shows the screen in the content frame: the fragment a subclass left in mPendingFragment, the
     * manage-categories screen, or the news of the chosen category.
     */
    protected void changeFragment(String screen) {
        DrawerScreens drawerScreen = DrawerScreens.getDrawerScreen(screen);
        Fragment fragment = mPendingFragment;
        mPendingFragment = null;
        if (fragment == null) {
            if (drawerScreen == DrawerScreens.MANAGE_CATEGORIES) {
                fragment = ManageCategoriesFragment.newInstance();
            } else {
                fragment = new ListFragment();
                int index = mCategoryItemId - Menu.FIRST;
                if (index >= 0 && index < mCategories.size()) {
                    fragment.setArguments(ListFragmentCore.createArguments(mCategories.get(index)));
                    setTitle(mCategories.get(index).getName());
                }
            }
        }
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, fragment, drawerScreen.getExtra())
                .commitAllowingStateLoss();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        new InviteFriendsHelper().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawers();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Opens the chosen category's news, managing categories or the subscription screen; other
     * items are left to subclasses.
     */
    class NavigationListener implements NavigationView.OnNavigationItemSelectedListener {
        @Override
        public boolean onNavigationItemSelected(MenuItem item) {
            if (item.getGroupId() == R.id.drawer_group_categories) {
                mCategoryItemId = item.getItemId();
                changeFragment(DrawerScreens.NEWS.getExtra());
            } else if (item.getItemId() == R.id.drawer_manage_categories) {
                changeFragment(DrawerScreens.MANAGE_CATEGORIES.getExtra());
            } else if (item.getItemId() == R.id.drawer_subscription) {
                SubscriptionsActivity.startActivity(BaseActivity.this);
            }
            mDrawerLayout.closeDrawers();
            return true;
        }
    }
}
