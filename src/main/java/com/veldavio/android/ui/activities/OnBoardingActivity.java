/*
 * Hosts the onboarding flow. Screens built by OnboardingScreenFactory go into one container, each
 * pushed on the back stack under its enum name. The screens drive the shared title and action
 * button (text, click handler, enabled look) through the Onboarding interface methods. The name of
 * the latest screen is saved with the instance state, so a recreated activity can rebuild that
 * screen when the fragment manager has not restored one. Back on the first screen closes the
 * activity rather than emptying the container.
 */
package com.veldavio.android.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.veldavio.android.R;
import com.veldavio.android.interfaces.Onboarding;
import com.veldavio.android.ui.OnboardingScreenFactory;

public class OnBoardingActivity extends AppCompatActivity implements Onboarding {
    private static final String SCREEN_NAME = "screen_name";

    private TextView tvTitle;
    private Button btnAction;
    /**
     * Enum name of the last screen shown; written to the saved state and parsed back with valueOf.
     */
    private String currentFragmentName;

    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, OnBoardingActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_on_boarding);
        initViews();
        if (savedInstanceState != null) {
            currentFragmentName = savedInstanceState.getString(SCREEN_NAME);
            // The saved name always comes from showFragment, so it matches an OnboardingScreen
            // constant.
            OnboardingScreenFactory.OnboardingScreen onboardingScreen = OnboardingScreenFactory.OnboardingScreen.valueOf(currentFragmentName);
            // The fragment manager has already put back the screen and its back stack.
            if (getSupportFragmentManager().findFragmentById(R.id.container) == null)
                showFragment(onboardingScreen);
        } else {
            // A first launch always starts at category selection.
            showFragment(OnboardingScreenFactory.OnboardingScreen.CATEGORY_SELECTION);
        }
    }

    private void initViews() {
        tvTitle = (TextView) findViewById(R.id.tv_title);
        btnAction = (Button) findViewById(R.id.btn_action);
    }

    @Override
    public void showFragment(OnboardingScreenFactory.OnboardingScreen screen) {
        Fragment fragment = OnboardingScreenFactory.createScreen(screen);
        currentFragmentName = screen.name();
        // Every screen is added to the back stack, so the first screen alone gives an entry count
        // of 1.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, fragment)
                .addToBackStack(currentFragmentName)
                .commitAllowingStateLoss();

    }

    @Override
    public void setTitle(int title) {
        tvTitle.setText(title);
    }

    @Override
    public void setButtonTitle(int resId) {
        btnAction.setText(resId);
    }

    @Override
    public void setButtonOnClickListener(View.OnClickListener listener) {
        btnAction.setOnClickListener(listener);
    }

    @Override
    public void setButtonActive(boolean active) {
        // The inactive look reuses the category item drawable, and a disabled button ignores
        // clicks.
        int resId = active ? R.drawable.bg_btn_onboarding_active : R.drawable.bg_category_item_inactive;
        btnAction.setBackgroundResource(resId);
        btnAction.setEnabled(active);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Written before super so it ends up in the same bundle that onCreate reads back.
        outState.putString(SCREEN_NAME, currentFragmentName);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onBackPressed() {
        // With one entry, popping would leave an empty container, so the activity finishes
        // instead. After two screens the count is 2, and back pops to the first screen.
        if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
            finish();
        } else {
            super.onBackPressed();
        }
    }
}
