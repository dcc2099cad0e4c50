/*
 * Maps animation time t in 0..1 to 3t² − 2t³, which has zero slope at both ends; for example, 0.25
 * gives 0.15625.
 */
package anim;

import android.view.animation.Interpolator;

/**
 * Eases in and out: slow at the start and the end, fastest in the middle (a smoothstep curve).
 */
public class SmoothInterpolator implements Interpolator {

    @Override
    public float getInterpolation(float input) {
        return input * input * (3f - 2f * input);
    }
}
