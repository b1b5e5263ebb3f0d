/*
 * Concrete compact news adapter; all behavior comes from CoreCompactAdapter, given the context.
 */
package com.veldavio.android.adapters;

import android.content.Context;

public class CompactAdapter extends CoreCompactAdapter {

    public CompactAdapter(Context context) {
        super(context);
    }
}
