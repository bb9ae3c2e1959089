/*
 * Top toolbar of the editing screen, shown only in modes 0, 1 and 2 when the editor state has
 * items. Its context must be the EditorHost, and button taps call the host. Erase and restore
 * switch to modes 1 and 2 and show the seek bar, select sets mode 0 and hides it, and close,
 * rotate and apply call the host directly. refresh copies the current item and mode back into the
 * buttons, and user moves of the seek bar write progress into the shared editor state.
 */
package com.dratevan.base.controls;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.dratevan.base.AppResources;
import com.dratevan.base.activities.EditorActivity;
import com.dratevan.base.model.DocumentStore;
import com.dratevan.base.model.EditorModel;
import com.dratevan.base.model.items.EditItem;
import com.dratevan.base.helpers.ErrorLogger;
import com.dratevan.base.helpers.ViewUtils;

public class EditorToolbar extends RelativeLayout implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    private final EditorHost host;

    private final SeekBar seekBar;
    private final Button closeButton;
    private final Button eraseButton;
    private final Button restoreButton;
    private final Button selectButton;
    private final Button rotateButton;
    private final Button applyButton;

    public EditorToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);

        // onClick also casts this same host to EditorActivity to show help dialogs, so both types
        // are required.
        host = (EditorHost) context;

        ViewUtils.inflate(context, AppResources.LayoutIds.toolbarLayout, this);

        // Starts hidden; the first refresh below decides visibility from the editor state.
        setVisibility(View.INVISIBLE);

        seekBar = (SeekBar) findViewById(AppResources.ViewIds.seekBar);

        closeButton = (Button) findViewById(AppResources.ViewIds.closeButton);
        eraseButton = (Button) findViewById(AppResources.ViewIds.eraseButton);
        restoreButton = (Button) findViewById(AppResources.ViewIds.restoreButton);
        selectButton = (Button) findViewById(AppResources.ViewIds.selectButton);
        rotateButton = (Button) findViewById(AppResources.ViewIds.rotateButton);
        applyButton = (Button) findViewById(AppResources.ViewIds.applyButton);

        refresh();

        seekBar.setOnSeekBarChangeListener(this);

        closeButton.setOnClickListener(this);
        eraseButton.setOnClickListener(this);
        restoreButton.setOnClickListener(this);
        selectButton.setOnClickListener(this);
        rotateButton.setOnClickListener(this);
        applyButton.setOnClickListener(this);

    }

    public EditorToolbar(Context context) {
        this(context, null);
    }

    /**
     * One cached flag per help dialog, index 0 for erase and 1 for restore, so preferences are
     * read again only until the dialog has been shown.
     */
    private boolean[] helpShown = new boolean[2];

    /**
     * The dialog opens only when the preference is unset; the key is committed as true before the
     * dialog opens, so it is not shown again, even after a restart. Any error is logged and the
     * tap's mode change already made stays in effect.
     */
    private void showHelpOnce(EditorActivity activity, int index, int layoutId, String key) {
        try {
            if (!helpShown[index]) {
                SharedPreferences prefs = activity.getSharedPreferences("dratevan.prefs", Context.MODE_PRIVATE);
                helpShown[index] = prefs.getBoolean(key, false);
                if (!helpShown[index]) {
                    prefs.edit().putBoolean(key, true).commit();
                    helpShown[index] = true;
                    activity.showLayoutDialog(layoutId);
                }
            }
        } catch (Throwable e) {
            ErrorLogger.log("EditorToolbar", e);
        }
    }

    public final void refresh() {
        EditorModel.EditorState editorState = host.getEditorState();
        boolean show = editorState != null && editorState.items.length != 0;

        // Visible only in modes 0, 1 and 2 and only when there is at least one item.
        show = (show && (editorState.mode == 1 || editorState.mode == 2 || editorState.mode == 0));

        ViewUtils.setVisible(this, show);

        if (show) {
            EditItem current = DocumentStore.findCurrentItem(editorState);
            boolean selected = current.isSelected();
            // A selected item shows only apply; an unselected one shows erase and restore.
            ViewUtils.setVisible(selected, applyButton);
            ViewUtils.setVisible(!selected, eraseButton, restoreButton);
            selectButton.setSelected(editorState.mode == 0);
            if (editorState.mode == 0) {
                hideSeekBar();
            }
            // Restore, erase and seek bar values are set only for an unselected item.
            if (!selected) {
                boolean restorable = current.getImageData().restorable;
                restoreButton.setEnabled(restorable);
                eraseButton.setSelected(editorState.mode == 1);
                restoreButton.setSelected(restorable && editorState.mode == 2);
                // The state stores progress one above the bar's value: state 5 shows as bar 4, and
                // onProgressChanged adds the 1 back.
                seekBar.setProgress(editorState.progress - 1);
            }
        }
    }

    public final void hideSeekBar() {
        // Hides the seek bar's parent view, not just the bar.
        ViewUtils.setVisible((View) seekBar.getParent(), false);
    }

    private void showSeekBar() {
        ViewUtils.setVisible((View) seekBar.getParent(), true);
    }

    public final void clearSelection() {
        closeButton.setSelected(false);
    }

    @Override
    public void onClick(View v) {
        if (v == closeButton) {
            hideSeekBar();
            host.cancel();
        } else if (v == eraseButton) {
            showSeekBar();
            host.setMode(1);
            showHelpOnce((EditorActivity) host, 0, AppResources.LayoutIds.eraseHelpLayout, "helpEreaseShown");
        } else if (v == restoreButton) {
            // Restore mode is entered only when DocumentStore allows restoring; otherwise the tap
            // does nothing.
            if (DocumentStore.canRestore(host.getEditorState())) {
                showSeekBar();
                host.setMode(2);
                showHelpOnce((EditorActivity) host, 1, AppResources.LayoutIds.restoreHelpLayout, "helpRestoreShown");
            }
        } else if (v == selectButton) {
            hideSeekBar();
            host.setMode(0);
        } else if (v == rotateButton) {
            hideSeekBar();
            host.rotate();
        } else if (v == applyButton) {
            host.apply();
        }
    }


    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only moves made by the user are stored, so setProgress in refresh does not write back
        // into the state.
        if (fromUser) {
            host.getEditorState().progress = progress + 1;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

}
