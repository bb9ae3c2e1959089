package com.dratevan.base.model;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;

import com.dratevan.base.model.items.EditItem;

/**
 * The editor's document: its state and the per-item adjustments.
 */
public final class EditorModel {

    /**
     * Mode 0 selects and moves, 1 erases, 2 restores, 3 shows effects, 4 filters, 5 text.
     * items[0] is the photo; the others are effects and text laid over it. progress is the brush
     * size, one above the size bar's value.
     */
    public static final class EditorState {
        public int mode;
        public EditItem[] items = new EditItem[0];
        public int progress = 31;
    }

    /**
     * Adjustments of an item's drawing, each from -100 to 100, 0 leaving it as it is.
     */
    public static final class ItemParams {
        public int brightness;
        public int contrast;
        public int saturation;

        public final void copyFrom(final ItemParams other) {
            brightness = other.brightness;
            contrast = other.contrast;
            saturation = other.saturation;
        }

        /**
         * The colour filter that draws these adjustments, null when all are 0. Saturation 100
         * doubles it and -100 gives grey; contrast scales about mid grey from 0 to 2 times;
         * brightness 100 adds 128 to each channel.
         */
        public final ColorMatrixColorFilter toColorFilter() {
            if (brightness == 0 && contrast == 0 && saturation == 0) {
                return null;
            }
            final ColorMatrix matrix = new ColorMatrix();
            matrix.setSaturation(1 + saturation / 100f);
            final float scale = 1 + contrast / 100f;
            final float offset = 128 * (1 - scale) + brightness * 1.28f;
            matrix.postConcat(new ColorMatrix(new float[]{
                    scale, 0, 0, 0, offset,
                    0, scale, 0, 0, offset,
                    0, 0, scale, 0, offset,
                    0, 0, 0, 1, 0}));
            return new ColorMatrixColorFilter(matrix);
        }
    }
}
