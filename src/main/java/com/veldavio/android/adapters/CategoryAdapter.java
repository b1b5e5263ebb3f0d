/*
 * Builds one clickable view per category in a FlowLayout and lets the user turn categories on and
 * off. Each click flips the category's active flag, swaps its check image and background, and
 * updates a count of active categories shared by all instances. It then tells the listener whether
 * at least one category is active. setCategories must come before fillViews, and the listener must
 * be set before the first click. getActiveCategories reads the flags back from the list.
 */
package com.veldavio.android.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldavio.android.AppHelper;
import com.veldavio.android.R;
import com.veldavio.android.models.db.Category;
import com.veldavio.android.ui.widgets.FlowLayout;

import java.util.ArrayList;

public class CategoryAdapter {

    private ArrayList<Category> categories;
    /**
     * Static, so the count is shared by the CategoryAdapters of one screen. A new list starts it
     * again from 0.
     */
    private static int ACTIVE_CATEGORIES_COUNTER = 0;
    private SelectionCategoryListener listener;

    /**
     * Resetting the shared count here ties it to this list; it starts at 0 whatever the
     * categories' own active flags are.
     */
    public void setCategories(ArrayList<Category> categories) {
        this.categories = categories;
        ACTIVE_CATEGORIES_COUNTER = 0;
    }

    /**
     * Views are appended, not replaced, so calling this twice on one layout shows each category
     * twice.
     */
    public void fillViews(final FlowLayout flowLayout) {
        for (final Category category : categories) {
            final View itemView = View.inflate(flowLayout.getContext(), R.layout.item_category, null);
            TextView textView = (TextView) itemView.findViewById(R.id.tv_category_title);
            final ImageView selectView = (ImageView) itemView.findViewById(R.id.iv_select);

                textView.setText(category.getName());
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Image and background are picked from the state before the flip. For
                        // example, an active category gets the unselected image and the inactive
                        // background.
                        selectView.setImageResource((category.getActive()) ? R.drawable.category_unselected : R.drawable.category_selected);
                        itemView.setBackgroundResource((category.getActive()) ? R.drawable.bg_category_item_inactive : R.drawable.bg_category_item_active);
                        category.setActive(!category.getActive());
                        if (category.getActive()) {
                            ACTIVE_CATEGORIES_COUNTER++;
                        } else {
                            ACTIVE_CATEGORIES_COUNTER--;
                        }
                        // True while the count is above 0. For example, selecting two and clearing
                        // one leaves 1 and reports true.
                        listener.onCategoryClick(ACTIVE_CATEGORIES_COUNTER > 0);
                        // The label names the category, and the action says whether it was
                        // selected or cleared.
                        AppHelper.getInstance()
                                .sendUserAction(flowLayout.getContext(), "OnboardingSelectionCategoryScreen", AppHelper.EventsCategory.ONBOARDING, (category.getActive()) ? "select_category" : "unselect_category", "Screen_1_" + category.getName(), null);

                    }
                });


            flowLayout.addView(itemView);
        }
    }

    /**
     * Returns the active categories in list order, in a new list on each call.
     */
    public ArrayList<Category> getActiveCategories(){
        ArrayList<Category> activeArray = new ArrayList<>();

        for (int i = 0; i < categories.size(); i++){
            if (categories.get(i).getActive())
                activeArray.add(categories.get(i));
        }

        return activeArray;
    }

    public void setSelectionCategoryListener(SelectionCategoryListener listener) {
        this.listener = listener;
    }

    public interface SelectionCategoryListener {
        public void onCategoryClick(boolean isValid);
    }
}
