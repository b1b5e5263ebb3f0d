package com.veldavio.android.ui.fragments;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.veldavio.android.utils.Utils;

/**
 * One gallery page: the image at its URL, loaded through Picasso.
 */
public class ImageGalleryFragment extends Fragment {
    private static final String IMAGE_URL_ARG = "image_url";

    private ImageView mImageView;

    public static ImageGalleryFragment newInstance(String imageUrl) {
        ImageGalleryFragment fragment = new ImageGalleryFragment();
        Bundle args = new Bundle();
        args.putString(IMAGE_URL_ARG, imageUrl);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mImageView = new ImageView(getContext());
        Utils.loadImage(getContext(), getArguments().getString(IMAGE_URL_ARG), mImageView);
        return mImageView;
    }

    /**
     * The loaded image, or null while it is still loading.
     */
    public Bitmap getImageBitmap() {
        Drawable drawable = mImageView != null ? mImageView.getDrawable() : null;
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
    }
}
