package com.dratevan.base.model;

import com.dratevan.base.model.items.EditItem;

/**
 * Finds the items the toolbars work on.
 */
public final class DocumentStore {

    /**
     * The selected item, or null when none is selected.
     */
    public static EditItem findItem(final EditorModel.EditorState state) {
        for (final EditItem item : state.items) {
            if (item.isSelected()) {
                return item;
            }
        }
        return null;
    }

    /**
     * The item being worked on: the selected one, else the photo (items[0]); null for an empty
     * document.
     */
    public static EditItem findCurrentItem(final EditorModel.EditorState state) {
        final EditItem selected = findItem(state);
        return selected != null || state.items.length == 0 ? selected : state.items[0];
    }

    /**
     * Restore mode needs a current item whose erased pixels can be painted back.
     */
    public static boolean canRestore(final EditorModel.EditorState state) {
        final EditItem item = state == null ? null : findCurrentItem(state);
        return item != null && item.getImageData().restorable;
    }
}
