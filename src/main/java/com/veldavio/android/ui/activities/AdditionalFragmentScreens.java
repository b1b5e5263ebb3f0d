package com.veldavio.android.ui.activities;

/**
 * The screens AdditionalActivity hosts, named in its DRAWER_SCREEN_EXTRA.
 */
public enum AdditionalFragmentScreens {
    SUBSCRIPTION("subscription");

    private final String mExtra;

    AdditionalFragmentScreens(String extra) {
        mExtra = extra;
    }

    public String getExtra() {
        return mExtra;
    }

    public static AdditionalFragmentScreens getScreen(String extra) {
        for (AdditionalFragmentScreens screen : values()) {
            if (screen.mExtra.equals(extra)) {
                return screen;
            }
        }
        return null;
    }
}
