package com.dratevan.base.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dratevan.base.activities.EditorActivity;
import com.dratevan.base.model.DocumentStore;
import com.dratevan.base.model.EditorModel;
import com.dratevan.base.model.items.EditItem;

/**
 * The editor's drawing surface: draws the document's items in order over black, and turns touches
 * into the mode's work. Erase (1) and restore (2) paint on the current item with the brush size;
 * in select mode (0) a touch selects the topmost item under the finger, or none; in any other mode
 * the selection stays. Outside erase and restore a drag moves the selected item.
 */
public final class EditorSurface extends View {

    private float lastX, lastY;

    public EditorSurface(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private static Control controlOf(final EditItem item) {
        return item != null && item.layer.content instanceof Control ? (Control) item.layer.content : null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.BLACK);
        for (final EditItem item : ((EditorActivity) getContext()).getEditorState().items) {
            final Control control = controlOf(item);
            if (control != null) {
                control.draw(canvas);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final EditorActivity activity = (EditorActivity) getContext();
        final EditorModel.EditorState state = activity.getEditorState();
        final float x = event.getX();
        final float y = event.getY();
        final int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            lastX = x;
            lastY = y;
        }
        if (state.mode == 1 || state.mode == 2) {
            final Control control = controlOf(DocumentStore.findCurrentItem(state));
            if (control instanceof ImageControl) {
                // the seek bar's size is the brush's diameter in dp
                ((ImageControl) control).paint(lastX, lastY, x, y,
                        state.progress * getResources().getDisplayMetrics().density / 2, state.mode == 2);
            }
        } else if (state.mode == 0 && action == MotionEvent.ACTION_DOWN) {
            // the last item drawn is the topmost; items that are not interactive are never picked
            EditItem hit = null;
            for (final EditItem item : state.items) {
                final Control control = controlOf(item);
                item.selected = false;
                if (control != null && control.isInteractive() && control.hitTest(x, y)) {
                    hit = item;
                }
            }
            if (hit != null) {
                hit.selected = true;
            }
        } else {
            final EditItem selected = DocumentStore.findItem(state);
            final Control control = controlOf(selected);
            if (control != null) {
                control.moveTo(selected.x + x - lastX, selected.y + y - lastY, selected.scale, selected.rotation);
            }
        }
        lastX = x;
        lastY = y;
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP) {
            activity.refreshViews();
        } else {
            invalidate();
        }
        return true;
    }
}
