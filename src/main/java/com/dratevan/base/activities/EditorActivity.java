package com.dratevan.base.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.dratevan.base.AdCallback;
import com.dratevan.base.AdHandler;
import com.dratevan.base.AppConfig;
import com.dratevan.base.AppResources;
import com.dratevan.base.ProgressDialogTask;
import com.dratevan.base.config.ConfigItem;
import com.dratevan.base.config.SpiceService;
import com.dratevan.base.controls.BrushSizeBar;
import com.dratevan.base.controls.Control;
import com.dratevan.base.controls.EditorBottomToolbar;
import com.dratevan.base.controls.EditorHost;
import com.dratevan.base.controls.EditorToolbar;
import com.dratevan.base.controls.ImageControl;
import com.dratevan.base.controls.ImageTextControl;
import com.dratevan.base.controls.SpiceCallbacks;
import com.dratevan.base.helpers.BitmapUtils;
import com.dratevan.base.helpers.ErrorLogger;
import com.dratevan.base.helpers.ImageStore;
import com.dratevan.base.model.DocumentStore;
import com.dratevan.base.model.EditorModel;
import com.dratevan.base.model.items.EditItem;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The editor: shows the current image (items[0]) with the document's other items over it, and
 * hosts the top and bottom toolbars and the effects' SpiceService.
 */
public class EditorActivity extends BaseActivity implements EditorHost, SpiceCallbacks, AdCallback {

    private final EditorModel.EditorState editorState = new EditorModel.EditorState();
    private SpiceService spiceService;
    private EditorToolbar toolbar;
    private EditorBottomToolbar bottomToolbar;

    /**
     * The toolbars ask for the state and the service while they are inflated, so both exist
     * before the layout is set. The photo is then loaded and fitted to the screen.
     */
    @Override
    protected void routeStartup() {
        // an editing session starts with an empty bitmap cache
        BitmapUtils.initCache(this);
        spiceService = new SpiceService(this);
        setContentView(AppResources.LayoutIds.editor);
        toolbar = (EditorToolbar) findViewById(AppResources.ViewIds.editorToolbar);
        bottomToolbar = (EditorBottomToolbar) findViewById(AppResources.ViewIds.editorBottomToolbar);

        final EditItem photo = new EditItem();
        try {
            loadItem(photo);
        } catch (final Throwable e) {
            ErrorLogger.log(this, e);
            showMessage(AppResources.StringIds.cannotOpenImage);
            backToStart();
            return;
        }
        editorState.items = new EditItem[]{photo};
        // the modes the bottom toolbar handles: effects, filters and text
        final View.OnClickListener modes = new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                setMode(v.getId() == AppResources.ViewIds.effectsButton ? 3
                        : v.getId() == AppResources.ViewIds.filtersButton ? 4 : 5);
            }
        };
        findViewById(AppResources.ViewIds.effectsButton).setOnClickListener(modes);
        findViewById(AppResources.ViewIds.filtersButton).setOnClickListener(modes);
        findViewById(AppResources.ViewIds.textButton).setOnClickListener(modes);
        refreshViews();
    }

    /**
     * The start screen skips loading when the user comes back, so a new one is opened.
     */
    private void backToStart() {
        startActivity(new Intent(this, AppConfig.startActivity).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        finish();
    }

    /**
     * Back does what the bottom panel's cancel does, and in select mode (0) what Close does.
     */
    @Override
    public void onBackPressed() {
        if (editorState.mode == 0) {
            cancel();
        } else {
            bottomToolbar.onClick(findViewById(AppResources.ViewIds.cancelButton));
        }
    }

    private void loadItem(final EditItem item) throws IOException, InterruptedException {
        final ImageControl control = new ImageControl(this, item);
        control.load(this, null);
        item.layer.content = control;
    }

    /**
     * Adds the picture of the file over the others as the selected item. The picture is decoded
     * on the calling thread; the document changes on the UI thread.
     */
    public void addItem(final File file) throws IOException, InterruptedException {
        final EditItem item = new EditItem();
        item.layer.file = file;
        loadItem(item);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (final EditItem other : editorState.items) {
                    other.selected = false;
                }
                item.selected = true;
                final EditItem[] items = Arrays.copyOf(editorState.items, editorState.items.length + 1);
                items[items.length - 1] = item;
                editorState.items = items;
                refreshViews();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        spiceService.start(this);
    }

    @Override
    protected void onPause() {
        spiceService.flush(this);
        super.onPause();
    }

    @Override
    protected void onStop() {
        spiceService.stop(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        for (final EditItem item : editorState.items) {
            if (item.layer.content instanceof Control) {
                ((Control) item.layer.content).release();
            }
        }
        super.onDestroy();
    }

    @Override
    protected AdHandler getAdHandler() {
        return AppConfig.adHandler;
    }

    public SpiceService getSpiceService() {
        return spiceService;
    }

    @Override
    public EditorModel.EditorState getEditorState() {
        return editorState;
    }

    @Override
    public void setMode(final int mode) {
        editorState.mode = mode;
        if (mode == 5) {
            selectTextItem();
        }
        // the brush's thumb tells erase from restore
        ((BrushSizeBar) findViewById(AppResources.ViewIds.seekBar)).setErase(mode != 2);
        refreshViews();
    }

    /**
     * Text mode works on the document's text item, selected alone; when there is none, one is
     * added, drawn by an ImageTextControl.
     */
    private void selectTextItem() {
        EditItem text = null;
        for (final EditItem item : editorState.items) {
            item.selected = false;
            if (item.layer.isText) {
                text = item;
            }
        }
        if (text == null) {
            text = new EditItem();
            text.layer.isText = true;
            final ImageTextControl control = new ImageTextControl(this, text);
            try {
                control.load(this, null);
            } catch (final Exception e) {
                ErrorLogger.log(this, e);
            }
            text.layer.content = control;
            final EditItem[] items = Arrays.copyOf(editorState.items, editorState.items.length + 1);
            items[items.length - 1] = text;
            editorState.items = items;
        }
        text.selected = true;
    }

    /**
     * Redraws the surface and both toolbars.
     */
    public void refreshViews() {
        findViewById(AppResources.ViewIds.editorSurface).invalidate();
        toolbar.refresh();
        bottomToolbar.refresh();
    }

    /**
     * May be called from any thread, e.g. when the effects' config arrives.
     */
    public void refreshBottomToolbar() {
        bottomToolbar.notifyDataChanged(this);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bottomToolbar.refresh();
            }
        });
    }

    public void showLayoutDialog(final int layoutId) {
        new AlertDialog.Builder(this)
                .setView(layoutId)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * A selected item laid over the photo is dropped; otherwise the editor goes back to the start
     * screen without writing anything.
     */
    @Override
    public void cancel() {
        final EditItem selected = DocumentStore.findItem(editorState);
        if (selected == null || selected == editorState.items[0]) {
            backToStart();
            return;
        }
        final List<EditItem> items = new ArrayList<EditItem>(Arrays.asList(editorState.items));
        items.remove(selected);
        editorState.items = items.toArray(new EditItem[0]);
        ((Control) selected.layer.content).release();
        setMode(0);
    }

    /**
     * Turns the selected item, or the photo when none is selected, a quarter turn clockwise.
     */
    @Override
    public void rotate() {
        final EditItem item = DocumentStore.findCurrentItem(editorState);
        if (item != null) {
            item.rotation += (float) (Math.PI / 2);
            refreshViews();
        }
    }

    /**
     * Draws the document as the photo shows it (its own pixel size, turned with it, the other
     * items over it in place) over black, writes that into the current image with the photo's
     * EXIF data, and goes back to a fresh start screen, which shows it.
     */
    @Override
    public void apply() {
        final EditItem photo = editorState.items[0];
        final ImageControl control = (ImageControl) photo.layer.content;
        final boolean turned = Math.round(photo.rotation / (Math.PI / 2)) % 2 != 0;
        final int width = turned ? control.height : control.width;
        final int height = turned ? control.width : control.height;
        final Bitmap result = BitmapUtils.obtainBitmap(this, width, height);
        final Canvas canvas = new Canvas(result);
        canvas.drawColor(Color.BLACK);
        canvas.translate(width / 2f, height / 2f);
        canvas.scale(1 / photo.scale, 1 / photo.scale);
        canvas.translate(-photo.x, -photo.y);
        for (final EditItem item : editorState.items) {
            if (item.layer.content instanceof Control) {
                ((Control) item.layer.content).draw(canvas);
            }
        }
        final boolean saved = ImageStore.saveBitmap(this, result, control.getImage().exif);
        BitmapUtils.releaseBitmap(this, result);
        if (saved) {
            backToStart();
        } else {
            showMessage(AppResources.StringIds.cannotSaveImage);
        }
    }

    /**
     * The video of the locked item at placement was watched: it is unlocked, the gallery shows
     * its picture, and it is added.
     */
    @Override
    public void videoWatched(final Integer placement) {
        spiceService.unlock(placement);
        refreshBottomToolbar();
        selectSpice(placement);
    }

    /**
     * A locked item only asks for its video, with the editor as the callback and the index as the
     * placement, and adds nothing: with no video watched it stays locked (see videoWatched). An
     * unlocked one is fetched (downloaded when missing, decrypted when encrypted) and added as
     * the selected item while a dialog shows the progress.
     */
    @Override
    public void selectSpice(final int index) {
        if (!spiceService.isUnlocked(index)) {
            AppConfig.videoAdHandler.showVideo(this, Integer.valueOf(index), this);
            return;
        }
        new ProgressDialogTask<EditorActivity, Void, ConfigItem>(this, AppResources.StringIds.spiceTask, AppResources.StringIds.loading) {
            @Override
            protected void onPrepare() {
            }

            @Override
            protected ConfigItem doInBackground(final Void... params) {
                ConfigItem item = null;
                try {
                    item = spiceService.fetchItem(EditorActivity.this, index, this);
                    if (item != null) {
                        spiceService.resolveItem(EditorActivity.this, item);
                        addItem(item.decodedFile);
                    }
                } catch (final Throwable e) {
                    ErrorLogger.log(EditorActivity.this, e);
                    item = null;
                } finally {
                    // the picture is loaded: a decrypted copy is not needed any more
                    SpiceService.releaseItem(item);
                }
                return item;
            }

            @Override
            protected void onResult(final ConfigItem item) {
                if (item == null) {
                    showMessage(AppResources.StringIds.cannotOpenImage);
                } else {
                    // the added effect is selected: it can be moved at once
                    setMode(0);
                }
            }
        }.execute();
    }
}
