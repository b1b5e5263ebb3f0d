/*
 * Robolectric tests of the image gallery screen, driven through its pager, page counter, buttons
 * and toolbar menu, with shadows standing in for network state, permissions and the media content
 * resolver. Most tests start with launch(), which opens the gallery on three image URLs at
 * position 0 and waits until the first page holds a bitmap, so later steps act on a loaded image.
 * The fields controller, activity, pager and adapter are filled by launch() and shared by the
 * steps of one test. The tests check paging, an ad page that non-subscribers get and lose when the
 * network drops, stable pages across recreation, and saving or sharing a non-empty image file.
 */
package com.veldavio.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.veldavio.android.PreferencesManager;
import com.veldavio.android.R;
import com.veldavio.android.ServerRule;
import com.veldavio.android.TestUtils;
import com.veldavio.android.adapters.GalleryAdapter;
import com.veldavio.android.ui.activities.GalleryActivity;
import com.veldavio.android.ui.fragments.ImageGalleryFragment;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GalleryActivityTest {
    /**
     * The rule wraps every test here, though no test body calls it.
     */
    @Rule
    public final ServerRule server = new ServerRule();

    /**
     * Source of intents, strings, system services and permission grants for every test.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by launch(). saveBeforeTheImageLoadedWritesNothing assigns only activity, so the other
     * three stay null there.
     */
    private ActivityController<GalleryActivity> controller;
    private GalleryActivity activity;
    private ViewPager pager;
    private GalleryAdapter adapter;

    @Before
    public void setUp() throws Exception {
        // Runs before each test, so the save and share steps find external storage mounted when
        // they go to the public Pictures directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** Opens the gallery as the post screen does, on the first of three images. */
    private void launch() throws Exception {
        ArrayList<String> urls = new ArrayList<>();
        // i runs from 1 to 3, giving photo1 to photo3, so the counter starts at "1/3" when no ad
        // page is present.
        for (int i = 1; i <= 3; i++) {
            urls.add("https://app.newsfeed.example/images/photo" + i + ".png");
        }
        Intent intent = new Intent(app, GalleryActivity.class)
                .putStringArrayListExtra(GalleryActivity.LIST_IMAGES_URL_EXTRA, urls)
                .putExtra(GalleryActivity.POSITION_EXTRA, 0);
        // setup() takes the activity through create, start and resume, so the pager and adapter
        // exist when the next lines look them up.
        controller = Robolectric.buildActivity(GalleryActivity.class, intent).setup();
        activity = controller.get();
        pager = (ViewPager) activity.findViewById(R.id.gallery_pager);
        adapter = (GalleryAdapter) pager.getAdapter();
        // instantiateItem returns the fragment for page 0. Waiting for its bitmap makes save and
        // share act on a loaded image.
        TestUtils.waitFor(() -> ((ImageGalleryFragment) adapter.instantiateItem(pager, 0)).getImageBitmap() != null);
    }

    /**
     * Text of the page counter, such as "2/3" on the second of three pages.
     */
    private String page() {
        return ((TextView) activity.findViewById(R.id.tv_page)).getText().toString();
    }

    @Test
    public void counterAndNextMoveThroughImagesWithoutAdsForSubscribers() throws Exception {
        // An expiry one day ahead (86400000 ms) makes the user a subscriber. It must be set before
        // launch() so the screen is built without ads.
        PreferencesManager.getInstance().setSubscriptionExpirationDate(app, System.currentTimeMillis() + 86400000L);
        launch();
        assertEquals("1/3", page());
        // Of the two buttons, exactly one may be visible and labelled with the "next" string.
        int visibleNext = 0;
        for (int id : new int[]{R.id.btn_next, R.id.btn_call_to_action}) {
            TextView button = (TextView) activity.findViewById(id);
            if (button.getVisibility() == View.VISIBLE && button.getText().toString().equals(app.getString(R.string.next))) {
                visibleNext++;
            }
        }
        assertEquals(1, visibleNext);
        activity.findViewById(R.id.btn_next).performClick();
        TestUtils.settle(100);
        assertEquals("2/3", page());
        // The call-to-action button also moves forward one page, taking the counter from 2/3 to
        // 3/3.
        activity.findViewById(R.id.btn_call_to_action).performClick();
        TestUtils.settle(100);
        assertEquals("3/3", page());
        // For a subscriber the adapter never gained an ad page.
        assertFalse(adapter.containsAd());
    }

    @Test
    public void adPageComesAfterLoadAndGoesOffline() throws Exception {
        launch();
        // No subscription is set here, so the test waits for the adapter to add an ad page.
        TestUtils.waitFor(adapter::containsAd);
        assertTrue(adapter.isAd(1));
        // The ad sits at index 1, right after the first image, and counts as a page: three images
        // plus one ad gives "1/4".
        assertEquals("1/4", page());

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the connection can be restored after the offline step.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        // A null active network plus the connectivity broadcast makes the screen see the device as
        // offline. The test expects the ad page to be removed and the counter to drop back to 3.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        TestUtils.settle(100);
        assertFalse(adapter.containsAd());
        assertEquals("1/3", page());

        shadowOf(cm).setActiveNetworkInfo(online);
        // With the saved network back and a second broadcast, the ad page is expected to return.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        TestUtils.waitFor(adapter::containsAd);
        assertEquals("1/4", page());
    }

    @Test
    public void rotationReusesTheRestoredPages() throws Exception {
        launch();
        int pages = activity.getSupportFragmentManager().getFragments().size();
        controller.recreate();
        TestUtils.settle(100);
        // Recreation must end with the same fragment count, so restored pages are reused rather
        // than added on top.
        assertEquals(pages, controller.get().getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void openingTheMenuAgainAddsNoItems() throws Exception {
        launch();
        activity.openOptionsMenu();
        TestUtils.settle(100);
        // The toolbar menu holds exactly two items after the menu is opened again.
        assertEquals(2, ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().size());
    }

    @Test
    public void saveAsksForStoragePermissionThenWritesImageToPictures() throws Exception {
        launch();
        shadowOf(activity).clickMenuItem(R.id.btn_save);
        // The save click asks for storage permission. Its request code is reused so both answers
        // below reach the same handler.
        int request = shadowOf(activity).getLastRequestedPermission().requestCode;
        // A denial is expected to show a snackbar with the save-error text.
        activity.onRequestPermissionsResult(request, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        TestUtils.waitFor(() -> activity.findViewById(android.support.design.R.id.snackbar_text) != null);
        assertEquals(activity.getString(R.string.error_image_save),
                ((TextView) activity.findViewById(android.support.design.R.id.snackbar_text)).getText().toString());

        // The shadow grant comes before the granted callback, so the save path finds the
        // permission held.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(request, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowContentResolver resolver = shadowOf(activity.getContentResolver());
        // The save is asynchronous. Its sign of completion is an insert recorded on the shadow
        // content resolver.
        TestUtils.waitFor(() -> !resolver.getInsertStatements().isEmpty());
        List<ShadowContentResolver.InsertStatement> inserts = resolver.getInsertStatements();
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, inserts.get(0).getUri());
        File saved = new File(inserts.get(0).getContentValues().getAsString(MediaStore.MediaColumns.DATA));
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), activity.getString(R.string.app_name));
        // The DATA column gives the file path. It must lie in the app-named folder under the
        // public Pictures directory.
        assertEquals(folder, saved.getParentFile());
        assertTrue(saved.length() > 0);
    }

    @Test
    public void saveBeforeTheImageLoadedWritesNothing() throws Exception {
        // The permission is granted up front so the save click skips the request and goes straight
        // to saving.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ArrayList<String> urls = new ArrayList<>();
        urls.add("https://app.newsfeed.example/images/missing.png");
        // No POSITION_EXTRA is given, and the single URL is one whose image the test expects never
        // to load.
        activity = Robolectric.buildActivity(GalleryActivity.class, new Intent(app, GalleryActivity.class)
                .putStringArrayListExtra(GalleryActivity.LIST_IMAGES_URL_EXTRA, urls)).setup().get();
        shadowOf(activity).clickMenuItem(R.id.btn_save);
        // Allows 1000 ms for any background save before asserting that nothing was written.
        TestUtils.settle(1000);
        assertTrue(shadowOf(activity.getContentResolver()).getInsertStatements().isEmpty());
        String[] files = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), activity.getString(R.string.app_name)).list();
        // File.list() returns null when the folder does not exist, which counts as zero files.
        assertEquals(0, files == null ? 0 : files.length);
    }

    @Test
    public void shareStartsChooserWithTheImageFile() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        launch();
        shadowOf(activity).clickMenuItem(R.id.btn_share);
        // peekNextStartedActivity does not consume the intent, so getNextStartedActivity below
        // still returns it.
        TestUtils.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual SEND intent under EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream URI's path must point at a file that was written with content.
        assertTrue(new File(stream.getPath()).length() > 0);
    }
}
