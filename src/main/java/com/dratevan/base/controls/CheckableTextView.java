/*
 * Checkable view that draws one string centred in the width and height fixed at construction,
 * turning it blue while checked. setPaint and setText supply the base paint and text, and
 * refreshText builds the drawing paint and text origin from them. setChecked rebuilds these only
 * when the checked state actually changes.
 */
package com.dratevan.base.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

public class CheckableTextView extends CheckableView {

    private final int width;
    private final int height;

    public CheckableTextView(Context context, int width, int height) {
        super(context);
        this.width = width;
        this.height = height;
    }

    private Paint paint;
    private Paint textPaint;
    private String text = "";
    private int textX;
    private int textY;
    private Rect textBounds = new Rect();

    public void setPaint(Paint paint) {
        this.paint = paint;
    }

    public void setText(String text) {
        // Null becomes an empty string, so layoutText can measure text.length() without a null
        // check.
        this.text = text != null ? text : "";
    }

    public final void refreshText() {
        layoutText(checked);
    }

    private void layoutText(boolean checked) {
        if (paint != null) {
            Typeface typeface = paint.getTypeface();
            // Works on a copy of the supplied paint, so turning it blue leaves the caller's Paint
            // unchanged.
            Paint paint = new Paint(this.paint);
            paint.setTypeface(typeface);
            if (checked) {
                paint.setColor(Color.BLUE);
            }
            textPaint = paint;
            textPaint.getTextBounds(this.text, 0, this.text.length(), textBounds);
            // Example: width 100 and text 40 wide give textX 30; height 60 and text 20 tall give
            // textY 20 + 20 = 40, the baseline.
            textX = (width - textBounds.width()) / 2;
            textY = textBounds.height() + (height - textBounds.height()) / 2;
        }
    }

    /**
     * textPaint is set only by layoutText, and only once a paint exists, so setPaint and
     * refreshText must run before the first draw.
     */
    @Override
    public void draw(Canvas canvas) {
        canvas.drawText(text, textX, textY, textPaint);
    }

    @Override
    public void setChecked(boolean checked) {
        // layoutText receives the new value because this.checked holds the old one until
        // super.setChecked runs.
        if (this.checked != checked) {
            layoutText(checked);
        }
        super.setChecked(checked);
        invalidate();
    }
}
