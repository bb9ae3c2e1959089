/*
 * LinearLayout that runs the normal measure and then divides the leftover length along its
 * orientation equally between the gaps of its visible children. It subtracts each visible child's
 * measured size from the size inside the padding, then writes the gap size into the leading margin
 * of every visible child after the first. Both its tag and its name are the fixed string
 * DistributeLayout.
 */
package com.dratevan.base.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dratevan.base.Named;

/**
 * Spreads the free space evenly between the visible children by setting the margins between them.
 */
public class DistributeLayout extends LinearLayout implements Named {

    @Override
    public Object getTag() {
        return "DistributeLayout";
    }

    @Override
    public final String getName() {
        return "DistributeLayout";
    }

    public DistributeLayout(Context context) {
        super(context);
    }

    public DistributeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (getChildCount() < 2)
            return;

        boolean horizontal = getOrientation() == HORIZONTAL;
        int measuredSize = horizontal ? getMeasuredWidth() : getMeasuredHeight();
        // Example: horizontal, measured width 300 and padding 10 on each side give space 280.
        int space = measuredSize - (horizontal ? (getPaddingLeft() + getPaddingRight()) : (getPaddingTop() + getPaddingBottom()));
        int childCount = getChildCount();
        int divider = 0;
        int availableSpace = space;
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            divider += 1;
            if (horizontal) {
                availableSpace -= child.getMeasuredWidth();
            } else {
                availableSpace -= child.getMeasuredHeight();
            }
        }
        // Fewer than two visible children leave no gap to fill, so the margins are left as they
        // are.
        if (divider < 2) {
            return;
        }
        divider -= 1;
        // Example: space 280 and three visible children 60 wide leave 100, and the two gaps get 50
        // each. Integer division drops any remainder, and a negative leftover gives negative
        // margins.
        int size = availableSpace / divider;
        boolean skip = true;
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
            if (horizontal) {
                // Leading margins are reset first, gone children included, so a value from an
                // earlier pass never remains on a child that is now first or gone.
                params.leftMargin = 0;
            } else {
                params.topMargin = 0;
            }
            if (child.getVisibility() == GONE) {
                continue;
            }
            // The first visible child keeps margin 0, so the space goes only between children and
            // not before the first.
            if (skip) {
                skip = false;
            } else if (horizontal) {
                params.leftMargin = size;
            } else {
                params.topMargin = size;
            }
        }
    }
}
