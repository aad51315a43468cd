// Stand-in for PageIndicatorView (com.rd): a row of dots, the selected one filled. Of the
// animations only THIN_WORM draws differently: the selected dot is drawn as a short bar.
package com.rd;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.rd.animation.type.AnimationType;

public class PageIndicatorView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private int count = 3;
    private int selection;
    private AnimationType animationType = AnimationType.NONE;

    public PageIndicatorView(Context context) {
        this(context, null);
    }

    public PageIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attributes in attrs are ignored and the radius is fixed at 3 dp, while the library reads
        // its own attributes, such as radius and colors.
        radius = 3 * context.getResources().getDisplayMetrics().density;
    }

    public void setCount(int count) {
        this.count = Math.max(count, 0);
        selection = Math.min(selection, Math.max(this.count - 1, 0));
        requestLayout();
        invalidate();
    }

    public void setSelection(int selection) {
        if (selection >= 0 && selection < count) {
            this.selection = selection;
            invalidate();
        }
    }

    public void setAnimationType(AnimationType type) {
        animationType = type;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = (int) (count * radius * 4) + getPaddingLeft() + getPaddingRight();
        int height = (int) (radius * 4) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cy = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            float cx = getPaddingLeft() + radius * 2 + i * radius * 4;
            // The colors are fixed here, while the library lets setSelectedColor and
            // setUnselectedColor change them.
            paint.setColor(i == selection ? Color.parseColor("#FF5A3C") : Color.parseColor("#D8D8D8"));
            if (i == selection && animationType == AnimationType.THIN_WORM) {
                canvas.drawRoundRect(cx - radius * 1.5f, cy - radius / 2, cx + radius * 1.5f, cy + radius / 2,
                        radius / 2, radius / 2, paint);
            } else {
                canvas.drawCircle(cx, cy, radius, paint);
            }
        }
    }
}
