/*
 * Builds the start screen's source row and routes each tap through the source's handler, which
 * gets the start activity in both of its argument roles. It must sit inside a StartActivity, as
 * open casts its context to one.
 */
package com.dratevan.base.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.dratevan.base.activities.StartActivity;
import com.dratevan.base.helpers.ErrorLogger;
import com.dratevan.base.sources.SourceException;
import com.dratevan.base.sources.SourceType;

/**
 * The start screen's image sources: one button per SourceType, labelled with its label, that
 * opens the source. While the start screen is stopped (pause until resume) they do not answer.
 */
public class ImageSourceView extends LinearLayout {

    public ImageSourceView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);

        for (final SourceType source : SourceType.values()) {
            final Button button = new Button(context);
            button.setText(source.getLabelRes());
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(final View v) {
                    open(source);
                }
            });
            // Zero width with weight 1 splits the row equally among the buttons, whatever their
            // labels.
            addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    private void open(final SourceType source) {
        final StartActivity activity = (StartActivity) getContext();
        try {
            // Only a true result from prepare moves to the next screen; false leaves the start
            // screen as it is.
            if (source.getHandler().prepare(activity, activity)) {
                activity.launchNextScreen();
            }
        } catch (final SourceException ex) {
            // A failed source shows its message and is logged, and the screen stays.
            activity.showError(ex.getMessageResId());
            ErrorLogger.log(this, ex);
        }
    }

    public final void pause() {
        setSourcesEnabled(false);
    }

    public final void resume() {
        setSourcesEnabled(true);
    }

    /**
     * Acts on every child, so any other view added to this layout is enabled and disabled with the
     * buttons.
     */
    private void setSourcesEnabled(final boolean enabled) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setEnabled(enabled);
        }
    }
}
