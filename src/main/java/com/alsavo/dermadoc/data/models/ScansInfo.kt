/*
 * Holds one integer for each body region: head, both arms, body, both legs.
 */
package com.alsavo.dermadoc.data.models

data class ScansInfo(
    val head:Int,

    val leftArm: Int,
    val rightArm: Int,
    val body: Int,
    val leftLeg: Int,
    val rightLeg: Int
)
