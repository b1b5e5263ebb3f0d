/*
 * Robolectric tests of the subscription screen and of how a subscription turns ads off. Without a
 * shadow, a purchase leaves the user unsubscribed. Tests that add ShadowPaidIabHelper get a store
 * that reports an owned MONTH_75 plan and completes purchases. Each test then checks the saved
 * subscription flag, the screen's status text, and whether the floating banner or feed ads still
 * load.
 */
package com.veldavio.android.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.veldavio.android.AppHelper;
import com.veldavio.android.PreferencesManager;
import com.veldavio.android.R;
import com.veldavio.android.ServerRule;
import com.veldavio.android.TestUtils;
import com.veldavio.android.adapters.BaseNewsAdapter;
import com.veldavio.android.ads.FloatAnchorAdsPresenter;
import com.veldavio.android.billing.util.ShadowPaidIabHelper;
import com.veldavio.android.services.HelperService;
import com.veldavio.android.ui.HomeScreens;
import com.veldavio.android.ui.activities.HomeActivity;
import com.veldavio.android.ui.activities.SubscriptionsActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionsTest {
    @Rule
    public final ServerRule server = new ServerRule();

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Starts the screen through its static helper from another activity, then builds it from the
     * intent that call recorded, so the screen gets the same extras as in the app.
     */
    private SubscriptionsActivity openScreen() {
        Activity caller = Robolectric.setupActivity(Activity.class);
        SubscriptionsActivity.startActivity(caller);
        return Robolectric.buildActivity(SubscriptionsActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
    }

    private String status(SubscriptionsActivity activity) {
        return ((TextView) activity.findViewById(R.id.tv_subscription_status)).getText().toString();
    }

    /**
     * Reports whether the floating banner loaded within 200 ms of main-looper time; an error or a
     * slower load both give false.
     */
    private boolean bannerLoads() throws Exception {
        AtomicBoolean loaded = new AtomicBoolean();
        FloatAnchorAdsPresenter presenter = new FloatAnchorAdsPresenter();
        presenter.addAdsListener(new FloatAnchorAdsPresenter.FloatAdsListener() {
            @Override
            public void onAdsLoaded(android.view.View nativeAd) {
                loaded.set(true);
            }

            @Override
            public void onAdError(com.facebook.ads.AdError adError) {
            }
        });
        // The listener is added before onCreate, so a callback made during onCreate is still
        // recorded.
        presenter.onCreate(app);
        TestUtils.settle(200);
        return loaded.get();
    }

    @Test
    public void purchaseThroughTheUnpaidStoreLeavesTheUserWithAds() throws Exception {
        SubscriptionsActivity activity = openScreen();
        assertEquals(app.getString(R.string.subscription_title), activity.getSupportActionBar().getTitle().toString());
        ViewGroup plans = (ViewGroup) activity.findViewById(R.id.ll_subscription_plans);
        // One row per subscription plan type.
        assertEquals(Subscriptions.Type.values().length, plans.getChildCount());

        // Buys the first plan row; without the shadow this purchase does not make the subscription
        // valid.
        plans.getChildAt(0).findViewById(R.id.btn_plan_buy).performClick();
        TestUtils.settle(100);

        assertEquals(app.getString(R.string.subscription_none), status(activity));
        // The flag stays off and the banner still loads, so ads stay on.
        assertFalse(PreferencesManager.getInstance().isSubscriptionValid(app));
        assertTrue(bannerLoads());
    }

    @Test
    @Config(shadows = ShadowPaidIabHelper.class, instrumentedPackages = "com.veldavio.android.billing.util")
    public void ownedPlanValidatedByTheLaunchUpkeepTurnsAdsOff() throws Exception {
        // appLaunched is expected to start HelperService; Robolectric only records started
        // services, so the test takes the recorded intent and runs the service itself.
        AppHelper.getInstance().appLaunched(app);
        Intent upkeep = shadowOf(app).getNextStartedService();
        assertEquals(HelperService.class.getName(), upkeep.getComponent().getClassName());
        // startCommand(0, 1) passes flags 0 and start id 1, as for a first ordinary start.
        Robolectric.buildService(HelperService.class, upkeep).create().startCommand(0, 1);
        // The service checks the shadowed inventory, which reports MONTH_75 as owned, and the test
        // waits until the flag is saved.
        TestUtils.waitFor(() -> PreferencesManager.getInstance().isSubscriptionValid(app));

        assertFalse(bannerLoads());
        // A freshly opened screen shows the owned plan's SKU in its status.
        assertEquals(app.getString(R.string.subscription_owned, Subscriptions.Type.MONTH_75.getSku()), status(openScreen()));
    }

    @Test
    public void drawerOpensTheScreen() throws Exception {
        HomeScreens.finishOnboarding();
        HomeActivity home = HomeScreens.launchHome();
        ((NavigationView) home.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.drawer_subscription, 0);
        assertEquals(SubscriptionsActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    @Config(shadows = ShadowPaidIabHelper.class, instrumentedPackages = "com.veldavio.android.billing.util")
    public void purchaseTurnsAdsOffAtOnce() throws Exception {
        SubscriptionsActivity activity = openScreen();
        assertFalse(PreferencesManager.getInstance().isSubscriptionValid(app));
        ((ViewGroup) activity.findViewById(R.id.ll_subscription_plans)).getChildAt(0).findViewById(R.id.btn_plan_buy).performClick();
        // The shadow calls the purchase listener at once, so the flag is set right after the click
        // with no looper run.
        assertTrue(PreferencesManager.getInstance().isSubscriptionValid(app));

        HomeScreens.finishOnboarding();
        HomeActivity home = HomeScreens.launchHome();
        RecyclerView posts = (RecyclerView) home.findViewById(R.id.rv_posts);
        // Waits for the first posts, then 300 ms more so any ad slots would already have been
        // added before hasAds is checked.
        TestUtils.waitFor(() -> ((BaseNewsAdapter) posts.getAdapter()).getPostsCount() > 0);
        TestUtils.settle(300);
        assertFalse(((BaseNewsAdapter) posts.getAdapter()).hasAds());
    }
}
