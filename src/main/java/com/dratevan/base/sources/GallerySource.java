package com.dratevan.base.sources;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.dratevan.base.AppResources;
import com.dratevan.base.helpers.ImageStore;

/**
 * Picks an image with the device's gallery (any app that gives image content).
 */
final class GallerySource implements SourceHandler {

    @Override
    public final boolean prepare(final Activity activity, final SourceHost host) throws SourceException {
        SourceType.GALLERY.startPicker(activity, new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"));
        return false;
    }

    @Override
    public final boolean accepts(final int resultCode) {
        return resultCode == Activity.RESULT_OK;
    }

    /**
     * A result without a uri throws; an unreadable uri is told by ImageStore and returns false.
     */
    @Override
    public final boolean handleResult(final Activity activity, final SourceHost host, final Intent data,
            final int resultCode) throws SourceException {
        final Uri uri = data == null ? null : data.getData();
        if (uri == null) {
            throw new SourceException(AppResources.StringIds.cannotOpenImage, null);
        }
        return ImageStore.importFromUri(activity, uri);
    }
}
