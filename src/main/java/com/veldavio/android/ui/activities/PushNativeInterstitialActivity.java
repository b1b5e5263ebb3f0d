/*
 * Shows a native interstitial ad dialog for an ad handed in beforehand through the static
 * setNativeAd. The ad and the dialog sit in static fields, so other code can set the ad before
 * launch and dismiss the dialog from outside. The activity finishes when the dialog's close button
 * is pressed, ignores back, and clears both fields when destroyed.
 */
package com.veldavio.android.ui.activities;

import android.support.v7.app.AppCompatActivity;

import com.veldavio.android.PreferencesManager;
import com.veldavio.android.ads.interstitial.NativeInterstitialDialog;
import com.facebook.ads.NativeAd;

public class PushNativeInterstitialActivity extends AppCompatActivity {

    private static NativeAd nativeAd;

    private static NativeInterstitialDialog nativeInterstitialDialog;

    public static void setNativeAd(NativeAd nativeAd) {
        PushNativeInterstitialActivity.nativeAd = nativeAd;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Nothing is shown when an interstitial is already on screen or no ad was set.
        if (!NativeInterstitialDialog.interstitialShowing && nativeAd != null) {
            nativeInterstitialDialog = NativeInterstitialDialog.newInstance(nativeAd);
            nativeInterstitialDialog.setOnCloseClickListener(() -> {
               finish();
            });
            nativeInterstitialDialog.show(getSupportFragmentManager(), "NativeInterstitialDialog");
            // Records when the interstitial was shown.
            PreferencesManager.getInstance().setLasTimeShowNativeInterstitialInMillis(getApplicationContext());
        }
    }

    public static void dismiss() {
        if (nativeInterstitialDialog != null) {
            nativeInterstitialDialog.dismiss();
        }
    }


    @Override
    public void onBackPressed() {
        //do not close activity on back press
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        nativeInterstitialDialog = null;
        nativeAd = null;
    }
}
