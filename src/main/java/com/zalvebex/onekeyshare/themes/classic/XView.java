/*
 * Draws a grey block over the top-right quarter of the view, with a white X inside it. Inset and
 * stroke width scale with the ratio passed to setRatio.
 */
package com.zalvebex.onekeyshare.themes.classic;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

public class XView extends View {
	public XView(Context context) {
		super(context);
	}

	private float ratio;

	@Override
	protected void onDraw(Canvas canvas) {
		int halfWidth = getWidth() / 2;
		int halfHeight = getHeight() / 2;
		Paint paint = new Paint();
		paint.setAntiAlias(true);

		// 绘制背景
		paint.setColor(0xffa0a0a0);
		canvas.drawRect(halfWidth, 0, getWidth(), halfHeight, paint);

		// 绘制叉
		Paint p = new Paint();
		p.setAntiAlias(true);
		p.setStrokeWidth(ratio * 3);
		p.setColor(Color.WHITE);
		// The X's vertical bounds use halfWidth, not halfHeight, so the X fills the grey block
		// only when the view is square. With a 100x100 view and ratio 1, the block spans x 50..100
		// and y 0..50, and the first stroke runs from (58, 8) to (92, 42).
		canvas.drawLine(halfWidth + ratio * 8, ratio * 8, getWidth() - ratio * 8,
				halfWidth - ratio * 8, p);
		canvas.drawLine(halfWidth + ratio * 8, halfWidth - ratio * 8, getWidth()
				- ratio * 8, ratio * 8, p);
	}

	/**
	 * Stores the scale without redrawing, so set it before the first draw.
	 */
	public void setRatio(float ratio) {
		this.ratio = ratio;
	}
}
