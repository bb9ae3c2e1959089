package com.dratevan.base.helpers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public final class ViewUtils {

    /**
     * Inflates the layout into root, so a custom view fills itself from its layout.
     */
    public static View inflate(final Context context, final int layoutId, final ViewGroup root) {
        return LayoutInflater.from(context).inflate(layoutId, root, true);
    }

    public static void setVisible(final View view, final boolean visible) {
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public static void setVisible(final boolean visible, final View... views) {
        for (final View view : views) {
            setVisible(view, visible);
        }
    }

    /**
     * A view id that no other view of the app uses.
     */
    public static int next() {
        return View.generateViewId();
    }
}
