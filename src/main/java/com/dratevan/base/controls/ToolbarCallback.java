package com.dratevan.base.controls;

import com.dratevan.base.model.EditorModel;

/**
 * A child toolbar of the editor's bottom bar.
 */
public interface ToolbarCallback {

    void setParams(EditorModel.ItemParams params);

    /**
     * Accept (true) keeps the toolbar's changes, cancel (false) drops them.
     */
    void finish(boolean accept);

    void release();
}
