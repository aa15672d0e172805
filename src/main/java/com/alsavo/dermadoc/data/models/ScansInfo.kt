package com.alsavo.dermadoc.data.models

/**
 * One count per body region; all six must be supplied.
 */
data class ScansInfo(
    val head:Int,

    val leftHand: Int,
    val rightHand: Int,
    val body: Int,
    val leftLeg: Int,
    val rightLeg: Int
)
