/*
 * Draws a centred row of page dots for a paged screen and highlights the selected one. The view
 * hides itself when there is one page or none. setScreenCount does not redraw, so a new count
 * appears on the next invalidate, such as the one from setSelectedIndex.
 */
package com.zalvebex.onekeyshare.themes.classic;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

public class IndicatorView extends View {
	public IndicatorView(Context context) {
		super(context);
	}

	private int count;
	private int selectedIndex;

	@Override
	protected void onDraw(Canvas canvas) {
		if (count <= 1) {
			setVisibility(View.GONE);
			return;
		}

		float displayheight = getHeight();
		// Radius and gap scale with view height, and the row is centred horizontally. With height
		// 52 and count 3: r = 6 and margin = 14, so w = 2*6*3 + 14*2 = 64.
		float r = (6 * displayheight) / 52;
		float margin = (14 * displayheight) / 52;
		float w = 2 * r * count + margin * (count - 1);
		float x = (getWidth() - w) / 2;
		float y = displayheight / 2;

		canvas.drawColor(Color.WHITE);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		for (int i = 0; i < count; i++) {
			paint.setColor(i == selectedIndex ? 0xff5d71a0 : 0xffafb1b7);
			canvas.drawCircle(x + (2 * r + margin) * i, y, r, paint);
		}
	}

	public void setScreenCount(int count) {
		this.count = count;
	}

	public void setSelectedIndex(int selectedIndex) {
		this.selectedIndex = selectedIndex;
		invalidate();
	}
}
