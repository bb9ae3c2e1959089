/*
 * Bottom panel of the editor screen whose parts follow the editor mode read from the hosting
 * EditorActivity. refresh shows the top panel for modes 0 to 2, shows the effect gallery for mode
 * 3, and puts a filters toolbar for mode 4 or a text toolbar for mode 5 into the container. At
 * most one child toolbar lives in currentToolbar, and clearToolbar releases it before another is
 * added. The accept and cancel buttons finish that child, gallery taps pick an effect through the
 * context, and the text toolbar calls reloadText through its listener.
 */
package com.dratevan.base.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dratevan.base.AppResources;
import com.dratevan.base.Named;
import com.dratevan.base.activities.EditorActivity;
import com.dratevan.base.model.DocumentStore;
import com.dratevan.base.model.EditorModel;
import com.dratevan.base.model.items.EditItem;
import com.dratevan.base.config.EffectAdapter;
import com.dratevan.base.filters.FiltersToolbar;
import com.dratevan.base.helpers.ErrorLogger;
import com.dratevan.base.helpers.ViewUtils;
import com.dratevan.base.text.TextToolbar;

public class EditorBottomToolbar extends RelativeLayout implements View.OnClickListener, AdapterView.OnItemClickListener, Named, TextToolbar.TextToolbarListener {

    @Override
    public Object getTag() {
        return "EditorBottomToolbar";
    }

    @Override
    public final String getName() {
        return "EditorBottomToolbar";
    }

    private final View topPanel;
    private final View bottomPanel;
    private final View filterPanel;
    private final View textPanel;
    private final Gallery effectGallery;
    private final LinearLayout toolbarContainer;
    private final ImageButton acceptButton;
    private final ImageButton cancelButton;
    private final View hintView;

    private final EffectAdapter galleryAdapter;

    public EditorBottomToolbar(Context context) {
        this(context, null);
    }

    /**
     * The single child toolbar inside toolbarContainer, or null when the container is empty.
     */
    private ToolbarCallback currentToolbar;

    public EditorBottomToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The layout is inflated into this view first, because each lookup below searches only its
        // children.
        ViewUtils.inflate(context, AppResources.LayoutIds.bottomToolbarLayout, this);

        topPanel = findViewById(AppResources.ViewIds.topPanel);
        bottomPanel = findViewById(AppResources.ViewIds.bottomPanel);
        filterPanel = findViewById(AppResources.ViewIds.filterPanel);
        textPanel = findViewById(AppResources.ViewIds.textPanel);

        effectGallery = (Gallery) findViewById(AppResources.ViewIds.effectGallery);
        effectGallery.setOnItemClickListener(this);
        toolbarContainer = (LinearLayout) findViewById(AppResources.ViewIds.toolbarContainer);

        galleryAdapter = new EffectAdapter(context);
        effectGallery.setAdapter(galleryAdapter);

        acceptButton = (ImageButton) findViewById(AppResources.ViewIds.acceptButton);
        acceptButton.setOnClickListener(this);
        cancelButton = (ImageButton) findViewById(AppResources.ViewIds.cancelButton);
        cancelButton.setOnClickListener(this);

        hintView = findViewById(AppResources.ViewIds.hintView);

        // refresh runs in the constructor, so the context must already be an EditorActivity
        // holding an editor state.
        refresh();
    }

    /**
     * The adapter refresh is posted to the activity's UI thread, so callers on other threads can
     * use this.
     */
    public final void notifyDataChanged(EditorActivity activity) {
        if (galleryAdapter != null) {
            activity.runOnUiThread(
                    new Runnable() {
                        @Override
                        public final void run() {
                            galleryAdapter.notifyDataSetChanged();
                        }
                    }
            );
        }
    }

    private void clearToolbar() {
        if (currentToolbar != null) {
            try {
                // If release throws, the error is logged and the toolbar is still dropped and the
                // container emptied, so a child that fails to release does not stop a mode switch.
                currentToolbar.release();
            } catch (Throwable ex) {
                ErrorLogger.log(this, ex);
            }
            currentToolbar = null;
        }
        toolbarContainer.removeAllViews();
    }

    @Override
    public void onClick(View view) {
        // Accept and cancel finish the current child toolbar with true or false. With no child
        // toolbar, they and any other view routed here switch the activity to mode 0.
        if ((view == acceptButton || view == cancelButton) && currentToolbar != null) {
            currentToolbar.finish(view == acceptButton);
        } else {
            ((EditorActivity) getContext()).setMode(0);
        }
    }

    private EditorModel.EditorState getEditorState() {
        Context context = getContext();
        // Any context other than an EditorActivity gives null.
        return context instanceof EditorActivity ? ((EditorActivity) context).getEditorState() : null;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ((SpiceCallbacks) view.getContext()).selectSpice(position);
    }

    public final void refresh() {
        EditorModel.EditorState editorState = getEditorState();
        boolean hasFilters = false;
        boolean hasText = false;

        ViewUtils.setVisible(topPanel, editorState.mode == 0 || editorState.mode == 1 || editorState.mode == 2);
        ViewUtils.setVisible(effectGallery, editorState.mode == 3);

        switch (editorState.mode) {
            case 3: {
                clearToolbar();
                break;
            }
            case 4: {
                EditItem item = DocumentStore.findItem(editorState);
                if (item != null) {
                    EditorModel.ItemParams itemParams = item.getImageData().params;
                    // An existing filters toolbar is kept, so refreshing again in mode 4 does not
                    // rebuild it or reload its params; if no item is found, the container is left
                    // as it is.
                    if (!(currentToolbar instanceof FiltersToolbar)) {
                        clearToolbar();
                        currentToolbar = new FiltersToolbar(getContext());
                        toolbarContainer.addView((View) currentToolbar);
                        currentToolbar.setParams(itemParams);
                    }
                }
                break;
            }
            case 5: {
                if (!(currentToolbar instanceof TextToolbar)) {
                    EditItem item = DocumentStore.findCurrentItem(editorState);
                    // The text toolbar is built only for a selected item; otherwise any previous
                    // child toolbar stays in place.
                    if (item.isSelected()) {
                        clearToolbar();
                        TextToolbar tt;
                        currentToolbar = tt = new TextToolbar(getContext());
                        tt.listener = this;
                        toolbarContainer.addView(tt);
                        // A text layer that already has content is set directly; one without
                        // content is loaded, and the activity's views are refreshed to show it.
                        if (item.getTextLayer().content != null) {
                            tt.setItem(item.getTextLayer());
                        } else {
                            tt.loadItem(item.getTextLayer());
                            ((EditorActivity) getContext()).refreshViews();
                        }
                    }
                }
                break;
            }
            default: {
                // Every other mode, 0 to 2 included, drops the child toolbar; the hint is shown
                // only when the state has a found item.
                clearToolbar();
                ViewUtils.setVisible(hintView, DocumentStore.findItem(editorState) != null);
            }
        }
        // The text part of the bottom panel appears only once the text toolbar is in a mode other
        // than NONE.
        if (editorState.mode == 5
                && currentToolbar instanceof TextToolbar
                && ((TextToolbar) currentToolbar).getMode() != TextToolbar.NONE) {
            hasText = true;
        }
        if (editorState.mode == 4) {
            hasFilters = true;
        }
        ViewUtils.setVisible(bottomPanel, hasText || hasFilters);
        ViewUtils.setVisible(filterPanel, hasFilters);
        ViewUtils.setVisible(textPanel, hasText);

        // Layout is requested on this view and on both panels because their visibility may just
        // have changed.
        this.requestLayout();
        topPanel.requestLayout();
        bottomPanel.requestLayout();
    }

    @Override
    public final void reloadText() {
        // Runs 100 ms later on this view's queue, and reloads only if a text toolbar is still
        // current then, so a mode switch in between skips the reload.
        postDelayed(
                new Runnable() {
                    @Override
                    public final void run() {
                        if (currentToolbar instanceof TextToolbar) {
                            ((TextToolbar) currentToolbar).loadItem(DocumentStore.findCurrentItem(getEditorState()).getTextLayer());
                            ((EditorActivity) getContext()).refreshViews();
                        }
                    }
                }, 100
        );
    }
}
