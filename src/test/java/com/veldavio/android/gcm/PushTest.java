/*
 * Robolectric tests of the push and registration path. push() builds a GCM RECEIVE intent from
 * key/value pairs, runs GcmIntentService until it stops itself, and returns whatever notification
 * was posted under the given id; target() takes the intent the notification opens. Other tests run
 * RegistrationIntentService, broadcast an install referrer, or schedule PushNativeInterstitial's
 * show on the main looper. Outcomes are read from ServerRule's recorded data, from preferences and
 * from Robolectric shadows. setUp clears the interstitial's static state first, so no test
 * inherits it from an earlier one.
 */
package com.veldavio.android.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.veldavio.android.PreferencesManager;
import com.veldavio.android.R;
import com.veldavio.android.ServerRule;
import com.veldavio.android.TestUtils;
import com.veldavio.android.ads.interstitial.NativeInterstitialDialog;
import com.veldavio.android.ads.interstitial.PushNativeInterstitial;
import com.veldavio.android.ui.activities.HomeActivity;
import com.veldavio.android.ui.activities.LinkedPostActivity;
import com.veldavio.android.ui.activities.PushNativeInterstitialActivity;
import com.welsara.android.data.Preference;
import com.welsara.android.model.User;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * Records what the app sends; tests read deliveries, registrations and tracker events back
     * through server.data().
     */
    @Rule
    public final ServerRule server = new ServerRule();

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // The push interstitial and the dialog's showing flag are process-wide: start each test afresh.
        Field instance = PushNativeInterstitial.class.getDeclaredField("instance");
        // Nulling the static instance makes the next getInstance build a fresh interstitial
        // instead of reusing one left by an earlier test.
        instance.setAccessible(true);
        instance.set(null, null);
        NativeInterstitialDialog.interstitialShowing = false;
    }

    /**
     * Starts the registration service with UPDATE_LANGUAGE set to the argument and returns only
     * once the service has stopped itself, so its stored token and server calls are done before
     * the test asserts.
     */
    private void register(boolean update) throws Exception {
        Intent intent = new Intent(app, RegistrationIntentService.class).putExtra(RegistrationIntentService.UPDATE_LANGUAGE, update);
        RegistrationIntentService service = Robolectric.buildService(RegistrationIntentService.class, intent)
                .create().startCommand(0, 1).get();
        TestUtils.waitFor(() -> shadowOf(service).isStoppedBySelf());
    }

    /** Delivers a GCM message as the host does and returns the notification shown under the given id. */
    private Notification push(int notificationId, String... pairs) throws Exception {
        // The action and the "from" extra match what the platform sends for a GCM message.
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("from", "sender");
        // The pairs are read two at a time as key then value, so ("id", "12", "msg", "Breaking
        // news") puts two extras; an odd count would index past the array.
        for (int i = 0; i < pairs.length; i += 2) {
            intent.putExtra(pairs[i], pairs[i + 1]);
        }
        GcmIntentService service = Robolectric.buildService(GcmIntentService.class, intent).create().startCommand(0, 1).get();
        TestUtils.waitFor(() -> shadowOf(service).isStoppedBySelf());
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Returns null when nothing was posted under that id, which is how the tests detect a
        // dropped push.
        return shadowOf(manager).getNotification(notificationId);
    }

    private static Intent target(Notification notification) {
        // Takes the last saved intent, the one for the activity that ends up in front when the
        // PendingIntent stacks several.
        Intent[] intents = shadowOf(notification.contentIntent).getSavedIntents();
        return intents[intents.length - 1];
    }

    @Test
    public void postPushShowsANotificationOpeningThePostAndReportsDelivery() throws Exception {
        Notification notification = push(GcmIntentService.NOTIFICATION_ID, "id", "12", "msg", "Breaking news");
        assertEquals("Breaking news", shadowOf(notification).getContentText());
        // A normal post push keeps the default sound bit.
        assertEquals(Notification.DEFAULT_SOUND, notification.defaults & Notification.DEFAULT_SOUND);
        Intent post = target(notification);
        assertEquals(LinkedPostActivity.class.getName(), post.getComponent().getClassName());
        // The push id arrives as the string "12" and is passed on as the long 12.
        assertEquals(12L, post.getSerializableExtra("push_id_extra"));
        // Delivery is reported to the server asynchronously, so the test polls for it.
        TestUtils.waitFor(() -> server.data().deliveries().contains("12"));
        // Advancing the main looper a minute lets the interstitial's timed show start
        // PushNativeInterstitialActivity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertEquals(PushNativeInterstitialActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // With silent set to "true" no defaults are set at all, so there is no sound, vibration or
        // lights.
        notification = push(GcmIntentService.NOTIFICATION_ID, "id", "13", "msg", "Quiet news", "silent", "true");
        assertEquals("Quiet news", shadowOf(notification).getContentText());
        assertEquals(0, notification.defaults);
        TestUtils.waitFor(() -> server.data().deliveries().contains("13"));
    }

    @Test
    public void commentPushIsDroppedWhileThatPostIsReadAndOtherPushesGoToFacebook() throws Exception {
        // Marks post 9 as the post whose comments are open.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putLong("reading_post_for_comments", 9).commit();
        // A comment on post 9 posts no notification.
        assertNull(push(GcmIntentService.NOTIFICATION_ID, "comment_id", "1", "post_id", "9", "message", "Nice"));
        // A comment on post 10 is shown and opens post 10.
        Notification notification = push(GcmIntentService.NOTIFICATION_ID, "comment_id", "2", "post_id", "10", "message", "Agreed");
        assertEquals("Agreed", shadowOf(notification).getContentText());
        assertEquals(10L, target(notification).getSerializableExtra("push_id_extra"));

        // A push carrying title and body with no post or comment id goes under
        // FACEBOOK_NOTIFICATION_ID and opens HomeActivity with the push data bundled as PUSH_DATA.
        notification = push(GcmIntentService.FACEBOOK_NOTIFICATION_ID, "title", "Hello", "body", "From Facebook");
        Intent home = target(notification);
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("From Facebook", home.getBundleExtra("PUSH_DATA").getString("body"));
    }

    @Test
    public void commentPushWithoutAPostIdIsDropped() throws Exception {
        assertNull(push(GcmIntentService.NOTIFICATION_ID, "comment_id", "3", "message", "Nice"));
    }

    @Test
    public void registrationStoresTheTokenAndUpdatesWhenRegisteringFails() throws Exception {
        // The default time zone is JVM-wide, so it is saved here and restored in finally.
        TimeZone zone = TimeZone.getDefault();
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("Africa/Lagos"));
            // The first registration stores a token and sends the current time zone with it.
            register(false);
            String token = PreferencesManager.getInstance().getRegistrationId(app);
            assertEquals("Africa/Lagos", server.data().registrations().get(token).get("time_zone"));
            // Storing the token also restarts the update timer, so no update is due yet.
            assertFalse(PreferencesManager.getInstance().isTimeToUpdateRegId(app));

            // The server refuses a known token: the registration falls back to an update.
            TimeZone.setDefault(TimeZone.getTimeZone("Europe/London"));
            register(false);
            assertEquals("Europe/London", server.data().registrations().get(token).get("time_zone"));
            TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
            register(true);
            assertEquals("Asia/Tokyo", server.data().registrations().get(token).get("time_zone"));
            // Registrations are keyed by token, so one entry shows that both later calls updated
            // the same record.
            assertEquals(1, server.data().registrations().size());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void organicStartThenRegistrationSendsOneInstall() throws Exception {
        // Lets startup work run before registration begins.
        TestUtils.settle(100);
        register(false);
        // The user record is created asynchronously after registration, so the test polls for it.
        TestUtils.waitFor(() -> Preference.getInstance().userExist(app));
        TestUtils.settle(300);
        List<JsonObject> installs = server.data().trackerEvents("install");
        assertEquals(1, installs.size());
        // With no referrer received, the single install is reported as Organic.
        assertEquals("Organic", installs.get(0).getAsJsonObject("params").get("af_status").getAsString());
        // The test server hands out user id 1001.
        assertEquals(1001, Preference.getInstance().getUser(app).getUserId());
    }

    @Test
    public void referrerClearsTheUserAndTheOldAnalyticsFileAndLeadsToOneInstall() throws Exception {
        // A stored user and registration-id update stand for an earlier install on this device.
        Preference.getInstance().saveUser(app, new User(7, 3, 1));
        PreferencesManager.getInstance().setTimeOfUpdateRegId(app, "token-1");
        // An earlier install's unsent event, in a process that has not read or written the file yet.
        try (FileWriter writer = new FileWriter(new File(app.getFilesDir(), "com.naij.android.welsara_events"))) {
            writer.write("{\"event\":\"session\",\"unique_id\":\"old\",\"params\":{}}\n");
        }

        // The referrer's utm_campaign=spring should come back as the install's campaign.
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .setPackage(app.getPackageName()).putExtra("referrer", "utm_source=friends&utm_campaign=spring"));
        // The stored user is cleared first, else no INSTALL would go out.
        TestUtils.waitFor(() -> Preference.getInstance().getUser(app).getUserId() == 1001);
        // Gives any queued sends time to reach the server before counting.
        TestUtils.settle(300);
        assertEquals(1, server.data().trackerEvents("install").size());
        assertEquals("spring", server.data().trackerEvents("install").get(0).getAsJsonObject("params").get("campaign").getAsString());
        // The old session event written to the file above is never sent.
        assertTrue(server.data().trackerEvents("session").isEmpty());
    }

    @Test
    public void interstitialOpensAMinuteAfterItsAdLoadsAndOnlyOnceADay() throws Exception {
        PushNativeInterstitial.getInstance(app).sendInterstitialShowTaskIfTime();
        // After 59 seconds nothing has started; one more second reaches the full minute and the
        // activity starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertNull(shadowOf(app).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(PushNativeInterstitialActivity.class.getName(), started.getComponent().getClassName());

        // setup() takes the activity through create, start and resume.
        ActivityController<PushNativeInterstitialActivity> controller = Robolectric.buildActivity(PushNativeInterstitialActivity.class, started).setup();
        PushNativeInterstitialActivity activity = controller.get();
        // Idling lets the pending fragment transaction add the dialog so it can be found by tag.
        shadowOf(Looper.getMainLooper()).idle();
        android.support.v4.app.DialogFragment dialog = (android.support.v4.app.DialogFragment)
                activity.getSupportFragmentManager().findFragmentByTag("NativeInterstitialDialog");
        // Closing the dialog finishes the hosting activity.
        dialog.getDialog().findViewById(R.id.tv_close).performClick();
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();

        // A second request on the same day starts nothing even after two minutes.
        PushNativeInterstitial.getInstance(app).sendInterstitialShowTaskIfTime();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
