/*
 * Robolectric tests of the home feed. Each test finishes onboarding first, launches HomeActivity
 * through HomeScreens and waits through openFeed until the adapter holds a given number of posts.
 * They then check what the adapter holds: post order, ad and invite rows, and what taps on rows
 * start or store. Preference flags set before a launch decide whether the invite row and ads
 * appear, so flags are set before the launch they should affect.
 */
package com.veldavio.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.veldavio.android.PreferencesManager;
import com.veldavio.android.R;
import com.veldavio.android.ServerRule;
import com.veldavio.android.TestUtils;
import com.veldavio.android.adapters.BaseNewsAdapter;
import com.veldavio.android.adapters.view_holders.NewsStyleTypes;
import com.veldavio.android.db.NewsContract;
import com.veldavio.android.models.ModelsConverter;
import com.veldavio.android.ui.activities.HomeActivity;
import com.veldavio.android.ui.activities.PostActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The feed as the home screen shows it: the news of the first category, "Latest".
 */
@RunWith(RobolectricTestRunner.class)
public class FeedTest {
    @Rule
    public final ServerRule server = new ServerRule();

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // The feed is reached only after onboarding is done.
        HomeScreens.finishOnboarding();
    }

    private static BaseNewsAdapter adapter(HomeActivity home) {
        return (BaseNewsAdapter) ((RecyclerView) home.findViewById(R.id.rv_posts)).getAdapter();
    }

    /**
     * Polls until the adapter holds exactly the given number of posts, then returns it.
     */
    private static BaseNewsAdapter openFeed(HomeActivity home, int posts) throws Exception {
        TestUtils.waitFor(() -> adapter(home).getPostsCount() == posts);
        return adapter(home);
    }

    /**
     * Items with no data, such as ad or invite rows, are skipped, so list index n is the n-th
     * post.
     */
    private static List<Long> postIds(BaseNewsAdapter adapter) {
        List<Long> ids = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getItem(i).getData() != null) {
                ids.add(adapter.getItem(i).getData().getId());
            }
        }
        return ids;
    }

    /**
     * Walks past leading rows without data to the first post; the loop assumes at least one post
     * is present.
     */
    private static int firstPostPosition(BaseNewsAdapter adapter) {
        int position = 0;
        while (adapter.getItem(position).getData() == null) {
            position++;
        }
        return position;
    }

    @Test
    public void serverPostsShowTrendingFirstAndTheNextPageAppends() throws Exception {
        // Marking the invite as done keeps the invite row out of the feed.
        PreferencesManager.getInstance().setInvitedToFriendsNativeDialog(app, true);
        HomeActivity home = HomeScreens.launchHome();
        BaseNewsAdapter adapter = openFeed(home, 15);
        // Trending posts 1004 and 1009 come before 1001.
        assertEquals(1004L, (long) postIds(adapter).get(0));
        assertEquals(1009L, (long) postIds(adapter).get(1));
        assertEquals(1001L, (long) postIds(adapter).get(2));
        RecyclerView list = (RecyclerView) home.findViewById(R.id.rv_posts);
        TestUtils.waitFor(() -> list.findViewHolderForAdapterPosition(firstPostPosition(adapter)) != null);
        TextView date = (TextView) list.findViewHolderForAdapterPosition(firstPostPosition(adapter)).itemView.findViewById(R.id.tv_date);
        // The first post is trending, so it shows the trending label where a date would be.
        assertEquals(app.getString(R.string.trending), date.getText().toString());

        // Scrolling to the end loads the next page: 15 posts become 20, the last being 1020.
        list.scrollToPosition(adapter.getItemCount() - 1);
        openFeed(home, 20);
        assertEquals(1020L, (long) postIds(adapter).get(19));
    }

    @Test
    public void offlineTheStoredPageIsShown() throws Exception {
        openFeed(HomeScreens.launchHome(), 15);
        // A null active network makes the device offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        BaseNewsAdapter adapter = openFeed(HomeScreens.launchHome(), 15);
        // The stored page starts with 1001 rather than the trending 1004.
        assertEquals(1001L, (long) postIds(adapter).get(0));
    }

    @Test
    public void adSlotsSitWhereTheAdapterPutsThemAndNoneForASubscriber() throws Exception {
        PreferencesManager.getInstance().setInvitedToFriendsNativeDialog(app, true);
        BaseNewsAdapter adapter = openFeed(HomeScreens.launchHome(), 15);
        // Ads arrive asynchronously, so the test waits for them.
        TestUtils.waitFor(adapter::hasAds);
        // The first ad sits at FIRST_AD_POS and each next one getNewsBlockPerPage() + 2 rows
        // further on.
        int expected = BaseNewsAdapter.FIRST_AD_POS;
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Every position is checked both ways: an ad exactly where expected and nowhere else.
            assertEquals("position " + i, i == expected, adapter.getItemViewType(i) == NewsStyleTypes.ADS);
            if (i == expected) {
                expected += adapter.getNewsBlockPerPage() + 2;
            }
        }

        // An expiry one minute ahead makes the user a subscriber for the next launch.
        PreferencesManager.getInstance().setSubscriptionExpirationDate(app, System.currentTimeMillis() + 60000);
        BaseNewsAdapter subscribed = openFeed(HomeScreens.launchHome(), 15);
        TestUtils.settle(300);
        assertFalse(subscribed.hasAds());
        // Fifteen items for fifteen posts means no ad or invite rows at all.
        assertEquals(15, subscribed.getItemCount());
    }

    /**
     * Finds the invite row in a feed of 15 posts, scrolls to it and waits for its holder to be
     * bound.
     */
    private static View inviteRow(HomeActivity home) throws Exception {
        RecyclerView list = (RecyclerView) home.findViewById(R.id.rv_posts);
        int row = findType(openFeed(home, 15), NewsStyleTypes.INVITE_FRIENDS);
        list.scrollToPosition(row);
        TestUtils.waitFor(() -> list.findViewHolderForAdapterPosition(row) != null);
        return list.findViewHolderForAdapterPosition(row).itemView;
    }

    @Test
    public void theInviteRowHidesAndInvites() throws Exception {
        HomeActivity hidden = HomeScreens.launchHome();
        inviteRow(hidden).findViewById(R.id.tv_invite_friends_hide).performClick();
        assertEquals(-1, findType(adapter(hidden), NewsStyleTypes.INVITE_FRIENDS));
        // Adding an empty page rebuilds the rows, and the invite row must stay gone.
        adapter(hidden).addPosts(new ArrayList<>());
        assertEquals(-1, findType(adapter(hidden), NewsStyleTypes.INVITE_FRIENDS));
        assertTrue(PreferencesManager.getInstance().isInvitedToFriendsNativeDialog(app));
        // Hiding starts no invite activity.
        assertNull(shadowOf(hidden).getNextStartedActivityForResult());

        PreferencesManager.getInstance().setInvitedToFriendsNativeDialog(app, false);
        HomeActivity home = HomeScreens.launchHome();
        BaseNewsAdapter adapter = adapter(home);
        // Invite starts the app-invite activity for a result and also removes the row.
        inviteRow(home).findViewById(R.id.tv_invite_friends_invite).performClick();
        Intent invite = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals("com.google.android.gms.appinvite.ACTION_APP_INVITE", invite.getAction());
        assertEquals(-1, findType(adapter, NewsStyleTypes.INVITE_FRIENDS));
        assertTrue(PreferencesManager.getInstance().isInvitedToFriendsNativeDialog(app));

        // Once the invite flag is set, a new launch shows no invite row.
        assertEquals(-1, findType(openFeed(HomeScreens.launchHome(), 15), NewsStyleTypes.INVITE_FRIENDS));
    }

    /**
     * Returns the first position with that view type, or -1 when there is none.
     */
    private static int findType(BaseNewsAdapter adapter, int type) {
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getItemViewType(i) == type) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void theBookmarkTogglesFavoriteAndATapOpensThePost() throws Exception {
        PreferencesManager.getInstance().setInvitedToFriendsNativeDialog(app, true);
        HomeActivity home = HomeScreens.launchHome();
        RecyclerView list = (RecyclerView) home.findViewById(R.id.rv_posts);
        BaseNewsAdapter adapter = openFeed(home, 15);
        int row = firstPostPosition(adapter);
        TestUtils.waitFor(() -> list.findViewHolderForAdapterPosition(row) != null);
        // The bookmark toggles post 1004's stored favourite flag on, then off again.
        list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.iv_bookmark).performClick();
        assertTrue(isFavorite(1004));
        list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.iv_bookmark).performClick();
        assertFalse(isFavorite(1004));

        // Tapping the row opens PostActivity with the post id 1004.
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
        Intent post = shadowOf(home).getNextStartedActivity();
        assertEquals(PostActivity.class.getName(), post.getComponent().getClassName());
        assertEquals(1004L, post.getSerializableExtra("push_id_extra"));
    }

    /**
     * Reads the stored post by id; the converter closes the cursor.
     */
    private boolean isFavorite(long id) {
        return ModelsConverter.convertPostAndClose(app, app.getContentResolver().query(NewsContract.NEWS_POST_URI, null,
                "_id = ?", new String[]{String.valueOf(id)}, null), null).getFavorite();
    }
}
