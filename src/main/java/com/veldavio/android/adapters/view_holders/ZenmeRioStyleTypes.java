package com.veldavio.android.adapters.view_holders;

/**
 * Style types of the feed holders, which are also the feed's item types.
 */
public interface ZenmeRioStyleTypes {
    int POST = 1;
    int ADS = 2;
    int INVITE_FRIENDS = 10;
}
