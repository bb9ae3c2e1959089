/*
 * A SeekBar for brush size that starts at progress 30 with drawables taken from DrawableIds;
 * setErase drives the view's selected state, which a state-list thumb can draw differently for
 * erase and paint.
 */
package com.dratevan.base.controls;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.SeekBar;

import com.dratevan.base.DrawableIds;

public class BrushSizeBar extends SeekBar {

  private final Drawable thumbDrawable;

  public BrushSizeBar (Context context) {
    this(context, null);
  }

  public BrushSizeBar (Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public BrushSizeBar (Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    final Drawable drawable = context.getResources().getDrawable(DrawableIds.thumbStateList);
    // Any Drawable type other than StateListDrawable from the state-list resource is replaced by
    // the fallback thumb.
    thumbDrawable = drawable instanceof StateListDrawable ? drawable : context.getResources().getDrawable(DrawableIds.thumbFallback);
    setProgress(30);
    setProgressDrawable(getResources().getDrawable(DrawableIds.progressTrack));
    setThumb(thumbDrawable);
    setThumbOffset(-4);
    // Bars start in erase mode, so they begin unselected.
    setErase(true);
  }

  public void setErase (boolean erase) {
    // Inverted: erase true clears selected, erase false sets it.
    setSelected(!erase);
  }
}
