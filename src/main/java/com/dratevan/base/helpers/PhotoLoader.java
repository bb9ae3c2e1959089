/*
 * Checks for and shows the app's stored image in the start screen's photo view. loadThen resolves
 * the current image file, decodes it on a new thread named photo, then hands the bitmap to the
 * main thread. There the bitmap, or the drawable set by loadDefault, goes into the view, and the
 * callback runs after. Views are looked up only when the image is shown, so a layout without the
 * photo view is left alone.
 */
package com.dratevan.base.helpers;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.dratevan.base.AppResources;
import com.dratevan.base.Constants;

import java.io.File;

/**
 * Shows the current image, or the default one, in the start screen's photo view.
 */
public final class PhotoLoader {

    /**
     * getFileStreamPath resolves the name inside the app's private files folder.
     */
    public static boolean exists(final Context context, final String name) {
        return context.getFileStreamPath(name).exists();
    }

    /**
     * Decodes the current image off the main thread, shows it, then runs then on the main thread.
     * A file that cannot be decoded leaves the default image.
     */
    public static void loadThen(final Activity activity, final Runnable then) {
        // The file is resolved on the calling thread; the worker only decodes it.
        final File f = activity.getFileStreamPath(".dratevan.current.bmp");
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    final BitmapFactory.Options options = new BitmapFactory.Options();
                    // BitmapFactory keeps one pixel in inSampleSize per side, so a size of 2
                    // decodes a quarter of the pixels.
                    options.inSampleSize = BitmapUtils.sampleSizeForFile(f, Constants.maxBytes);
                    bitmap = BitmapFactory.decodeFile(f.getPath(), options);
                } catch (final Throwable e) {
                    ErrorLogger.log("PhotoLoader", e);
                }
                // A final copy, so the main-thread Runnable can capture the result.
                final Bitmap loaded = bitmap;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // decodeFile returns null for a missing or unreadable file, so both end in
                        // the default image.
                        if (loaded == null) {
                            loadDefault(activity);
                        } else {
                            final ImageView view = (ImageView) activity.findViewById(AppResources.ViewIds.photo);
                            if (view != null) {
                                view.setImageBitmap(loaded);
                            }
                        }
                        // then runs whether the photo or the default was shown.
                        if (then != null) {
                            then.run();
                        }
                    }
                });
            }
        }, "photo").start();
    }

    public static void loadDefault(final Activity activity) {
        final ImageView view = (ImageView) activity.findViewById(AppResources.ViewIds.photo);
        if (view != null) {
            view.setImageResource(AppResources.Drawables.defaultPhoto);
        }
    }
}
