package com.zalvebex.onekeyshare.themes.classic;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

public class XView extends View {
	public XView(Context context) {
		super(context);
	}

	private float ratio;

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth() / 2;
		int height = getHeight() / 2;
		Paint paint = new Paint();
		paint.setAntiAlias(true);

		// 绘制背景
		paint.setColor(-6250336);
		// The background covers only the top-right quarter of the view.
		canvas.drawRect(width, 0, getWidth(), height, paint);

		// 绘制叉
		Paint p = new Paint();
		p.setAntiAlias(true);
		// ratio scales the stroke width (3) and the inset (8). It is 0 until setRatio runs.
		p.setStrokeWidth(ratio * 3);
		p.setColor(-1);
		canvas.drawLine(width + ratio * 8, ratio * 8, getWidth() - ratio * 8,
				width - ratio * 8, p);
		canvas.drawLine(width + ratio * 8, width - ratio * 8, getWidth()
				- ratio * 8, ratio * 8, p);
	}

	public void setRatio(float ratio) {
		this.ratio = ratio;
	}
}
