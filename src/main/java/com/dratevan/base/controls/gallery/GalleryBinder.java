package com.dratevan.base.controls.gallery;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Gallery;

import java.lang.ref.WeakReference;

/**
 * Connects gallery, adapter and source. The adapter holds this object only weakly, so the owner
 * must keep a reference.
 */
public final class GalleryBinder implements DrawableCallback
{
    private final Gallery gallery;
    private final GalleryAdapter adapter;
    private final ImageSource source;

    public GalleryBinder(Gallery gallery, GalleryAdapter adapter, ImageSource source)
    {
        this.gallery = gallery;
        this.adapter = adapter;
        this.source = source;
        this.adapter.binder = new WeakReference<GalleryBinder>(this);
        this.gallery.setAdapter(adapter);
    }

    public final ImageSource getSource()
    {
        return source;
    }

    @Override
    public final void onDrawableLoaded(final int position, final Drawable drawable)
    {
        // The view is picked and updated via post because this callback can arrive from the
        // loader thread. Adapter position is converted to a child index. A position that has
        // scrolled out of view yields null, and the drawable is dropped.
        gallery.post(new Runnable()
        {
            @Override
            public final void run()
            {
                final View view = gallery.getChildAt(position - gallery.getFirstVisiblePosition());
                if (view != null)
                {
                    adapter.applyDrawable(view, drawable);
                }
            }
        });
    }
}
