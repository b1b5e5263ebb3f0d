package com.veldavio.android.dialogs;

import com.veldavio.android.R;

/**
 * Tells once how to switch and reorder categories.
 */
public class ManageCategoriesDialog extends GuideDialog {

    @Override
    protected String getShownKey() {
        return "manage_categories_guide_shown";
    }

    @Override
    protected int getMessage() {
        return R.string.guide_manage_categories;
    }
}
