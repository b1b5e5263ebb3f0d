package com.welsara.android;

/**
 * Events the tracker knows. The name sent is the constant's name in lower case.
 */
public enum Event {
    INSTALL,
    AD_CLICK,
    SESSION
}
