package com.dratevan.base.controls;

import android.widget.BaseAdapter;

/**
 * Adapter of a CheckableGridView: it holds the one checked position, -1 while none is checked.
 * getView should check the view at that position.
 */
public abstract class SelectionAdapter extends BaseAdapter {

    private int position = -1;

    public int getPosition() {
        return position;
    }

    public void setPosition(final int position) {
        this.position = position;
        notifyDataSetChanged();
    }
}
