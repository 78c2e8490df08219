/*
 * Piecewise-linear interpolator over evenly spaced samples, returning exactly 0 and 1 outside the
 * open range.
 */
package interpolator;

import android.view.animation.Interpolator;

import util.BuilderUtils;

public abstract class LookupInterpolator implements Interpolator {
    public final float[] values;
    public final float step;

    @Override
    public final float getInterpolation(float input) {
        if (input >= 1.0F) {
            return 1.0F;
        }
        if (input <= 0.0F) {
            return 0.0F;
        }
        float[] values = this.values;
        // The min keeps i+1 in bounds when input is near 1, so at least two values are required.
        int i = Math.min((int) ((values.length - 1) * input), values.length - 2);
        float stepSize = this.step;
        float start = values[i];
        // With five values step is 0.25, and input 0.6 gives i = 2 and fraction (0.6 - 0.5) / 0.25
        // = 0.4.
        return BuilderUtils.lerp(values[i + 1], start, (input - i * stepSize) / stepSize, start);
    }

    public LookupInterpolator(float[] values) {
        super();
        this.values = values;
        this.step = 1.0F / (values.length - 1);
    }
}
