/*
 * Gets a GCM token from InstanceID and sends it to the server along with the time zone, an
 * optional language and the account email. When the UPDATE_LANGUAGE extra is true it uses the edit
 * call. Otherwise it uses the registration call, which falls back to the edit call if the server
 * reports failure. Afterwards the token goes to Facebook app events, is stored in preferences, and
 * the application sends its install data. Any exception is printed and the remaining steps are
 * skipped.
 */
package com.veldavio.android.gcm;

import android.Manifest;
import android.app.IntentService;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.veldavio.android.PreferencesManager;
import com.veldavio.android.data.remote.api.ServerService;
import com.veldavio.android.models.RegIdResponse;
import com.veldavio.android.utils.Utils;
import com.zenmerio.android.CoreApplication;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.iid.InstanceID;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import retrofit.RestAdapter;

public class RegistrationIntentService extends IntentService {

    private static final String TAG = RegistrationIntentService.class.getSimpleName();
    public static final String UPDATE_LANGUAGE = "UPDATE_LANGUAGE";

    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        boolean isUpdatingInfo = false;
        // A null intent or a missing extra leaves this false, which selects first-time
        // registration.
        if (intent != null && intent.hasExtra(UPDATE_LANGUAGE)) {
            isUpdatingInfo = intent.getBooleanExtra(UPDATE_LANGUAGE, false);
        }
        // The token is fetched first, so if that fails no server call, Facebook step or preference
        // write happens.
        try {
            String regId = generateRegId();
            if (isUpdatingInfo) {
                handleUpdateRegId(regId);
            } else {
                handleRegistration(regId);
            }

            // send registration id to Facebook
            AppEventsLogger.setPushNotificationsRegistrationId(regId);
            // The token is stored only after the server call has returned without throwing.
            PreferencesManager.getInstance().setTimeOfUpdateRegId(getApplicationContext(), regId);
            ((CoreApplication)getApplicationContext()).sendInstallData();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handleUpdateRegId(String regId) {
        // Each call builds its own adapter with full request logging and a User-Agent header that
        // carries the Android release.
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setLogLevel(RestAdapter.LogLevel.FULL).setEndpoint("https://app.newsportal.example")
                .setRequestInterceptor(request -> request.addHeader("User-Agent", "NewsApp/7.1.8 Android/" + Build.VERSION.RELEASE)).build();

        Map<String, String> params = getServerParams();
        params.put("token", regId);

        ServerService service = restAdapter.create(ServerService.class);
        service.editRegistration(params);
    }

    private void handleRegistration(String regId) {
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setLogLevel(RestAdapter.LogLevel.FULL).setEndpoint("https://app.newsportal.example")
                .setRequestInterceptor(request -> request.addHeader("User-Agent", "NewsApp/7.1.8 Android/" + Build.VERSION.RELEASE)).build();


        // A fresh map is built for each call, so the fallback edit call gets its own params with
        // the same token.
        Map<String, String> params = getServerParams();
        params.put("token", regId);

        ServerService service = restAdapter.create(ServerService.class);
        RegIdResponse response = service.sendRegistration(params);
        // A null response does not trigger the fallback; only a response that reports failure
        // re-sends the token through the edit call.
        if (response != null) {
            if (!response.isSuccessful()) {
                handleUpdateRegId(regId);
            }
        }
    }

    private Map<String, String> getServerParams() {
        Map<String, String> params = new HashMap<>();

        params.put("time_zone", TimeZone.getDefault().getID());

        // append language
        PreferencesManager.AppLanguage language = PreferencesManager.getInstance().getCurrentLanguage(this);
        // The language is sent only when more than one language is defined and one is currently
        // chosen.
        if (PreferencesManager.AppLanguage.values().length > 1 && language != null) {
            params.put("lang", language.getLocale());
        }

        // add email
        boolean isAllowedGetAccounts = ContextCompat.checkSelfPermission(this, Manifest.permission.GET_ACCOUNTS)==PackageManager.PERMISSION_GRANTED;
        if (isAllowedGetAccounts ) {
            String email = Utils.getMainAccount(getApplicationContext());
            if (!TextUtils.isEmpty(email)) {
                params.put("email", email);
            }
        }
        return params;
    }

    private String generateRegId() throws IOException {
        InstanceID instanceID = InstanceID.getInstance(this);
        // getToken uses the sender id with the "GCM" scope and throws IOException on failure,
        // which onHandleIntent catches.
        return instanceID.getToken("YOUR_GCM_SENDER_ID", "GCM", null);
    }
}
