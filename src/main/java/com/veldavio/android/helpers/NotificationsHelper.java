/*
 * Builds and posts notifications for post pushes, comment pushes and pushes carrying a Facebook
 * data bundle, all through one private show method. Post and comment notifications open the post
 * above the home screen. The Facebook one opens the home screen with the push data. Sound and
 * vibration follow user preferences unless the push is silent.
 */
package com.veldavio.android.helpers;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.TaskStackBuilder;
import android.support.v7.app.NotificationCompat;
import android.text.TextUtils;

import com.squareup.picasso.Picasso;
import com.veldavio.android.PreferencesManager;
import com.veldavio.android.R;
import com.veldavio.android.ads.interstitial.PushNativeInterstitial;
import com.veldavio.android.gcm.GcmIntentService;
import com.veldavio.android.ui.activities.HomeActivity;
import com.veldavio.android.ui.activities.LinkedPostActivity;

/**
 * Shows the push notifications. Called on the GCM worker thread, so images are loaded in place.
 */
public class NotificationsHelper {

    public static void showPostNotification(Context context, String msg, String imageUrl, String postId, boolean silent) {
        // postId must be a decimal string; Long.valueOf throws NumberFormatException on anything
        // else, including null, and then nothing is shown.
        show(context, GcmIntentService.NOTIFICATION_ID, postIntent(context, Long.valueOf(postId), GcmIntentService.POST_REQUEST_CODE),
                null, msg, imageUrl, silent);
        PushNativeInterstitial.getInstance(context.getApplicationContext()).sendInterstitialShowTaskIfTime();
    }

    public static void showCommentNotification(String commentId, Long postId, String message, String userPhotoUrl,
                                               int notificationId, int requestCode, Context context) {
        // The caller's notificationId lets several comment notifications coexist, while post
        // pushes share one fixed id and replace each other.
        show(context, notificationId, postIntent(context, postId, requestCode), null, message, userPhotoUrl, false);
    }

    public static void showFacebookNotification(Context context, Bundle data, String title, String body) {
        Intent intent = new Intent(context, HomeActivity.class);
        // NEW_TASK allows starting from a non-activity context, and CLEAR_TOP brings back a
        // running HomeActivity instead of stacking a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(GcmIntentService.PUSH_DATA_EXTRA, data);
        // FLAG_UPDATE_CURRENT replaces the extras of an existing pending intent with the same
        // request code, so the newest push data wins.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, GcmIntentService.FACEBOOK_NOTIFICATION_ID,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        show(context, GcmIntentService.FACEBOOK_NOTIFICATION_ID, pendingIntent, title, body, null, false);
    }

    private static PendingIntent postIntent(Context context, Long postId, int requestCode) {
        // Pressing back from the post returns to HomeActivity, because it is the first intent in
        // the stack.
        return TaskStackBuilder.create(context)
                .addNextIntent(new Intent(context, HomeActivity.class))
                .addNextIntent(LinkedPostActivity.getLaunchIntent(context, LinkedPostActivity.class, postId, null, -1L))
                .getPendingIntent(requestCode, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private static void show(Context context, int id, PendingIntent contentIntent, String title, String text,
                             String imageUrl, boolean silent) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(TextUtils.isEmpty(title) ? context.getString(R.string.app_name) : title)
                .setContentText(text)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                .setAutoCancel(true)
                .setContentIntent(contentIntent);
        if (!silent) {
            // Lights are always set for non-silent pushes, and sound and vibration are OR-ed in
            // only when enabled; a silent push sets no defaults.
            int defaults = Notification.DEFAULT_LIGHTS;
            if (PreferencesManager.getInstance().getNotificationSounds(context)) {
                defaults |= Notification.DEFAULT_SOUND;
            }
            if (PreferencesManager.getInstance().getNotificationVibration(context)) {
                defaults |= Notification.DEFAULT_VIBRATE;
            }
            builder.setDefaults(defaults);
        }
        if (!TextUtils.isEmpty(imageUrl)) {
            try {
                // Picasso's get() blocks the calling thread and refuses to run on the main thread;
                // any failure leaves the notification without a large icon.
                builder.setLargeIcon(Picasso.with(context).load(imageUrl).get());
            } catch (Exception ignored) {
                // shown without the image
            }
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(id, builder.build());
    }
}
