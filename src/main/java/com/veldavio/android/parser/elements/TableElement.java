/*
 * Builds a table view from the tr rows of the JSON. Each cell becomes a TextView with its content
 * drawn as HTML, and th cells are bold. The table sits in a horizontal scroll view so wide tables
 * scroll instead of being squeezed.
 */
package com.veldavio.android.parser.elements;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.veldavio.android.R;
import com.veldavio.android.parser.AbstractElement;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A table of tr rows with th (header, bold) and td cells, scrolling sideways when wider than the
 * screen.
 */
public class TableElement extends AbstractElement {

    private final JSONArray mRows;

    public static boolean isTable(String tagName) {
        return "table".equals(tagName);
    }

    public TableElement(JSONObject item) throws JSONException {
        super(ElementType.TABLE);
        setTag(item.getString(TAG_NAME));
        JSONArray rows = item.optJSONArray(CHILDREN);
        // A table without children keeps an empty array, so it draws nothing but its scroll
        // container.
        mRows = rows != null ? rows : new JSONArray();
    }

    @Override
    public void handleOnUIThread(Activity activity, ViewGroup parent) {
        int padding = activity.getResources().getDimensionPixelSize(R.dimen.post_text_padding);
        TableLayout table = new TableLayout(activity);
        table.setBackgroundColor(Color.LTGRAY);
        for (int r = 0; r < mRows.length(); r++) {
            TableRow row = new TableRow(activity);
            // A row without a children array gives an empty row.
            JSONArray cells = mRows.optJSONObject(r).optJSONArray(CHILDREN);
            for (int c = 0; cells != null && c < cells.length(); c++) {
                JSONObject cell = cells.optJSONObject(c);
                TextView text = new TextView(activity);
                text.setText(Html.fromHtml(cell.optString(CONTENT, "")));
                // Cells use half the post padding on each side, so a padding of 16 px gives 8 px.
                text.setPadding(padding / 2, padding / 2, padding / 2, padding / 2);
                text.setBackgroundColor(Color.WHITE);
                if ("th".equals(cell.optString(TAG_NAME))) {
                    text.setTypeface(Typeface.DEFAULT_BOLD);
                }
                TableRow.LayoutParams params = new TableRow.LayoutParams();
                // The 1 px margins let the light gray table background show between the white
                // cells, which draws the grid lines.
                params.setMargins(1, 1, 1, 1);
                row.addView(text, params);
            }
            table.addView(row);
        }
        HorizontalScrollView scroll = new HorizontalScrollView(activity);
        // The scroll view carries the side and bottom padding that the other post blocks use.
        scroll.setPadding(padding, 0, padding, padding);
        scroll.addView(table);
        parent.addView(scroll);
    }

    @Override
    public void userVisibilityHint(boolean isVisibleToUser) {
    }
}
