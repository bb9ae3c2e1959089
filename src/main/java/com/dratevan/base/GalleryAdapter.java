/*
 * Adapter base that shows each gallery position as a square ImageView whose image a subclass
 * loads. Each position serves as both item and id, and subclasses supply getCount and loadImage. A
 * new view retries its load once after an OutOfMemoryError and gives up with a log entry after a
 * second one.
 */
package com.dratevan.base;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.dratevan.base.helpers.ErrorLogger;
import com.dratevan.base.helpers.MemoryUtils;

public abstract class GalleryAdapter extends BaseAdapter implements Named {
	
	/**
	 * Side length in pixels, fixed at construction.
	 */
	public final int iconSize;
	
	public GalleryAdapter(Context context) {
		if(context instanceof Activity) {
			DisplayMetrics metrics = new DisplayMetrics();
			((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
			// Scaled by screen density: density 2.0 gives 178.67, which the cast truncates to 178
			// px.
			iconSize = (int)(89.333333f * metrics.density);
		} else {
			// Without an Activity no display metrics are read, so the unscaled 89 px is used.
			iconSize = 89;
		}
	}
	
	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	protected abstract Drawable loadImage(int position, ImageView imageView);
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View result = null;
		
		// Only a newly created view gets an image; a supplied convertView is returned as it is.
		if(convertView == null){
			final ImageView imageView = new ImageView(parent.getContext());
			result = imageView;
			
			imageView.setBackgroundResource(android.R.color.transparent);
			
			imageView.setLayoutParams(new Gallery.LayoutParams(iconSize, iconSize));
			
			try {
				imageView.setImageDrawable(loadImage(position, imageView));
			} catch(OutOfMemoryError e) {
				MemoryUtils.freeMemory();
				try {
					imageView.setImageDrawable(loadImage(position, imageView));
				} catch(OutOfMemoryError e2) {
					MemoryUtils.freeMemory();
					ErrorLogger.log(this, "OOM in the gallery");
				}
			}
		} else {
			result = convertView;
		}
		
		return result;
	}

	@Override
	public String getName() {
		return "GalleryAdapter";
	}
}
