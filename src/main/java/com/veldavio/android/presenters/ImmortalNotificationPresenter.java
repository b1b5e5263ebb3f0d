/*
 * Builds and controls a persistent notification that shows one post, run through
 * ImmortalNotificationService. The start methods launch the service only while the preference is
 * enabled. Unregistering turns the preference off and stops the service. The notification's layout
 * shows the post title, a next button that sends an action to the service, and a tap target that
 * opens the post above HomeActivity. The post image is loaded afterwards on the main thread.
 */
package com.veldavio.android.presenters;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.TaskStackBuilder;
import android.support.v7.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

import com.veldavio.android.PreferencesManager;
import com.veldavio.android.R;
import com.veldavio.android.models.db.Post;
import com.veldavio.android.services.ImmortalNotificationService;
import com.veldavio.android.ui.activities.CorePostActivity;
import com.veldavio.android.ui.activities.HomeActivity;
import com.veldavio.android.ui.activities.LinkedPostActivity;
import com.squareup.picasso.Picasso;

public class ImmortalNotificationPresenter {
    private static final String TAG = ImmortalNotificationPresenter.class.getSimpleName();
    private Context context;
    private static ImmortalNotificationPresenter instance;

    private ImmortalNotificationPresenter(Context context) {
        this.context = context;
    }

    /**
     * Not synchronized; the context from the first call is kept and later arguments are ignored.
     */
    public static ImmortalNotificationPresenter getInstance(Context context) {
        if (instance == null) {
            instance = new ImmortalNotificationPresenter(context);
        }
        return instance;
    }

    public static int getNotificationIcon() {
        // Lollipop and later get the dedicated notification icon; older versions use the launcher
        // icon.
        boolean whiteIcon = (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        return whiteIcon ? R.drawable.ic_notification : R.mipmap.ic_launcher;
    }

    public void registerNotification() {
        if (PreferencesManager.getInstance().getImmortalNotificationEnable(context)) {
            ImmortalNotificationService.startService(context, "update_or_create_service");
        }
    }

    public void startServiceWithAction(String action) {
        if (PreferencesManager.getInstance().getImmortalNotificationEnable(context)) {
            ImmortalNotificationService.startService(context, action);
        }
    }

    public void unRegisterNotification() {
        PreferencesManager.getInstance().setImmortalNotificationEnable(context, false);
        ImmortalNotificationService.stopService(context);
    }

    public Notification createImmortalNotification(final Post favPost) {
        final RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.notification_last_news);
        views.setTextViewText(R.id.tv_news_title, favPost.getTitle());

        Intent nextIntent = new Intent(context, ImmortalNotificationService.class);
        nextIntent.putExtra("next_intent_action", 101);
        nextIntent.setAction("next_intent_action");
        // Request code 101 with no flags, so a matching existing PendingIntent for the next action
        // is reused.
        PendingIntent nextPendingIntent = PendingIntent.getService(context, 101, nextIntent, 0);

        views.setOnClickPendingIntent(R.id.ib_next_news, nextPendingIntent);
        // The placeholder stays until the image loads.
        views.setImageViewResource(R.id.iv_news_image, R.drawable.notification_placeholder);

        Intent notifyIntent = new Intent(context, LinkedPostActivity.class);
        notifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        notifyIntent.putExtra("push_id_extra",
                favPost.getId());
        notifyIntent
                .putExtra("post_type_extra", CorePostActivity.PostType.IMMORTAL_PUSH.toString());

        // Puts HomeActivity under the post, so Back from the post returns home.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addNextIntent(new Intent(context, HomeActivity.class));
        stackBuilder.addNextIntent(notifyIntent);

        // The request code is the post id cut to an int (id 4294967297 gives 1), and
        // FLAG_CANCEL_CURRENT replaces an earlier intent with that code so the extras are current.
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(
                        favPost.getId().intValue(),
                        PendingIntent.FLAG_CANCEL_CURRENT);

        Log.i(TAG, " postID long ->" + favPost.getId());
        Log.i(TAG, " postID int ->" + favPost.getId());

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context);

        mBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                R.mipmap.ic_launcher))
                .setSmallIcon(getNotificationIcon())
                .setContent(views)
                .setContentIntent(resultPendingIntent);
        // Maximum priority is set only on Lollipop and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            mBuilder.setPriority(NotificationCompat.PRIORITY_MAX);


        final Notification notification = mBuilder.build();

        // Picasso's RemoteViews target is used on the main thread; when the image arrives it
        // re-posts the notification under id 900, after this method has already returned it.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Picasso.with(context)
                        .load(favPost.getImageSmall())
                        .into(views, R.id.iv_news_image, 900, notification);
            }
        });

        return notification;
    }


}
