package com.veldavio.android.ui.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.veldavio.android.R;
import com.veldavio.android.ui.fragments.SubscriptionFragment;

/**
 * A screen with a toolbar hosting the fragment named by its DRAWER_SCREEN_EXTRA.
 */
public class AdditionalActivity extends AppCompatActivity {
    public static final String DRAWER_SCREEN_EXTRA = "DRAWER_SCREEN_EXTRA";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_additional);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        AdditionalFragmentScreens screen = AdditionalFragmentScreens.getScreen(getIntent().getStringExtra(DRAWER_SCREEN_EXTRA));
        if (savedInstanceState == null && screen != null) {
            // Added at once, so the fragment can register its listeners before the subclass goes on.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.additional_content, createFragment(screen))
                    .commitNow();
        }
    }

    private Fragment createFragment(AdditionalFragmentScreens screen) {
        switch (screen) {
            case SUBSCRIPTION:
                return new SubscriptionFragment();
        }
        return null;
    }

    /**
     * Sets the activity title, which the support action bar shows.
     */
    public void setToolbarTitle(int stringRes) {
        setTitle(stringRes);
    }
}
