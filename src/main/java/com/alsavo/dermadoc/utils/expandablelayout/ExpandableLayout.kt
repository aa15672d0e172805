package com.alsavo.dermadoc.utils.expandablelayout

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import kotlin.math.roundToInt

/**
 * Shows its content at a height between 0 (collapsed, the start) and the content's full height
 * (expanded), animating between the two.
 */
class ExpandableLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    var isExpanded = false
        private set

    private var expansion = 0f
    private var animator: ValueAnimator? = null

    fun expand() = animateTo(1f)

    fun collapse() = animateTo(0f)

    private fun animateTo(target: Float) {
        isExpanded = target == 1f
        animator?.cancel()
        animator = ValueAnimator.ofFloat(expansion, target).apply {
            interpolator = SmoothStepInterpolator()
            duration = ANIMATION_DURATION_MS
            addUpdateListener {
                expansion = it.animatedValue as Float
                requestLayout()
            }
            start()
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        setMeasuredDimension(measuredWidth, (measuredHeight * expansion).roundToInt())
    }

    companion object {
        const val ANIMATION_DURATION_MS = 300L
    }
}

/**
 * Eases in and out along smoothstep, 3t² - 2t³, sampled at 21 points.
 */
internal class SmoothStepInterpolator : LookupTableInterpolator(
    FloatArray(21) { val t = it / 20f; t * t * (3 - 2 * t) }
)
