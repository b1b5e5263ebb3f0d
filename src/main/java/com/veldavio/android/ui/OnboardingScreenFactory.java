/*
 * Maps each onboarding step to its fragment and returns a new instance on every call.
 */
package com.veldavio.android.ui;

import android.support.v4.app.Fragment;

import com.veldavio.android.ui.fragments.CategoryOnBoardingFragment;
import com.veldavio.android.ui.fragments.NotificationSettingsOnBoardingFragment;

public class OnboardingScreenFactory {

    public enum OnboardingScreen {
        CATEGORY_SELECTION,
        NOTIFICATION_SETTINGS
    }

    public static Fragment createScreen(OnboardingScreen screen) {
        switch (screen) {
            case CATEGORY_SELECTION:
                return new CategoryOnBoardingFragment();
            case NOTIFICATION_SETTINGS:
                return new NotificationSettingsOnBoardingFragment();
            default:
                // Reached only by a constant added to the enum without a matching case. A null
                // screen fails earlier, in the switch itself, with a NullPointerException.
                throw new IllegalArgumentException("Unknown screen type");
        }
    }
}
