/*
 * Builds scale animations that grow or shrink a view around its own center, speeding up as they
 * run and keeping the final size once they finish.
 */
package com.calrovio.security;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

/**
 * Widget动画工具类，方便创建各种动画
 */
public class AnimationFactory {

    public static Animation createScaleAnimation(float x_f, float x_t, float y_f, float y_t, long duration) {
        // Both pivots are 0.5 of the view's own size, so the view scales about its center rather
        // than its top-left corner.
        ScaleAnimation animation = new ScaleAnimation(x_f, x_t, y_f, y_t,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        animation.setFillAfter(true);
        animation.setInterpolator(new AccelerateInterpolator());
        animation.setDuration(duration);
        return animation;
    }

}
