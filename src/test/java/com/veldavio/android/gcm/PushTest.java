package com.veldavio.android.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.veldavio.android.PreferencesManager;
import com.veldavio.android.R;
import com.veldavio.android.TestUtils;
import com.veldavio.android.ads.interstitial.PushNativeInterstitial;
import com.veldavio.android.server.StubServer;
import com.veldavio.android.ui.activities.PushNativeInterstitialActivity;
import com.welsara.android.data.Preference;
import com.welsara.android.model.User;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    private void register(boolean update) throws Exception {
        Intent intent = new Intent(app, RegistrationIntentService.class).putExtra(RegistrationIntentService.UPDATE_LANGUAGE, update);
        RegistrationIntentService service = Robolectric.buildService(RegistrationIntentService.class, intent)
                .create().startCommand(0, 1).get();
        TestUtils.waitFor(() -> shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void registrationStoresTheTokenAndUpdatesWhenRegisteringFails() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("Africa/Lagos"));
            register(false);
            String token = PreferencesManager.getInstance().getRegistrationId(app);
            assertEquals("Africa/Lagos", server.data().registrations().get(token).get("time_zone"));
            assertFalse(PreferencesManager.getInstance().isTimeToUpdateRegId(app));

            // The server refuses a known token: the registration falls back to an update.
            TimeZone.setDefault(TimeZone.getTimeZone("Europe/London"));
            register(false);
            assertEquals("Europe/London", server.data().registrations().get(token).get("time_zone"));
            TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
            register(true);
            assertEquals("Asia/Tokyo", server.data().registrations().get(token).get("time_zone"));
            assertEquals(1, server.data().registrations().size());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void referrerClearsTheUserAndLeadsToOneInstall() throws Exception {
        Preference.getInstance().saveUser(app, new User(7, 3, 1));
        PreferencesManager.getInstance().setTimeOfUpdateRegId(app, "token-1");

        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .setPackage(app.getPackageName()).putExtra("referrer", "utm_source=friends&utm_campaign=spring"));
        // The stored user is cleared first, else no INSTALL would go out.
        TestUtils.waitFor(() -> Preference.getInstance().getUser(app).getUserId() == 1001);
        TestUtils.settle(300);
        assertEquals(1, server.data().trackerEvents("install").size());
        assertEquals("spring", server.data().trackerEvents("install").get(0).getAsJsonObject("params").get("campaign").getAsString());
    }

    @Test
    public void interstitialOpensAMinuteAfterItsAdLoadsAndOnlyOnceADay() throws Exception {
        Field instance = PushNativeInterstitial.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        shadowOf(Looper.getMainLooper()).idle();

        PushNativeInterstitial.getInstance(app).sendInterstitialShowTaskIfTime();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertNull(shadowOf(app).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(PushNativeInterstitialActivity.class.getName(), started.getComponent().getClassName());

        ActivityController<PushNativeInterstitialActivity> controller = Robolectric.buildActivity(PushNativeInterstitialActivity.class, started).setup();
        PushNativeInterstitialActivity activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        android.support.v4.app.DialogFragment dialog = (android.support.v4.app.DialogFragment)
                activity.getSupportFragmentManager().findFragmentByTag("NativeInterstitialDialog");
        dialog.getDialog().findViewById(R.id.tv_close).performClick();
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();

        PushNativeInterstitial.getInstance(app).sendInterstitialShowTaskIfTime();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
