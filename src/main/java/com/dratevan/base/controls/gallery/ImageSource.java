/*
 * Provides gallery images: getDrawable returns one ready now or null, requestLoad loads it and
 * reports through the callback, getCount gives the total.
 */
package com.dratevan.base.controls.gallery;

import android.content.Context;
import android.graphics.drawable.Drawable;

public interface ImageSource
{
    public Drawable getDrawable(Context context, int position);

    public void requestLoad(Context context, int position, DrawableCallback callback);

    public int getCount();
}
