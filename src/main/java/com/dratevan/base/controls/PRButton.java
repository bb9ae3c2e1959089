package com.dratevan.base.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class PRButton extends FrameLayout {

  private final float	heightRatio;

	public PRButton(Context context) {
		this(context, null, 0);
	}

	public PRButton(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PRButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
    heightRatio = 0.36f;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // Height is 0.36 of the width the parent offers, so 500 px wide asks for 180 px tall.
    // resolveSize lets an exact spec override either value; the children are measured to fit.
    final float width = (float) MeasureSpec.getSize(widthMeasureSpec);
    final float height = heightRatio * width;
    super.onMeasure(MeasureSpec.makeMeasureSpec(resolveSize((int) width, widthMeasureSpec), MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(resolveSize((int) height, heightMeasureSpec), MeasureSpec.EXACTLY));
	}
}
