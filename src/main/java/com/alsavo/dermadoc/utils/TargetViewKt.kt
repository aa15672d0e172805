@file:JvmName("TargetViewKt")

package com.alsavo.dermadoc.utils

import android.graphics.RectF
import kotlin.math.max

/**
 * This gives a square centred in width x height. Example for 1080x1920: side 576, so left 252, top
 * 672, right 828, bottom 1248.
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
