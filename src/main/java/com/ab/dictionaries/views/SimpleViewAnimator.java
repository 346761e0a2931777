/*
 * A frame layout that starts a stored animation whenever its visibility really changes: the
 * in-animation on becoming VISIBLE and the out-animation otherwise. With no animation set for that
 * direction, the visibility changes without one.
 */
package com.ab.dictionaries.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;

/**
 * A container that plays its in-animation when it is made visible and its out-animation when it
 * is hidden.
 */
public class SimpleViewAnimator extends FrameLayout {
    private Animation inAnimation;
    private Animation outAnimation;

    public SimpleViewAnimator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Animation getInAnimation() {
        return inAnimation;
    }

    public void setInAnimation(Animation inAnimation) {
        this.inAnimation = inAnimation;
    }

    public Animation getOutAnimation() {
        return outAnimation;
    }

    public void setOutAnimation(Animation outAnimation) {
        this.outAnimation = outAnimation;
    }

    @Override
    public void setVisibility(int visibility) {
        // INVISIBLE and GONE both pick the out-animation.
        Animation animation = visibility == View.VISIBLE ? inAnimation : outAnimation;
        // Compared with the old value before super changes it, so repeating the current visibility
        // starts nothing.
        if (visibility != getVisibility() && animation != null) startAnimation(animation);
        super.setVisibility(visibility);
    }
}
