package com.veldavio.android;

public class Constants {
    /**
     * Google Tag Manager container of the app; R.raw.gtm_pqrs3p_v39 is its bundled default.
     */
    public static final String TAG_MANAGER_CONTAINER_ID = "GTM-PQRS3P";
}
