/*
 * Edits a text layer from a toolbar inflated into itself. An EditText, a font grid, a colour seek
 * bar and an alignment radio group each write straight into the held LayerState and then call the
 * listener. setItem must come first; until then item is null and every handler does nothing.
 * finish restores the snapshot, removes a newly added layer through the activity, or keeps the
 * edit; release drops listener and item.
 */
package com.dratevan.base.text;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import com.dratevan.base.AppResources;
import com.dratevan.base.MainApplication;
import com.dratevan.base.activities.EditorActivity;
import com.dratevan.base.controls.CheckableGridView;
import com.dratevan.base.controls.CheckableTextView;
import com.dratevan.base.controls.Control;
import com.dratevan.base.controls.SelectionAdapter;
import com.dratevan.base.controls.ToolbarCallback;
import com.dratevan.base.helpers.ColorInterpolator;
import com.dratevan.base.helpers.ErrorLogger;
import com.dratevan.base.helpers.ViewUtils;
import com.dratevan.base.model.EditorModel;
import com.dratevan.base.model.items.EditItem;
import com.dratevan.base.model.items.LayerState;

/**
 * Text mode's toolbar: the text, its font, colour and alignment. Every change is written into the
 * item's layer and reported through listener.reloadText; cancel puts back the values the layer had
 * when the toolbar got it.
 */
public final class TextToolbar extends LinearLayout implements ToolbarCallback, TextWatcher, SeekBar.OnSeekBarChangeListener, RadioGroup.OnCheckedChangeListener {

    /**
     * The toolbar has no item yet; EDIT once it has one.
     */
    public static int NONE = 0;
    /**
     * Set by setItem; neither finish nor release sets mode back.
     */
    private static final int EDIT = 1;

    /**
     * Colour bar stops: white, red in the middle, blue at the end.
     */
    private static final int COLOR_START = Color.WHITE, COLOR_MIDDLE = Color.RED, COLOR_END = Color.BLUE;

    /**
     * Indexed by LayerState.alignment, so 0 is normal, 1 centre and 2 opposite; onCheckedChanged
     * maps a checked id back to that index.
     */
    private static final int[] ALIGN_IDS = {AppResources.ViewIds.alignNormal, AppResources.ViewIds.alignCenter, AppResources.ViewIds.alignOpposite};

    public interface TextToolbarListener {
        void reloadText();
    }

    /**
     * May be null, in which case changed does nothing.
     */
    public TextToolbarListener listener;

    private final EditText textInput;
    private final CheckableGridView fontGrid;
    private final SeekBar colorBar;
    private final RadioGroup alignGroup;
    private final FontManager fonts;

    private int mode = NONE;
    private LayerState item;
    /**
     * True when the layer had no text when it was set, meaning it was created for this edit.
     */
    private boolean added;
    /**
     * Holds the first-given layer's text, typeface, colour, alpha and alignment for finish to
     * write back on cancel.
     */
    private final LayerState saved = new LayerState();

    public TextToolbar(Context context) {
        super(context);
        setOrientation(VERTICAL);
        ViewUtils.inflate(context, AppResources.LayoutIds.textToolbarLayout, this);
        // The application's textService factory supplies the FontManager, so the grid and findFont
        // use the same list.
        fonts = ((MainApplication) context.getApplicationContext()).textService.get();

        textInput = (EditText) findViewById(AppResources.ViewIds.textInput);
        fontGrid = (CheckableGridView) findViewById(AppResources.ViewIds.fontGrid);
        colorBar = (SeekBar) findViewById(AppResources.ViewIds.colorBar);
        alignGroup = (RadioGroup) findViewById(AppResources.ViewIds.alignGroup);

        fontGrid.setAdapter(new FontAdapter());
        textInput.addTextChangedListener(this);
        colorBar.setOnSeekBarChangeListener(this);
        alignGroup.setOnCheckedChangeListener(this);
    }

    public int getMode() {
        return mode;
    }

    /**
     * Shows the layer's values. The first layer given is the one cancel restores.
     */
    public void setItem(final LayerState layer) {
        if (item != layer) {
            // item stays null while the widgets are filled, so the text, bar, radio and grid
            // callbacks this triggers write nothing back and do not call the listener.
            item = null;
            added = layer.text == null;
            saved.text = layer.text;
            saved.typeface = layer.typeface;
            saved.color = layer.color;
            saved.alpha = layer.alpha;
            saved.alignment = layer.alignment;
            textInput.setText(layer.text);
            fontGrid.setCheckedAtPosition(fonts.findFont(layer.typeface));
            // The bar position chosen is the first whose colour, from the same pickColor call as
            // onProgressChanged, equals the layer's colour exactly; a colour matching no position
            // leaves the bar at 0.
            int fraction = 0;
            for (int i = 0; i <= colorBar.getMax(); i++) {
                if (ColorInterpolator.pickColor(COLOR_START, 50, COLOR_MIDDLE, 100, COLOR_END, i) == layer.color) {
                    fraction = i;
                    break;
                }
            }
            colorBar.setProgress(fraction);
            // An alignment outside 0 to 2 shows as normal, but the layer's value itself is not
            // changed.
            alignGroup.check(ALIGN_IDS[layer.alignment >= 0 && layer.alignment < 3 ? layer.alignment : 0]);
            item = layer;
        }
        // Mode becomes EDIT even when the same layer is given again, and then nothing is refilled.
        mode = EDIT;
    }

    /**
     * As setItem, and a loaded text control is loaded again so it draws the layer's values.
     */
    public void loadItem(final LayerState layer) {
        setItem(layer);
        // Only content that is a Control is reloaded; null content, before the layer is loaded, is
        // skipped.
        if (layer.content instanceof Control) {
            try {
                ((Control) layer.content).load(getContext(), null);
            } catch (Exception e) {
                // A failed reload is logged, not thrown, so the values already set stay.
                ErrorLogger.log("TextToolbar", e);
            }
        }
    }

    private void changed() {
        if (listener != null) {
            listener.reloadText();
        }
    }

    @Override
    public void setParams(final EditorModel.ItemParams params) {
    }

    /**
     * A layer with no text yet was added for this toolbar: cancel drops its item, accept keeps it
     * with its text ("" for none).
     */
    @Override
    public void finish(final boolean accept) {
        final EditorActivity activity = (EditorActivity) getContext();
        // Selects only the item holding this layer, so the activity's cancel acts on that item;
        // setMode(0) is not reached.
        if (item != null && !accept && added) {
            for (final EditItem other : activity.getEditorState().items) {
                other.selected = other.layer == item;
            }
            activity.cancel();
            return;
        }
        // A plain cancel writes the snapshot back and reloads the control, so the drawing shows
        // the old values again.
        if (item != null && !accept) {
            item.text = saved.text;
            item.typeface = saved.typeface;
            item.color = saved.color;
            item.alpha = saved.alpha;
            item.alignment = saved.alignment;
            loadItem(item);
        } else if (item != null && item.text == null) {
            item.text = "";
        }
        // Both accept and a restoring cancel return the editor to mode 0, select and move.
        activity.setMode(0);
    }

    @Override
    public void release() {
        // After release, the handlers find item null and write nothing.
        listener = null;
        item = null;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Each keystroke writes the whole text into the layer and triggers a reload.
        if (item != null) {
            item.text = s.toString();
            changed();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Any position change recolours, whether it comes from the user or from setProgress; the
        // setProgress call in setItem writes nothing because item is null then.
        if (item != null) {
            item.color = ColorInterpolator.pickColor(COLOR_START, 50, COLOR_MIDDLE, 100, COLOR_END, progress);
            changed();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        for (int i = 0; i < ALIGN_IDS.length; i++) {
            // Only a real change of alignment calls the listener, so checking the current button
            // again stays quiet.
            if (item != null && ALIGN_IDS[i] == checkedId && item.alignment != i) {
                item.alignment = i;
                changed();
            }
        }
    }

    /**
     * One cell per font, its name drawn in that font. Checking a cell sets the layer's typeface.
     */
    private final class FontAdapter extends SelectionAdapter {

        /**
         * Cells are 80 by 40 density-independent pixels, scaled by the screen density; at density
         * 2 that is 160 by 80 pixels.
         */
        private final int cellWidth, cellHeight;

        FontAdapter() {
            float density = getResources().getDisplayMetrics().density;
            cellWidth = (int) (80 * density);
            cellHeight = (int) (40 * density);
        }

        @Override
        public void setPosition(final int position) {
            super.setPosition(position);
            // A negative position (nothing checked), or the font already set, changes nothing.
            // Because findFont maps an unknown typeface to 0, choosing the first font for such a
            // layer writes nothing either.
            if (item != null && position >= 0 && fonts.findFont(item.typeface) != position) {
                item.typeface = fonts.getName(position);
                changed();
            }
        }

        @Override
        public int getCount() {
            return fonts.getCount();
        }

        @Override
        public Object getItem(int position) {
            return fonts.getName(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled cell is reused; its size, paint, text and check state are all set again
            // below.
            CheckableTextView view = convertView != null ? (CheckableTextView) convertView : new CheckableTextView(getContext(), cellWidth, cellHeight);
            view.setLayoutParams(new AbsListView.LayoutParams(cellWidth, cellHeight));
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            // The text is half the cell height in whole pixels, for example 40 pixels in an
            // 80-pixel cell.
            paint.setTextSize(cellHeight / 2);
            paint.setTypeface(fonts.getTypeface(position));
            view.setPaint(paint);
            view.setText(fonts.getName(position));
            // getPosition is the adapter's checked position, so only that cell is drawn checked.
            view.setChecked(position == getPosition());
            view.refreshText();
            return view;
        }
    }
}
