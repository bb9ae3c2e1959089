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
    // Height is 0.36 of the current laid-out width, so 500 px wide asks for 180 px tall.
    // resolveSize lets an exact spec override either value.
    final float width = (float) getWidth();
    final float height = heightRatio * width;
    setMeasuredDimension(resolveSize((int) width, widthMeasureSpec), resolveSize((int) height, heightMeasureSpec));
	}
}
