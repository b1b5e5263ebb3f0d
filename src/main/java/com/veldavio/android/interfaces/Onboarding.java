/*
 * Contract for an onboarding host: it shows a screen's fragment and sets the title and one
 * button's label, click handler and active state.
 */
package com.veldavio.android.interfaces;

import android.view.View;

import com.veldavio.android.ui.OnboardingScreenFactory;

public interface Onboarding {

    void showFragment(OnboardingScreenFactory.OnboardingScreen screen);

    void setTitle(int resId);

    void setButtonOnClickListener(View.OnClickListener listener);

    void setButtonTitle(int resId);

    void setButtonActive(boolean active);
}
