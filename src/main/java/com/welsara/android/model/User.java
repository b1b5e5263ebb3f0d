package com.welsara.android.model;

/**
 * The tracker's user: ids the tracker server gives on install, and the version of that answer.
 */
public class User {
    private final long userId;
    private final long cohortId;
    private final int version;

    public User(long userId, long cohortId, int version) {
        this.userId = userId;
        this.cohortId = cohortId;
        this.version = version;
    }

    public long getUserId() {
        return userId;
    }

    public long getCohortId() {
        return cohortId;
    }

    public int getVersion() {
        return version;
    }
}
