/*
 * Robolectric tests of the news data layer against the stub server. Post pages and single posts
 * are fetched through DataProvider and must land in the content provider with their category.
 * Category sync must reconcile the stored list with the server's, deleted posts must leave
 * storage, and remote configs must be kept until expiry and drive the update check. Callback
 * requests are awaited with TestUtils.waitFor, which runs the main looper until the result arrives
 * or 15 s pass.
 */
package com.veldavio.android.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Point;

import com.veldavio.android.PreferencesManager;
import com.veldavio.android.ServerRule;
import com.veldavio.android.TestUtils;
import com.veldavio.android.UpdateCheck;
import com.veldavio.android.data.remote.ResponseCallback;
import com.veldavio.android.data.remote.requests.GetCategoriesRequest;
import com.veldavio.android.data.remote.requests.GetDeletedPosts;
import com.veldavio.android.data.remote.requests.PostListRequest;
import com.veldavio.android.data.remote.requests.PostRequest;
import com.veldavio.android.db.NewsContract;
import com.veldavio.android.db.repository.FeedRepository;
import com.veldavio.android.loaders.RightEdgeLoader;
import com.veldavio.android.models.ModelsConverter;
import com.veldavio.android.models.db.Category;
import com.veldavio.android.models.db.Post;
import com.veldavio.android.preferences.ConfigPreferencesManager;
import com.veldavio.android.utils.Utils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import retrofit.RetrofitError;

@RunWith(RobolectricTestRunner.class)
public class NetworkLayerTest {
    @Rule
    public final ServerRule server = new ServerRule();

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Fetches one page of a category and returns the posts given to onNext. Only onNext is
     * overridden, so a failed request leaves the result null, and waitFor ends in an
     * AssertionError after 15 s.
     */
    private List<Post> loadPage(Category category, int page) throws Exception {
        AtomicReference<List<Post>> result = new AtomicReference<>();
        DataProvider.getInstance().executeRequest(new PostListRequest(context, category, page, false), new ResponseCallback<List<Post>>() {
            @Override
            public void onNext(List<Post> posts) {
                result.set(posts);
            }
        });
        TestUtils.waitFor(() -> result.get() != null);
        return result.get();
    }

    /**
     * Keeps order and duplicates, so a post listed twice appears twice.
     */
    private static List<Long> ids(List<Post> posts) {
        List<Long> ids = new ArrayList<>();
        for (Post post : posts) {
            ids.add(post.getId());
        }
        return ids;
    }

    @Test
    public void pagesAreStoredWithTheirCategoryAndLatestStartsWithTrending() throws Exception {
        Category latest = new Category("Latest", 2L, "latest", true);
        List<Post> first = loadPage(latest, 1);
        // Latest opens with the trending posts 1004 and 1009, then lists them again as ordinary
        // posts, so the first six ids hold each of them twice.
        assertEquals(Arrays.asList(1004L, 1009L, 1004L, 1009L, 1001L, 1002L), ids(first).subList(0, 6));
        assertTrue(first.get(0).isTrending() && first.get(1).isTrending());
        assertFalse(first.get(2).isTrending());
        Point size = Utils.getDisplaySize(context);
        // The request must carry the device's display size as screenWidth and screenHeight.
        assertEquals(String.valueOf(size.x), server.data().lastPostsQuery().get("screenWidth"));
        assertEquals(String.valueOf(size.y), server.data().lastPostsQuery().get("screenHeight"));
        // After page 1, the provider holds 15 posts for category id 2.
        assertEquals(15, FeedRepository.getInstance().loadPostsByCategory(context, 2, 0, 0, false).size());

        assertEquals(Arrays.asList(1016L, 1017L, 1018L, 1019L, 1020L), ids(loadPage(latest, 2)));
        // RightEdgeLoader, asked for category 2 and page 2, must give the same five ids as the
        // network request.
        assertEquals(Arrays.asList(1016L, 1017L, 1018L, 1019L, 1020L), ids(new RightEdgeLoader(context,
                new RightEdgeLoader.Builder().setCategoryId(2L).setPage(2).build()).loadInBackground()));
        // A second category, Local news with id 17, gets its own page and its own stored rows.
        assertEquals(Arrays.asList(1001L, 1008L, 1015L), ids(loadPage(new Category("Local news", 17L, "local", true), 1)));
        assertEquals(Arrays.asList(1001L, 1008L, 1015L), ids(FeedRepository.getInstance().loadPostsByCategory(context, 17, 0, 0, false)));
    }

    @Test
    public void postRequestStoresAKnownPostAndGives404ForAnUnknownOne() throws Exception {
        AtomicReference<Object> result = new AtomicReference<>();
        // The category row is inserted first, so the stored post can be read back under category
        // 17 with its slug.
        context.getContentResolver().insert(NewsContract.NEWS_CATEGORIES_URI,
                ModelsConverter.convertCategoryToContentValues(new Category("Local news", 17L, "local", true), 0));
        DataProvider.getInstance().executeRequest(new PostRequest(context, 1001), new ResultCallback(result));
        TestUtils.waitFor(() -> result.get() != null);
        Post stored = FeedRepository.getInstance().loadPostsByCategory(context, 17, 0, 0, true).get(0);
        assertEquals(Long.valueOf(1001), stored.getId());
        // The stored content keeps the post body as JSON elements; this checks that a table
        // element survived.
        assertTrue(stored.getContent().contains("\"tagName\":\"table\""));
        assertEquals("local", stored.getCategory().getSlug());

        result.set(null);
        DataProvider.getInstance().executeRequest(new PostRequest(context, 999999), new ResultCallback(result));
        TestUtils.waitFor(() -> result.get() != null);
        // An unknown id fails with a RetrofitError whose response status is 404, delivered through
        // onError.
        assertEquals(404, ((RetrofitError) result.get()).getResponse().getStatus());
    }

    @Test
    public void categoriesSyncDeletesObsoleteUpdatesKnownAndAppendsNew() throws Exception {
        // Stores Latest (2), an old name for id 17, and a category Gone (1) that the server no
        // longer lists.
        context.getContentResolver().bulkInsert(NewsContract.NEWS_CATEGORIES_URI, ModelsConverter.convertCategoriesToContentValues(Arrays.asList(
                new Category("Latest", 2L, "latest", true), new Category("Old local", 17L, "local", true), new Category("Gone", 1L, "gone", true))));
        // The sync runs as for a user who has finished onboarding.
        PreferencesManager.getInstance().setOnboardingShown(context);

        // Called directly on this thread, so the provider is already updated when it returns.
        new GetCategoriesRequest(context).loadDataFromNetwork();

        // Sorted by the position column, so list indices match stored positions.
        List<Category> stored = ModelsConverter.convertCategoriesAndClose(context.getContentResolver().query(
                NewsContract.NEWS_CATEGORIES_URI, null, null, null, NewsContract.CategoryEntry.COLUMN_POSITION));
        // The sync leaves 8 rows. Gone is deleted, id 17 takes the server's name and stays active,
        // and new categories such as politics are added inactive, with sports last.
        assertEquals(8, stored.size());
        assertFalse(stored.contains(new Category("Gone", 1L, "gone", true)));
        assertEquals("Local news", stored.get(1).getName());
        assertTrue(stored.get(1).getActive());
        assertEquals("politics", stored.get(2).getSlug());
        assertFalse(stored.get(2).getActive());
        assertEquals("sports", stored.get(7).getSlug());
    }

    @Test
    public void postsDeletedOnTheServerLeaveTheProvider() throws Exception {
        loadPage(new Category("Latest", 2L, "latest", true), 1);
        // The server now lists 1002 as deleted.
        server.data().deletePost(1002);

        // The request returns the deleted ids and removes those posts from storage, while others
        // such as 1001 remain.
        assertEquals(Arrays.asList(1002L), new GetDeletedPosts(context).loadDataFromNetwork());
        List<Long> left = ids(FeedRepository.getInstance().loadPostsByCategory(context, 2, 0, 0, false));
        assertFalse(left.contains(1002L));
        assertTrue(left.contains(1001L));
    }

    @Test
    public void configsAreKeptUntilTheyExpireAndDecideTheUpdate() throws Exception {
        ConfigPreferencesManager configs = ConfigPreferencesManager.getInstance();
        AtomicReference<ConfigPreferencesManager> checked = new AtomicReference<>();
        UpdateCheck.getInstance().setUpdateCheckListener(checked::set);
        // The first check will fetch soft_update_version 720 from the server.
        server.data().setConfig("soft_update_version", "720");

        UpdateCheck.getInstance().checkUpdateIfNeeded(context);
        TestUtils.waitFor(() -> checked.get() != null);
        // With these configs a soft update is needed, but a forced one is not.
        assertTrue(configs.needUpdateApplication(context));
        assertFalse(configs.needForceUpdateApplication(context));

        // Unexpired configs are not fetched again.
        server.data().setConfig("force_update_version", "719");
        checked.set(null);
        // The configs fetched above have not expired, so the check answers without waiting: the
        // listener is called before the method returns, and the new force_update_version 719 is
        // not seen.
        UpdateCheck.getInstance().checkUpdateIfNeeded(context);
        assertNotNull(checked.get());
        assertFalse(configs.needForceUpdateApplication(context));

        // Expiring the stored configs makes the next check fetch again and pick up 719, which
        // turns on the forced update.
        configs.resetExpiredTimeConfigs(context);
        checked.set(null);
        UpdateCheck.getInstance().checkUpdateIfNeeded(context);
        TestUtils.waitFor(() -> checked.get() != null);
        assertTrue(configs.needForceUpdateApplication(context));
        // Clears the listener on the shared UpdateCheck so later tests do not call into this
        // test's reference.
        UpdateCheck.getInstance().setUpdateCheckListener(null);
    }

    /**
     * Stores either the post or the error, so waitFor ends on success and failure alike.
     */
    private static class ResultCallback extends ResponseCallback<Post> {
        private final AtomicReference<Object> mResult;

        ResultCallback(AtomicReference<Object> result) {
            mResult = result;
        }

        @Override
        public void onNext(Post post) {
            mResult.set(post);
        }

        @Override
        public void onError(Throwable e) {
            mResult.set(e);
        }
    }
}
