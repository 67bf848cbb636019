package com.briretix.student.lib.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Layout that zooms and pans its one child with two fingers; one-finger touches go to the child
 * as usual (drawing, marks). The child is first scaled to fit inside the layout, centred: that is
 * zoom 1. getZoom gives the zoom over that fit, getRealZoom the scale the child is drawn at. A
 * child smaller than the layout stays centred, a larger one cannot be panned past its edges.
 */
public class ZoomLayout extends FrameLayout {
    /** The zoom over the fitted child. */
    public static final int TYPE_ZOOM = 0;
    /** The scale the child is drawn at. */
    public static final int TYPE_REAL_ZOOM = 1;

    /**
     * Each bound is read as a zoom or a real zoom according to its type; clampZoom does the
     * conversion.
     */
    private float minZoom = 1f;
    private int minZoomType = TYPE_ZOOM;
    private float maxZoom = 3f;
    private int maxZoomType = TYPE_ZOOM;
    private float zoom = 1f;
    /** Scale at which the child fits inside the layout. */
    private float baseZoom = 1f;
    /** Top left corner of the drawn child, in this layout's coordinates. */
    private float panX;
    private float panY;
    private boolean inGesture;
    private float lastFocusX;
    private float lastFocusY;
    private ValueAnimator animator;
    private final ScaleGestureDetector scaleDetector;

    public ZoomLayout(Context context) {
        this(context, null);
    }

    public ZoomLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ZoomLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomAround(zoom * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
    }

    public void setMinZoom(float minZoom, int type) {
        this.minZoom = minZoom;
        this.minZoomType = type;
        // Reapplies the current zoom so it falls within the new bound at once.
        zoomTo(zoom, false);
    }

    public void setMaxZoom(float maxZoom, int type) {
        this.maxZoom = maxZoom;
        this.maxZoomType = type;
        zoomTo(zoom, false);
    }

    public float getZoom() {
        return zoom;
    }

    public float getRealZoom() {
        return zoom * baseZoom;
    }

    /**
     * Zooms about the layout's centre, to a zoom held within the min and max zoom.
     */
    public void zoomTo(float target, boolean animate) {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        // The centre is taken once; a size change during the animation does not move it.
        final float centerX = getWidth() / 2f;
        final float centerY = getHeight() / 2f;
        if (!animate) {
            zoomAround(target, centerX, centerY);
            return;
        }
        // Starts from the current zoom, so a new call takes over smoothly from wherever a
        // cancelled animation stopped.
        animator = ValueAnimator.ofFloat(zoom, clampZoom(target));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                zoomAround((Float) animation.getAnimatedValue(), centerX, centerY);
            }
        });
        animator.start();
    }

    private float clampZoom(float value) {
        // Real bounds become zoom bounds by dividing by the fit: with baseZoom 0.5, a real max of
        // 2 allows zoom 4.
        float min = minZoomType == TYPE_REAL_ZOOM ? minZoom / baseZoom : minZoom;
        float max = maxZoomType == TYPE_REAL_ZOOM ? maxZoom / baseZoom : maxZoom;
        return Math.max(min, Math.min(value, max));
    }

    /**
     * The child's point under (focusX, focusY) stays there while the zoom changes.
     */
    private void zoomAround(float target, float focusX, float focusY) {
        float oldReal = getRealZoom();
        zoom = clampZoom(target);
        // Real zoom 1 to 2, focus x 100, panX 0 gives panX -100. Child x 100 is again drawn at
        // -100 + 100 * 2 = 100.
        float factor = getRealZoom() / oldReal;
        panX = focusX - (focusX - panX) * factor;
        panY = focusY - (focusY - panY) * factor;
        applyTransform();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        View child = getChildAt(0);
        // A child with no size yet is skipped, which also keeps baseZoom from dividing by zero.
        if (child == null || child.getWidth() == 0 || child.getHeight() == 0) {
            return;
        }
        // Read before baseZoom changes, for the ratio below.
        float real = getRealZoom();
        // The whole child fits: a 2000 x 1000 child in a 1000 x 800 layout gives min(0.5, 0.8) =
        // 0.5.
        baseZoom = Math.min(getWidth() / (float) child.getWidth(), getHeight() / (float) child.getHeight());
        // A new child size (another page, a rotation) keeps the zoom over the new fit, and the
        // corner moves so the child's point at the layout's top left stays there.
        panX = panX * getRealZoom() / real;
        panY = panY * getRealZoom() / real;
        applyTransform();
    }

    private void applyTransform() {
        View child = getChildAt(0);
        if (child == null) {
            return;
        }
        float real = getRealZoom();
        // Every transform goes through the clamp, so no pan or zoom leaves a small child off
        // centre or a large one past an edge.
        panX = clampPan(panX, child.getWidth() * real, getWidth());
        panY = clampPan(panY, child.getHeight() * real, getHeight());
        // Scaling about the child's top left makes panX and panY its drawn corner. The child's
        // layout position is taken out of the translation.
        child.setPivotX(0);
        child.setPivotY(0);
        child.setScaleX(real);
        child.setScaleY(real);
        child.setTranslationX(panX - child.getLeft());
        child.setTranslationY(panY - child.getTop());
    }

    private static float clampPan(float pan, float content, float viewport) {
        if (content <= viewport) {
            // A 500 px child in a 1000 px layout sits at 250. A larger one keeps its pan between
            // viewport - content and 0.
            return (viewport - content) / 2;
        }
        return Math.max(viewport - content, Math.min(pan, 0));
    }

    /**
     * Once a second finger comes down, the child's touch is cancelled and the rest of the gesture
     * zooms and pans; the next first finger goes to the child again.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            inGesture = false;
        }
        // Also true on the second finger's pointer down, since the count includes that finger.
        if (!inGesture && ev.getPointerCount() >= 2) {
            inGesture = true;
            // A copy, so ev still reaches the detector below unchanged.
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.dispatchTouchEvent(cancel);
            cancel.recycle();
            // Sets the pan origin so the first move does not jump.
            setLastFocus(ev, -1);
        }
        if (!inGesture) {
            return super.dispatchTouchEvent(ev);
        }
        // The detector sees every event of the gesture, so one move both zooms and then pans by
        // the focus shift.
        scaleDetector.onTouchEvent(ev);
        switch (action) {
            case MotionEvent.ACTION_POINTER_DOWN:
                setLastFocus(ev, -1);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The lifting finger is left out so the remaining fingers' mean becomes the new
                // origin without a jump.
                setLastFocus(ev, ev.getActionIndex());
                break;
            case MotionEvent.ACTION_MOVE:
                float[] focus = focus(ev, -1);
                panX += focus[0] - lastFocusX;
                panY += focus[1] - lastFocusY;
                lastFocusX = focus[0];
                lastFocusY = focus[1];
                applyTransform();
                break;
        }
        // Events stay here until the next down, so one finger left after a pinch keeps panning.
        return true;
    }

    private void setLastFocus(MotionEvent ev, int skipIndex) {
        float[] focus = focus(ev, skipIndex);
        lastFocusX = focus[0];
        lastFocusY = focus[1];
    }

    /**
     * The mean of the pointers, leaving out the one at skipIndex (a finger going up).
     */
    private static float[] focus(MotionEvent ev, int skipIndex) {
        float sumX = 0;
        float sumY = 0;
        int count = 0;
        for (int i = 0; i < ev.getPointerCount(); i++) {
            if (i == skipIndex) {
                continue;
            }
            sumX += ev.getX(i);
            sumY += ev.getY(i);
            count++;
        }
        // (0, 0) when no pointer is left to average.
        return count == 0 ? new float[]{0, 0} : new float[]{sumX / count, sumY / count};
    }
}
