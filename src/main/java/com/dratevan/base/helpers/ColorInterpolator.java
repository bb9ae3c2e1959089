/*
 * Maps an integer position to an opaque colour on a three-stop linear gradient.
 */
package com.dratevan.base.helpers;

import android.graphics.Color;

public final class ColorInterpolator {
    // Picks a colour on a gradient with stops at 0, middle and end
    public static int pickColor(final int startColor, final int middle, final int middleColor, final int end, final int endColor, final int fraction) {
        int result = 0;

        // Exact stops return their colour unchanged, alpha included; any other fraction blends
        // within the half it falls in, and Color.rgb makes that result fully opaque.
        if(fraction == 0) {
            result = startColor;
        } else if(fraction == end)
            result = endColor;
        else if(fraction == middle)
            result = middleColor;
        else if(fraction < middle) {
            result = blendColor(0, startColor, middle, middleColor, fraction);
        } else {
            result = blendColor(middle, middleColor, end, endColor, fraction);
        }

        return result;
    }

    private static int blendColor(final int start, final int startColor, final int end, final int endColor, final int fraction) {
        final int fr = Color.red(startColor);
        final int fg = Color.green(startColor);
        final int fb = Color.blue(startColor);

        final int tr = Color.red(endColor);
        final int tg = Color.green(endColor);
        final int tb = Color.blue(endColor);

        // Position within the segment from 0 to 1; red going 255 to 0 at factor 0.5 gives 255 +
        // (int)(-127.5) = 128, the cast rounding toward zero.
        final float factor = ((float)(fraction - start)) / ((float)(end - start));

        final int fResult = fr + ((int)((tr - fr) * factor));
        final int fgResult = fg + ((int)((tg - fg) * factor));
        final int fbResult = fb + ((int)((tb - fb) * factor));

        return Color.rgb(fResult, fgResult, fbResult);
    }
}
