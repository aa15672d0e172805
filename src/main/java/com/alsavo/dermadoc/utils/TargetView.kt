/*
 * Dims the whole view and clears a rounded square in its center. getTargetRect computes that
 * square's position, and photo cropping reuses it so the saved crop matches what the user framed.
 */
package com.alsavo.dermadoc.utils

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import com.alsavo.dermadoc.R
import kotlin.math.max

class TargetView : View {
    companion object {
        /**
         * The square's side is this percent of the larger of the two dimensions.
         */
        const val TARGET_RECT_SIZE_PERCENT_OF_SCREEN = 30
    }

    internal val transparentColor = Color.parseColor("#66000000")

    constructor(context: Context) : super(context) {
        setWillNotDraw(false)
        // The software layer gives the view its own bitmap, so the CLEAR paint makes a transparent
        // hole in this view's pixels.
        setLayerType(LAYER_TYPE_SOFTWARE, null)
    }

    constructor(context: Context, attr: AttributeSet?) : super(context, attr) {
        setWillNotDraw(false)
        setLayerType(LAYER_TYPE_SOFTWARE, null)
    }

    constructor(
        context: Context,
        attr: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attr, defStyleAttr) {
        setWillNotDraw(false)
        setLayerType(LAYER_TYPE_SOFTWARE, null)
    }

    constructor(
        context: Context,
        attr: AttributeSet?,
        defStyleAttr: Int,
        defStyleRes: Int
    ) : super(context, attr, defStyleAttr, defStyleRes) {
        setWillNotDraw(false)
        setLayerType(LAYER_TYPE_SOFTWARE, null)
    }

    /**
     * The rectangle is computed lazily on first use from the width and height at that moment.
     * Later size changes do not move it.
     */
    private val targetRect by lazy { getTargetRect(width, height) }

    private val rectCornerRadius by lazy { resources.getDimension(R.dimen.normal_margin) }

    private val transparentPaint by lazy {
        Paint().apply {
            // CLEAR erases pixels wherever the rounded rectangle is drawn, whatever the paint
            // color.
            xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
            color = transparentColor
        }
    }

    override fun onDraw(canvas: Canvas?) {
        canvas ?: return
        drawTargetMask(canvas)
    }

    private fun drawTargetMask(canvas: Canvas) {
        // The whole canvas is filled with the translucent dark color first; the hole is cut into
        // it afterwards.
        canvas.drawColor(transparentColor)

        canvas.drawRoundRect(
            targetRect,
            rectCornerRadius,
            rectCornerRadius,
            transparentPaint
        )
    }
}

/**
 * For width 1080 and height 1920 the ratio is 19.2 and half the side is 288. That gives left 252,
 * top 672, right 828 and bottom 1248. height/2 and width/2 use integer division before the float
 * half-side is added.
 */
fun getTargetRect(width: Int, height: Int): RectF {
    val imgWidthToTargetWidthRatio = max(width, height) / 100f
    val targetSizeHalf = (imgWidthToTargetWidthRatio * TargetView.TARGET_RECT_SIZE_PERCENT_OF_SCREEN) / 2

    val bottom = height / 2 + targetSizeHalf
    val top = height / 2 - targetSizeHalf
    val left = width / 2 - targetSizeHalf
    val right = width / 2 + targetSizeHalf

    return RectF(left, top, right, bottom)
}
