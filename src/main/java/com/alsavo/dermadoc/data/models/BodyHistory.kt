/*
 * Holds one Int per body region, every field defaulting to zero.
 */
package com.alsavo.dermadoc.data.models

data class BodyHistory(
    var head: Int = 0,
    var body: Int = 0,
    var leftArm: Int = 0,
    var rightArm: Int = 0,
    var leftLeg: Int = 0,
    var rightLeg: Int = 0
)
