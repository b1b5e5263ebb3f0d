/*
 * Lists news categories so the user can reorder them by dragging and switch them on or off. Each
 * change is saved to the categories content provider and reported as a user action. The adapter
 * works directly on the list given to its constructor, so swaps and removals change the caller's
 * list too. Toggles are written through GetCategory.startUpdate. Drags arrive through onItemMove,
 * which swaps two entries and rewrites both stored positions on background threads. Touching a
 * row's handle asks the OnStartDragListener to start the drag.
 */
package com.veldavio.android.adapters;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldavio.android.AppHelper;
import com.veldavio.android.R;
import com.veldavio.android.db.GetCategory;
import com.veldavio.android.db.NewsContract;
import com.veldavio.android.models.db.Category;
import com.veldavio.android.ui.helper.ItemTouchHelperAdapter;
import com.veldavio.android.ui.helper.ItemTouchHelperViewHolder;
import com.veldavio.android.ui.helper.OnStartDragListener;

import java.util.Collections;
import java.util.List;

public class ManagerCategoriesAdapter extends RecyclerView.Adapter<ManagerCategoriesAdapter.ItemViewHolder> implements ItemTouchHelperAdapter {

	private final List<Category> mItems;
	private final OnStartDragListener mDragStartListener;
	private Context mContext;

	public ManagerCategoriesAdapter(Context context, OnStartDragListener dragStartListener, List<Category> items) {
		mDragStartListener = dragStartListener;
		mItems = items;
		mContext = context;
	}

	@Override
	public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_choose_category, parent, false);
		return new ItemViewHolder(view);
	}

	@Override
	public void onBindViewHolder(final ItemViewHolder holder, int position) {
		final Category category = mItems.get(position);
		holder.tvCategoryName.setText(Html.fromHtml(mItems.get(position).getName()));
		// The listener is replaced on every bind and acts only while the switch is pressed, so the
		// setChecked call below and the resets inside this listener write nothing.
		holder.scCategoryEnable.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton button, boolean isChecked) {
				if (button.isPressed()) {
					// the "latest" category can't be disabled
					if ("latest".equals(category.getSlug())) {
						button.setChecked(true);
					} else if (isLastUncheckedElement(isChecked)) { // disabling of switch on last category
						Snackbar.make(button, R.string.cant_disable_last_category, Snackbar.LENGTH_SHORT)
								.show();
						button.setChecked(true);
					} else {
						// The in-memory flag is updated along with the database, so the next
						// toggle's isLastUncheckedElement count sees the new state.
						category.setActive(isChecked);
						ContentValues values = new ContentValues();
						values.put("ACTIVE", isChecked);
						GetCategory getCategory = new GetCategory(button.getContext(), null);

						// Updates the row whose _id equals the category id, with token 7 and no
						// cookie.
						getCategory.startUpdate(7, null, Uri.withAppendedPath(NewsContract.NEWS_CATEGORIES_URI_ITEM, String.valueOf(category.getId())), values, "_id= ?", new String[] {String.valueOf(category.getId())});
						AppHelper.getInstance().sendUserAction(mContext, "ManageCategories", AppHelper.EventsCategory.MANAGE_CATEGORIES, isChecked ? "category_on_" + category.getSlug() : "category_off_" + category.getSlug() , "category_slug " + category.getSlug(), null);
					}
				}
			}
		});
		holder.scCategoryEnable.setChecked(category.getActive());


		holder.handleView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN) {
					mDragStartListener.onStartDrag(holder);
				}
				// Returning false leaves the touch event to the view's other handlers.
				return false;
			}
		});
	}

	/**
	 * Checks is this element of category last at list what has enabled switch
	 * @param isChecked it true, then returns false always, because at least one element at list with enabled switch
	 * @return returns true if exist only one enabled switcher and it false
	 */
	private boolean isLastUncheckedElement(boolean isChecked) {
		// When unchecking, this category's own flag is still true, because setActive runs only
		// after this check, so a count of one means it is the only active category. Example: with
		// two active categories, unchecking one counts 2 and is allowed; with one, it counts 1 and
		// the switch is turned back on. Null flags count as inactive.
		if (isChecked) {
			return false;
		} else {
			int activeElements = 0;
			for (Category category : mItems) {
				if (category.getActive() != null && category.getActive()) {
					activeElements++;
				}
			}

			if (activeElements == 1) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void onItemDismiss(int position) {
		// Removes the item from the list only; no database row changes here.
		mItems.remove(position);
		notifyItemRemoved(position);
	}

	@Override
	public boolean onItemMove(final int fromPosition, final int toPosition) {

		final Category catFrom = mItems.get(fromPosition);
		final Category catTo = mItems.get(toPosition);
		// The list is swapped and the view notified before the database writes, so the row moves
		// without waiting for them.
		Collections.swap(mItems, fromPosition, toPosition);
		notifyItemMoved(fromPosition, toPosition);

		final ContentValues updateValuesFrom = new ContentValues();
		// Stored positions are 1-based, and only the two swapped rows are rewritten. Example:
		// moving from index 2 to 3 stores 4 for the dragged category and 3 for the one it passed.
		updateValuesFrom.put("POSITION", toPosition + 1);
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				// Runs off the main thread: updates the row whose _id matches the dragged
				// category, then reports the move.
				mContext.getContentResolver().update(Uri.withAppendedPath(NewsContract.NEWS_CATEGORIES_URI_ITEM, String.valueOf(catFrom.getId())), updateValuesFrom, "_id = ?", new String[] {String.valueOf(catFrom.getId())});
				Bundle bundle = new Bundle();
				bundle.putInt("position", toPosition + 1);
				AppHelper.getInstance().sendUserAction(mContext, "ManageCategories", AppHelper.EventsCategory.MANAGE_CATEGORIES, "category_" + catFrom.getSlug() + "_move_to_position " + (toPosition + 1), "category_slug " + catFrom.getSlug(), null);
				return null;
			}
		}.execute();

		final ContentValues updateValuesTo = new ContentValues();
		updateValuesTo.put("POSITION", fromPosition + 1);
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				mContext.getContentResolver().update(Uri.withAppendedPath(NewsContract.NEWS_CATEGORIES_URI_ITEM, String.valueOf(catTo.getId())), updateValuesTo, "_id = ?", new String[] {String.valueOf(catTo.getId())});
				Bundle bundle = new Bundle();
				bundle.putInt("position", fromPosition + 1);
				AppHelper.getInstance().sendUserAction(mContext, "ManageCategories", AppHelper.EventsCategory.MANAGE_CATEGORIES, "category_" + catTo.getSlug() + "_move_to_position " + (fromPosition + 1), "category_slug " + catTo.getSlug(), null);
				return null;
			}
		}.execute();
		return true;
	}

	@Override
	public int getItemCount() {
		// A null list counts as empty.
		return mItems == null ? 0 : mItems.size();
	}


	public static class ItemViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {

		public final TextView tvCategoryName;
		public final ImageView handleView;
		public final SwitchCompat scCategoryEnable;

		public ItemViewHolder(View itemView) {
			super(itemView);

			tvCategoryName = (TextView) itemView.findViewById(R.id.tv_category_name);
			handleView = (ImageView) itemView.findViewById(R.id.handle);
			scCategoryEnable = (SwitchCompat) itemView.findViewById(R.id.category_enable_switch);
		}

		@Override
		public void onItemSelected() {
			// Highlights the row while it is being dragged.
			itemView.setBackgroundColor(Color.LTGRAY);
		}

		@Override
		public void onItemClear() {
			// A transparent background removes the drag highlight.
			itemView.setBackgroundColor(Color.TRANSPARENT);
		}
	}
}
