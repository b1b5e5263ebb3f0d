/*
 * Records tracker events and delivers them in order to the tracker endpoint. sendEvent builds the
 * event JSON from the device id, the time, the params and the saved user's ids, and appends it as
 * one line to the analytics file. It then queues a send on a single worker thread, so sends never
 * overlap. Each send reads every waiting line, posts them one at a time and stops at the first one
 * refused; the lines taken are then removed, and refused and later lines wait for the next send.
 * An answer carrying user_id and cohort_id replaces the saved user.
 */
package com.welsara.android;

import android.content.Context;
import android.util.Log;

import com.welsara.android.data.Preference;
import com.welsara.android.manager.FileManager;
import com.welsara.android.model.User;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends tracker events. Each event is first kept in the analytics file and then posted, with the
 * events still waiting there, to the tracker endpoint on a worker thread; an event leaves the file
 * once the tracker took it. The answer to INSTALL carries the user's ids, which are saved.
 */
public class GrandTracker {

    private static final String TAG = GrandTracker.class.getSimpleName();
    private static final String ENDPOINT = "https://tracker.welsara.example/events";

    private static GrandTracker instance;
    /**
     * One thread, so each queued send starts only after the previous one ends, and two sends never
     * post the same lines at once.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private GrandTracker() {
    }

    public static synchronized GrandTracker getInstance() {
        if (instance == null) {
            instance = new GrandTracker();
        }
        return instance;
    }

    public void sendEvent(Context context, Event event, Map<String, String> params) {
        // The worker keeps only the application context, so a queued task does not hold the
        // caller's context, such as an activity.
        final Context appContext = context.getApplicationContext();
        try {
            JSONObject json = new JSONObject();
            // Example: Event.AD_CLICK is sent as "ad_click".
            json.put("event", event.name().toLowerCase());
            json.put("unique_id", Utils.getUniqueId(appContext));
            json.put("time", System.currentTimeMillis());
            json.put("params", new JSONObject(params));
            User user = Preference.getInstance().getUser(appContext);
            json.put("user_id", user.getUserId());
            json.put("cohort_id", user.getCohortId());
            // The event is on disk before any network work, so one that cannot be posted now stays
            // for a later send.
            FileManager.getInstance().appendEvent(appContext, json.toString());
        } catch (JSONException | IOException e) {
            Log.e(TAG, "Can't keep event " + event, e);
            // Nothing is queued when the event could not be kept.
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Posts every waiting line, not only this event, so events left from earlier
                // refused sends go out too.
                sendWaitingEvents(appContext);
            }
        });
    }

    private void sendWaitingEvents(Context context) {
        try {
            List<String> sent = new ArrayList<>();
            for (String event : FileManager.getInstance().readEvents(context)) {
                JSONObject answer = post(event);
                // Stops at the first event the tracker refuses, so later events are never sent
                // ahead of it; it and every line after it stay in the file.
                if (answer == null) {
                    break;
                }
                sent.add(event);
                // The user is saved only when both ids are present; a missing version is stored as
                // 0 by optInt.
                if (answer.has("user_id") && answer.has("cohort_id")) {
                    Preference.getInstance().saveUser(context, new User(answer.getLong("user_id"),
                            answer.getLong("cohort_id"), answer.optInt("version")));
                }
            }
            // Removes only the lines taken; removeEvents keeps lines that sendEvent appended while
            // this loop ran.
            FileManager.getInstance().removeEvents(context, sent);
        } catch (IOException | JSONException e) {
            // An exception skips removeEvents, so every line read this time, including any the
            // tracker already took, stays and is posted again on the next send.
            Log.w(TAG, "Events stay for the next send: " + e);
        }
    }

    /**
     * The tracker's JSON answer, or null when it did not take the event.
     */
    private JSONObject post(String event) throws IOException, JSONException {
        HttpURLConnection connection = (HttpURLConnection) new URL(ENDPOINT).openConnection();
        try {
            connection.setDoOutput(true);
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(event.getBytes("UTF-8"));
            }
            // Any status from 200 to 299 counts as taken: 204 / 100 is 2, while 302 / 100 is 3 and
            // gives null.
            if (connection.getResponseCode() / 100 != 2) {
                return null;
            }
            StringBuilder body = new StringBuilder();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    body.append(line);
                }
            }
            // An empty body is read as an empty JSON object, so a 2xx answer with no content still
            // marks the event as sent.
            return new JSONObject(body.length() > 0 ? body.toString() : "{}");
        } finally {
            connection.disconnect();
        }
    }
}
