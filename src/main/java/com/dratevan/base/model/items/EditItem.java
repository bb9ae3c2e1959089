package com.dratevan.base.model.items;

/**
 * One item of the document: where it is placed (centre, scale, rotation in radians, mirrored)
 * and its layer.
 */
public final class EditItem {
    public float x, y, scale, rotation;
    public boolean flipped;
    public boolean selected;
    public final LayerState layer = new LayerState();

    public final boolean isSelected() {
        return selected;
    }

    public final LayerState getTextLayer() {
        return layer;
    }

    public final LayerState getImageData() {
        return layer;
    }
}
