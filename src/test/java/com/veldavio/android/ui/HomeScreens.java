package com.veldavio.android.ui;

import android.content.Context;

import com.veldavio.android.PreferencesManager;
import com.veldavio.android.TestUtils;
import com.veldavio.android.db.NewsContract;
import com.veldavio.android.models.ModelsConverter;
import com.veldavio.android.models.db.Category;
import com.veldavio.android.ui.activities.HomeActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/**
 * A user who finished onboarding with Latest and Local news, and the home screen they open.
 */
public final class HomeScreens {
    private HomeScreens() {
    }

    public static void finishOnboarding() {
        Context context = RuntimeEnvironment.getApplication();
        // Home opened once before onboarding, which ran the migrations of a new install.
        PreferencesManager.getInstance().setLastManualUpdateVersion(context, 129);
        PreferencesManager.getInstance().setLastUpdateVersionNumber(context, 129);
        context.getContentResolver().bulkInsert(NewsContract.NEWS_CATEGORIES_URI, ModelsConverter.convertCategoriesToContentValues(
                Arrays.asList(new Category("Latest", 2L, "latest", true), new Category("Local news", 17L, "local", true))));
        PreferencesManager.getInstance().setOnboardingShown(context);
    }

    public static HomeActivity launchHome() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TestUtils.settle(100);
        return home;
    }
}
