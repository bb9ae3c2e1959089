/*
 * Supplies square thumbnails to a Gallery from the ImageSource held by a weakly referenced
 * GalleryBinder. getView shows the source's ready drawable or a placeholder. For a position not
 * yet ready it hands one load request to the loader, and the source reports back through the
 * binder, which calls applyDrawable. GalleryBinder sets binder before setAdapter, which getCount
 * relies on because it dereferences binder.
 */
package com.dratevan.base.controls.gallery;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.dratevan.base.AppResources;
import com.dratevan.base.Named;
import com.dratevan.base.helpers.ErrorLogger;
import com.dratevan.base.helpers.MemoryUtils;
import com.dratevan.base.helpers.WorkerPool;
import com.dratevan.base.service.TaskQueue;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class GalleryAdapter extends BaseAdapter implements Named
{
    public final int thumbSize;
    private final WorkerPool loader;
    /**
     * Positions already queued for loading. Additions happen only when the position is absent,
     * under the lock, so each position is requested at most once.
     */
    private Set<Integer> pendingPositions = Collections.synchronizedSet(new HashSet<Integer>());
    /**
     * Weak so the adapter does not keep its binder alive; it is set by GalleryBinder.
     */
    WeakReference<GalleryBinder> binder;

    public GalleryAdapter(Context context)
    {
        if (context instanceof Activity)
        {
            DisplayMetrics metrics = new DisplayMetrics();
            ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // Thumbnail side scaled by screen density; a non-Activity context gets a fixed 89 px.
            this.thumbSize = (int) (metrics.density * 89.333336f);
        }
        else
        {
            this.thumbSize = 89;
        }
        loader = new WorkerPool(1, 1, 1L, TimeUnit.SECONDS, new TaskQueue<Runnable>());
    }

    @Override
    public String getName()
    {
        return "KGalleryAdapter";
    }

    @Override
    public Object getItem(int position)
    {
        // The position serves as both the item and its id.
        return position;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        if (convertView == null)
        {
            ImageView imageView = new ImageView(parent.getContext());
            imageView.setBackgroundResource(android.R.color.transparent);
            imageView.setLayoutParams(new Gallery.LayoutParams(thumbSize, thumbSize));
            // An OutOfMemoryError triggers a memory release and one retry. A second failure is
            // reported and the view is left without an image.
            try
            {
                imageView.setImageDrawable(loadDrawable(imageView.getContext(), position));
            }
            catch (OutOfMemoryError e)
            {
                MemoryUtils.freeMemory();
                try
                {
                    imageView.setImageDrawable(loadDrawable(imageView.getContext(), position));
                }
                catch (OutOfMemoryError e2)
                {
                    MemoryUtils.freeMemory();
                    ErrorLogger.report(this, "OOM in the gallery");
                }
            }
            convertView = imageView;
        }
        return convertView;
    }

    /**
     * view must be an ImageView made by getView.
     */
    public void applyDrawable(View view, Drawable drawable)
    {
        ImageView imageView = (ImageView) view;
        imageView.setImageDrawable(drawable);
    }

    @Override
    public int getCount()
    {
        GalleryBinder b = binder.get();
        ImageSource source;
        // Zero while the binder is gone or has no source.
        return b != null && (source = b.getSource()) != null ? source.getCount() : 0;
    }

    /**
     * Returns the source's drawable if it is ready, otherwise the placeholder, after queueing a
     * load for this position if one is not queued yet.
     */
    protected final Drawable loadDrawable(final Context context, final int position)
    {
        final Drawable result;
        GalleryBinder b = binder.get();
        final ImageSource source;
        if (b != null && (source = b.getSource()) != null)
        {
            result = source.getDrawable(context, position);
            if (result != null)
            {
                return result;
            }
            // not cached yet, request a background load once per position
            synchronized (pendingPositions)
            {
                // The check and add sit in one block on the set's own monitor, which the
                // synchronized set also locks, so concurrent calls cannot both queue the same
                // position.
                if (!pendingPositions.contains(position))
                {
                    pendingPositions.add(position);
                    // The runnable holds the binder strongly until it runs, so the callback target
                    // stays alive for the load.
                    final GalleryBinder callback = b;
                    loader.execute(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            source.requestLoad(context, position, callback);
                        }
                    });
                }
            }
        }
        // The placeholder is shown both while a load is pending and when no binder or source is
        // available.
        return ContextCompat.getDrawable(context, AppResources.Drawables.placeholder);
    }
}
