package com.dratevan.base.controls;

import com.dratevan.base.model.EditorModel;

/**
 * What the editor's toolbars ask of the screen that holds them.
 */
public interface EditorHost {

    EditorModel.EditorState getEditorState();

    void setMode(int mode);

    void cancel();

    void rotate();

    void apply();
}
