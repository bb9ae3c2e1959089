/*
 * Replaces the app's private current-image file from a content URI, a bitmap or another file, then
 * calls ImageRefresher.refresh. All three write the same file name in MODE_PRIVATE, overwriting
 * what was there, and report success as a boolean instead of throwing.
 */
package com.dratevan.base.helpers;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.Toast;

import com.dratevan.base.AppResources;
import com.dratevan.base.controls.ImageRefresher;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class ImageStore {

    /**
     * Copies the content into the private current-image file. A null uri
     * returns false with no message, and a failure shows a toast.
     */
    public static boolean importFromUri(final Activity context, Uri input) {
        boolean result = false;

        if(input != null) {
            try {
                // Any failure in opening or copying is caught below, so refresh and the true
                // result happen only after a completed copy.
                final InputStream stream = context.getContentResolver().openInputStream(input);

                CloseHelper.copy(stream,  context.openFileOutput(".dratevan.current.bmp", Context.MODE_PRIVATE));

                ImageRefresher.refresh(context);

                result = true;
            } catch (Throwable e) {
                ErrorLogger.log("DataHelper", e);

                final String strError = context.getResources().getString(AppResources.StringIds.cannotOpenImage);

                Toast.makeText(context, strError, Toast.LENGTH_SHORT).show();
            }
        }

        return result;
    }

    /**
     * Always writes JPEG at quality 100. An IOException or a failed compress returns false before
     * the refresh. An EXIF failure is only logged and still reports success.
     */
    public static boolean saveBitmap(final Activity context, final Bitmap bitmap, final ExifWriter exif) {
        FileOutputStream out = null;

        boolean success = false;

        try {
            // The file keeps the .bmp name that loadCurrent and the import methods use, though
            // saveBitmap fills it with JPEG data.
            out = context.openFileOutput(".dratevan.current.bmp", Context.MODE_PRIVATE);

            if(!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
                return false;
            }

            success = true;
        } catch (IOException e) {
            ErrorLogger.log("DataHelper", e, "during save bitmap");
            return false;
        } finally {
            CloseHelper.closeQuietly(out);
        }

        // EXIF goes in only after the finally has closed the stream, so it is written into the
        // finished JPEG file.
        if(success && exif != null) {
            try {
                exif.write(context.getFileStreamPath(".dratevan.current.bmp").getAbsolutePath());
            }
            catch(final IOException e) {
                ErrorLogger.log("DataHelper", e, "during save exif");
            }
        }

        ImageRefresher.refresh(context);

        return success;
    }

    /**
     * Unlike importFromUri, a failure here is only logged with the cannot-import message and shows
     * no toast.
     */
    public static boolean importFile(final Activity activity, final File source) {
        boolean result = false;

        try {
            final InputStream in = new FileInputStream(source);

            CloseHelper.copy(in, activity.openFileOutput(".dratevan.current.bmp", Context.MODE_PRIVATE));

            ImageRefresher.refresh(activity);

            result = true;
        } catch (Throwable e) {
            ErrorLogger.log("DataHelper", e, activity.getResources().getString(AppResources.StringIds.cannotImportFile));
        }

        return result;
    }
}
