package com.veldavio.android.ui.activities;

/**
 * The screens the home drawer opens; the extra names a screen in DRAWER_SCREEN_EXTRA.
 */
public enum DrawerScreens {
    NEWS("news"),
    MANAGE_CATEGORIES("manage_categories"),
    OUR_APPS("our_apps");

    private final String mExtra;

    DrawerScreens(String extra) {
        mExtra = extra;
    }

    public String getExtra() {
        return mExtra;
    }

    /**
     * An unknown or missing extra gives NEWS.
     */
    public static DrawerScreens getDrawerScreen(String extra) {
        for (DrawerScreens screen : values()) {
            if (screen.mExtra.equals(extra)) {
                return screen;
            }
        }
        return NEWS;
    }
}
