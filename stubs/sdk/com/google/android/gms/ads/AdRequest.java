// Stand-in for Google Mobile Ads (an ad service, not available here): see README.
package com.google.android.gms.ads;

import java.util.HashSet;
import java.util.Set;

/**
 * Keeps only its builder's test-device ids, which have no getter, so nothing can read them.
 */
public class AdRequest {
    public static final String DEVICE_ID_EMULATOR = "B3EEABB8EE11C2BE770B684D95219ECB";

    private final Set<String> mTestDevices;

    private AdRequest(Set<String> testDevices) {
        mTestDevices = testDevices;
    }

    public static class Builder {
        private final Set<String> mTestDevices = new HashSet<>();

        public Builder addTestDevice(String deviceId) {
            mTestDevices.add(deviceId);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(mTestDevices);
        }
    }
}
