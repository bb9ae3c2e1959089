package com.dratevan.stubs;

import android.graphics.Paint;
import android.graphics.Rect;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.GraphicsShadowPicker;
import org.robolectric.shadows.ShadowNativePaint;
import org.robolectric.shadows.ShadowPaint;

/**
 * Stand-in for the text renderer's measuring where the app runs on Robolectric's legacy graphics
 * (the only graphics Robolectric has on Linux Arm): there Paint.getTextBounds leaves the bounds
 * empty, and text would measure 0 x 0. Each character is given half the text size in width, and
 * the text the text size in height, mostly above the baseline. Native graphics keep their own.
 */
@Implements(value = Paint.class, shadowPicker = ShadowTextBounds.Picker.class)
public class ShadowTextBounds extends ShadowPaint {

    public static final class Picker extends GraphicsShadowPicker<Object> {
        public Picker() {
            super(ShadowTextBounds.class, ShadowNativePaint.class);
        }
    }

    @RealObject
    private Paint real;

    @Implementation
    protected void getTextBounds(String text, int start, int end, Rect bounds) {
        float size = real.getTextSize();
        bounds.set(0, Math.round(-0.8f * size), Math.round((end - start) * size / 2), Math.round(0.2f * size));
    }
}
