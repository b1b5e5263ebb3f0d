package com.veldavio.android.adapters;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.veldavio.android.ui.fragments.ImageGalleryFragment;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Gallery pages: an ImageGalleryFragment per image URL, with ad pages put in among them.
 */
public class GalleryAdapter extends FragmentStatePagerAdapter {
    // An image URL (String) or an ad page (View) per position.
    private final List<Object> mItems = new ArrayList<>();

    public GalleryAdapter(FragmentManager fm) {
        super(fm);
    }

    public void setImageUrlList(List<String> imageUrlList) {
        mItems.clear();
        if (imageUrlList != null) {
            mItems.addAll(imageUrlList);
        }
        notifyDataSetChanged();
    }

    public boolean isAd(int position) {
        return position >= 0 && position < mItems.size() && mItems.get(position) instanceof View;
    }

    /**
     * Puts the ad page right after the current page.
     */
    public void insertAd(int currentPosition, View adView) {
        mItems.add(currentPosition + 1, adView);
        notifyDataSetChanged();
    }

    public boolean containsAd() {
        for (Object item : mItems) {
            if (item instanceof View) {
                return true;
            }
        }
        return false;
    }

    public void removeAds() {
        for (Iterator<Object> iterator = mItems.iterator(); iterator.hasNext(); ) {
            if (iterator.next() instanceof View) {
                iterator.remove();
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        if (isAd(position)) {
            AdFragment fragment = new AdFragment();
            fragment.mAdView = (View) mItems.get(position);
            return fragment;
        }
        return ImageGalleryFragment.newInstance((String) mItems.get(position));
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    // Pages shift when ads come and go, so every page is made again.
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    /**
     * An ad page: the ad's view, centred. A page restored by the system has no view to show.
     */
    public static class AdFragment extends Fragment {
        private View mAdView;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            FrameLayout frame = new FrameLayout(getContext());
            if (mAdView != null) {
                if (mAdView.getParent() != null) {
                    ((ViewGroup) mAdView.getParent()).removeView(mAdView);
                }
                frame.addView(mAdView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            }
            return frame;
        }
    }
}
