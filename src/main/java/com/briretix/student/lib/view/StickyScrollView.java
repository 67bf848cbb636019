package com.briretix.student.lib.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * NestedScrollView whose children tagged "sticky" (android:tag="sticky") stay pinned to the top
 * once scrolled past, until the next sticky child pushes them out. The pinned copy is drawn over
 * the content, and touches on it go to the real child.
 */
public class StickyScrollView extends NestedScrollView {
    public static final String STICKY_TAG = "sticky";

    private final List<View> stickyViews = new ArrayList<>();
    private View currentSticky;
    /** 0 or negative: how far the next sticky child pushes the pinned one up. */
    private float stickyOffset;
    /** The pinned child a gesture started on, or null. */
    private View touchedSticky;
    /** How far that gesture's events are shifted, fixed when it starts so the finger's moves stay its own. */
    private float touchedStickyShift;

    public StickyScrollView(@NonNull Context context) {
        this(context, null);
    }

    public StickyScrollView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StickyScrollView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        stickyViews.clear();
        if (getChildCount() > 0) {
            findStickyViews(getChildAt(0));
        }
        updateSticky();
    }

    private void findStickyViews(View view) {
        if (STICKY_TAG.equals(view.getTag())) {
            stickyViews.add(view);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                findStickyViews(group.getChildAt(i));
            }
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        updateSticky();
    }

    /**
     * The pinned child is the last sticky one whose top has scrolled past the top edge.
     */
    private void updateSticky() {
        View sticky = null;
        View next = null;
        int scrollY = getScrollY();
        for (View view : stickyViews) {
            if (view.getVisibility() != VISIBLE) {
                continue;
            }
            if (topInContent(view) <= scrollY) {
                sticky = view;
            } else if (next == null) {
                next = view;
            }
        }
        currentSticky = sticky;
        stickyOffset = 0;
        if (sticky != null && next != null) {
            stickyOffset = Math.min(0, topInContent(next) - scrollY - sticky.getHeight());
        }
        invalidate();
    }

    /**
     * Top of the view in the scrolled content, which is this view's own scroll coordinate.
     */
    private int topInContent(View view) {
        int top = 0;
        View v = view;
        while (v != this && v != null) {
            top += v.getTop();
            v = (View) v.getParent();
        }
        return top;
    }

    private int leftInContent(View view) {
        int left = 0;
        View v = view;
        while (v != this && v != null) {
            left += v.getLeft();
            v = (View) v.getParent();
        }
        return left;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (currentSticky == null) {
            return;
        }
        canvas.save();
        canvas.translate(leftInContent(currentSticky), getScrollY() + stickyOffset);
        canvas.clipRect(0, 0, currentSticky.getWidth(), currentSticky.getHeight());
        currentSticky.draw(canvas);
        canvas.restore();
    }

    /**
     * A gesture that starts on the pinned copy is shifted onto the real child, which lies further
     * up in the content.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            boolean onSticky = currentSticky != null
                    && ev.getY() >= stickyOffset && ev.getY() <= stickyOffset + currentSticky.getHeight()
                    && ev.getX() >= leftInContent(currentSticky)
                    && ev.getX() <= leftInContent(currentSticky) + currentSticky.getWidth();
            touchedSticky = onSticky ? currentSticky : null;
            touchedStickyShift = onSticky ? topInContent(currentSticky) - getScrollY() - stickyOffset : 0;
        }
        if (touchedSticky == null) {
            return super.dispatchTouchEvent(ev);
        }
        float dy = touchedStickyShift;
        ev.offsetLocation(0, dy);
        boolean handled = super.dispatchTouchEvent(ev);
        ev.offsetLocation(0, -dy);
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            touchedSticky = null;
        }
        return handled;
    }
}
