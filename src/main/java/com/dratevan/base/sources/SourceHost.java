package com.dratevan.base.sources;

import android.net.Uri;

/**
 * Keeps the URI a source asked its picker to write the photo to, across the picker's round trip.
 */
public interface SourceHost {

    Uri getSourcePhotoUri();

    void setSourcePhotoUri(Uri sourcePhotoUri);
}
