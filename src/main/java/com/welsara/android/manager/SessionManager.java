/*
 * Tracks one app session in Preference and reports it as a SESSION event when it closes.
 * openSession stores the current time as the session id, together with its formatted start.
 * closeSession reads that back, adds the id, start and duration to a copy of the build params,
 * sends the event and then clears the stored session. After that, a further close sends nothing
 * until openSession runs again.
 */
package com.welsara.android.manager;

import android.content.Context;

import com.welsara.android.Event;
import com.welsara.android.GrandTracker;
import com.welsara.android.data.Preference;
import com.welsara.android.model.Session;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * A session runs from openSession to closeSession; closing it sends one SESSION event with its
 * duration.
 */
public class SessionManager {

    private static SessionManager instance;

    private SessionManager() {
    }

    public static synchronized SessionManager getInstance() {
        if (instance == null) {
            instance = new SessionManager();
        }
        return instance;
    }

    public void openSession(Context context, Map<String, String> buildParams) {
        long now = System.currentTimeMillis();
        // The pattern gives local time with a numeric zone offset such as +0000, and Locale.US
        // keeps the digits ASCII whatever the device locale.
        String startDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US).format(new Date(now));
        Preference.getInstance().saveSession(context, now, startDate);
    }

    public void closeSession(Context context, Map<String, String> buildParams) {
        Session session = Preference.getInstance().getSessionInfo(context);
        // A missing session or an id of 0 means none is open, so no event is sent.
        if (session == null || session.getSessionId() == 0) {
            return;
        }
        // Copies the params so the caller's map is left unchanged.
        HashMap<String, String> params = new HashMap<>(buildParams);
        params.put("session_id", String.valueOf(session.getSessionId()));
        params.put("session_start_date", session.getSessionStartDate());
        params.put("duration", String.valueOf(Preference.getInstance().getSessionDuration(context)));
        GrandTracker.getInstance().sendEvent(context, Event.SESSION, params);
        Preference.getInstance().clearSession(context);
    }
}
