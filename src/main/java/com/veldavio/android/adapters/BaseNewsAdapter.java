/*
 * Holds the items a news RecyclerView shows: posts, markers for native ad slots, and dialog items
 * placed at chosen positions. addPosts appends posts, dropping any whose id is already listed. It
 * then re-inserts pending dialogs and puts ad markers where the subclass's isAdPosition says, once
 * ad views are present. fillNativeAdsList supplies the ad views and marks the whole list. When a
 * marker row is bound, getAdsForItemPosition hands out those views in turn and remembers which
 * view each position got. The context is held weakly and is needed at construction.
 */
package com.veldavio.android.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import com.veldavio.android.PreferencesManager;
import com.veldavio.android.R;
import com.veldavio.android.adapters.view_holders.NewsStyleTypes;
import com.veldavio.android.adapters.view_holders.ViewHolderBase;
import com.veldavio.android.models.AdapterItemCustomized;
import com.veldavio.android.models.db.Post;
import com.veldavio.android.utils.Utils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jetbrains.annotations.Nullable;

public abstract class BaseNewsAdapter<VH extends ViewHolderBase> extends RecyclerView.Adapter<VH> {

    /**
     * Index of the first ad slot; nextAdPosition is reset to it.
     */
    public static final int FIRST_AD_POS = 3;
    /**
     * Reset by clear, removeAllAds and page 0 of fillNativeAdsList; moved on by one for each
     * dialog inserted.
     */
    protected int nextAdPosition;
    protected List<View> mNativeAds;
    /**
     * Adding through the plain add skips a post whose id is already listed; inserts at an index do
     * not check.
     */
    private CopyOnWriteArrayList<AdapterItemCustomized> mData;
    /**
     * Dialog items keyed by the index they should occupy, kept so later addPosts calls can insert
     * them.
     */
    private HashMap<Integer, AdapterItemCustomized> mNativeDialogsMap;
    private WeakReference<Context> contextWeakReference;
    /**
     * Adapter position to index in mNativeAds, so a position keeps the same ad view when it is
     * bound again.
     */
    private Map<Integer, Integer> adsPositionMap = new HashMap<>();
    /**
     * Index of the ad view the next unmapped position gets; it wraps to 0 after the last one.
     */
    private int adPointer = 0;
    /**
     * Rough count of compact rows that fit on one screen, computed once at construction.
     */
    private int mNewsBlockPerPage;

    /**
     * The context must be non-null here, because initBlockPerPage reads the display through it.
     */
    public BaseNewsAdapter(Context context) {
        nextAdPosition = FIRST_AD_POS;
        contextWeakReference = new WeakReference<>(context);
        mData = new PostsSet<>();
        mNativeDialogsMap = new HashMap<>();
        initBlockPerPage();
    }

    /**
     * Usable height is the display height minus the action bar and navigation bar. It is divided
     * by one row: image, inner padding and twice the outer padding. For example, 1700 px over 180
     * + 20 = 200 px gives 8.5, which rounds to 9.
     */
    private void initBlockPerPage(){
        final int displayHeight = ((WindowManager) contextWeakReference.get().getSystemService
                (Context.WINDOW_SERVICE))
                .getDefaultDisplay()
                .getHeight() - Utils.getActionBarHeigth(contextWeakReference.get())
                - Utils.getNavigationBarHeight(contextWeakReference.get());

        final int defaulItemHeigth = Utils.getHeightInPx(contextWeakReference.get(), R.dimen.compact_image_size) +
                Utils.getHeightInPx(contextWeakReference.get(), R.dimen.posts_list_inner_padding);

        mNewsBlockPerPage = (int) Math.round(displayHeight /
            (defaulItemHeigth +
                    2.0d * Utils.getHeightInPx(contextWeakReference.get(), R.dimen.posts_list_out_padding)));
    }



    abstract public void setOnItemClickListener(View.OnClickListener clickListener);

    protected abstract boolean isAdPosition(int position);

    /**
     * After this, getContext returns null.
     */
    public void destroy() {
        if (contextWeakReference != null && contextWeakReference.get() != null) {
            contextWeakReference.clear();
        }
    }

    public Context getContext() {
        return (contextWeakReference != null) ? contextWeakReference.get() : null;
    }

    /**
     * Appends each post, adds pending dialogs, then checks for ad slots from where the new items
     * start to the end. The loop bound grows as markers are inserted.
     */
    public void addPosts(List<Post> posts) {
        if (posts != null) {
            for (int i = 0; i < posts.size(); i++) {
                addPostWithoutNotifyDataSetChanged(posts.get(i));
            }
            insertNativeDialog();

            // Dropped duplicates shift this start earlier, and it can go negative. For example, 5
            // posts with 2 repeats into an empty list gives size 3 and start -2, clamped to 0.
            int start = mData.size() - posts.size();
            int s = 0;
            if (start > 0) {
                s = start;
            }
            for (int i = s; i < mData.size(); i++) {
                insertAdIfNeeded(i);
            }

            notifyDataSetChanged();
        }
    }

    private void insertAdIfNeeded(int pos) {

        // A marker is only added where none stands, where the subclass wants an ad, and where ad
        // views exist.
        if (!isAdPost(pos) && isAdPosition(pos)  && mNativeAds != null && !mNativeAds.isEmpty()) {
            // item type 2 is a native ad
            mData.add(pos, new AdapterItemCustomized(NewsStyleTypes.ADS));
        }
    }

    private void addPostWithoutNotifyDataSetChanged(Post post) {
        mData.add(new AdapterItemCustomized(post));
    }


    /**
     * Does nothing while the two launch counts differ. Each dialog is inserted at its key only if
     * the key lies inside the list (0 to size-1) and no item of its type is already there. So each
     * type appears at most once, and a key past the end waits for more items.
     */
    private void insertNativeDialog() {
        boolean isNewVersion = PreferencesManager.getInstance().getAppLaunchedCount(contextWeakReference.get()) !=
                PreferencesManager.getInstance().getAfterUpdateAppLaunchCount(contextWeakReference.get());

        if (!isNewVersion) {
            Iterator it = mNativeDialogsMap.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<Integer, AdapterItemCustomized> pair = (Map.Entry<Integer, AdapterItemCustomized>) it.next();
                boolean added = true;
                int index = pair.getKey();
                if (index >= 0 && index < mData.size()) {
                    for (AdapterItemCustomized item : mData) {
                        if (item.getItemType() == pair.getValue().getItemType()) {
                            added = false;
                            break;
                        }
                    }
                    if (added) {
                        mData.add(index, pair.getValue());
                        nextAdPosition++;
                    }
                }
            }
        }
    }

    /**
     * Clearing mNativeAds empties the very list passed to fillNativeAdsList, since it is held
     * rather than copied.
     */
    public void removeAllAds() {
        if (mNativeAds != null && !mNativeAds.isEmpty()) {
            mNativeAds.clear();
        }
        nextAdPosition = FIRST_AD_POS;
        removeAllAdsFromList();
    }

    private void removeAllAdsFromList() {
        for (int i = 0; i < mData.size(); i++) {
            if (mData.get(i).getItemType() == NewsStyleTypes.ADS) {
                mData.remove(i);
                notifyItemRemoved(i);
            }
        }
    }

    /**
     * Dialog map and ad views are kept, so the next addPosts re-inserts dialogs and ad markers.
     */
    public void clear() {
        mData.clear();

        nextAdPosition = FIRST_AD_POS;
        adsPositionMap.clear();
        adPointer = 0;
        notifyDataSetChanged();
    }

    /**
     * For each id, only the first matching item is removed; items without data, such as ad
     * markers, are passed over.
     */
    public void deletePosts(ArrayList<Long> idsList) {
        for (long id : idsList) {
            for (int i = 0; i < mData.size(); i++) {
                if (mData.get(i) != null &&
                        mData.get(i).getData() != null &&
                        id == mData.get(i).getData().getId()) {
                    mData.remove(i);
                    notifyItemRemoved(i);
                    break;
                }
            }
        }
    }

    public boolean isEmpty() {
        return mData != null && mData.isEmpty();
    }

    /**
     * If the position is beyond the current list, the dialog waits in the map until addPosts makes
     * the list long enough.
     */
    public void addItem(int position, AdapterItemCustomized item) {
        mNativeDialogsMap.put(position, item);
        insertNativeDialog();
        notifyDataSetChanged();
    }

    /**
     * Removes only the first item of that type; none found means no change.
     */
    public void removeItem(int itemType) {
        for (int i = 0; i < mData.size(); i++) {
            if (mData.get(i).getItemType() == itemType) {
                removeItemByPos(i);
                break;
            }
        }
    }

    private void removeItemByPos(int pos) {
        AdapterItemCustomized item = mData.remove(pos);
        // The map entry is keyed by the position the item was added with, which ads or posts may
        // have shifted since, so it is found by its item.
        mNativeDialogsMap.values().remove(item);
        notifyItemRemoved(pos);
    }

    /**
     * The position mapping is forgotten, but adPointer is not reset, so new positions continue the
     * rotation.
     */
    public void fillNativeAdsList(List<View> ads, int page) {
        mNativeAds = ads;
        adsPositionMap.clear();

        if (page == 0) {
            nextAdPosition = FIRST_AD_POS;
        }
        iterateAndInsertAds();
        notifyDataSetChanged();
    }

    public boolean containPost(long postId) {
        if (mData != null) {
            for (AdapterItemCustomized item : mData) {
                if (item.getData() != null && item.getData().getId() == postId) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Scans from the top and stops at the first null item.
     */
    private void iterateAndInsertAds() {
        for (int i = 0; i < mData.size(); i++) {
            final AdapterItemCustomized item = mData.get(i);
            if (item != null) {
                insertAdIfNeeded(i);
            } else {
                break;
            }
        }
    }

    @Override
    public int getItemCount() {
        return mData != null && !mData.isEmpty() ? mData.size() : 0;
    }

    public int getPostsCount() {
        int postCount = 0;
        if (mData != null && mData.size() != 0) {
            for (AdapterItemCustomized item : mData) {
                // item type 1 is a post
                postCount = (item.getItemType() == NewsStyleTypes.POST) ? ++postCount : postCount;
            }
        }
        return postCount;
    }

    @Nullable
    public AdapterItemCustomized getItem(int position) {
        // An index outside the list throws from the list's get.
        return mData != null && !mData.isEmpty() ? mData.get(position) : null;
    }

    protected boolean isAdPost(int pos) {
        // Requires pos to be inside the list whenever it is not empty.
        return mData.size() != 0 && (mData.get(pos).getItemType() == NewsStyleTypes.ADS);
    }

    @Override
    public int getItemViewType(int position) {
        // Each item's type is used directly as the view type.
        return getItem(position).getItemType();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Positions seen for the first time get ad views in turn. For example, with 3 ads, positions
     * 3, 8, 13 and 18 get indexes 0, 1, 2 and 0, and asking for 8 again returns index 1 from the
     * map. Returns null when there are no ad views.
     */
    public View getAdsForItemPosition(int position) {
        View adView = null;
        if (mNativeAds != null && mNativeAds.size() > 0) {
            if (adsPositionMap.containsKey(position) && adsPositionMap.get(position) < mNativeAds.size()) {
                adView = mNativeAds.get(adsPositionMap.get(position));

            } else {
                if (adPointer == mNativeAds.size()) {
                    adPointer = 0;
                }
                if (adPointer < mNativeAds.size()) {
                    adView = mNativeAds.get(adPointer);
                }
                adsPositionMap.put(position, adPointer);
                if (adPointer == mNativeAds.size() - 1) {
                    adPointer = 0;
                } else {
                    adPointer++;
                }
            }
        }
        return adView;
    }

    public boolean hasAds() {
        return mNativeAds != null && !mNativeAds.isEmpty();
    }

    /**
     * Maps a stored value, "0" or "2", to a layout style.
     */
    public static enum NewsTheme {
        COMPACT("0"),
        IMAGED("2");

        private String mValue;
        private NewsTheme(String value) {
            mValue = value;
        }

        /**
         * An empty or unknown value gives COMPACT.
         */
        public static NewsTheme getThemeById(String value) {
            if (!TextUtils.isEmpty(value)) {
                for (NewsTheme item : values()) {
                    if (item.getValue().equals(value)) {
                        return item;
                    }
                }
            }
            return NewsTheme.COMPACT;
        }

        public String getValue() {
            return mValue;
        }
    }

    public int getNewsBlockPerPage(){
        return mNewsBlockPerPage;
    }

    /**
     * contains compares only post items by id, so for any other item it returns false, and add
     * always appends such items.
     */
    private class PostsSet<T extends AdapterItemCustomized> extends CopyOnWriteArrayList<T> {
        public PostsSet() {
        }

        /**
         * Synchronized so the duplicate check and the append happen under one lock across add
         * calls.
         */
        @Override
        public synchronized boolean add(T object) {
            return !contains(object) && super.add(object);
        }

        @Override
        public boolean contains(Object item) {
            if (AdapterItemCustomized.class.cast(item).getItemType() == NewsStyleTypes.POST) {
                for (AdapterItemCustomized itm : this) {
                    if (itm.getItemType() == NewsStyleTypes.POST && itm.getData().getId().equals(AdapterItemCustomized.class.cast(item).getData().getId())) {
                        return true;
                    }
                }
            }
            return false;
        }
    }
}
