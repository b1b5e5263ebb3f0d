// Stand-in for Google App Invites (its served version clashes with Analytics 8.4.0): see README.
// The built intent asks for the invitation screen of Google Play services, which this machine
// does not have; a result carries the sent invitation ids as an extra.
package com.google.android.gms.appinvite;

import android.content.Intent;
import android.net.Uri;

public class AppInviteInvitation {
    private static final String ACTION_APP_INVITE = "com.google.android.gms.appinvite.ACTION_APP_INVITE";
    private static final String EXTRA_INVITATION_IDS = "com.google.android.gms.appinvite.RESULT_INVITATION_IDS";

    public static String[] getInvitationIds(int resultCode, Intent result) {
        return result != null ? result.getStringArrayExtra(EXTRA_INVITATION_IDS) : null;
    }

    public static class IntentBuilder {
        private final Intent mIntent = new Intent(ACTION_APP_INVITE).setPackage("com.google.android.gms");

        public IntentBuilder(CharSequence title) {
            mIntent.putExtra("title", title);
        }

        public IntentBuilder setMessage(CharSequence message) {
            mIntent.putExtra("message", message);
            return this;
        }

        public IntentBuilder setDeepLink(Uri deepLink) {
            mIntent.putExtra("deepLink", deepLink);
            return this;
        }

        public IntentBuilder setGoogleAnalyticsTrackingId(String trackingId) {
            mIntent.putExtra("trackingId", trackingId);
            return this;
        }

        public IntentBuilder setCallToActionText(CharSequence callToActionText) {
            mIntent.putExtra("callToActionText", callToActionText);
            return this;
        }

        public Intent build() {
            return mIntent;
        }
    }
}
