/*
 * Receives a drawable once loading finishes for a gallery position.
 */
package com.dratevan.base.controls.gallery;

import android.graphics.drawable.Drawable;

public interface DrawableCallback
{
    public void onDrawableLoaded(int position, final Drawable drawable);
}
