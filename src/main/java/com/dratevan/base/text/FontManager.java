package com.dratevan.base.text;

import android.graphics.Typeface;

/**
 * The font families the system offers for text items, by index. Index 0 is the default font,
 * which stands for any name not in the list.
 */
public final class FontManager {

    private static final String[] NAMES = {"sans-serif", "serif", "monospace", "sans-serif-light", "sans-serif-condensed", "casual", "cursive"};

    private final Typeface[] typefaces = new Typeface[NAMES.length];

    public FontManager() {
        for (int i = 0; i < NAMES.length; i++) {
            typefaces[i] = Typeface.create(NAMES[i], Typeface.NORMAL);
        }
    }

    public int getCount() {
        return NAMES.length;
    }

    public String getName(final int index) {
        return NAMES[index];
    }

    /**
     * Index of the named font; 0 for null or an unknown name.
     */
    public int findFont(final String name) {
        for (int i = 0; i < NAMES.length; i++) {
            if (NAMES[i].equals(name)) {
                return i;
            }
        }
        return 0;
    }

    public Typeface getTypeface(final int index) {
        return typefaces[index];
    }
}
