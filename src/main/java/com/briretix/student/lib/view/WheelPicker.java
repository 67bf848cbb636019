/*
 * Draws a vertical wheel of strings and lets the user turn it, keeping the whole position in one
 * pixel offset, scrollOffset. Touch moves change that offset directly. On release, a Scroller
 * either flings or settles the offset onto a multiple of itemHeight. computeScroll copies the
 * scroller's position back into the offset each frame. onDraw derives every row's position, size
 * and fade from that offset alone. setData and setSelectedItemPosition stop any running animation
 * before they reset the offset.
 */
package com.briretix.student.lib.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical wheel of text items: the item in the middle row is the current one. Dragging and
 * flinging scroll the wheel, which always comes to rest with an item in the middle; items fade
 * and shrink away from it. The indicator draws a line above and below the middle row.
 */
public class WheelPicker extends View {
    /**
     * Rows the measured height holds; onDraw puts the current item in the middle, with three rows
     * above and three below.
     */
    private static final int VISIBLE_ITEMS = 7;

    private final List<String> data = new ArrayList<>();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Scroller scroller;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;
    private VelocityTracker velocityTracker;
    private boolean hasIndicator;
    private final float textSize;
    /**
     * Text size plus 24dp of padding, so the row height follows the user's font scale through
     * scaledDensity.
     */
    private final int itemHeight;
    /** How far the wheel is turned, in px: item i is in the middle at i * itemHeight. */
    private int scrollOffset;
    private float lastY;

    public WheelPicker(Context context) {
        this(context, null);
    }

    public WheelPicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        textSize = 18 * getResources().getDisplayMetrics().scaledDensity;
        itemHeight = (int) (textSize + 24 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
        indicatorPaint.setColor(Color.parseColor("#DDDDDD"));
        indicatorPaint.setStrokeWidth(density);
        scroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    /**
     * Replaces the items and goes back to the first one.
     */
    public void setData(List<String> list) {
        data.clear();
        data.addAll(list);
        // Stops a running fling, which would otherwise keep writing offsets from the old list in
        // computeScroll.
        scroller.forceFinished(true);
        scrollOffset = 0;
        // Width depends on the longest item, so the new data needs a new measure.
        requestLayout();
        invalidate();
    }

    public void setIndicator(boolean hasIndicator) {
        this.hasIndicator = hasIndicator;
        invalidate();
    }

    /**
     * A position outside the items is held to the nearest end, so -1 selects the first item.
     */
    public void setSelectedItemPosition(int position) {
        scroller.forceFinished(true);
        scrollOffset = clampPosition(position) * itemHeight;
        invalidate();
    }

    public int getCurrentItemPosition() {
        // Rounds to the nearest item: with itemHeight 100 an offset of 160 gives position 2, and
        // 140 gives 1.
        return clampPosition(Math.round(scrollOffset / (float) itemHeight));
    }

    private int clampPosition(int position) {
        // With no items the upper bound is -1, so the result is 0 even for an empty list.
        return Math.max(0, Math.min(position, data.size() - 1));
    }

    private int maxOffset() {
        // An empty list gives 0, not a negative limit, so the clamps in onTouchEvent stay valid.
        return Math.max(0, (data.size() - 1) * itemHeight);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        textPaint.setTextSize(textSize);
        float maxText = 0;
        for (String item : data) {
            maxText = Math.max(maxText, textPaint.measureText(item));
        }
        // itemHeight is added as extra horizontal room beside the widest text.
        int width = (int) maxText + getPaddingLeft() + getPaddingRight() + itemHeight;
        int height = itemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        // Integer division picks the item nearest the middle; one row beyond each visible edge is
        // drawn so partly visible rows appear. With offset 250 and itemHeight 100, rows 0 to 6 are
        // drawn.
        int first = Math.max(0, scrollOffset / itemHeight - VISIBLE_ITEMS / 2 - 1);
        int last = Math.min(data.size() - 1, scrollOffset / itemHeight + VISIBLE_ITEMS / 2 + 1);
        float half = itemHeight * (VISIBLE_ITEMS / 2f);
        for (int i = first; i <= last; i++) {
            float y = centerY + i * itemHeight - scrollOffset;
            // 1 in the middle row, falling to 0 at the top and bottom edges.
            float closeness = Math.max(0, 1 - Math.abs(y - centerY) / half);
            // Text shrinks to 70% and fades to 20% opacity at the edges.
            textPaint.setTextSize(textSize * (0.7f + 0.3f * closeness));
            textPaint.setColor(Color.argb((int) (255 * (0.2f + 0.8f * closeness)), 0x33, 0x33, 0x33));
            // ascent is negative, so this shifts the baseline to centre the glyphs on y.
            float baseline = y - (textPaint.ascent() + textPaint.descent()) / 2;
            canvas.drawText(data.get(i), centerX, baseline, textPaint);
        }
        if (hasIndicator) {
            float top = centerY - itemHeight / 2f;
            float bottom = centerY + itemHeight / 2f;
            canvas.drawLine(getPaddingLeft(), top, getWidth() - getPaddingRight(), top, indicatorPaint);
            canvas.drawLine(getPaddingLeft(), bottom, getWidth() - getPaddingRight(), bottom, indicatorPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scroller.forceFinished(true);
                lastY = event.getY();
                // Keeps an enclosing scrolling parent from taking over the vertical drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // Moving the finger up makes lastY - y positive, which turns the wheel towards
                // later items. The offset stays between 0 and maxOffset.
                scrollOffset = Math.max(0, Math.min(maxOffset(), scrollOffset + (int) (lastY - event.getY())));
                lastY = event.getY();
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Velocity is in pixels per second, capped at the system maximum.
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                int velocity = (int) velocityTracker.getYVelocity();
                if (Math.abs(velocity) > minFlingVelocity) {
                    // Negated because a downward finger speed must lower the offset.
                    scroller.fling(0, scrollOffset, 0, -velocity, 0, 0, 0, maxOffset());
                    // The fling ends on an item boundary, so the wheel stops with an item in the middle.
                    int end = Math.round(scroller.getFinalY() / (float) itemHeight) * itemHeight;
                    // Rounding can land past either end, so the target is clamped again.
                    scroller.setFinalY(Math.max(0, Math.min(maxOffset(), end)));
                } else {
                    settle();
                }
                // The tracker is obtained afresh at the next touch.
                velocityTracker.recycle();
                velocityTracker = null;
                invalidate();
                break;
        }
        return true;
    }

    private void settle() {
        int target = getCurrentItemPosition() * itemHeight;
        // Uses the Scroller's default duration; a zero distance finishes at once.
        scroller.startScroll(0, scrollOffset, 0, target - scrollOffset);
    }

    @Override
    public void computeScroll() {
        // The framework calls this while drawing. Invalidating keeps frames coming until the
        // scroller finishes.
        if (scroller.computeScrollOffset()) {
            scrollOffset = scroller.getCurrY();
            invalidate();
        }
    }
}
