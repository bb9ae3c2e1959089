/*
 * Edits the brightness, contrast and saturation of one item's params through three seek bars from
 * the inflated layout. setParams, the bar listener and finish share the params reference and a
 * saved copy, so the order of calls matters: moves only count after setParams, and release stops
 * all further writes.
 */
package com.dratevan.base.filters;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.dratevan.base.AppResources;
import com.dratevan.base.activities.EditorActivity;
import com.dratevan.base.controls.ToolbarCallback;
import com.dratevan.base.helpers.ViewUtils;
import com.dratevan.base.model.EditorModel;

/**
 * Filters mode's toolbar: one bar per adjustment of the selected item's params, 0..200 for
 * -100..100. Moves are written into the params at once; cancel puts back the values they had when
 * setParams gave them.
 */
public final class FiltersToolbar extends LinearLayout implements ToolbarCallback, SeekBar.OnSeekBarChangeListener {

    private final SeekBar brightnessBar;
    private final SeekBar contrastBar;
    private final SeekBar saturationBar;

    private EditorModel.ItemParams params;
    /**
     * A single reused instance; each setParams overwrites it with the new item's values.
     */
    private final EditorModel.ItemParams saved = new EditorModel.ItemParams();

    public FiltersToolbar(Context context) {
        super(context);
        setOrientation(VERTICAL);
        ViewUtils.inflate(context, AppResources.LayoutIds.filtersToolbarLayout, this);
        brightnessBar = (SeekBar) findViewById(AppResources.ViewIds.brightnessBar);
        contrastBar = (SeekBar) findViewById(AppResources.ViewIds.contrastBar);
        saturationBar = (SeekBar) findViewById(AppResources.ViewIds.saturationBar);
        brightnessBar.setOnSeekBarChangeListener(this);
        contrastBar.setOnSeekBarChangeListener(this);
        saturationBar.setOnSeekBarChangeListener(this);
    }

    @Override
    public void setParams(final EditorModel.ItemParams params) {
        // Cleared first so the setProgress calls below reach onProgressChanged with params null;
        // otherwise the first call would write a half-updated set (the new brightness beside the
        // previous bars' contrast and saturation) and refresh the views.
        this.params = null;
        saved.copyFrom(params);
        // Adding 100 maps -100..100 onto the bar's 0..200; brightness -30 gives progress 70.
        brightnessBar.setProgress(params.brightness + 100);
        contrastBar.setProgress(params.contrast + 100);
        saturationBar.setProgress(params.saturation + 100);
        // Set only after all three bars hold the new values, so from here on moves write into
        // these params.
        this.params = params;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (params != null) {
            // All three values are read back on every change, whichever bar moved; progress 70
            // gives -30.
            params.brightness = brightnessBar.getProgress() - 100;
            params.contrast = contrastBar.getProgress() - 100;
            params.saturation = saturationBar.getProgress() - 100;
            ((EditorActivity) getContext()).refreshViews();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void finish(final boolean accept) {
        // Accept needs no work, as moves were already written; after release params is null, so
        // cancel restores nothing.
        if (!accept && params != null) {
            params.copyFrom(saved);
        }
        ((EditorActivity) getContext()).setMode(0);
    }

    @Override
    public void release() {
        // Detaches the params so later bar events neither write nor refresh.
        params = null;
    }
}
