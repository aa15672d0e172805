/*
 * Checks LookupTableInterpolator on four values, which make three equal steps of 1/3. Inputs
 * outside 0..1 clamp to the end values. The mid-step inputs 1/6, 0.5 and 5/6 give the step
 * averages 0.25, 0.55 and 0.8.
 */
package com.alsavo.dermadoc.utils.expandablelayout

import org.junit.Assert.assertEquals
import org.junit.Test

class LookupTableInterpolatorTest {

    private val interpolator = object : LookupTableInterpolator(floatArrayOf(0f, 0.5f, 0.6f, 1f)) {}

    @Test
    fun endsAreClampedAndStepsInterpolateLinearly() {
        assertEquals(0f, interpolator.getInterpolation(-0.5f), 0f)
        assertEquals(1f, interpolator.getInterpolation(1.5f), 0f)
        assertEquals(0.5f, interpolator.getInterpolation(1 / 3f), 1e-5f)
        assertEquals(0.25f, interpolator.getInterpolation(1 / 6f), 1e-5f)
        assertEquals(0.55f, interpolator.getInterpolation(0.5f), 1e-5f)
        assertEquals(0.8f, interpolator.getInterpolation(5 / 6f), 1e-5f)
    }
}
