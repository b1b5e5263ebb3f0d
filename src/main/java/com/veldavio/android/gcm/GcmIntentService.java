/*
 * Receives push messages and routes each one by the keys its bundle carries: an "id" key marks a
 * post push, a "comment_id" key marks a comment push, and any other bundle is treated as a
 * Facebook push. A post push shows a notification, sends an analytics event, logs to the debug
 * console and reports delivery to the server. A comment push is shown unless the user is already
 * reading comments for that post. A Facebook push shows a notification and sends an event. The
 * constants supply the notification ids and request codes passed to the notification helper.
 */
package com.veldavio.android.gcm;

import android.os.Bundle;

import com.veldavio.android.AppHelper;
import com.veldavio.android.PreferencesManager;
import com.veldavio.android.data.DataProvider;
import com.veldavio.android.data.remote.ResponseCallback;
import com.veldavio.android.data.remote.requests.PushDeliveredRequest;
import com.veldavio.android.debug_console.domain.loggers.DebugConsoleLogger;
import com.veldavio.android.helpers.NotificationsHelper;
import com.veldavio.android.utils.Utils;
import com.google.android.gms.gcm.GcmListenerService;

import java.util.HashMap;
import java.util.Map;

public class GcmIntentService extends GcmListenerService {

    private static final String TAG = "GcmIntentService";
    public static final int NOTIFICATION_ID = 1;
    public static final int FACEBOOK_NOTIFICATION_ID = 2;

    public static final int POST_REQUEST_CODE = 21;
    public static final int COMMENT_REQUEST_CODE = 22;

    public static final String PUSH_DATA_EXTRA = "PUSH_DATA";

    @Override
    public void onMessageReceived(String from, Bundle bundle) {
        // Because "id" is checked first, a bundle holding both "id" and "comment_id" is handled as
        // a post push.
        if (bundle.containsKey("id")) {
            handlePostReceived(bundle);
        } else if (bundle.containsKey("comment_id")) {
            handleCommentsReceived(bundle);
        } else {
            handleFacebookPush(bundle);
        }
    }

    private void handleCommentsReceived(Bundle bundle) {
        String commentId = bundle.getString("comment_id");
        String newsId = bundle.getString("post_id");
        String msg = bundle.getString("message");
        String userPhotoUrl = bundle.getString("user_photo");

        // A missing or non-numeric post id leaves postId null, and the push is dropped.
        Long postId = null;
        try {
            postId = Long.valueOf(newsId);
        }catch (NumberFormatException ignored) {}
        if (postId != null) {
            long readingPost = PreferencesManager.getInstance().getReadingPostForComments(this);
            // postId is unboxed for this comparison against the post whose comments are open. With
            // post 42 open, a push for post 42 shows nothing and a push for post 43 shows a
            // notification.
            if (postId != readingPost) {
                Utils.debugLog(TAG, "push shown");
                NotificationsHelper.showCommentNotification(commentId, postId, msg, userPhotoUrl, NOTIFICATION_ID, COMMENT_REQUEST_CODE, this);
            } else {
                Utils.debugLog(TAG, "push is not shown");
            }
        }
    }

    private void handlePostReceived(Bundle bundle) {
        String msg = bundle.getString("msg");
        String imageUrl = bundle.getString("image");
        // The id is read with get and cast, so a non-String value under "id" throws
        // ClassCastException before any notification is shown.
        String id = (String) bundle.get("id");

        // notification
        boolean silentNotification = false;
        if (bundle.containsKey("silent")) {
            // parseBoolean gives true only for "true" in any letter case, so any other value or a
            // null string leaves the notification audible.
            silentNotification = Boolean.parseBoolean(bundle.getString("silent"));
        }
        NotificationsHelper.showPostNotification(this, msg, imageUrl, id, silentNotification);

        // GA Event
        Map<String, String> mEventParams = new HashMap<String, String>();
        mEventParams.put("push_msg", msg);
        mEventParams.put("push_post_image", imageUrl);
        mEventParams.put("push_post_id", id);
        AppHelper.getInstance().sendUserAction(this,
                "SpecificPostScreen",
                AppHelper.EventsCategory.DIALOGS,
                "Push-notification has been received",
                null, mEventParams);

        // Local message
        try {
            // The debug console takes an int, so an id that is non-numeric or beyond int range
            // skips only this log entry. The delivery report below still runs with the raw string
            // id.
            DebugConsoleLogger.logPush(this, Integer.valueOf(id));
        }catch (NumberFormatException ignored) {}

        // Report delivery
        DataProvider.getInstance().executeRequest(new PushDeliveredRequest(id), new ResponseCallback<>());
    }

    private void handleFacebookPush(Bundle bundle) {
        // A null bundle shows no notification and sends no event.
        if (bundle != null) {
            String title = bundle.getString("title");
            String body = bundle.getString("body");

            NotificationsHelper.showFacebookNotification(getApplicationContext(), bundle, title, body);
            AppHelper.getInstance().sendUserAction(getApplicationContext(),
                    "SpecificPostScreen",
                    AppHelper.EventsCategory.DIALOGS,
                    "Facebook Push-notification has been received", null, null);
        }
    }


    /**
     * Each constant carries the string used for its push type; NONE carries an empty string.
     */
    public enum PushType {
        PUSH_NEWS("push_news"),
        NONE("");

        private String mType;

        PushType(String type) {
            mType = type;
        }

        public String getType() {
            return mType;
        }
    }
}
