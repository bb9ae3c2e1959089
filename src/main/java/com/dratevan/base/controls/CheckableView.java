/*
 * View that implements Checkable by storing a flag and adding the platform checked state to its
 * drawable state, so state-list drawables follow setChecked. Subclasses read the protected flag
 * directly.
 */
package com.dratevan.base.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;

public class CheckableView extends View implements Checkable {

    public CheckableView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CheckableView(Context context) {
        this(context, null);
    }

    protected boolean checked;

    @Override
    public void setChecked(boolean checked) {
        this.checked = checked;
        // Makes the framework call onCreateDrawableState again so the new flag reaches the
        // drawables.
        refreshDrawableState();
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    private static final int[] CHECKED_STATE = {android.R.attr.state_checked};

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is reserved for state_checked, which is merged in only while checked.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);

        if (isChecked()) {
            mergeDrawableStates(drawableState, CHECKED_STATE);
        }

        return drawableState;
    }
}
