/*
 * Opens the Google app invite screen with a localized title, message and call-to-action text, a
 * fixed deep link and an analytics tracking id. When the matching activity result comes back, it
 * reads the ids of the invitations that were sent.
 */
package com.veldavio.android.helpers;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.veldavio.android.R;
import com.google.android.gms.appinvite.AppInviteInvitation;

public class InviteFriendsHelper {

    /**
     * This request code links the launch to its result. The host activity must forward its
     * onActivityResult calls here.
     */
    private final static int REQUEST_INVITE = 1;

    public void inviteFriends(Activity activity) {

        Intent intent = new AppInviteInvitation.IntentBuilder(activity.getString(R.string.dynamic_link_invite))
                .setMessage(activity.getString(R.string.dynamic_link_message))
                .setDeepLink(Uri.parse("https://invite.newsportal.example/link"))
                .setGoogleAnalyticsTrackingId("YOUR_GA_TRACKING_ID")
                .setCallToActionText(activity.getString(R.string.dynamic_link_call_to_action))
                .build();

        activity.startActivityForResult(intent, REQUEST_INVITE);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with other request codes, or results that are not RESULT_OK, are ignored, so the
        // host can forward every result here.
        if (requestCode == REQUEST_INVITE) {
            if (resultCode == Activity.RESULT_OK) {
                AppInviteInvitation.getInvitationIds(resultCode, data);
            }
        }
    }
}
