package com.dratevan.base.config;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.dratevan.base.GalleryAdapter;
import com.dratevan.base.activities.EditorActivity;

/**
 * The effect gallery: one image per item of the editor's config, loaded by its SpiceService.
 */
public final class EffectAdapter extends GalleryAdapter {
    private final Context context;

    public EffectAdapter(final Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Null outside an EditorActivity or before it has made its service.
     */
    private SpiceService getService() {
        return this.context instanceof EditorActivity ? ((EditorActivity) this.context).getSpiceService() : null;
    }

    @Override
    public int getCount() {
        final SpiceService service = getService();
        return service == null ? 0 : service.getItemCount();
    }

    @Override
    protected Drawable loadImage(final int position, final ImageView imageView) {
        return getService().loadDrawable(this.context, imageView, position);
    }

    @Override
    public String getName() {
        return "EffectAdapter";
    }
}
