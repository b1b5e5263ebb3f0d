/*
 * DialogFragment that renders a native ad full-width over a transparent background, with the close
 * text as the user's only way out. newInstance hands the ad over as a field rather than through
 * arguments, so a dialog recreated by the framework has no ad and skips binding. The static
 * interstitialShowing flag is set when the view is built. It is cleared on a close click, on
 * destroy, and on resume when isDisplayingPostEnable is set. The optional OnCloseClickListener
 * runs after a close click and when dismiss() is called on the fragment.
 */
package com.veldavio.android.ads.interstitial;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldavio.android.R;
import com.veldavio.android.utils.Utils;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;

public class NativeInterstitialDialog extends DialogFragment {

	public static final String TAG = "NativeInterstitialDialog";

	TextView tvTitle;
	LinearLayout llClickContent;
	TextView tvDescription;
	ImageView logoIcon;
	TextView tvCallToAction;
	MediaView mvContent;
	TextView tvClose;
	/**
	 * Static, so it reflects whichever dialog instance last changed it.
	 */
	public static boolean interstitialShowing = false;
	private boolean isDisplayingPostEnable = false;

	private NativeAd nativeAd;

	public static NativeInterstitialDialog newInstance(NativeAd nativeAd) {
		Bundle args = new Bundle();
		NativeInterstitialDialog fragment = new NativeInterstitialDialog();
		fragment.setArguments(args);
		// The arguments bundle stays empty; the ad is only held in the field.
		fragment.setNativeAd(nativeAd);
		return fragment;
	}

	private void performCloseClick() {
		// Dismisses the Dialog directly, so the fragment's dismiss override below is not invoked
		// on this path.
		getDialog().dismiss();
	}

	private void setNativeAd(NativeAd nativeAd) {
		this.nativeAd = nativeAd;
	}

	@Override
	public void onStart() {
		super.onStart();
		Dialog dialog = getDialog();
		// The window can be null before the dialog is attached. Back presses and outside taps are
		// both disabled, which leaves tvClose as the only user close.
		if (dialog != null && dialog.getWindow() != null) {
			int width = ViewGroup.LayoutParams.MATCH_PARENT;
			int height = ViewGroup.LayoutParams.WRAP_CONTENT;
			dialog.getWindow().setLayout(width, height);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			getDialog().setCanceledOnTouchOutside(false);
			getDialog().setCancelable(false);
		}
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_interstitial_native, container, false);
		// requestFeature must come before content is set, and the dialog sets its content only
		// after onCreateView returns.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		initView(view);

		if (nativeAd != null) {
			if (!TextUtils.isEmpty(nativeAd.getAdTitle())) {
				tvTitle.setText(nativeAd.getAdTitle());
			}

			if (!TextUtils.isEmpty(nativeAd.getAdBody())) {
				tvDescription.setText(nativeAd.getAdBody());
			}

			mvContent.setAutoplay(true);
			mvContent.setNativeAd(nativeAd);

			// The icon is loaded only when it has a non-empty URL; otherwise the layout's default
			// image stays.
			if (!TextUtils.isEmpty(nativeAd.getAdIcon().getUrl())) {
				Utils.loadImage(getActivity(), nativeAd.getAdIcon().getUrl(), logoIcon);
			}

			if (!TextUtils.isEmpty(nativeAd.getAdCallToAction())) {
				// Upper-casing uses the default locale.
				tvCallToAction.setText(nativeAd.getAdCallToAction().toUpperCase());
			}

			// Taps inside llClickContent count as ad clicks and reach the ad's listener, such as
			// onAdClicked in InterstitialPresenter.
			nativeAd.registerViewForInteraction(llClickContent);
		}

		// Set even when no ad was bound.
		NativeInterstitialDialog.interstitialShowing = true;

		return view;
	}

	private void initView(View view) {
		tvTitle = (TextView) view.findViewById(R.id.tv_title);
		llClickContent = (LinearLayout) view.findViewById(R.id.ll_click_content);
		tvDescription = (TextView) view.findViewById(R.id.tv_description);
		logoIcon = (ImageView) view.findViewById(R.id.view_icon);
		tvCallToAction = (TextView) view.findViewById(R.id.tv_call_to_action);
		mvContent = (MediaView) view.findViewById(R.id.mv_content);
		tvClose = (TextView) view.findViewById(R.id.tv_close);
		tvClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The flag is cleared before dismissing, and the listener runs once on this path.
				NativeInterstitialDialog.interstitialShowing = false;
				performCloseClick();
				if (onCloseClickListener != null) {
					onCloseClickListener.onClick();
				}
			}
		});

	}

	private OnCloseClickListener onCloseClickListener;

	public void setOnCloseClickListener(OnCloseClickListener onCloseClickListener) {
		this.onCloseClickListener = onCloseClickListener;
	}

	@Override
	public void dismiss() {
		super.dismiss();
		if (onCloseClickListener != null) {
			onCloseClickListener.onClick();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (isDisplayingPostEnable) {
			interstitialShowing = false;
			getDialog().dismiss();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Destruction clears the flag however the dialog went away.
		interstitialShowing = false;
	}

	public interface OnCloseClickListener {
		void onClick();
	}
}
