/*
 * Robolectric tests of HelperService's upkeep run: runUpkeep starts the service and waits until it
 * stops itself, after which the tests check stored posts, cache files and which service was
 * started. Each test runs upkeep more than once, and later runs depend on what earlier runs
 * stored, such as the time of the last cache clean or the registration id.
 */
package com.veldavio.android.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.veldavio.android.PreferencesManager;
import com.veldavio.android.TestUtils;
import com.veldavio.android.db.NewsContract;
import com.veldavio.android.gcm.RegistrationIntentService;
import com.veldavio.android.models.ModelsConverter;
import com.veldavio.android.models.db.Post;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class HelperServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = app.getContentResolver();

    /**
     * Returns only after the service has stopped itself, so its deletions and service starts are
     * visible to the assertions.
     */
    private void runUpkeep() throws Exception {
        HelperService service = Robolectric.buildService(HelperService.class, new Intent(app, HelperService.class))
                .create().startCommand(0, 1).get();
        TestUtils.waitFor(() -> shadowOf(service).isStoppedBySelf());
    }

    /**
     * Dates the post daysAgo days before now and files it under category 7 in "en".
     */
    private void storePost(long id, int daysAgo) {
        Post post = new Post();
        post.setId(id);
        post.setPublishDate(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(daysAgo));
        resolver.insert(Uri.withAppendedPath(NewsContract.NEWS_POST_URI_ITEM, String.valueOf(id)),
                ModelsConverter.convertPostToContentValues(post, "en", 7L));
    }

    /**
     * Returns the ids of all stored posts in ascending _id order.
     */
    private List<Long> storedPostIds() {
        List<Long> ids = new ArrayList<>();
        Cursor cursor = resolver.query(NewsContract.NEWS_POST_URI, null, null, null, "_id");
        while (cursor.moveToNext()) {
            ids.add(cursor.getLong(cursor.getColumnIndex("_id")));
        }
        cursor.close();
        return ids;
    }

    @Test
    public void cacheCleanRemovesOldNonFavouritesOncePerInterval() throws Exception {
        // Posts 1 and 2 are 15 days old; post 3 is one day old.
        storePost(1, 15);
        storePost(2, 15);
        storePost(3, 1);
        ContentValues favourite = new ContentValues();
        favourite.put(NewsContract.PostEntry.COLUMN_FAVORITE, 1);
        // Post 2 becomes a favourite and so survives cleaning despite its age.
        resolver.update(Uri.withAppendedPath(NewsContract.NEWS_POST_URI_ITEM, "2"), favourite, null, null);
        File cached = new File(app.getCacheDir(), "picture");
        assertTrue(cached.createNewFile());

        runUpkeep();
        // Only old non-favourite post 1 is removed, and files in the cache directory are deleted.
        assertEquals(Arrays.asList(2L, 3L), storedPostIds());
        assertFalse(cached.exists());

        // Post 4 is 20 days old, but this second run falls inside the clean interval, so nothing
        // is removed.
        storePost(4, 20);
        runUpkeep();
        assertEquals(Arrays.asList(2L, 3L, 4L), storedPostIds());
    }

    @Test
    public void registrationStartsOnlyWhenNoIdIsStoredOrItsUpdateIsDue() throws Exception {
        // With no registration id stored, upkeep starts registration with UPDATE_LANGUAGE false;
        // the getter's default of true makes that false a real value.
        runUpkeep();
        Intent registration = shadowOf(app).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), registration.getComponent().getClassName());
        assertFalse(registration.getBooleanExtra(RegistrationIntentService.UPDATE_LANGUAGE, true));

        // A stored id with a fresh update time means nothing is started.
        PreferencesManager.getInstance().setTimeOfUpdateRegId(app, "token-1");
        runUpkeep();
        assertNull(shadowOf(app).getNextStartedService());

        // Backdating the update time by eight days makes an update due, so registration starts
        // with UPDATE_LANGUAGE true.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putLong("reg_id_update_time", System.currentTimeMillis() - TimeUnit.DAYS.toMillis(8)).commit();
        runUpkeep();
        assertTrue(shadowOf(app).getNextStartedService().getBooleanExtra(RegistrationIntentService.UPDATE_LANGUAGE, false));
    }
}
