/*
 * Pairs an item index with a weak reference to the ImageView waiting for that item, so a pending
 * download does not keep the view alive; getImageView returns null once the view is collected or
 * cleared.
 */
package com.dratevan.base.config;

import android.widget.ImageView;

import java.lang.ref.WeakReference;

public final class ImageTarget {
    private WeakReference<ImageView> imageRef;

    public final ImageView getImageView() {
        return this.imageRef != null ? this.imageRef.get() : null;
    }

    public final void setImageView(ImageView view) {
        if (view == null) {
            if (this.imageRef != null) {
                this.imageRef.clear();
            }
            this.imageRef = null;
        } else {
            this.imageRef = new WeakReference<>(view);
        }
    }

    public int index;

}
