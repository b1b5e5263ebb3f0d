/*
 * Checks that the install event waits until both the referrer's conversion data and a registration
 * id exist. It is then sent exactly once, and the tracker's answer is saved as the user.
 */
package com.veldavio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.appsflyer.AppsFlyerLib;
import com.google.gson.JsonObject;
import com.welsara.android.data.Preference;
import com.zenmerio.android.CoreApplication;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Rule
    public final ServerRule server = new ServerRule();

    @Test
    public void installIsSentOnceConversionDataAndRegistrationIdExist() throws Exception {
        CoreApplication app = (CoreApplication) RuntimeEnvironment.getApplication();
        // The referrer's utm_source is expected to reach the tracker as the install's media_source
        // param.
        Intent referrer = new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=friends&utm_campaign=winter");

        // Conversion data without a registration id is kept, not sent.
        AppsFlyerLib.getInstance().onReceive(app, referrer);
        TestUtils.settle(300);
        // 300 ms of main-looper time gives any send the chance to reach the server before the test
        // checks that none arrived.
        assertTrue(server.data().trackerEvents("install").isEmpty());

        PreferencesManager.getInstance().setTimeOfUpdateRegId(app, "token-1");
        app.sendInstallData();
        // The user exists only after the tracker's install answer was saved, so this waits for the
        // full round trip.
        TestUtils.waitFor(() -> Preference.getInstance().userExist(app));

        List<JsonObject> installs = server.data().trackerEvents("install");
        assertEquals(1, installs.size());
        assertEquals("friends", installs.get(0).getAsJsonObject("params").get("media_source").getAsString());
        assertEquals(1001, Preference.getInstance().getUser(app).getUserId());

        // A second call, with the user already saved, must not post another install.
        app.sendInstallData();
        TestUtils.settle(300);
        assertEquals(1, server.data().trackerEvents("install").size());
    }
}
