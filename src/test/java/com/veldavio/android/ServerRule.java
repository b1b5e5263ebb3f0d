/*
 * JUnit rule that starts the stub server before each test and stops it after. It gives the test
 * the server's recorded data and per-host outage switches.
 */
package com.veldavio.android;

import com.veldavio.android.server.ServerData;
import com.veldavio.android.server.StubServer;

import org.junit.rules.ExternalResource;

/**
 * Runs the stand-in server around each test, with fresh data.
 */
public class ServerRule extends ExternalResource {
    private StubServer mServer;

    @Override
    protected void before() throws Throwable {
        mServer = StubServer.start();
    }

    @Override
    protected void after() {
        // Stops through the class, not through mServer.
        StubServer.stop();
    }

    public ServerData data() {
        return mServer.data();
    }

    public void setUnavailable(String host, boolean unavailable) {
        mServer.setUnavailable(host, unavailable);
    }
}
