/*
 * Covers the view with a grey bitmap mask carrying a prompt and erases it where the finger moves.
 * onSizeChanged builds the mask and its canvas, onTouchEvent draws the touch path into the mask
 * with a clearing paint, and onDraw paints whatever mask is left. On lift, erasedRatio samples the
 * mask. At 40% or more, the whole mask is cleared, revealed is set and the listener is called.
 * From then on revealed blocks every further touch.
 */
package com.zalvebex.youyou.ui.widgets

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

/**
 * 刮刮卡涂层：手指划过处被擦掉，抬手时擦掉四成以上就整片揭开并回调 onScratched。
 */
class ScratchCardView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    View(context, attrs) {

    interface OnScratchListener {
        fun onScratched()
    }

    var listener: OnScratchListener? = null
    private var mask: Bitmap? = null
    private var maskCanvas: Canvas? = null
    private val path = Path()
    /**
     * Set once and never cleared, so onScratched fires at most once per view; it also keeps a
     * rebuilt mask clear after a resize.
     */
    private var revealed = false
    private val erasePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        // CLEAR turns the pixels under the stroke transparent instead of painting over them, which
        // lets what is behind the view show through.
        xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
        style = Paint.Style.STROKE
        // 36 dp wide with round caps and joins, e.g. 108 px at density 3, so strokes leave smooth,
        // wide trails.
        strokeWidth = 36 * resources.displayMetrics.density
        strokeCap = Paint.Cap.ROUND
        strokeJoin = Paint.Join.ROUND
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // createBitmap rejects a zero width or height, so the mask waits until the view has a real
        // size.
        if (w <= 0 || h <= 0) return
        val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.parseColor("#BBBBBB"))
        val textPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        textPaint.color = Color.WHITE
        textPaint.textSize = 20 * resources.displayMetrics.scaledDensity
        textPaint.textAlign = Paint.Align.CENTER
        canvas.drawText("刮开有奖", w / 2f, h / 2f, textPaint)
        mask = bitmap
        maskCanvas = canvas
        // A resize builds a fresh mask and loses earlier scratches, but a card already revealed is
        // cleared again at once.
        if (revealed) bitmap.eraseColor(Color.TRANSPARENT)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        mask?.let { canvas.drawBitmap(it, 0f, 0f, null) }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Returning false while disabled or revealed takes no part in the gesture, so the touch
        // goes to views beneath.
        if (!isEnabled || revealed) return false
        when (event.action) {
            MotionEvent.ACTION_DOWN -> path.moveTo(event.x, event.y)
            MotionEvent.ACTION_MOVE -> {
                path.lineTo(event.x, event.y)
                // The whole path since ACTION_DOWN is redrawn on each move. Clearing already-clear
                // pixels changes nothing, so retracing only costs time.
                maskCanvas?.drawPath(path, erasePaint)
                invalidate()
            }
            MotionEvent.ACTION_UP -> {
                // The path is reset on each lift, so the next stroke does not join the last one.
                path.reset()
                // Measured only on lift, so a card is never revealed in the middle of a stroke.
                if (erasedRatio() >= 0.4f) {
                    revealed = true
                    mask?.eraseColor(Color.TRANSPARENT)
                    invalidate()
                    listener?.onScratched()
                }
            }
        }
        return true
    }

    /**
     * Samples every 8th pixel in both directions. A 400×200 mask gives 50 × 25 = 1250 samples, and
     * 500 cleared among them gives 0.4, enough to reveal.
     */
    private fun erasedRatio(): Float {
        val bitmap = mask ?: return 0f
        var total = 0
        var cleared = 0
        var y = 0
        while (y < bitmap.height) {
            var x = 0
            while (x < bitmap.width) {
                total++
                if (bitmap.getPixel(x, y) == Color.TRANSPARENT) cleared++
                x += 8
            }
            y += 8
        }
        return if (total == 0) 0f else cleared.toFloat() / total
    }
}
