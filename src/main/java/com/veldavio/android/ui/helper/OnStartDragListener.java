/*
 * Receives the view holder whose drag should begin.
 */
package com.veldavio.android.ui.helper;

import android.support.v7.widget.RecyclerView;

public interface OnStartDragListener {

    void onStartDrag(RecyclerView.ViewHolder viewHolder);
}
