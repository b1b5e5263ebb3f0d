/*
 * Holds a session's id and its formatted start date, read back from Preference when a session
 * closes.
 */
package com.welsara.android.model;

public class Session {
    private final long sessionId;
    private final String sessionStartDate;

    public Session(long sessionId, String sessionStartDate) {
        this.sessionId = sessionId;
        this.sessionStartDate = sessionStartDate;
    }

    public long getSessionId() {
        return sessionId;
    }

    public String getSessionStartDate() {
        return sessionStartDate;
    }
}
