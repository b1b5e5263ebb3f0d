/*
 * Robolectric tests of the app's start paths. They cover a first launch routed through onboarding
 * back to home, chip selection across a recreated onboarding screen, and the swipe counter
 * surviving recreation. They also cover update prompts driven by served config values, web and
 * app-link intents that open a post, and migrations chosen by the stored manual update version.
 * Most tests first call HomeScreens.finishOnboarding, which seeds preferences and two active
 * categories so home starts past onboarding. activeSlugs reads the active categories back so
 * results can be compared as plain slug lists.
 */
package com.veldavio.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.widget.Button;
import android.widget.TextView;

import com.veldavio.android.PreferencesManager;
import com.veldavio.android.R;
import com.veldavio.android.ServerRule;
import com.veldavio.android.TestUtils;
import com.veldavio.android.adapters.BaseNewsAdapter;
import com.veldavio.android.db.repository.CategoryRepository;
import com.veldavio.android.manager.PostsSwipeManager;
import com.veldavio.android.models.db.Category;
import com.veldavio.android.preferences.ConfigPreferencesManager;
import com.veldavio.android.ui.activities.ForceUpdateActivity;
import com.veldavio.android.ui.activities.HomeActivity;
import com.veldavio.android.ui.activities.LinkedPostActivity;
import com.veldavio.android.ui.activities.OnBoardingActivity;
import com.veldavio.android.ui.widgets.FlowLayout;
import com.zenmerio.android.CoreApplication;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    /**
     * The rule wraps every test. Config values such as update versions are set through
     * server.data().
     */
    @Rule
    public final ServerRule server = new ServerRule();

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Collects the slug of each active category in the order loadActiveCategories returns them.
     */
    private static List<String> activeSlugs() {
        List<String> slugs = new ArrayList<>();
        for (Category category : CategoryRepository.getInstance().loadActiveCategories(RuntimeEnvironment.getApplication())) {
            slugs.add(category.getSlug());
        }
        return slugs;
    }

    @Test
    public void aNewUserGoesThroughOnboardingToHome() throws Exception {
        // The same launch intent the launcher sends, so home takes its normal first-start path.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, launch).setup().get();
        // With onboarding not yet shown, home finishes itself and starts onboarding as its next
        // activity.
        assertTrue(home.isFinishing());
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(OnBoardingActivity.class.getName(), next.getComponent().getClassName());

        OnBoardingActivity onboarding = Robolectric.buildActivity(OnBoardingActivity.class, next).setup().get();
        Button action = (Button) onboarding.findViewById(R.id.btn_action);
        // The action button stays disabled until at least one category chip is selected. Tapping
        // the chip at index 2 enables it.
        assertFalse(action.isEnabled());
        ((FlowLayout) onboarding.findViewById(R.id.news_categories)).getChildAt(2).performClick();
        assertTrue(action.isEnabled());
        action.performClick();
        final TextView title = (TextView) onboarding.findViewById(R.id.tv_title);
        // The first action press moves onboarding to its notification step. The test waits for the
        // title to change because the step does not switch synchronously.
        TestUtils.waitFor(() -> onboarding.getString(R.string.title_notification_management).equals(title.getText().toString()));
        // The assertion expects the saved active categories to be latest and politics after the
        // chip tap.
        assertEquals(Arrays.asList("latest", "politics"), activeSlugs());

        ((SwitchCompat) onboarding.findViewById(R.id.btn_sound)).performClick();
        // Tapping the sound switch turns notification sounds off and leaves vibration on.
        assertFalse(PreferencesManager.getInstance().getNotificationSounds(app));
        assertTrue(PreferencesManager.getInstance().getNotificationVibration(app));
        // The second press ends onboarding: the flag is stored, home is started and onboarding
        // finishes.
        action.performClick();
        assertTrue(PreferencesManager.getInstance().isOnboardingShown(app));
        assertEquals(HomeActivity.class.getName(), shadowOf(onboarding).getNextStartedActivity().getComponent().getClassName());
        assertTrue(onboarding.isFinishing());
    }

    @Test
    public void aRotatedOnboardingKeepsOneScreenAndCountsOnlyItsOwnChips() throws Exception {
        // The controller is kept so the same activity can be recreated below.
        ActivityController<OnBoardingActivity> controller = Robolectric.buildActivity(OnBoardingActivity.class).setup();
        ((FlowLayout) controller.get().findViewById(R.id.news_categories)).getChildAt(2).performClick();
        OnBoardingActivity onboarding = controller.recreate().get();
        FlowLayout chips = (FlowLayout) onboarding.findViewById(R.id.news_categories);
        // A chip selected before recreation does not count on the new screen. Tapping chip 0 twice
        // selects and then clears it, so no selection remains and the button stays disabled.
        chips.getChildAt(0).performClick();
        chips.getChildAt(0).performClick();
        assertFalse(onboarding.findViewById(R.id.btn_action).isEnabled());
        // On the recreated screen, back finishes onboarding.
        onboarding.onBackPressed();
        assertTrue(onboarding.isFinishing());
    }

    @Test
    public void aRecreatedHomeKeepsItsSwipesTowardsTheNextInterstitial() throws Exception {
        HomeScreens.finishOnboarding();
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        for (int i = 0; i < 3; i++) {
            // The first three swipes report no ad.
            assertFalse(PostsSwipeManager.getInstance().showAd(1));
        }
        controller.recreate();
        // After recreation the fourth swipe reports an ad, so the swipe count was not reset.
        assertTrue(PostsSwipeManager.getInstance().showAd(1));
        // Only one activity remains counted, so the instance replaced by recreation was released.
        assertEquals(1, ((CoreApplication) app).getActivityCount());
    }

    @Test
    public void servedVersionsBringTheUpdateDialogOrTheForcedUpdateScreen() throws Exception {
        HomeScreens.finishOnboarding();
        // The test expects a served soft update version of 720 to bring the update dialog with
        // update_message.
        server.data().setConfig("soft_update_version", "720");
        HomeScreens.launchHome();
        final String message = app.getString(R.string.update_message);
        TestUtils.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && message.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));

        server.data().setConfig("soft_update_version", "718");
        server.data().setConfig("force_update_version", "719");
        // The second launch needs the changed values, so the stored config expiry times are reset
        // first.
        ConfigPreferencesManager.getInstance().resetExpiredTimeConfigs(app);
        HomeActivity home = HomeScreens.launchHome();
        TestUtils.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        // With the soft version lowered to 718 and a forced version of 719, the test expects the
        // forced update screen instead of the dialog.
        assertEquals(ForceUpdateActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aPostLinkOpensThatPostAndAnotherLinkOpensNothing() throws Exception {
        HomeScreens.finishOnboarding();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.newsapp.example/1005-singer-album"))).setup().get();
        Intent post = shadowOf(home).getNextStartedActivity();
        assertEquals(LinkedPostActivity.class.getName(), post.getComponent().getClassName());
        // The number at the start of the URL path, 1005 in "1005-singer-album", becomes the post
        // id. It is carried as a Long extra.
        assertEquals(1005L, post.getSerializableExtra("push_id_extra"));

        HomeActivity other = Robolectric.buildActivity(HomeActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.newsapp.example/about"))).setup().get();
        // A path with no leading number starts no activity.
        assertNull(shadowOf(other).getNextStartedActivity());

        Bundle appLink = new Bundle();
        appLink.putString("target_url", "https://www.newsapp.example/1005-singer-album");
        ActivityController<HomeActivity> linked = Robolectric.buildActivity(HomeActivity.class,
                new Intent(Intent.ACTION_VIEW).putExtra("al_applink_data", appLink)).setup();
        // Consumes the post opened from the app-link target_url, so the next assertion sees only
        // the activity started by the new intent.
        shadowOf(linked.get()).getNextStartedActivity();
        // A new intent delivered to the running home opens post 1002 from its own URL.
        linked.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.newsapp.example/1002-budget")));
        assertEquals(1002L, shadowOf(linked.get()).getNextStartedActivity().getSerializableExtra("push_id_extra"));
    }

    @Test
    public void migrationsRunByTheStoredVersion() throws Exception {
        HomeScreens.finishOnboarding();
        PreferencesManager.getInstance().setNewsTheme(app, BaseNewsAdapter.NewsTheme.IMAGED);
        // With stored version 85 and the IMAGED theme, the launch is expected to switch to
        // COMPACT, leave latest and local active and store version 129.
        PreferencesManager.getInstance().setLastManualUpdateVersion(app, 85);
        HomeScreens.launchHome();
        assertEquals(BaseNewsAdapter.NewsTheme.COMPACT, PreferencesManager.getInstance().getNewsTheme(app));
        assertEquals(Arrays.asList("latest", "local"), activeSlugs());
        assertEquals(129, PreferencesManager.getInstance().getLastManualUpdateVersion(app));

        // From version 83 the migrations are expected to leave no active categories.
        PreferencesManager.getInstance().setLastManualUpdateVersion(app, 83);
        HomeScreens.launchHome();
        assertTrue(activeSlugs().isEmpty());
    }
}
