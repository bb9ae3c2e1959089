/*
 * Shows a block of text from an item's text layer as a placeable control. loadContent sets up the
 * paint from the layer's font, colour, alpha and alignment, then measures the text line by line at
 * base size to set width and height. draw rotates and optionally mirrors about the centre and
 * renders the text through a StaticLayout scaled by state.scale. hitTest turns the touch point
 * back by the rotation and checks it against the unrotated box. Blank text is replaced by a
 * default string.
 */
package com.dratevan.base.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.dratevan.base.AppResources;
import com.dratevan.base.MainApplication;
import com.dratevan.base.model.items.EditItem;
import com.dratevan.base.model.items.LayerState;
import com.dratevan.base.tasks.CancelToken;
import com.dratevan.base.text.FontManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;

public final class ImageTextControl extends Control
{
    /**
     * matrix and point are reused by hitTest and guarded by locking on matrix, so two hit tests do
     * not overwrite each other's point.
     */
    private final Matrix matrix = new Matrix();
    private final float[] point = new float[2];
    public LayerState text;
    private final TextPaint paint = new TextPaint();
    private final Rect textBounds = new Rect();
    /**
     * 40 scaled pixels turned into real pixels, so it follows the user's font size setting; a
     * scaledDensity of 2 gives 80 px.
     */
    private final float textSize;
    /**
     * Layout width at scale 1, without the 20 px of margins included in width.
     */
    private int textWidth;
    private Layout.Alignment alignment;

    /**
     * item serves both as the pending placement passed to Control and as the source of the text
     * layer.
     */
    public ImageTextControl(Context context, EditItem item)
    {
        super(context, item);
        text = item.getTextLayer();
        textSize = context.getResources().getDisplayMetrics().scaledDensity * 40;
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.LEFT);
    }

    @Override
    protected void onReset()
    {
    }

    @Override
    public boolean isInteractive()
    {
        return false;
    }

    @Override
    public String getName()
    {
        return "ImgText";
    }

    @Override
    protected float fitScale()
    {
        // Fills 80% of the fitted size, leaving a border; a full fit of 2 becomes 1.6.
        return super.fitScale() * 0.8f;
    }

    @Override
    protected void loadContent(Context context, CancelToken token) throws IOException, InterruptedException
    {
        paint.setTextSize(textSize);
        // The application context must be a MainApplication, or the cast throws
        // ClassCastException.
        FontManager fonts = ((MainApplication) context.getApplicationContext()).textService.get();
        paint.setTypeface(fonts.getTypeface(fonts.findFont(text.typeface)));
        paint.setColor(text.color);
        paint.setAlpha(text.alpha);

        // Code 1 centres, 2 aligns to the opposite side, and any other value uses normal
        // alignment.
        switch (text.alignment)
        {
            case 1:
                this.alignment = Layout.Alignment.ALIGN_CENTER;
                break;
            case 2:
                this.alignment = Layout.Alignment.ALIGN_OPPOSITE;
                break;
            default:
                this.alignment = Layout.Alignment.ALIGN_NORMAL;
        }

        // measure text bounds
        String t = resolveText(text);

        // Placeholder bounds that the first line read replaces.
        textBounds.set(Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE);
        BufferedReader reader = new BufferedReader(new StringReader(t));
        Rect lineBounds = new Rect();
        boolean isFirst = true;
        String line;
        int lineSpacing = (int) paint.getFontSpacing();
        try
        {
            while ((line = reader.readLine()) != null)
            {
                // Bounds are relative to the baseline, so top is usually negative.
                paint.getTextBounds(line, 0, line.length(), lineBounds);
                if (isFirst)
                {
                    textBounds.set(lineBounds);
                    isFirst = false;
                }
                else
                {
                    if (lineBounds.left < textBounds.left)
                    {
                        textBounds.left = lineBounds.left;
                    }
                    if (lineBounds.right > textBounds.right)
                    {
                        textBounds.right = lineBounds.right;
                    }
                    textBounds.bottom += lineBounds.bottom + lineSpacing;
                }
            }
        }
        catch (IOException e)
        {
        }

        // Text width gets 10% slack, and width adds the 10 px margins used by draw. A 200 px wide
        // text gives textWidth 220 and width 240.
        this.textWidth = (int) (textBounds.width() * 1.1f);
        width = this.textWidth + 20;
        // Height gets the same 10% slack and 20 px margin; a measured height of 100 gives 130.
        height = (int) (textBounds.height() * 1.1f) + 20;
    }

    /**
     * Returns the layer text if it has at least one non-whitespace character, otherwise the
     * default string from resources, or the built-in literal once the context is gone. load and
     * draw both call it, so the measured text and the drawn text agree.
     */
    private String resolveText(LayerState text)
    {
        if (text != null && text.text != null)
        {
            // look for non-whitespace char
            int len = text.text.length();
            if (len != 0)
            {
                for (int i = 0; i < len; i++)
                {
                    if (!Character.isWhitespace(text.text.charAt(i)))
                    {
                        return text.text;
                    }
                }
            }
        }
        Context context = getContext();
        return context == null ? "Surprize!" : context.getResources().getString(AppResources.StringIds.defaultText);
    }

    /**
     * Rotating the touch by minus the rotation about the centre brings it into the unrotated
     * frame, where the left to right and top to bottom box applies. Mirroring is ignored because
     * the box is symmetric about state.x.
     */
    @Override
    public boolean hitTest(float x, float y)
    {
        boolean result = false;
        synchronized (matrix)
        {
            // Each call resets the matrix so no earlier rotation remains in it.
            matrix.reset();
            // rotation is stored in radians
            matrix.postRotate(-state.rotation * 57.295776f, state.x, state.y);

            point[0] = x;
            point[1] = y;

            matrix.mapPoints(point);

            result = point[0] >= left && point[0] <= right && point[1] >= top && point[1] <= bottom;
        }
        return result;
    }

    @Override
    public void draw(Canvas canvas)
    {
        // Translate, rotate and mirror, then translate back to turn the canvas about the item's
        // centre. After that the origin moves to the box's top-left corner.
        canvas.save();
        canvas.translate(state.x, state.y);
        // rotation is stored in radians
        canvas.rotate(state.rotation * 57.295776f);
        if (state.flipped)
        {
            canvas.scale(-1, 1);
        }
        canvas.translate(-state.x, -state.y);

        // Scaling the text size with state.scale keeps the glyphs in proportion to the box moveTo
        // computed.
        paint.setTextSize(textSize * state.scale);
        canvas.translate(left, top);
        // The 10 px side margin from loadContent, scaled along with the text.
        int textLeft = (int) (10 * state.scale);
        int textWidth = (int) ((float) this.textWidth * state.scale);
        canvas.translate(textLeft, 0);
        // StaticLayout handles multi-line text and alignment
        StaticLayout layout = new StaticLayout(resolveText(text), paint, textWidth, alignment, 1, 0, false);
        layout.draw(canvas);
        canvas.restore();
    }
}
