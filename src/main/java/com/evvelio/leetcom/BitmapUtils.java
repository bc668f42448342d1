package com.evvelio.leetcom;

import android.graphics.Bitmap;

public class BitmapUtils {
	
	/**
	 * Return the bitmap scaled by the given width and height percents.
	 */
	public Bitmap resizeBitmap(Bitmap bitmap, float percentWidth, float percentHeight) {
		return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * percentWidth), Math.round(bitmap.getHeight() * percentHeight), true);
	}
}
