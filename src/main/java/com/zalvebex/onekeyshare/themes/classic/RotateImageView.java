/*
 * An ImageView that draws its image rotated about its centre by the angle last passed to
 * setRotation.
 */
package com.zalvebex.onekeyshare.themes.classic;

import android.content.Context;
import android.graphics.Canvas;
import android.widget.ImageView;

public class RotateImageView extends ImageView {
	private float rotation;

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.rotate(rotation, getWidth() / 2, getHeight() / 2);
		super.onDraw(canvas);
	}

	@Override
	public void setRotation(float rotation) {
		this.rotation = rotation;
		invalidate();
	}

	public RotateImageView(Context context) {
		super(context);
	}
}
