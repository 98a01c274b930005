package com.valnetec.yunpian.app.view.nineoldandroids.animation;

/**
 * 
* @ClassName: TypeEvaluator 
* @Description: 描述一个接口，通过这个接口可以实现任意的计算，因为所有的数据是动画都是通过经过分片之后按照动画的时间再次合成的。
 *
 */
public interface TypeEvaluator<T> {

    /**
     * This function returns the result of linearly interpolating the start and
     * end values, with <code>fraction</code> representing the proportion
     * between the start and end values. The calculation is a simple parametric
     * calculation on any desired type <code>T</code>.
     * This function must be implemented to return appropriate
     * interpolated values for the object type used.
     *
     * @param fraction   The fraction from the starting to the ending values.
     * @param startValue The start value. This value must not be
     *                   null.
     * @param endValue   The end value. This value must not be null.
     * @return A linear interpolation between the start and end values, given the
     *         <code>fraction</code> parameter. The method should return
     *         a <code>T</code> according to the underlying type of the object.
     */
    public T evaluate(float fraction, T startValue, T endValue);
}
