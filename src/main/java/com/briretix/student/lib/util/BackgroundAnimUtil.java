/*
 * A lazily created shared instance holds one ValueAnimator that the other methods set up in turn.
 * The two small interfaces receive the animated float and the end event through adapters
 * registered on that animator.
 */
package com.briretix.student.lib.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;

/**
 * Runs a float animation for fading a window's background: set the range, add the listeners,
 * then start. Each setValueAnimator makes a new animation with no listeners.
 */
public class BackgroundAnimUtil {

    public interface UpdateListener {
        void progress(float progress);
    }

    public interface EndListener {
        void endUpdate(Animator animation);
    }

    /**
     * Created on first use by getInstance and kept for the life of the process, so every caller
     * configures the same animator.
     */
    private static BackgroundAnimUtil instance;

    private ValueAnimator valueAnimator;

    /**
     * Synchronized so that two threads calling this for the first time still get one instance.
     */
    public static synchronized BackgroundAnimUtil getInstance() {
        if (instance == null) {
            instance = new BackgroundAnimUtil();
        }
        return instance;
    }

    public void setValueAnimator(float from, float to, long duration) {
        // The field now points at the new animator, and listeners added earlier stay on the old
        // one.
        valueAnimator = ValueAnimator.ofFloat(from, to);
        valueAnimator.setDuration(duration);
    }

    /**
     * Call after setValueAnimator, because until then valueAnimator is null and this throws
     * NullPointerException.
     */
    public void addUpdateListener(final UpdateListener listener) {
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // ofFloat makes every animated value a Float that runs from the given from to the
                // given to.
                listener.progress((Float) animation.getAnimatedValue());
            }
        });
    }

    public void addEndListner(final EndListener listener) {
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Android also calls onAnimationEnd after a cancel, so this runs on cancellation
                // too.
                listener.endUpdate(animation);
            }
        });
    }

    public void startAnimator() {
        valueAnimator.start();
    }
}
