package com.zalvebex.youyou.ui.widgets.wheelsruf.listener

import android.animation.ValueAnimator
import android.widget.ImageView

/**
 * Events of a WheelSurfView spin.
 */
interface RotateListener {

    /**
     * The centre button was tapped; the listener decides whether to call startRotate.
     */
    fun rotateBefore(goImg: ImageView)

    fun rotating(valueAnimator: ValueAnimator)

    /**
     * The wheel stopped; [position] is the slice under the pointer (1-based) and [des] its text.
     */
    fun rotateEnd(position: Int, des: String)
}
