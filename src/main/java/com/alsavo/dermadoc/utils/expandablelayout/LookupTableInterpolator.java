package com.alsavo.dermadoc.utils.expandablelayout;

import android.view.animation.Interpolator;

/**
 * An {@link android.view.animation.Interpolator} that takes a lookup table of values assumed to map to
 * the range of [0, 1].  Intermediate values in this domain are then interpolated from the table.
 */
abstract class LookupTableInterpolator implements Interpolator {
    private final float[] mValues;
    private final float mStepSize;

    public LookupTableInterpolator(float[] values) {
        mValues = values;
        // Needs at least two values; a single value makes the step infinite.
        mStepSize = 1f / (mValues.length - 1);
    }

    @Override
    public float getInterpolation(float input) {
        if (input >= 1.0f) {
            return 1.0f;
        }
        if (input <= 0f) {
            return 0f;
        }

        // The clamp keeps position + 1 in range. With 5 values, input 0.6 gives position 2,
        // quantized 0.5 and weight 0.4.
        int position = Math.min((int) (input * (mValues.length - 1)), mValues.length - 2);

        float quantized = position * mStepSize;
        float diff = input - quantized;
        float weight = diff / mStepSize;

        return mValues[position] + weight * (mValues[position + 1] - mValues[position]);
    }

}
