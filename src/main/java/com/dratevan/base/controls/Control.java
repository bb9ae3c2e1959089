/*
 * Base class for items that are placed, scaled and rotated on the screen. load clears earlier
 * content, reads the screen size for the current orientation and lets the subclass set width and
 * height in loadContent. It then places the item from the pending or stored EditItem, fitting it
 * to the screen when nothing is stored or the stored spot lies off screen. moveTo updates state
 * and the left, top, right and bottom box together, and placeInside routes multitouch gestures
 * through the same check.
 */
package com.dratevan.base.controls;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.util.DisplayMetrics;

import com.dratevan.base.AppResources;
import com.dratevan.base.Named;
import com.dratevan.base.Resettable;
import com.dratevan.base.helpers.MemoryUtils;
import com.dratevan.base.model.items.EditItem;
import com.dratevan.base.tasks.CancelToken;

import java.io.IOException;
import java.lang.ref.WeakReference;

import org.metalev.multitouch.controller.MultiTouchController;

public abstract class Control implements Named, Resettable
{
    /**
     * Set by load to the content's width-to-height ratio; the placement scale lives in state.scale
     * instead.
     */
    protected float scale;
    protected int screenWidth, screenHeight;
    protected float screenAspect;
    public EditItem state = new EditItem();
    /**
     * Screen box of the unrotated item around state.x and state.y, written only by moveTo.
     */
    public float left, top, right, bottom;
    public int width, height;
    public int mode = 1;
    /**
     * Held weakly so a control does not keep its Context alive, so getContext can return null.
     */
    private WeakReference<Context> contextRef;
    /**
     * Item whose stored placement load prefers over state; after a full load it becomes state and
     * this is cleared, so later loads use state.
     */
    private EditItem pendingState;

    Control(Context context, EditItem pendingState)
    {
        this.pendingState = pendingState;
        contextRef = new WeakReference<Context>(context);
    }

    /**
     * A cancelled token stops the load between steps, leaving any step already done in place and
     * pendingState untouched. loadContent must set width and height, since placement and fitScale
     * read them.
     */
    public final void load(Context context, CancelToken token) throws IOException, InterruptedException
    {
        if (token != null && token.isCancelled())
        {
            return;
        }
        if (token != null)
        {
            token.setStatus(AppResources.StringIds.cancelled);
        }
        // Frees the previous content before new content is measured and loaded.
        release();
        if (token != null && token.isCancelled())
        {
            return;
        }

        // determine screen dimensions
        Resources r = context.getResources();
        DisplayMetrics metrics = r.getDisplayMetrics();
        // Any orientation other than landscape, including an undefined one, counts as portrait.
        boolean isPortrait = r.getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
        // The orientation decides which side is the larger one, whatever order the metrics report:
        // 1080 by 1920 metrics give 1080 wide and 1920 high in portrait, and 1920 by 1080 in
        // landscape.
        screenWidth = isPortrait ? Math.min(metrics.widthPixels, metrics.heightPixels) : Math.max(metrics.widthPixels, metrics.heightPixels);
        screenHeight = isPortrait ? Math.max(metrics.widthPixels, metrics.heightPixels) : Math.min(metrics.widthPixels, metrics.heightPixels);
        screenAspect = (float) screenWidth / (float) screenHeight;

        if (token != null && token.isCancelled())
        {
            return;
        }
        loadContent(context, token);
        if (token != null && token.isCancelled())
        {
            return;
        }

        // calculate initial position
        scale = (float) width / (float) height;

        float x = pendingState != null ? pendingState.x : state.x;
        float y = pendingState != null ? pendingState.y : state.y;
        float scale = pendingState != null ? pendingState.scale : state.scale;
        float rotation = pendingState != null ? pendingState.rotation : state.rotation;
        // A zero scale marks a placement that was never stored. For a 1080 by 1920 screen and a
        // 540 by 200 item, fitScale gives min(2, 9.6) = 2, centred at (540, 960).
        if (scale == 0)
        {
            // no stored preferences, fit the control into visible area
            scale = fitScale();
            x = screenWidth / 2;
            y = screenHeight / 2;
        }

        // A placement wholly off the screen, e.g. after a rotation, is replaced by a fitted one.
        if (!moveTo(x, y, scale, rotation))
        {
            // The fallback keeps the requested rotation and centres the item at the fitted scale.
            moveTo(screenWidth / 2, screenHeight / 2, fitScale(), rotation);
        }

        // moveTo wrote into state, so the result is copied into the caller's item, which then
        // becomes state.
        if (pendingState != null)
        {
            pendingState.x = state.x;
            pendingState.y = state.y;
            pendingState.scale = state.scale;
            pendingState.rotation = state.rotation;
            state = pendingState;
            pendingState = null;
        }
    }

    /**
     * Returns false and leaves state unchanged when the gesture would push the item wholly off the
     * screen.
     */
    public final boolean placeInside(MultiTouchController.PositionAndScale position)
    {
        return moveTo(position.getXOff(), position.getYOff(), position.getScale(), position.getAngle());
    }

    /**
     * x and y are the centre. Half sizes come from integer halves of width and height, so a width
     * of 101 at scale 2 gives a half width of 100. Only a box lying wholly outside is refused:
     * partial overlap or touching an edge is accepted, and rotation is not taken into account.
     */
    boolean moveTo(float x, float y, float scale, float rotation)
    {
        float halfWidth = (float) (width / 2) * scale;
        float halfHeight = (float) (height / 2) * scale;
        float left = x - halfWidth;
        float top = y - halfHeight;
        float right = x + halfWidth;
        float bottom = y + halfHeight;

        if (left > screenWidth || right < 0 || top > screenHeight || bottom < 0)
        {
            return false;
        }
        state.x = x;
        state.y = y;
        state.scale = scale;
        state.rotation = rotation;
        this.left = left;
        this.right = right;
        this.top = top;
        this.bottom = bottom;
        return true;
    }

    /**
     * Largest scale at which both sides fit on the screen; subclasses may shrink it.
     */
    protected float fitScale()
    {
        return Math.min((float) screenWidth / (float) width, (float) screenHeight / (float) height);
    }

    protected abstract void loadContent(Context context, CancelToken token) throws IOException, InterruptedException;

    protected final Context getContext()
    {
        return contextRef.get();
    }

    /**
     * Reset and release do the same work: onReset, then MemoryUtils.freeMemory.
     */
    @Override
    public void reset()
    {
        release();
    }

    public void release()
    {
        onReset();
        MemoryUtils.freeMemory();
    }

    protected abstract void onReset();

    /**
     * x and y are in screen coordinates, the same space as left, top, right and bottom.
     */
    public abstract boolean hitTest(float x, float y);

    public abstract boolean isInteractive();

    public abstract void draw(Canvas canvas);
}
