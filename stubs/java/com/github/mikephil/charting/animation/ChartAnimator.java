/*
 * Small replacement of the MPAndroidChart library (v3.0.x API) for this project, written from the
 * app's calls: holds the x and y phases (0 to 1) that the renderers scale the drawn data with, and
 * animates them with a ValueAnimator.
 */
package com.github.mikephil.charting.animation;

import android.animation.ValueAnimator;

/**
 * Unlike MPAndroidChart's ChartAnimator, this stub has no animateXY and no setters for the phases.
 */
public class ChartAnimator {

    /** Told on every animation frame, so the chart redraws. */
    private final ValueAnimator.AnimatorUpdateListener mListener;

    protected float mPhaseX = 1f;
    protected float mPhaseY = 1f;

    public ChartAnimator(ValueAnimator.AnimatorUpdateListener listener) {
        mListener = listener;
    }

    /** Reveals the data from left to right over the given time. */
    public void animateX(int durationMillis, Easing.EasingOption easing) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.setInterpolator(Easing.getInterpolator(easing));
        animator.addUpdateListener(animation -> {
            mPhaseX = (float) animation.getAnimatedValue();
            mListener.onAnimationUpdate(animation);
        });
        mPhaseX = 0f;
        animator.start();
    }

    /** Grows the data from the bottom up over the given time. */
    public void animateY(int durationMillis, Easing.EasingOption easing) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.setInterpolator(Easing.getInterpolator(easing));
        animator.addUpdateListener(animation -> {
            mPhaseY = (float) animation.getAnimatedValue();
            mListener.onAnimationUpdate(animation);
        });
        mPhaseY = 0f;
        animator.start();
    }

    public float getPhaseX() {
        return mPhaseX;
    }

    public float getPhaseY() {
        return mPhaseY;
    }
}
