/*
 * Lets a screen switch the active screen and reach the editor state and SpiceService.
 */
package com.dratevan.base.activities;

import com.dratevan.base.config.SpiceService;
import com.dratevan.base.model.EditorModel;

public interface ScreenHost {
    void setActiveScreen(final int screen);

    EditorModel.EditorState getEditorState();

    SpiceService getSpiceService();
}
