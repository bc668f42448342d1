package com.evvelio.leetcom;

import android.graphics.Bitmap;

public class BitmapUtils {
	
	/**
	 * Return the bitmap scaled by the given width and height percents.
	 */
	public Bitmap resizeBitmap(Bitmap bitmap, float percentWidth, float percentHeight) {
		return Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * percentWidth), (int) (bitmap.getHeight() * percentHeight), true);
	}
}
