package com.valnetec.yunpian.app.view.nineoldandroids.animation;

/**
 * This evaluator can be used to perform type interpolation between integer
 * values that represent ARGB colors.
 */
public class ArgbEvaluator implements TypeEvaluator {

    /**
     * This function returns the result of linearly interpolating the start and
     * end values, with <code>fraction</code> representing the proportion
     * between the start and end values. The calculation is a simple parametric
     * calculation on each of the separate components in the ARGB color
     * space.
     *
     * @param fraction   The fraction from the starting to the ending values
     * @param startValue A start value. Caller must pass in start value as an int
     *                   value that can be interpreted as an ARGB color using the
     *                   {@link android.graphics.Color} methods.
     * @param endValue   An end value. Caller must pass in an end value as an int
     *                   value that can be interpreted as an ARGB color using the
     *                   {@link android.graphics.Color} methods.
     * @return A linear interpolation between the start and end values, given the
     *         <code>fraction</code> parameter.
     */
    public Object evaluate(float fraction, Object startValue, Object endValue) {
        // Both values must be Integer; anything else throws ClassCastException, and null throws
        // NullPointerException on unboxing.
        int startInt = (Integer) startValue;
        // Alpha is masked to 0..255 like the other channels, so it interpolates as unsigned:
        // 0xFF000000 >> 24 & 0xff is 255, and 255 << 24 is 0xFF000000 again.
        int startA = (startInt >> 24) & 0xff;
        int startR = (startInt >> 16) & 0xff;
        int startG = (startInt >> 8) & 0xff;
        int startB = startInt & 0xff;

        int endInt = (Integer) endValue;
        int endA = (endInt >> 24) & 0xff;
        int endR = (endInt >> 16) & 0xff;
        int endG = (endInt >> 8) & 0xff;
        int endB = endInt & 0xff;

        // Each channel is start plus the truncated step: red 0x00 to 0xFF at fraction 0.5 gives 0
        // + (int) 127.5 = 127. With fraction in 0..1 every channel stays within 0..255.
        return (int) ((startA + (int) (fraction * (endA - startA))) << 24) |
                (int) ((startR + (int) (fraction * (endR - startR))) << 16) |
                (int) ((startG + (int) (fraction * (endG - startG))) << 8) |
                (int) ((startB + (int) (fraction * (endB - startB))));
    }
}
