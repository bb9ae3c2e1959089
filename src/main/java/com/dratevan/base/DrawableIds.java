/*
 * Copies three drawable resource ids from the generated R class into constants of this holder.
 */
package com.dratevan.base;

import com.dratevan.cutevalentinefree.R;

/**
 * Drawables of the brush size bar.
 */
public final class DrawableIds {
    public static final int progressTrack = R.drawable.progress_track;
    public static final int thumbFallback = R.drawable.thumb_fallback;
    public static final int thumbStateList = R.drawable.thumb_state_list;
}
