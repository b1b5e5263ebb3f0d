// Stand-in for Crashlytics (not served): see README.
package com.crashlytics.android.core;

import io.fabric.sdk.android.Kit;

/**
 * Keeps the disabled flag but reports nothing either way, unlike the real kit.
 */
public class CrashlyticsCore extends Kit {
    private final boolean mDisabled;

    private CrashlyticsCore(boolean disabled) {
        mDisabled = disabled;
    }

    public static class Builder {
        private boolean mDisabled;

        public Builder disabled(boolean disabled) {
            mDisabled = disabled;
            return this;
        }

        public CrashlyticsCore build() {
            return new CrashlyticsCore(mDisabled);
        }
    }
}
