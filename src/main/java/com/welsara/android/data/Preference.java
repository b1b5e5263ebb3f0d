/*
 * Keeps the current user's ids and version and the current session's id, start date and local
 * start time in one private SharedPreferences file, behind a lazily created singleton. Writes go
 * through apply(), so new values are visible to later reads at once while saving to disk happens
 * in the background. Reads fill missing keys with 0 or an empty string, so an absent user or
 * session comes back as an object holding zeros rather than as null. saveSession records the
 * device clock so that getSessionDuration can measure elapsed time from it.
 */
package com.welsara.android.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.welsara.android.model.Session;
import com.welsara.android.model.User;

import java.util.Calendar;

public class Preference {

    private static final String TAG = Preference.class.getSimpleName();
    /**
     * Created on first getInstance call; it holds no data itself, since everything lives in the
     * preferences file.
     */
    private static Preference preference;

    private Preference() {

    }

    /**
     * Synchronized so two threads making the first call at once still get a single instance.
     */
    public synchronized static Preference getInstance() {
        if (preference == null)
            preference = new Preference();
        return preference;
    }

    /**
     * Every method uses this one file name in private mode, so keys written by one method are read
     * by the others.
     */
    private SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("com.welsara.android", Context.MODE_PRIVATE);
    }

    /**
     * Null only for a null context; with nothing stored it still returns a User with ids 0 and
     * version 0.
     */
    public User getUser (Context context) {
        if (context == null)
            return null;
        SharedPreferences prefs = getPrefs(context);
        long userId = prefs.getLong("user_id", 0);
        long cohortId = prefs.getLong("cohort_id", 0);
        int version = prefs.getInt("version", 0);
        return new User(userId, cohortId, version);
    }

    public void saveUser (Context context, User user) {
        if (context != null && user != null)
            getPrefs(context).edit()
                    .putLong("user_id", user.getUserId())
                    .putLong("cohort_id", user.getCohortId())
                    .putInt("version", user.getVersion()).apply();
    }

    /**
     * Both ids must be nonzero: stored user id 5 with cohort id 0 gives false.
     */
    public boolean userExist(Context context){
        if (context != null) {
            User user = getUser(context);
            return (user != null && user.getUserId() != 0 && user.getCohortId() != 0);
        } else {
            return false;
        }
    }

    /**
     * After removal, getUser reads the defaults and returns ids 0, which userExist treats as no
     * user.
     */
    public void deleteUser (Context context) {
        if (context == null)
            return;
        getPrefs( context ).edit()
                .remove( "user_id" )
                .remove( "cohort_id" )
                .remove( "version" )
                .apply();
    }

    /**
     * The device time taken here is the start point that getSessionDuration later subtracts.
     */
    public void saveSession( Context context, long sessionId, String sessionStartDate ) {
        if (context == null)
            return;

        long localStartTime = Calendar.getInstance().getTimeInMillis();
        getPrefs(context).edit()
                .putLong("session_id", sessionId)
                .putString("session_start_date", sessionStartDate)
                .putLong("local_start_time_in_millis", localStartTime)
                .apply();
    }

    /**
     * Missing keys yield session id 0 and an empty start date.
     */
    public Session getSessionInfo( Context context ) {
        if (context == null)
            return null;

        SharedPreferences prefs = getPrefs( context );
        long sessionId = prefs.getLong( "session_id", 0 );
        String sessionStartDate = prefs.getString( "session_start_date", "" );
        return new Session( sessionId, sessionStartDate );
    }

    /**
     * Milliseconds since the last saveSession by the device clock: start 1000, now 61000 gives
     * 60000; with no stored start the default 0 makes the result the current epoch milliseconds.
     */
    public long getSessionDuration( Context context ){
        SharedPreferences prefs = getPrefs( context );
        long localStartTime = prefs.getLong( "local_start_time_in_millis", 0 );

        long localEndTime = Calendar.getInstance().getTimeInMillis();
        return localEndTime - localStartTime;
    }

    /**
     * The local start time key is kept, so getSessionDuration still measures from the last
     * saveSession.
     */
    public void clearSession ( Context context ) {
        if (context == null)
            return;
        getPrefs( context ).edit()
                .remove( "session_id" )
                .remove( "session_start_date" )
                .apply();

    }

}
