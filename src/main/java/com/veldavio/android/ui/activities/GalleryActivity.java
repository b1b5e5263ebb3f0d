/*
 * Shows a swipeable pager of images whose URLs come from the launching intent or, after a
 * rotation, from saved state, and lets the user save or share the current image. Save and share
 * first pass a runtime storage-permission check, and the requested action is kept in mAction so
 * the permission callback can resume it. Both run on a single-thread executor that compresses the
 * current page's bitmap to a timestamped JPEG in the public Pictures folder. With more than one
 * image a native ad is loaded and inserted into the pager, and a connectivity receiver active
 * between onStart and onStop adds or removes ads as the network changes.
 */
package com.veldavio.android.ui.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldavio.android.AppHelper;
import com.veldavio.android.PreferencesManager;
import com.veldavio.android.R;
import com.veldavio.android.adapters.GalleryAdapter;
import com.veldavio.android.ads.AdsInGalleryPresenter;
import com.veldavio.android.receivers.NetworkStateChangeReceiver;
import com.veldavio.android.ui.fragments.ImageGalleryFragment;
import com.veldavio.android.utils.Utils;
import com.zenmerio.android.CoreApplication;
import com.flurry.android.FlurryAgent;
import com.welsara.android.manager.SessionManager;

import io.branch.referral.Branch;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GalleryActivity extends AppCompatActivity {
    private static final String IMAGE_TYPE = "image/*";
    /**
     * Request code passed with the share chooser.
     */
    private static final int REQUEST_SEND_IMAGE = 1;
    /**
     * Highest JPEG quality value accepted by Bitmap.compress.
     */
    private static final int IMAGE_QUALITY = 100;
    private static final String IMAGE_FORMAT = ".jpeg";
    private static final int REQUEST_WRITE_EXTERNAL_STORAGE_PERMISSION = 2;
    /**
     * Action codes stored in mAction while a permission request is pending.
     */
    private static final int ACTION_SAVE = 0;
    private static final int ACTION_SHARE = 1;
    public static final String SCREEN = "GALLERY";
    public static final String LIST_IMAGES_URL_EXTRA = "list_images_url";
    public static final String POSITION_EXTRA = "open_image_position";

    /**
     * Last file written for sharing; deleted before the next share and in onDestroy, so at most
     * one share copy is left by this activity.
     */
    private File mShareImageFile = null;
    /**
     * -1 means no action requested yet; only set on Android M and later.
     */
    private int mAction = -1;

    private GalleryAdapter galleryAdapter;
    private ViewPager galleryPager;
    private Menu galleryMenu;
    private Toolbar mToolbar;
    private NetworkStateChangeReceiver networkChangeReceiver;
    private NetworkChangeListener networkChangeListener;
    private ExecutorService mExecutor;
    private AdsInGalleryPresenter nativeAdPresenter;
    /**
     * Read from preferences at creation and on reconnect, and forced true when a loaded ad is not
     * an installed ad; decides whether ad pages use the ad's own call-to-action text.
     */
    private boolean showCallToAction;
    private boolean isRotateScreen;
    private List<String> imageUrlList;
    /**
     * Zero-based pager index, restored from saved state or the intent.
     */
    private int currentImagePosition = 0;
    private TextView btnCallToAction;
    private TextView tvPage;
    private TextView btnNext;
    private CoreApplication application;
    /**
     * Volatile so the ad callback sees the flag set in onDestroy and ignores ads that arrive after
     * destruction.
     */
    private volatile boolean isDestroyed = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        application = (CoreApplication) getApplicationContext();
        // Saved state exists only after onSaveInstanceState, which writes is_rotate_screen as true
        // only for a configuration change such as a rotation. Only that flag is dropped:
        // onRestoreInstanceState gets the rest of the same bundle, so the pager reuses the restored
        // pages.
        if (savedInstanceState != null) {
            isRotateScreen = savedInstanceState.getBoolean("is_rotate_screen", false);
            currentImagePosition = savedInstanceState.getInt(POSITION_EXTRA, 0);
            imageUrlList = savedInstanceState.getStringArrayList(LIST_IMAGES_URL_EXTRA);
            savedInstanceState.remove("is_rotate_screen");
        }

        // Paired with closeActivity in onDestroy, which the instance destroyed for the rotation
        // skips.
        if (!isRotateScreen) {
            application.openNewActivity();
        }

        initToolbar();

        initializeViews();

        // Read before loadAdIfNeed so the first updateNavigationButtons call uses the stored
        // preference.
        showCallToAction = PreferencesManager.getInstance().showGalleryCallToAction(getApplicationContext());

        // Runs after the saved-state reads, so intent extras, when present, override the restored
        // list and position.
        processIntentParams();

        galleryAdapter = new GalleryAdapter(getSupportFragmentManager());

        galleryPager = (ViewPager) findViewById(R.id.gallery_pager);
        galleryPager.setOnPageChangeListener(new GalleryPageChangeListener());
        galleryPager.setPageMargin(30);
        galleryPager.setAdapter(galleryAdapter);

        // The list may be null when neither the intent nor saved state supplied one; loadAdIfNeed
        // and updatePageView check for that.
        galleryAdapter.setImageUrlList(imageUrlList);
        galleryPager.setCurrentItem(currentImagePosition);
        // Save and share run one at a time on this thread to keep bitmap compression and disk
        // writes off the main thread.
        mExecutor = Executors.newSingleThreadExecutor();

        loadAdIfNeed();
        // Initial counter; opening at position 2 of 5 images shows "3/5".
        updatePageView(currentImagePosition, galleryAdapter.getCount());
    }

    /**
     * Get incoming image url and image position from intent
     */
    private void processIntentParams() {
        // Extras are removed once read; for example a list of 5 URLs with position 2 opens on the
        // third image.
        if (getIntent() != null) {
            if (getIntent().hasExtra(LIST_IMAGES_URL_EXTRA)) {
                imageUrlList = getIntent().getStringArrayListExtra(LIST_IMAGES_URL_EXTRA);
            }

            if (getIntent().hasExtra(POSITION_EXTRA)) {
                currentImagePosition = getIntent().getIntExtra(POSITION_EXTRA, 0);
            }

            getIntent().removeExtra(LIST_IMAGES_URL_EXTRA);
            getIntent().removeExtra(POSITION_EXTRA);
        }
    }

    private void initToolbar() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setTitle("");
        mToolbar.inflateMenu(R.menu.image_preview_menu);
        setSupportActionBar(mToolbar);
        // The up arrow arrives in onOptionsItemSelected as android.R.id.home and finishes the
        // activity.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    private void initializeViews() {
        btnCallToAction = (TextView) findViewById(R.id.btn_call_to_action);
        btnCallToAction.setOnClickListener(new OnCallToActionClickListener());

        tvPage = (TextView) findViewById(R.id.tv_page);

        btnNext = (TextView) findViewById(R.id.btn_next);
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ViewPager clamps an index past the last page, so pressing next on the final page
                // stays there.
                galleryPager.setCurrentItem(galleryPager.getCurrentItem() + 1);

                AppHelper.getInstance().sendUserAction(getApplicationContext(),
                        SCREEN,
                        AppHelper.EventsCategory.GALLERY,
                        "hide_button_next__clicked", null, null);
            }
        });
    }

    /**
     * Destroys any previous presenter before creating a new one, so repeated loads after
     * reconnecting replace rather than stack presenters; results arrive in AdCallback.
     */
    private void loadAd() {
        if (nativeAdPresenter != null) {
            nativeAdPresenter.onDestroy();
        }
        nativeAdPresenter = new AdsInGalleryPresenter(getApplicationContext(), new AdCallback());
        nativeAdPresenter.onCreate();
        nativeAdPresenter.loadAds();
    }

    private void loadAdIfNeed() {
        // With no list or a single image there is nothing to page to, so both navigation buttons
        // are hidden and no ad is requested.
        if (imageUrlList == null || imageUrlList.size() <= 1) {
            btnNext.setVisibility(View.GONE);
            btnCallToAction.setVisibility(View.GONE);
        } else {
            loadAd();
        }
    }

    private void updatePageView(int currentPage, int totalPages) {
        if (imageUrlList != null) {
            // Positions are zero-based, so position 0 of 4 pages reads "1/4"; totalPages is the
            // adapter count the caller passes in.
            tvPage.setText(currentPage + 1 + "/" + totalPages);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.image_preview_menu, menu);
        // Kept so updateNavigationButtons can hide the save/share group on ad pages; it stays null
        // until the menu is created.
        galleryMenu = menu;
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Handles click events on the Toolbar items
     *
     * @param item The selected item
     * @return <code>true</code> if the item was handled here; otherwise the result of the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean actionResult = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.btn_save:
                // A false result means a permission request or rationale dialog has started; the
                // action resumes in onRequestPermissionsResult.
                if (checkPermissionRequest(ACTION_SAVE)) {
                    saveImageToGallery();
                }
                break;
            case R.id.btn_share:
                if (checkPermissionRequest(ACTION_SHARE)) {
                    shareImage();
                }
                break;
            default:
                actionResult = super.onOptionsItemSelected(item);
                break;
        }

        return actionResult;
    }

    /**
     * Checks have permission already been granted
     * If needed requests for permission.
     *
     * @param action The action requested by the user (Save/Share)
     * @return <code>true</code> if we already have permission; <code>false</code> if request for permission was started.
     */
    private boolean checkPermissionRequest(int action) {
        // Below M, storage permission is granted at install time, so the action runs immediately
        // and mAction is left unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mAction = action;
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    // The rationale dialog only requests permission if the user confirms;
                    // cancelling leaves mAction set but requests nothing.
                    showPermissionDescriptionDialog();
                } else {
                    requestStoragePermission();
                }
                return false;
            }
        }

        return true;
    }

    /**
     * Shows permission description popup window
     */
    private void showPermissionDescriptionDialog() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.title_permission_request)
                .setMessage(R.string.message_permission_storage)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        requestStoragePermission();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                .show();
    }

    private void requestStoragePermission() {
        // The request code is matched in onRequestPermissionsResult to resume the pending save or
        // share.
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                REQUEST_WRITE_EXTERNAL_STORAGE_PERMISSION);
    }

    /**
     * Saves an image on the external storage.
     */
    private void saveImageToGallery() {
        // On the executor: a null file (storage not mounted or write failed) skips the MediaStore
        // entry and snackbar, but the analytics event is sent either way.
        mExecutor.submit(new Runnable() {
            @Override
            public void run() {
                File savedImageFile = saveImageToExternalPublicStorage();
                if (savedImageFile != null) {
                    addImageToGallery(savedImageFile.getPath());
                    Utils.showSnackbar(galleryPager, R.string.image_saved_to_gallery);
                }

                AppHelper.getInstance().sendUserAction(getApplicationContext(),
                        SCREEN,
                        AppHelper.EventsCategory.GALLERY,
                        "gallery_save_image", "clicked_save_image", null);
            }
        });
    }

    private void shareImage() {
        mExecutor.submit(new Runnable() {
            @Override
            public void run() {
                // Deleting the previous share copy first keeps only the newest one on disk; the
                // chooser opens only if the new write returned a file.
                if (mShareImageFile != null) {
                    mShareImageFile.delete();
                }
                mShareImageFile = saveImageToExternalPublicStorage();
                showAppChooser();

                AppHelper.getInstance().sendUserAction(getApplicationContext(),
                        SCREEN,
                        AppHelper.EventsCategory.GALLERY,
                        "gallery_share_image",
                        "clicked_share_image", null);
            }
        });
    }

    private File saveImageToExternalPublicStorage() {
        File image = null;
        OutputStream fOut = null;
        // Looks up the fragment for the page currently shown so the saved bitmap matches what the
        // user sees.
        ImageGalleryFragment currentFragment = (ImageGalleryFragment) galleryAdapter.instantiateItem(galleryPager, galleryPager.getCurrentItem());
        Bitmap bitmap = currentFragment.getImageBitmap();

        try {
            // When external storage is not mounted nothing is written, fOut stays null and the
            // method returns null.
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                // Images go to Pictures/<app name>, created on the first save.
                File directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), getString(R.string.app_name));
                if (!directory.exists()) {
                    directory.mkdirs();
                }

                // The name is the current time in milliseconds plus ".jpeg".
                Long tsLong = Calendar.getInstance().getTimeInMillis();
                String uniqueName = tsLong + IMAGE_FORMAT;

                image = new File(directory, uniqueName);
                fOut = new FileOutputStream(image);

                // compress returning false is turned into an IOException so the catch block
                // removes the partial file.
                if (!bitmap.compress(Bitmap.CompressFormat.JPEG, IMAGE_QUALITY, fOut)) {
                    throw new IOException("Image not written: " + image);
                }
            }

            // Flushing and closing inside the try means a failure at this point also deletes the
            // file and returns null.
            if (fOut != null) {
                fOut.flush();
                fOut.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // No image yet or a failed write: the partial file is removed and callers get null.
            if (image != null) {
                image.delete();
                image = null;
            }
        } finally {
            if (fOut != null) {
                try {
                    fOut.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return image;
    }

    // Add the image to the system gallery
    public void addImageToGallery(String filePath) {

        // Registers the file path, capture time and JPEG MIME type in MediaStore so gallery apps
        // list the saved image.
        ContentValues values = new ContentValues();

        values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.MediaColumns.DATA, filePath);

        getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    private void showAppChooser() {
        if (mShareImageFile != null) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType(IMAGE_TYPE);
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(mShareImageFile));
            startActivityForResult(Intent.createChooser(intent, getString(R.string.share_via)), REQUEST_SEND_IMAGE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_WRITE_EXTERNAL_STORAGE_PERMISSION: {
                // An empty grantResults array, as when the request is interrupted, counts as
                // denied and shows the error snackbar.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Replays whichever action was recorded by checkPermissionRequest before the
                    // request started.
                    if (mAction == ACTION_SAVE) {
                        saveImageToGallery();
                    } else if (mAction == ACTION_SHARE) {
                        shareImage();
                    }

                } else {
                    Utils.showSnackbar(galleryPager, R.string.error_image_save);
                }
                return;
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Analytics, session and Branch sessions open here and close in onStop, so they follow
        // visibility rather than creation.
        FlurryAgent.onStartSession(this, PreferencesManager.getInstance().getFlurryId(this));
        SessionManager.getInstance().openSession(this, Utils.getBuildParams(getApplicationContext()));
        Branch.getInstance(getApplicationContext()).initSession();
        // A fresh receiver is created and registered on every start and unregistered in onStop.
        initNetworkChangeListener();
    }

    /**
     * Initialize broadcast receiver to handle network changes
     */
    private void initNetworkChangeListener() {
        networkChangeReceiver = new NetworkStateChangeReceiver();
        networkChangeListener = new NetworkChangeListener();
        networkChangeReceiver.addNetworkStateListener(networkChangeListener);
        registerReceiver(networkChangeReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // True only for a configuration change, so the next onCreate skips openNewActivity.
        outState.putBoolean("is_rotate_screen", isChangingConfigurations());
        // Page and list are saved so onCreate can rebuild the pager at the same image.
        outState.putInt(POSITION_EXTRA, galleryPager.getCurrentItem());
        outState.putStringArrayList(LIST_IMAGES_URL_EXTRA, (ArrayList) imageUrlList);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
        SessionManager.getInstance().closeSession(this, Utils.getBuildParams(getApplicationContext()));
        Branch.getInstance(getApplicationContext()).closeSession();
        stopNetworkChangeListening();
    }

    private void stopNetworkChangeListening() {
        if (networkChangeReceiver != null) {
            // Detaches the listener before unregistering the receiver.
            networkChangeReceiver.removeNetworkStateListener(networkChangeListener);
            unregisterReceiver(networkChangeReceiver);
        }
    }

    @Override
    protected void onDestroy() {
        // Removes the temporary share copy when the activity goes away.
        if (mShareImageFile != null) {
            mShareImageFile.delete();
            mShareImageFile = null;
        }
        if (nativeAdPresenter != null) {
            nativeAdPresenter.onDestroy();
        }
        // shutdown lets an already queued save or share finish but accepts no new tasks.
        mExecutor.shutdown();
        if (!isChangingConfigurations()) {
            application.closeActivity();
        }
        // Set before super.onDestroy so ad results arriving later are ignored.
        isDestroyed = true;
        super.onDestroy();
    }

    private void updateNavigationButtons(int currentPosition) {
        // Last page: next is hidden and the call-to-action shows only on an ad page while
        // showCallToAction is false. Other pages: an ad page shows both, with next only while
        // showCallToAction is false; a plain page shows only the call-to-action, which pages
        // forward. Example: 4 pages, ad at 1, flag false, position 1 shows both buttons.
        if (currentPosition == (galleryAdapter.getCount() - 1)) {
            btnNext.setVisibility(View.INVISIBLE);
            btnCallToAction.setVisibility((galleryAdapter.isAd(currentPosition) && !showCallToAction) ? View.VISIBLE : View.INVISIBLE);
        } else {
            if (galleryAdapter.isAd(currentPosition)) {
                btnNext.setVisibility(!showCallToAction ? View.VISIBLE : View.INVISIBLE);
                btnCallToAction.setVisibility(View.VISIBLE);
            } else {
                btnNext.setVisibility(View.INVISIBLE);
                btnCallToAction.setVisibility(View.VISIBLE);
            }
        }

        // Only once an ad exists: on an ad page with the flag false the button takes the ad's text
        // and is registered for ad clicks; otherwise it reverts to "next" with a fresh paging
        // listener.
        if (nativeAdPresenter != null && nativeAdPresenter.getCurrentNativeAd() != null) {
            if (galleryAdapter.isAd(currentPosition) && !showCallToAction) {
                btnCallToAction.setText(nativeAdPresenter.getCurrentNativeAd().getAdCallToAction());
                nativeAdPresenter.getCurrentNativeAd().registerViewForInteraction(btnCallToAction);
            } else {
                btnCallToAction.setText(R.string.next);
                btnCallToAction.setOnClickListener(new OnCallToActionClickListener());
            }
        }

        if (galleryMenu != null) {
            // Save and share are hidden on ad pages so they cannot act on an ad view.
            galleryMenu.setGroupVisible(R.id.group_gallery_menu, !galleryAdapter.isAd(currentPosition));
        }
        // Must run after the visibility changes above because placement depends on whether next is
        // visible.
        updateCallToActionLayoutParams();
    }

    private void updateCallToActionLayoutParams() {

            // Height comes from the next button's dimension; the button sits left of next when
            // next is visible, otherwise centred.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    getResources().getDimensionPixelOffset(R.dimen.btn_next_height));
            if (btnNext.getVisibility() == View.VISIBLE) {
                layoutParams.addRule(RelativeLayout.LEFT_OF, btnNext.getId());
            } else {
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            }

            btnCallToAction.setLayoutParams(layoutParams);
    }

    private class OnCallToActionClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // With the flag true the button always pages forward; otherwise it pages forward only
            // from non-ad pages and sends the click event, doing nothing on an ad page.
            if (showCallToAction) {
                galleryPager.setCurrentItem(galleryPager.getCurrentItem() + 1);
            } else if (!galleryAdapter.isAd(galleryPager.getCurrentItem())) {
                galleryPager.setCurrentItem(galleryPager.getCurrentItem() + 1);

                AppHelper.getInstance().sendUserAction(getApplicationContext(),
                        SCREEN,
                        AppHelper.EventsCategory.GALLERY,
                        "button_next__clicked", null, null);
            }
        }
    }

    private class GalleryPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Buttons, menu and counter are refreshed for each page change, and the swipe is
            // logged with its zero-based position.
            updateNavigationButtons(position);
            updatePageView(position, galleryAdapter.getCount());
            Map<String, String> params = new HashMap<>();
            params.put("image_position", String.valueOf(position));
            AppHelper.getInstance().sendUserAction(getApplicationContext(),
                    SCREEN,
                    AppHelper.EventsCategory.GALLERY,
                    "swipe_to_image",
                    "swipe_to_image_" + position, params);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    private class AdCallback implements AdsInGalleryPresenter.AdCallback {
        @Override
        public void onAdLoaded(View nativeAdView, boolean isInstalledAd) {
            if (!isDestroyed) {
                if (!isInstalledAd) {
                    // Any ad that is not an installed ad switches the flag on; it is never
                    // switched off here.
                    showCallToAction = true;
                }
                // The ad is inserted at the current index, which changes the page count, so the
                // counter is recomputed.
                galleryAdapter.insertAd(galleryPager.getCurrentItem(), nativeAdView);
                updateNavigationButtons(galleryPager.getCurrentItem());
                updatePageView(galleryPager.getCurrentItem(), galleryAdapter.getCount());
                // Stores the negation of the current flag.
                PreferencesManager.getInstance().saveGalleryCallToActionState(getApplicationContext(), !showCallToAction);
            }
        }

        @Override
        public void onError() {
            // Buttons are still refreshed on failure so they leave their initial state.
            updateNavigationButtons(galleryPager.getCurrentItem());
        }
    }

    /**
     * Class reacts on network state changes.
     */
    private class NetworkChangeListener implements NetworkStateChangeReceiver.NetworkChangeListener {

        @Override
        public void onChange(Context context, Intent intent, boolean isOnline) {
            // Coming online without an ad loads one and re-reads the flag; any other change,
            // including coming online when an ad is already present, removes ads.
            if (isOnline && !galleryAdapter.containsAd()) {
                loadAdIfNeed();
                showCallToAction = PreferencesManager.getInstance().showGalleryCallToAction(getApplicationContext());
            } else {
                galleryAdapter.removeAds();
            }

            // Both branches can change the page set, so navigation and counter are refreshed
            // afterwards.
            updateNavigationButtons(galleryPager.getCurrentItem());
            updatePageView(galleryPager.getCurrentItem(), galleryAdapter.getCount());
        }
    }
}
