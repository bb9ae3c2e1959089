package com.dratevan.base.controls;

import android.backport.webp.WebPFactory;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;

import com.dratevan.base.helpers.BitmapLoader;
import com.dratevan.base.helpers.BitmapUtils;
import com.dratevan.base.helpers.CurrentImage;
import com.dratevan.base.helpers.ImageException;
import com.dratevan.base.model.items.EditItem;
import com.dratevan.base.model.items.LayerState;
import com.dratevan.base.tasks.CancelToken;

import java.io.IOException;

/**
 * Picture layer: the item's file, or the current photo when the item has no file. The picture is
 * kept as it was loaded, and what is drawn is a copy of it whose alpha is the erase mask: erase
 * clears pixels of the copy, restore paints the picture's own pixels back.
 */
public final class ImageControl extends Control
{
    private final Matrix matrix = new Matrix();
    private final Matrix inverse = new Matrix();
    private final float[] points = new float[4];
    /**
     * Draws the layer; a colour filter set on it applies to the whole picture.
     */
    public final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint brush = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final LayerState layer;
    private CurrentImage image;

    public ImageControl(Context context, EditItem item)
    {
        super(context, item);
        layer = item.layer;
        brush.setStyle(Paint.Style.STROKE);
        brush.setStrokeCap(Paint.Cap.ROUND);
    }

    /**
     * The loaded picture with the EXIF data of its file; null before load.
     */
    public CurrentImage getImage()
    {
        return image;
    }

    @Override
    protected void loadContent(Context context, CancelToken token) throws IOException, InterruptedException
    {
        try
        {
            if (layer.file == null)
            {
                image = BitmapLoader.loadCurrent(context);
            }
            else
            {
                image = new CurrentImage();
                BitmapLoader.loadInto(context, layer.file, image, WebPFactory.IS_SUPPORTED);
                image.scaledBitmap = BitmapUtils.obtainBitmap(context, image.bitmap.getWidth(), image.bitmap.getHeight());
            }
        }
        catch (ImageException e)
        {
            throw new IOException(e.getMessage(), e);
        }
        // scaledBitmap is the drawn copy: it starts as the whole picture
        new Canvas(image.scaledBitmap).drawBitmap(image.bitmap, 0, 0, null);
        brush.setShader(new BitmapShader(image.bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        width = image.bitmap.getWidth();
        height = image.bitmap.getHeight();
    }

    @Override
    protected void onReset()
    {
        if (image != null)
        {
            image.releaseBitmaps(getContext());
            image = null;
        }
    }

    @Override
    public String getName()
    {
        return "ImgControl";
    }

    @Override
    public boolean isInteractive()
    {
        return true;
    }

    /**
     * Maps the picture's pixels to the screen: centred on x/y, scaled, mirrored when flipped, then
     * turned by the rotation (radians).
     */
    private Matrix placement()
    {
        matrix.reset();
        matrix.postTranslate(-width / 2f, -height / 2f);
        matrix.postScale(state.flipped ? -state.scale : state.scale, state.scale);
        matrix.postRotate(state.rotation * 57.295776f);
        matrix.postTranslate(state.x, state.y);
        return matrix;
    }

    @Override
    public synchronized boolean hitTest(float x, float y)
    {
        placement().invert(inverse);
        points[0] = x;
        points[1] = y;
        inverse.mapPoints(points, 0, points, 0, 1);
        return points[0] >= 0 && points[0] < width && points[1] >= 0 && points[1] < height;
    }

    /**
     * Erases (restore false) or paints back (restore true) a stroke from x0/y0 to x1/y1 in screen
     * pixels, radius wide on the screen. Erasing makes the item restorable.
     */
    public synchronized void paint(float x0, float y0, float x1, float y1, float radius, boolean restore)
    {
        if (image == null)
        {
            return;
        }
        placement().invert(inverse);
        points[0] = x0;
        points[1] = y0;
        points[2] = x1;
        points[3] = y1;
        inverse.mapPoints(points);
        brush.setStrokeWidth(2 * radius / state.scale);
        brush.setXfermode(new PorterDuffXfermode(restore ? PorterDuff.Mode.SRC : PorterDuff.Mode.CLEAR));
        new Canvas(image.scaledBitmap).drawLine(points[0], points[1], points[2], points[3], brush);
        if (!restore)
        {
            layer.restorable = true;
        }
    }

    @Override
    public void draw(Canvas canvas)
    {
        if (image != null)
        {
            paint.setColorFilter(layer.params.toColorFilter());
            canvas.drawBitmap(image.scaledBitmap, placement(), paint);
        }
    }
}
