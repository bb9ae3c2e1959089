package com.dratevan.base.sources;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.dratevan.base.AppResources;
import com.dratevan.base.helpers.ImageStore;

import java.io.File;

/**
 * Takes a photo with the device's camera, which writes it to a file in the external cache folder;
 * the host keeps that file's uri until the camera returns.
 */
final class CameraSource implements SourceHandler {

    @Override
    public final boolean prepare(final Activity activity, final SourceHost host) throws SourceException {
        final File dir = activity.getExternalCacheDir();
        if (dir == null) {
            throw new SourceException(AppResources.StringIds.sourceUnavailable, null);
        }
        final Uri output = Uri.fromFile(new File(dir, "camera.jpg"));
        final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, output);
        host.setSourcePhotoUri(output);
        SourceType.CAMERA.startPicker(activity, intent);
        return false;
    }

    @Override
    public final boolean accepts(final int resultCode) {
        return resultCode == Activity.RESULT_OK;
    }

    /**
     * Throws when the host lost the uri or the camera's file cannot be imported.
     */
    @Override
    public final boolean handleResult(final Activity activity, final SourceHost host, final Intent data,
            final int resultCode) throws SourceException {
        final Uri output = host.getSourcePhotoUri();
        if (output == null || !ImageStore.importFile(activity, new File(output.getPath()))) {
            throw new SourceException(AppResources.StringIds.cannotOpenImage, null);
        }
        return true;
    }
}
