/*
 * Lays out visible children left to right in rows, moving to a new row when the next child would
 * pass the available width; GONE children take no space. onMeasure measures every child, walks the
 * wrapping path to compute the height and leaves the row step in mHeight. onLayout repeats the
 * same path to place children, so it depends on a preceding measure pass. Both spacing fields are
 * 0 unless the attribute constructors set them.
 */
package com.veldavio.android.ui.widgets;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import com.veldavio.android.R;

/**
 * Custom view for flowing child views: children are placed in rows and wrapped to the next row
 * when they don't fit into the remaining width.
 */
public class FlowLayout extends ViewGroup {

    /**
     * paddingWidth holds pw and is added under each row; paddingHeight holds ph and is added after
     * each child's width.
     */
    private int paddingHeight, paddingWidth;
    /**
     * Tallest measured child plus paddingWidth, taken over every child seen so far rather than per
     * row; it is the vertical step at each wrap in both passes.
     */
    private int mHeight;

    public FlowLayout(Context context) {
        super(context);
        setPadding(0, 0);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPadding(context, attrs);
    }

    public FlowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setPadding(context, attrs);
    }

    /**
     * Sets spacing between children
     *
     * @param pw spacing added below each row
     * @param ph spacing added after each child in a row
     */
    protected void setPadding(int pw, int ph) {
        paddingHeight = ph;
        paddingWidth = pw;
    }

    protected void setPadding(Context context, AttributeSet attrs) {
        String verticalPadding;
        String horizontalPadding;
        Resources r = getResources();
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.FlowLayout);

        verticalPadding = a.getString(R.styleable.FlowLayout_verticalSpacing);
        horizontalPadding = a.getString(R.styleable.FlowLayout_horizontalSpacing);

        // Only when both attributes are present are the values treated as dp and converted to
        // pixels; parseInt needs a plain whole-number string and throws NumberFormatException
        // otherwise. The horizontalSpacing value is passed as pw, so it becomes the row spacing,
        // and verticalSpacing becomes the gap after each child.
        if (verticalPadding != null && horizontalPadding != null) {
            setPadding(
                    (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                            Integer.parseInt(horizontalPadding),
                            r.getDisplayMetrics()),
                    (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                            Integer.parseInt(verticalPadding),
                            r.getDisplayMetrics()));
        } else {
            // With only one attribute set, its value is used as raw pixels without dp conversion,
            // and the missing one becomes 0.
            setPadding(horizontalPadding == null ? 0 : Integer.parseInt(horizontalPadding),
                    verticalPadding == null ? 0 : Integer.parseInt(verticalPadding));
        }
        a.recycle();

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec)
                - getPaddingLeft() - getPaddingRight();
        int maxHeight = MeasureSpec.getSize(heightMeasureSpec)
                - getPaddingTop() - getPaddingBottom();
        int count = getChildCount();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int childHeightMeasureSpec;
        // Children are bounded by the available height only when the parent is AT_MOST; for
        // EXACTLY and UNSPECIFIED parents they are measured with no height limit.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
            childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight,
                    MeasureSpec.AT_MOST);
        } else {
            childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(0,
                    MeasureSpec.UNSPECIFIED);
        }
        mHeight = 0;
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                child.measure(
                        MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.AT_MOST),
                        childHeightMeasureSpec);

                int childw = child.getMeasuredWidth();
                mHeight = Math.max(mHeight,
                        child.getMeasuredHeight() + paddingWidth);

                // Example: maxWidth 300, paddingLeft 0, child gap 10, three 120-wide children: x
                // goes from 0 to 130, the second fits (250 ≤ 300) and x becomes 260, the third
                // gives 380 > 300 and wraps, moving y down by mHeight.
                if (x + childw > maxWidth) {
                    x = getPaddingLeft();
                    y += mHeight;
                }

                x += childw + paddingHeight;

            }

        }
        // Height is the wrapped content height for UNSPECIFIED, the smaller of content and
        // available height for AT_MOST, and the available height as is for EXACTLY; width is
        // always the spec size minus horizontal padding.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            maxHeight = y + mHeight;
        } else if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
            if (y + mHeight < maxHeight) {
                maxHeight = y + mHeight;
            }
        }
        maxHeight += 5; // Small extra space below the last row.
        setMeasuredDimension(maxWidth, maxHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Unlike onMeasure, the wrap test here compares against the full width including padding,
        // and each row step uses the final mHeight from the last measure pass rather than the
        // running maximum.
        int width = r - l;
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int childNum = getChildCount();
        for (int i = 0; i < childNum; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                int childWidth = child.getMeasuredWidth();
                int childHeight = child.getMeasuredHeight();

                if (x + childWidth > width) {
                    x = getPaddingLeft();
                    y += mHeight;
                }

                child.layout(x, y, x + childWidth, y + childHeight);

                x += childWidth + paddingHeight;
            }
        }
    }

}
