/*
 * Robolectric tests that drive the news content provider through the application's ContentResolver
 * and check, through ModelsConverter, the rows read back after inserts, updates, queries and
 * deletes of categories and posts. The category test relies on call order: categories inserted
 * before onboarding is marked shown read back as active, while those inserted afterwards keep the
 * ACTIVE value they were given. The post test stores three posts under category 7 and one under
 * category 8. It then marks one read and stores it again before reading the category-7 join newest
 * first.
 */
package com.veldavio.android.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.veldavio.android.PreferencesManager;
import com.veldavio.android.models.ModelsConverter;
import com.veldavio.android.models.db.Category;
import com.veldavio.android.models.db.Post;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

/**
 * The provider as the started app's ContentResolver reaches it.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsProviderTest {
    /**
     * Every query and write in this class goes through the resolver of the application Robolectric
     * starts for the test.
     */
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    /**
     * Builds a single-row URI by appending the id as a path segment, so
     * item(NEWS_CATEGORIES_URI_ITEM, 20) addresses the row with id 20.
     */
    private static Uri item(Uri uri, long id) {
        return Uri.withAppendedPath(uri, String.valueOf(id));
    }

    /**
     * Ordering by COLUMN_POSITION makes list indexes follow stored position rather than insert
     * order; the converter also closes the cursor.
     */
    private List<Category> storedCategories() {
        return ModelsConverter.convertCategoriesAndClose(resolver.query(NewsContract.NEWS_CATEGORIES_URI, null, null, null,
                NewsContract.CategoryEntry.COLUMN_POSITION));
    }

    /**
     * Sets only id, title and publish date, with the title derived from the id: post(12, 3000)
     * gives "Post 12" dated 3000.
     */
    private static Post post(long id, long publishDate) {
        Post post = new Post();
        post.setId(id);
        post.setTitle("Post " + id);
        post.setPublishDate(publishDate);
        return post;
    }

    @Test
    public void categoriesStartActiveOnlyBeforeOnboardingAndKeepUserChoicesOnSync() {
        // Both rows go in before onboarding is marked shown, and Politics is passed as inactive.
        resolver.bulkInsert(NewsContract.NEWS_CATEGORIES_URI, ModelsConverter.convertCategoriesToContentValues(Arrays.asList(
                new Category("Latest", 2L, "latest", true), new Category("Politics", 122103L, "politics", false))));
        List<Category> categories = storedCategories();
        assertEquals(Arrays.asList(2L, 122103L), Arrays.asList(categories.get(0).getId(), categories.get(1).getId()));
        // Politics reads back active although it was inserted with active false, because
        // onboarding has not been shown yet.
        assertTrue(categories.get(1).getActive());

        // From here on an insert keeps the ACTIVE value it is given.
        PreferencesManager.getInstance().setOnboardingShown(RuntimeEnvironment.getApplication());
        // Position 2 puts Sports third in position order, after Latest and Politics.
        resolver.insert(NewsContract.NEWS_CATEGORIES_URI, ModelsConverter.convertCategoryToContentValues(new Category("Sports", 20L, "sports", false), 2));
        ContentValues inactive = new ContentValues();
        inactive.put(NewsContract.CategoryEntry.COLUMN_ACTIVE, false);
        assertEquals(1, resolver.update(item(NewsContract.NEWS_CATEGORIES_URI_ITEM, 122103), inactive, null, null));
        // A sync of a known category renames it and keeps ACTIVE.
        resolver.update(item(NewsContract.NEWS_CATEGORIES_URI_ITEM, 2), ModelsConverter.convertCategoryToContentValues(
                new Category("Newest", 2L, "latest", false)), null, null);

        // In position order the rows are Latest (renamed Newest), Politics and Sports.
        categories = storedCategories();
        assertEquals("Newest", categories.get(0).getName());
        assertTrue(categories.get(0).getActive());
        assertFalse(categories.get(1).getActive());
        assertEquals("sports", categories.get(2).getSlug());
        assertFalse(categories.get(2).getActive());

        // Deleting Sports by its item URI reports one row and leaves two.
        assertEquals(1, resolver.delete(item(NewsContract.NEWS_CATEGORIES_URI_ITEM, 20), null, null));
        assertEquals(2, storedCategories().size());
    }

    @Test
    public void postsAreLinkedToTheirCategoryAndStartUnread() {
        // Category 7 gets posts dated 1000, 3000 and 2000, so newest first reads 12, 13, 11.
        for (Post post : Arrays.asList(post(11, 1000), post(12, 3000), post(13, 2000))) {
            resolver.insert(item(NewsContract.NEWS_POST_URI_ITEM, post.getId()), ModelsConverter.convertPostToContentValues(post, "en", 7L));
        }
        // Post 14 is the newest of all but belongs to category 8, so the category-7 query must not
        // return it.
        resolver.insert(item(NewsContract.NEWS_POST_URI_ITEM, 14), ModelsConverter.convertPostToContentValues(post(14, 4000), "en", 8L));
        ContentValues read = new ContentValues();
        read.put(NewsContract.PostEntry.COLUMN_IS_READ, 1);
        resolver.update(item(NewsContract.NEWS_POST_URI_ITEM, 12), read, null, null);
        // Storing the post again keeps its read flag and adds no second link.
        resolver.insert(item(NewsContract.NEWS_POST_URI_ITEM, 12), ModelsConverter.convertPostToContentValues(post(12, 3000), "en", 7L));

        // A count of 3 shows both that post 14 is excluded and that storing post 12 again added no
        // second row.
        Cursor cursor = resolver.query(item(NewsContract.NEWS_POSTS_BY_CATEGORY_URI_ITEM, 7), null, null, null,
                NewsContract.PostEntry.COLUMN_PUBLISH_DATE + " DESC");
        assertEquals(3, cursor.getCount());
        cursor.moveToFirst();
        Post newest = ModelsConverter.convertPost(cursor);
        assertEquals(Long.valueOf(12), newest.getId());
        assertTrue(newest.isRead());
        cursor.moveToNext();
        Post next = ModelsConverter.convertPost(cursor);
        assertEquals(Long.valueOf(13), next.getId());
        assertFalse(next.isRead());
        cursor.close();

        // After the delete, a query by _id finds nothing and convertPostAndClose returns null.
        assertEquals(1, resolver.delete(item(NewsContract.NEWS_POST_URI_ITEM, 13), null, null));
        assertNull(ModelsConverter.convertPostAndClose(RuntimeEnvironment.getApplication(),
                resolver.query(NewsContract.NEWS_POST_URI, null, "_id = ?", new String[]{"13"}, null), null));
    }
}
