package com.dratevan.base.sources;

import android.app.Activity;
import android.content.Intent;

/**
 * Opens one image source and makes what it returns the current image.
 */
public interface SourceHandler {

    /**
     * Starts the source's picker for result (request code 10 + the source's ordinal). Returns true
     * only when the current image is ready at once; a picker answers later through
     * onActivityResult, so it returns false.
     */
    boolean prepare(Activity activity, SourceHost host) throws SourceException;

    boolean accepts(int resultCode);

    /**
     * Imports the picked photo as the current image; true when it was stored.
     */
    boolean handleResult(Activity activity, SourceHost host, Intent data, int resultCode) throws SourceException;
}
