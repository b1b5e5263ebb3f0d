/*
 * Robolectric tests of the post screens and their parts. They cover drawing a post from the local
 * store or from the server, not-found and failure handling, links and images inside the body, the
 * read-next section, and when swipes bring an interstitial ad. Data is loaded by running
 * DataProvider requests whose callback sets an AtomicBoolean, and the test waits on that flag
 * before opening a screen. open builds a screen from CorePostActivity.getLaunchIntent. find and
 * findText walk the view tree for visible views by type or by the start of their text. The server
 * rule can make HOST unavailable, which lets a test tell stored content from fetched content.
 */
package com.veldavio.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.veldavio.android.PreferencesManager;
import com.veldavio.android.R;
import com.veldavio.android.ServerRule;
import com.veldavio.android.TestUtils;
import com.veldavio.android.ads.interstitial.InterstitialPresenter;
import com.veldavio.android.ads.interstitial.NativeInterstitialDialog;
import com.veldavio.android.data.DataProvider;
import com.veldavio.android.data.remote.ResponseCallback;
import com.veldavio.android.data.remote.requests.PostListRequest;
import com.veldavio.android.data.remote.requests.PostRequest;
import com.veldavio.android.db.NewsContract;
import com.veldavio.android.db.repository.PostRepository;
import com.veldavio.android.manager.PostsSwipeManager;
import com.veldavio.android.models.ModelsConverter;
import com.veldavio.android.models.db.Category;
import com.veldavio.android.models.db.Post;
import com.veldavio.android.parser.elements.IframeElement;
import com.veldavio.android.parser.elements.VideoEnabledWebView;
import com.veldavio.android.ui.activities.CorePostActivity;
import com.veldavio.android.ui.activities.GalleryActivity;
import com.veldavio.android.ui.activities.LinkedPostActivity;
import com.veldavio.android.ui.activities.PostActivity;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class PostScreensTest {
    /**
     * setUnavailable(HOST, ...) on this rule makes the image and post host unreachable, or
     * reachable again.
     */
    @Rule
    public final ServerRule server = new ServerRule();

    /**
     * The host the tests cut off. The gallery image URLs use it too.
     */
    private static final String HOST = "app.newsfeed.example";
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Runs a PostRequest and waits until onNext is reached. The tests rely on the post being in
     * PostRepository afterwards.
     */
    private void store(long postId) throws Exception {
        AtomicBoolean done = new AtomicBoolean();
        DataProvider.getInstance().executeRequest(new PostRequest(context, postId), new ResponseCallback<Post>() {
            @Override
            public void onNext(Post post) {
                done.set(true);
            }
        });
        TestUtils.waitFor(done::get);
    }

    /**
     * postId, url and categoryId go into the launch intent. The tests pass null and -1 when there
     * is no link or category.
     */
    private static Activity open(Class<? extends CorePostActivity> activityClass, long postId, String url, long categoryId) {
        Intent intent = CorePostActivity.getLaunchIntent(RuntimeEnvironment.getApplication(), activityClass, postId, url, categoryId);
        ActivityController<? extends CorePostActivity> controller = Robolectric.buildActivity(activityClass, intent);
        return controller.setup().get();
    }

    /**
     * Depth-first walk: the root comes before its children and children in index order. Only the
     * view's own visibility is checked, so a visible child of a hidden group is still returned.
     */
    private static <T extends View> List<T> find(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root) && root.getVisibility() == View.VISIBLE) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(find(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    /**
     * Returns the first visible TextView in the walk's order whose text starts with the prefix, or
     * null if none does.
     */
    private static TextView findText(Activity activity, String start) {
        for (TextView view : find(activity.getWindow().getDecorView(), TextView.class)) {
            if (view.getText().toString().startsWith(start)) {
                return view;
            }
        }
        return null;
    }

    @Test
    public void storedPostIsDrawnWithoutTheServerAndAnUnstoredOneComesFromIt() throws Exception {
        store(1001);
        // The host is cut off after storing, so whatever post 1001 shows must come from the stored
        // copy.
        server.setUnavailable(HOST, true);
        Activity activity = open(LinkedPostActivity.class, 1001, null, -1);
        // The body is drawn asynchronously, so the test waits for a text starting with "Route"
        // before checking the rest.
        TestUtils.waitFor(() -> findText(activity, "Route") != null);
        View content = activity.findViewById(R.id.content);
        assertNotNull(findText(activity, "Lagos opens a new ferry line across the lagoon."));
        assertNotNull(findText(activity, "More on this: the earlier report"));
        assertEquals(1, find(content, TableLayout.class).size());
        // The drawn body holds one table and at least two visible images.
        assertTrue(find(content, ImageView.class).size() >= 2);
        // Opening the post marks the stored copy as read.
        assertTrue(PostRepository.getInstance().loadPost(context, 1001).isRead());

        server.setUnavailable(HOST, false);
        // Post 1002 was never stored. After its screen shows text from the server, a stored copy
        // exists.
        assertNull(PostRepository.getInstance().loadPost(context, 1002));
        Activity fromServer = open(LinkedPostActivity.class, 1002, null, -1);
        TestUtils.waitFor(() -> findText(fromServer, "Senate passes the new budget after a long night.") != null);
        assertNotNull(PostRepository.getInstance().loadPost(context, 1002));
    }

    @Test
    public void anIframeWithoutASourceIsLeftOut() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout parent = new LinearLayout(activity);
        // The iframe JSON has a width attribute but no src. Handling it must add no child to the
        // parent layout.
        new IframeElement(new JSONObject("{\"tagName\":\"iframe\",\"attributes\":{\"width\":\"560\"}}"), 1001, null)
                .handleOnUIThread(activity, parent);
        assertEquals(0, parent.getChildCount());
    }

    @Test
    public void aVideoCompletedWithoutAStartLeavesTheNextOnePlaying() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A completion on a view that never started must not leave state that changes the next
        // view.
        new VideoEnabledWebView(activity).onComplete();
        VideoEnabledWebView next = new VideoEnabledWebView(activity);
        next.loadUrl("https://www.youtube.com/embed/ferry1001");
        ((VideoEnabledWebView.VideoLifeCycle) shadowOf(next).getJavascriptInterface("videoController")).onStart();
        assertTrue(next.isPlaying());
        next.onComplete();
        assertFalse(next.isPlaying());
    }

    @Test
    public void notFoundSendsTheLinkToTheBrowserAndAFailureOffersARetry() throws Exception {
        String link = "https://www.news.example/999999-gone";
        Activity missing = open(LinkedPostActivity.class, 999999, link, -1);
        // For a post the server does not have, the screen finishes itself.
        TestUtils.waitFor(missing::isFinishing);
        // The browser intent is recorded on the application, with VIEW as its action and the
        // original link as its data.
        Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(link, browser.getDataString());

        server.setUnavailable(HOST, true);
        Activity failed = open(LinkedPostActivity.class, 1002, null, -1);
        // With the host down, the screen shows a "Something went wrong" text and stays open.
        TestUtils.waitFor(() -> findText(failed, "Something went wrong") != null);
        assertFalse(failed.isFinishing());
        server.setUnavailable(HOST, false);
        // The failure text acts as a retry. Once the host is back, clicking it loads the post and
        // the failure text disappears.
        findText(failed, "Something went wrong").performClick();
        TestUtils.waitFor(() -> findText(failed, "Senate passes the new budget after a long night.") != null);
        assertNull(findText(failed, "Something went wrong"));
    }

    @Test
    public void aPostLinkInTheTextOpensThatPostAndAnImageTheGallery() throws Exception {
        store(1001);
        Activity activity = open(LinkedPostActivity.class, 1001, null, -1);
        TestUtils.waitFor(() -> findText(activity, "More on this") != null);
        TextView text = findText(activity, "More on this");
        Spanned spanned = (Spanned) text.getText();
        URLSpan link = spanned.getSpans(0, spanned.length(), URLSpan.class)[0];
        // The link's last letter: Robolectric's text layout finds only a line's ends.
        int offset = spanned.getSpanEnd(link) - 1;
        Layout layout = text.getLayout();
        int line = layout.getLineForOffset(offset);
        // The 0.5f offset moves x into the character rather than onto its left edge. Padding
        // converts layout coordinates into view coordinates.
        float x = text.getTotalPaddingLeft() + layout.getPrimaryHorizontal(offset) + 0.5f;
        // y is the middle of the line. For a line from 0 to 20 with top padding 8, y is 8 + 10 =
        // 18.
        float y = text.getTotalPaddingTop() + (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f;
        long now = SystemClock.uptimeMillis();
        text.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // A DOWN followed by an UP at the same point 50 ms later is read as a tap on the link.
        text.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        TestUtils.settle(200);

        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(LinkedPostActivity.class.getName(), opened.getComponent().getClassName());
        // The linked URL leads to post 1002, opened in a new LinkedPostActivity.
        assertEquals(1002L, opened.getLongExtra("push_id_extra", -1));
        text.performClick();
        // A plain click on the text outside the link starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The second visible image in the body opens the gallery. It receives both image URLs,
        // with position 1 pointing at the tapped image.
        find(activity.findViewById(R.id.content), ImageView.class).get(1).performClick();
        Intent gallery = shadowOf(activity).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
        assertEquals(Arrays.asList("https://app.newsfeed.example/images/photo1.png", "https://app.newsfeed.example/images/photo2.png"),
                gallery.getStringArrayListExtra(GalleryActivity.LIST_IMAGES_URL_EXTRA));
        assertEquals(1, gallery.getIntExtra(GalleryActivity.POSITION_EXTRA, -1));
    }

    @Test
    public void readNextOffersThePreviousPostOfTheCategory() throws Exception {
        Category local = new Category("Local news", 17L, "local", true);
        // The category is stored at position 0 before its list is fetched, so the list request has
        // a category to attach the posts to.
        context.getContentResolver().insert(NewsContract.NEWS_CATEGORIES_URI, ModelsConverter.convertCategoryToContentValues(local, 0));
        AtomicBoolean done = new AtomicBoolean();
        // Fetches page 1 of the local list and waits, so post 1008 is known before its screen
        // opens.
        DataProvider.getInstance().executeRequest(new PostListRequest(context, local, 1, false), new ResponseCallback<List<Post>>() {
            @Override
            public void onNext(List<Post> posts) {
                done.set(true);
            }
        });
        TestUtils.waitFor(done::get);

        Activity activity = open(LinkedPostActivity.class, 1008, null, -1);
        TestUtils.waitFor(() -> findText(activity, "Power supply improves in three districts") != null);
        // The stored post had no content: it came from the server.
        TestUtils.waitFor(() -> findText(activity, "City council votes on cleaner streets plan.") != null);
        // The read-next section is expected to open post 1015, the category's previous post.
        activity.findViewById(R.id.rl_next_section).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LinkedPostActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1015L, next.getLongExtra("push_id_extra", -1));
    }

    @Test
    public void swipesBringTheInterstitialByTheSwipeRuleButNeverToASubscriber() throws Exception {
        AtomicBoolean done = new AtomicBoolean();
        // Loads page 1 of the latest list so the pager on post 1002 has neighbours to swipe to.
        DataProvider.getInstance().executeRequest(new PostListRequest(context, new Category("Latest", 2L, "latest", true), 1, false),
                new ResponseCallback<List<Post>>() {
                    @Override
                    public void onNext(List<Post> posts) {
                        done.set(true);
                    }
                });
        TestUtils.waitFor(done::get);

        // An expiry one day ahead makes a subscriber. The swipe counter is reset so earlier swipes
        // do not count.
        PreferencesManager.getInstance().setSubscriptionExpirationDate(context, System.currentTimeMillis() + 86400000L);
        PostsSwipeManager.getInstance().reset();
        AppCompatActivity subscriber = (AppCompatActivity) open(PostActivity.class, 1002, null, 2);
        for (int i = 0; i < 6; i++) {
            swipe(subscriber);
        }
        assertNull(subscriber.getSupportFragmentManager().findFragmentByTag("native_interstitial_tag"));
        // After six swipes a subscriber has no interstitial fragment and an empty ad container.
        assertEquals(0, ((ViewGroup) subscriber.findViewById(R.id.ll_adv)).getChildCount());

        // An expiry of -1 makes a non-subscriber. The counter is reset again before opening a
        // fresh screen.
        PreferencesManager.getInstance().setSubscriptionExpirationDate(context, -1);
        PostsSwipeManager.getInstance().reset();
        AppCompatActivity reader = (AppCompatActivity) open(PostActivity.class, 1002, null, 2);
        for (int i = 0; i < 3; i++) {
            swipe(reader);
            // None of the first three swipes shows the interstitial.
            assertNull(reader.getSupportFragmentManager().findFragmentByTag("native_interstitial_tag"));
        }
        swipe(reader);
        // The fourth swipe shows the native interstitial dialog and puts one view into the ad
        // container.
        assertTrue(reader.getSupportFragmentManager().findFragmentByTag("native_interstitial_tag") instanceof NativeInterstitialDialog);
        assertEquals(1, ((ViewGroup) reader.findViewById(R.id.ll_adv)).getChildCount());
    }

    @Test
    public void swipesAskForANativeAdAgainAfterASecondAdMobClose() throws Exception {
        PreferencesManager.getInstance().setSubscriptionExpirationDate(context, -1);
        PostsSwipeManager.getInstance().reset();
        AppCompatActivity reader = (AppCompatActivity) open(PostActivity.class, 1002, null, 2);
        InterstitialPresenter presenter = InterstitialPresenter.getInstance();
        // Creates the network interstitial before the shows below. The settle gives its load time
        // to finish.
        presenter.createAdMobInterstitial(reader);
        TestUtils.settle(50);
        // The first close loads another AdMob ad, the second none.
        presenter.showAds(reader);
        TestUtils.settle(50);
        presenter.showAds(reader);
        // With no network ad loaded after the second close, the swipe and the following showAds
        // are expected to show the native dialog.
        presenter.handleNewsSwipe(reader);
        TestUtils.settle(50);
        presenter.showAds(reader);
        TestUtils.settle(50);
        assertTrue(reader.getSupportFragmentManager().findFragmentByTag("native_interstitial_tag") instanceof NativeInterstitialDialog);
    }

    private static void swipe(Activity activity) throws Exception {
        // Waits until the post pager has its adapter, then moves forward exactly one page and
        // settles for 100 ms so swipe handling runs before the next check.
        TestUtils.waitFor(() -> ((ViewPager) activity.findViewById(R.id.vp_posts)).getAdapter() != null);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.vp_posts);
        pager.setCurrentItem(pager.getCurrentItem() + 1);
        TestUtils.settle(100);
    }
}
