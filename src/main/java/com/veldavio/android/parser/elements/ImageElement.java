/*
 * Shows one post image and records its URL in a gallery list that all images of the same post
 * share. Each image keeps the index its URL got in that list. A tap opens the gallery with that
 * list and index.
 */
package com.veldavio.android.parser.elements;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.veldavio.android.R;
import com.veldavio.android.parser.AbstractElement;
import com.veldavio.android.ui.activities.GalleryActivity;
import com.veldavio.android.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An image of the post. Its URL joins the post's gallery list, and a tap opens the gallery of
 * that list at this image.
 */
public class ImageElement extends AbstractElement {

    private final String mSrc;
    /**
     * This is the list passed in, not a copy, so every image built with the same list sees later
     * additions.
     */
    private final List<String> mImagesUrlGallery;
    /**
     * The index of this image's URL in the shared list.
     */
    private final int mPosition;

    public static boolean isImage(String tagName) {
        return "img".equals(tagName);
    }

    public ImageElement(JSONObject item, List<String> imagesUrlGallery) throws JSONException {
        super(ElementType.IMAGE);
        setTag(item.getString(TAG_NAME));
        mSrc = item.getJSONObject(ATTRIBUTES).getString("src");
        mImagesUrlGallery = imagesUrlGallery;
        // The index is taken before the URL is added. With two URLs already in the list, this
        // image gets index 2 and its URL becomes the third entry.
        mPosition = imagesUrlGallery.size();
        imagesUrlGallery.add(mSrc);
    }

    @Override
    public void handleOnUIThread(final Activity activity, ViewGroup parent) {
        ImageView imageView = new ImageView(activity);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.bottomMargin = activity.getResources().getDimensionPixelSize(R.dimen.post_text_padding);
        imageView.setLayoutParams(params);
        imageView.setAdjustViewBounds(true);
        Utils.loadImage(activity, mSrc, imageView);
        // The list is copied when tapped, so it includes images added after this one was built.
        imageView.setOnClickListener(v -> activity.startActivity(new Intent(activity, GalleryActivity.class)
                .putStringArrayListExtra(GalleryActivity.LIST_IMAGES_URL_EXTRA, new ArrayList<>(mImagesUrlGallery))
                .putExtra(GalleryActivity.POSITION_EXTRA, mPosition)));
        parent.addView(imageView);
    }

    /**
     * A plain image has nothing to pause.
     */
    @Override
    public void userVisibilityHint(boolean isVisibleToUser) {
    }
}
