package com.dratevan.base.model.items;

import android.graphics.Color;

import com.dratevan.base.model.EditorModel;

import java.io.File;

/**
 * What an item shows: a picture file, or a text when isText is set. content is the control that
 * draws the layer once it is loaded, null before.
 */
public final class LayerState {
    public boolean isText;
    public String text;
    public String typeface;
    public int color = Color.WHITE;
    public int alpha = 255;
    public int alignment;

    public File file;
    public boolean restorable;
    public final EditorModel.ItemParams params = new EditorModel.ItemParams();

    public Object content;
}
