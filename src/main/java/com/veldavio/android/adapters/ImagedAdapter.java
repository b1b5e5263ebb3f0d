/*
 * Imaged-style news adapter with no behavior beyond CoreImagedAdapter.
 */
package com.veldavio.android.adapters;

import android.content.Context;

public class ImagedAdapter extends CoreImagedAdapter {

	public ImagedAdapter(Context context) {
		super(context);
	}
}
