/*
 * Grid that keeps one checked cell, with the checked position stored in its adapter, which must be
 * a SelectionAdapter whose item views implement Checkable. A click unchecks the previously checked
 * child if it is visible, checks the clicked view and then stores the new position.
 */
package com.dratevan.base.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.GridView;

public class CheckableGridView extends GridView {

    public CheckableGridView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Every item click goes to checkItem; a later setOnItemClickListener call would replace
        // this and drop the single-check behaviour.
        setOnItemClickListener(
                new OnItemClickListener() {
                    @Override
                    public final void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                        checkItem(view, position);
                    }
                }
        );
    }

    public CheckableGridView(Context context) {
        this(context, null);
    }

    /**
     * Unlike checkItem, this changes no child view and only stores the position; with no adapter
     * it does nothing.
     */
    public void setCheckedAtPosition(int position) {
        SelectionAdapter adapter = (SelectionAdapter) getAdapter();
        if (adapter != null) {
            adapter.setPosition(position);
        }
    }

    protected final void checkItem(View view, int position) {
        SelectionAdapter adapter = (SelectionAdapter) getAdapter();
        if (adapter != null) {
            // A negative stored position means nothing is checked yet, so there is no previous
            // child to clear.
            if (adapter.getPosition() >= 0) {
                // Children are the visible positions only; one scrolled out of view has no child
                // and is unchecked by getView when it returns.
                View checked = getChildAt(adapter.getPosition() - getFirstVisiblePosition());
                if (checked != null) {
                    ((Checkable) checked).setChecked(false);
                }
            }
            ((Checkable) view).setChecked(true);
            // The position is stored only after the views change, because getChildAt above needs
            // the old value.
            adapter.setPosition(position);
        }
    }

    public final int getCheckedPosition() {
        SelectionAdapter adapter = (SelectionAdapter) getAdapter();
        int position = adapter != null ? adapter.getPosition() : -1;
        // A negative position and a missing adapter both report 0, the same as the first cell.
        return position < 0 ? 0 : position;
    }

}
