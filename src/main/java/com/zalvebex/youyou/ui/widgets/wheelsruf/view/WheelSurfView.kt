/*
 * Stacks a slice-drawing child view, a round centre button and a GO label in a frame, and draws a
 * pointer triangle over them. The Builder holds the slice data, which WheelView reads on every
 * draw and startRotate reads on every spin. A button tap goes to RotateListener.rotateBefore only
 * while no spin runs; the listener then calls startRotate, which animates the child's rotation,
 * reports each frame to rotating, and at the end works out the slice under the pointer and calls
 * rotateEnd.
 */
package com.zalvebex.youyou.ui.widgets.wheelsruf.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.zalvebex.youyou.ui.widgets.wheelsruf.listener.RotateListener

/**
 * A prize wheel: the slices (colour, text, icon) come from a [Builder]; the centre button asks the
 * [RotateListener] whether to spin, and [startRotate] turns the wheel to a given slice and reports
 * where it stopped.
 */
class WheelSurfView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    private val wheel = WheelView(context)
    private val goImg = ImageView(context)
    private val pointerPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#E72C2B") }
    private var config: Builder? = null
    private var rotateListener: RotateListener? = null
    private var animator: ValueAnimator? = null

    init {
        setWillNotDraw(false)
        addView(wheel, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        goImg.setImageDrawable(GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            setColor(Color.parseColor("#E72C2B"))
            setStroke(6, Color.WHITE)
        })
        goImg.contentDescription = "GO"
        goImg.setOnClickListener {
            // A null or finished animator lets the tap through, while taps during a spin are
            // ignored.
            if (animator?.isRunning != true) {
                rotateListener?.rotateBefore(goImg)
            }
        }
        addView(goImg, LayoutParams(0, 0, Gravity.CENTER))
        val goText = TextView(context).apply {
            text = "GO"
            setTextColor(Color.WHITE)
            textSize = 18f
            gravity = Gravity.CENTER
        }
        addView(goText, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // The button takes a quarter of the shorter side, so an 800 by 600 view gives 150 pixels.
        val size = Math.min(w, h) / 4
        val lp = goImg.layoutParams
        if (lp.width != size) {
            lp.width = size
            lp.height = size
            // Posted so that the size change lands after the current layout pass instead of inside
            // it.
            post { goImg.layoutParams = lp }
        }
    }

    override fun dispatchDraw(canvas: Canvas) {
        // Drawn after the children, so the pointer lies over the wheel and button.
        super.dispatchDraw(canvas)
        // The pointer above the centre button marks the slice that wins.
        val size = Math.min(width, height) / 4f
        val cx = width / 2f
        // The button's top edge: the apex sits size/3 above it and the base size/8 below. With
        // size 150 and height 600, top is 225, the apex 175, the base 243.75 and 60 pixels wide.
        val top = height / 2f - size / 2f
        val path = Path()
        path.moveTo(cx, top - size / 3f)
        path.lineTo(cx - size / 5f, top + size / 8f)
        path.lineTo(cx + size / 5f, top + size / 8f)
        path.close()
        canvas.drawPath(path, pointerPaint)
    }

    fun setConfig(builder: Builder) {
        config = builder
        // A new config starts again with slice 0 under the pointer.
        wheel.rotation = 0f
        wheel.invalidate()
    }

    fun setRotateListener(listener: RotateListener?) {
        rotateListener = listener
    }

    /**
     * Turns the wheel clockwise by at least mMinTimes full turns and [position] slices, so that
     * slice (count - position + 1) ends under the pointer.
     */
    fun startRotate(position: Int) {
        val builder = config ?: return
        val count = builder.mTypeNum
        if (count <= 0) {
            return
        }
        val angle = 360f / count
        val start = wheel.rotation % 360f
        // With count 8, mMinTimes 3 and position 2: angle 45, end 3 * 360 + 90 = 1170 degrees,
        // duration 1000 + 1800 = 2800 ms.
        val end = builder.mMinTimes * 360f + position * angle
        // cancel also runs the old animator's end listener, so a spin cut short still reports
        // rotateEnd.
        animator?.cancel()
        animator = ValueAnimator.ofFloat(start, end).apply {
            duration = 1000L + builder.mMinTimes * 600L
            interpolator = DecelerateInterpolator()
            addUpdateListener {
                wheel.rotation = it.animatedValue as Float
                rotateListener?.rotating(it)
            }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    // Keeps the rotation below one turn, so 1170 becomes 90.
                    wheel.rotation = end % 360f
                    // The double modulo keeps index within 0 until count for any position: with
                    // count 8, positions 2 and 10 both give 6, and -1 gives 1. At rotation 90,
                    // slice 6, centred at 270 degrees, is at the top.
                    val index = (((count - position) % count) + count) % count
                    val deses = builder.mDeses
                    // A missing or short text array yields an empty text, but the position is
                    // still reported.
                    val des = if (deses != null && index < deses.size) deses[index] else ""
                    rotateListener?.rotateEnd(index + 1, des)
                }
            })
            start()
        }
    }

    override fun onDetachedFromWindow() {
        // As with any cancel, the end listener still runs, so rotateEnd fires for a spin stopped
        // here.
        animator?.cancel()
        super.onDetachedFromWindow()
    }

    /**
     * The slices, drawn clockwise with slice 0 centred at the top.
     */
    private inner class WheelView(context: Context) : View(context) {
        private val slicePaint = Paint(Paint.ANTI_ALIAS_FLAG)
        private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textAlign = Paint.Align.CENTER }
        private val rect = RectF()
        private val iconRect = Rect()

        override fun onDraw(canvas: Canvas) {
            val builder = config ?: return
            val count = builder.mTypeNum
            if (count <= 0) {
                return
            }
            val radius = Math.min(width, height) / 2f
            val cx = width / 2f
            val cy = height / 2f
            rect.set(cx - radius, cy - radius, cx + radius, cy + radius)
            val angle = 360f / count
            textPaint.color = builder.mTextColor
            textPaint.textSize = radius / 9f
            for (i in 0 until count) {
                val colors = builder.mColors
                // Colours repeat by index: three colours over eight slices give 0,1,2,0,1,2,0,1,
                // and with no colours every slice is light grey.
                slicePaint.color = if (colors != null && colors.isNotEmpty()) colors[i % colors.size] else Color.LTGRAY
                // Canvas angles run clockwise from 3 o'clock, so starting at -90 minus half a
                // slice centres slice i at i times angle clockwise from the top.
                canvas.drawArc(rect, -90f - angle / 2f + i * angle, angle, true, slicePaint)

                // Slices beyond the text array get no text, and the icons below work the same way.
                val des = builder.mDeses?.getOrNull(i)
                if (des != null) {
                    canvas.save()
                    // The text is laid out above the centre, and this turn carries it onto slice
                    // i's centre line.
                    canvas.rotate(i * angle, cx, cy)
                    canvas.drawText(des, cx, cy - radius * 0.72f, textPaint)
                    canvas.restore()
                }

                val icon = builder.mIcons?.getOrNull(i)
                if (icon != null) {
                    val rad = Math.toRadians((i * angle - 90f).toDouble())
                    val ix = cx + (radius * 0.5f * Math.cos(rad)).toFloat()
                    val iy = cy + (radius * 0.5f * Math.sin(rad)).toFloat()
                    // Each icon is scaled into a square 0.28 of the radius wide and is not turned
                    // here; rotateBitmaps can turn the icons beforehand.
                    val half = (radius * 0.14f).toInt()
                    iconRect.set(ix.toInt() - half, iy.toInt() - half, ix.toInt() + half, iy.toInt() + half)
                    canvas.drawBitmap(icon, null, iconRect, null)
                }
            }
        }
    }

    /**
     * The wheel's look: slice colours, texts and icons, the slice count and the least full turns
     * of a spin.
     */
    class Builder {
        var mColors: Array<Int>? = null
        var mDeses: Array<String>? = null
        var mIcons: List<Bitmap>? = null
        var mType: Int = 1
        var mMinTimes: Int = 3
        /**
         * The slice count for both drawing and spinning; 0 or less means nothing is drawn or spun,
         * whatever the arrays hold.
         */
        var mTypeNum: Int = 0
        var mTextColor: Int = Color.WHITE

        fun setmColors(colors: Array<Int>): Builder = apply { mColors = colors }

        fun setmDeses(deses: Array<String>): Builder = apply { mDeses = deses }

        fun setmIcons(icons: List<Bitmap>): Builder = apply { mIcons = icons }

        fun setmType(type: Int): Builder = apply { mType = type }

        fun setmMinTimes(minTimes: Int): Builder = apply { mMinTimes = minTimes }

        fun setmTypeNum(typeNum: Int): Builder = apply { mTypeNum = typeNum }

        fun setmTextColor(textColor: Int): Builder = apply { mTextColor = textColor }

        /**
         * Returns the same object, so setter calls made later still change what the view reads.
         */
        fun build(): Builder = this
    }

    companion object {
        /**
         * Turns icon i by i slices, so drawn upright each one faces out from the centre.
         */
        @JvmStatic
        fun rotateBitmaps(bitmaps: List<Bitmap>): List<Bitmap> {
            val result = ArrayList<Bitmap>()
            if (bitmaps.isEmpty()) {
                return result
            }
            // With four icons the angle is 90 degrees, so icon 2 is turned 180 degrees, matching
            // slice 2 at the bottom.
            val angle = 360f / bitmaps.size
            for (i in bitmaps.indices) {
                val source = bitmaps[i]
                val matrix = Matrix()
                matrix.postRotate(i * angle)
                result.add(Bitmap.createBitmap(source, 0, 0, source.width, source.height, matrix, true))
            }
            return result
        }
    }
}
