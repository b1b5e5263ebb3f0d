// Stand-in for AppsFlyer (no served version has these calls): see README.
// onReceive turns the install referrer's parameters into conversion data for the registered
// listener: a referrer gives non-organic data holding its parameters (utm_source as media_source,
// utm_campaign as campaign), no referrer gives organic data. A listener registered after
// startTracking gets organic data on the main looper unless a referrer's data came first.
package com.appsflyer;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class AppsFlyerLib {
    public static final String LOG_TAG = "AppsFlyer";

    private static AppsFlyerLib sInstance;
    private AppsFlyerConversionListener mConversionListener;
    private String mGcmProjectNumber;
    private String mDevKey;
    private Map<String, String> mConversionData;

    public static synchronized AppsFlyerLib getInstance() {
        if (sInstance == null) {
            sInstance = new AppsFlyerLib();
        }
        return sInstance;
    }

    public void setGCMProjectNumber(String gcmProjectNumber) {
        mGcmProjectNumber = gcmProjectNumber;
    }

    public void startTracking(Application application, String devKey) {
        mDevKey = devKey;
    }

    public void registerConversionListener(Context context, final AppsFlyerConversionListener listener) {
        mConversionListener = listener;
        mConversionData = null;
        if (mDevKey != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (mConversionData == null && mConversionListener == listener) {
                        mConversionData = new HashMap<>();
                        mConversionData.put("af_status", "Organic");
                        listener.onInstallConversionDataLoaded(mConversionData);
                    }
                }
            });
        }
    }

    public void onReceive(Context context, Intent intent) {
        String referrer = intent.getStringExtra("referrer");
        Map<String, String> conversionData = new HashMap<>();
        if (TextUtils.isEmpty(referrer)) {
            conversionData.put("af_status", "Organic");
        } else {
            conversionData.put("af_status", "Non-organic");
            Uri parameters = Uri.parse("?" + Uri.decode(referrer));
            for (String name : parameters.getQueryParameterNames()) {
                conversionData.put(name, parameters.getQueryParameter(name));
            }
            if (conversionData.containsKey("utm_source")) {
                conversionData.put("media_source", conversionData.get("utm_source"));
            }
            if (conversionData.containsKey("utm_campaign")) {
                conversionData.put("campaign", conversionData.get("utm_campaign"));
            }
        }
        mConversionData = conversionData;
        if (mConversionListener != null) {
            mConversionListener.onInstallConversionDataLoaded(conversionData);
        }
    }
}
