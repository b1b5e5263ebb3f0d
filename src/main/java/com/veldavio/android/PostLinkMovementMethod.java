/*
 * Handles taps on links in a TextView's text. A URL containing news.example/ followed by digits
 * and a hyphen opens that post inside the app, and any other link opens in the browser. On a press
 * the tapped link's text is selected. On the release the URL is resolved, and an in-app post
 * launch is handed to the widget's click listener, so it runs when the view's own click fires.
 * Touches outside a link clear the selection and go to LinkMovementMethod, and getInstance hands
 * out one shared instance.
 */
package com.veldavio.android;

import android.content.Context;
import android.content.Intent;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.veldavio.android.ui.activities.LinkedPostActivity;
import com.veldavio.android.utils.Utils;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PostLinkMovementMethod extends LinkMovementMethod {
    /**
     * Created once by getInstance and shared by every TextView it is set on.
     */
    private static LinkMovementMethod sInstance;

    private PostLinkMovementMethod() {
    }

    @Override
    public boolean onTouchEvent(final TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();

        // Only press and release are resolved to a link; moves, cancels and other actions go
        // straight to the superclass.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
            int x = (int) event.getX();
            int y = (int) event.getY();

            // Turns view coordinates into layout coordinates: padding is subtracted and the
            // current scroll is added, so a tap on scrolled text finds the right character.
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();

            x += widget.getScrollX();
            y += widget.getScrollY();

            // Finds the line under y, then the character offset nearest x on that line.
            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            // A zero-width range returns every clickable span covering that one offset; only the
            // first is used.
            ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);

            if (link.length != 0) {
                if (action == MotionEvent.ACTION_UP) {
                    String url = ((URLSpan) link[0]).getURL();
                    final Context context = widget.getContext();
                    if (url != null && url.matches(".*news\\.example\\/(\\d+)-.*")) {
                        Pattern p = Pattern.compile(".*news\\.example\\/(\\d+)-.*");
                        Matcher m = p.matcher(url);
                        // -1 marks no usable id. Long.valueOf throws on a digit run too long for a
                        // long, the exception is swallowed and the id stays -1, so the link goes
                        // to the browser.
                        Long postId = -1L;

                        if (m.matches()) {
                            try {
                                postId = Long.valueOf(m.group(1));
                            } catch (Exception ignored) {
                            }
                        }

                        if (postId != -1) {
                            Intent resultIntent = LinkedPostActivity.getLaunchIntent(widget.getContext(),
                                    LinkedPostActivity.class, postId, url, -1L);
                            // Starting an activity from a context that is not an Activity needs a
                            // new task.
                            resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // The action carries the post id, so intents for different posts
                            // differ in their action.
                            resultIntent.setAction("post " + postId);
                            final Long finalPostId = postId;
                            // The activity starts from the widget's click listener, not from this
                            // touch event. This replaces any click listener set on the widget
                            // before, and the listener removes itself once it has run.
                            widget.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The listener is removed before the activity starts, so it
                                    // runs once per link release.
                                    v.setOnClickListener(null);
                                    context.startActivity(resultIntent);
                                    HashMap<String, String> eventParams = new HashMap<>();
                                    eventParams.put("post_id", String.valueOf(finalPostId));
                                    // Reports the in-app opening as an analytics event whose only
                                    // parameter is the post id.
                                    AppHelper.getInstance()
                                            .sendUserAction(context, "SpecificPostScreen", AppHelper.EventsCategory.NEWS_BODY,
                                                    "open link__in app news", null, eventParams);
                                }
                            });
                        } else {
                            // The pattern matched but no id could be parsed, so the link is
                            // handled like any other.
                            Utils.showLinkInBrowser(context, url);
                        }
                    } else {
                        Utils.showLinkInBrowser(context, url);
                    }


                } else if (action == MotionEvent.ACTION_DOWN) {
                    // On press the link's whole text is selected, so it shows highlighted while
                    // the finger is down.
                    Selection.setSelection(buffer, buffer.getSpanStart(link[0]), buffer.getSpanEnd(link[0]));
                }
                // Consuming the event means the superclass never sees a press or release on a
                // link, so the span's own onClick does not run.
                return true;
            } else {
                // A touch outside any link drops an earlier selection before the superclass
                // handles the event.
                Selection.removeSelection(buffer);
            }
        }

        return super.onTouchEvent(widget, buffer, event);
    }

    /**
     * Creates the instance lazily on the first call; the private constructor makes this the only
     * way to get one.
     */
    public static MovementMethod getInstance() {
        if (sInstance == null)
            sInstance = new PostLinkMovementMethod();

        return sInstance;
    }
}
