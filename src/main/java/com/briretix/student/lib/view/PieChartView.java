/*
 * Draws a filled pie in a square centred within the padding. setData puts the given holders into
 * the view's own list and asks for a redraw. onDraw works out the total, each slice's angle and
 * each marker's place afresh on every pass, so nothing is cached between frames.
 */
package com.briretix.student.lib.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * Pie drawn from slices whose sizes are shares of their sum, starting at twelve o'clock and going
 * clockwise. A slice with a marker shows that text in its middle.
 */
public class PieChartView extends View {
    private final List<PieceDataHolder> pieceDataHolders = new ArrayList<>();
    private final Paint piePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public PieChartView(Context context) {
        this(context, null);
    }

    public PieChartView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PieChartView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        piePaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // scaledDensity makes the 12 follow the user's font scale, as sp units do.
        textPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    /**
     * Replaces the slices and redraws.
     */
    public void setData(List<PieceDataHolder> data) {
        pieceDataHolders.clear();
        // A null list throws a NullPointerException from addAll after the old slices are already
        // cleared.
        pieceDataHolders.addAll(data);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float sum = 0;
        for (PieceDataHolder holder : pieceDataHolders) {
            sum += holder.value;
        }
        // An empty or all-zero list draws nothing.
        if (sum <= 0) {
            return;
        }
        // The smaller padded side sets the size, so the pie stays round; a 300 by 200 content area
        // gives radius 100.
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float radius = size / 2f;
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);

        // Canvas angles start at three o'clock and grow clockwise, so -90 is twelve o'clock.
        float startAngle = -90;
        for (PieceDataHolder holder : pieceDataHolders) {
            // Values 1, 1 and 2 sum to 4 and give sweeps of 90, 90 and 180.
            float sweep = holder.value / sum * 360f;
            piePaint.setColor(holder.color);
            // useCenter true closes each arc to the centre, making a wedge instead of an outline
            // band.
            canvas.drawArc(oval, startAngle, sweep, true, piePaint);
            if (!TextUtils.isEmpty(holder.marker) && sweep > 0) {
                // The marker sits halfway out along the slice's middle angle; start -90 with sweep
                // 90 gives -45, up and right.
                double middle = Math.toRadians(startAngle + sweep / 2);
                float tx = cx + (float) (Math.cos(middle) * radius / 2);
                // drawText's y is the baseline, so subtracting half of ascent plus descent centres
                // the text on the point.
                float ty = cy + (float) (Math.sin(middle) * radius / 2) - (textPaint.ascent() + textPaint.descent()) / 2;
                canvas.drawText(holder.marker, tx, ty, textPaint);
            }
            startAngle += sweep;
        }
    }

    /**
     * One slice: its size, its fill colour and an optional marker text.
     */
    public static class PieceDataHolder {
        float value;
        int color;
        String marker;

        public PieceDataHolder(float value, int color, String marker) {
            this.value = value;
            this.color = color;
            this.marker = marker;
        }
    }
}
