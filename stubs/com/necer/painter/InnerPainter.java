// Replacement for NCalendar 4.x (com.necer.ncalendar), which no registry serves: draws the calendar's day
// cells: the day number, a circle on selected dates, today in red, other months' days grey, and a dot under
// the dates of the point list.
package com.necer.painter;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.necer.calendar.BaseCalendar;

import org.joda.time.LocalDate;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class InnerPainter {

    private static final int SELECTED_COLOR = 0xFFE53935;
    private static final int OTHER_MONTH_COLOR = 0xFFBBBBBB;
    private static final int POINT_COLOR = 0xFF999999;

    private final BaseCalendar calendar;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Set<LocalDate> points = new HashSet<>();
    private final float density;

    public InnerPainter(BaseCalendar calendar) {
        this.calendar = calendar;
        density = calendar.getResources().getDisplayMetrics().density;
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(15 * density);
    }

    /** Marks these dates (yyyy-MM-dd) with a dot; a date standing twice is marked once. */
    public void setPointList(List<String> dates) {
        points.clear();
        for (String date : dates) {
            points.add(LocalDate.parse(date));
        }
        calendar.invalidate();
    }

    public void drawDay(Canvas canvas, RectF cell, LocalDate date, boolean inPageMonth, boolean selected) {
        float radius = Math.min(cell.width(), cell.height()) * 0.4f;
        int textColor = date.equals(LocalDate.now()) ? SELECTED_COLOR : inPageMonth ? Color.BLACK : OTHER_MONTH_COLOR;
        if (selected) {
            fillPaint.setColor(SELECTED_COLOR);
            canvas.drawCircle(cell.centerX(), cell.centerY(), radius, fillPaint);
            textColor = Color.WHITE;
        }
        textPaint.setColor(textColor);
        float baseline = cell.centerY() - (textPaint.descent() + textPaint.ascent()) / 2;
        canvas.drawText(String.valueOf(date.getDayOfMonth()), cell.centerX(), baseline, textPaint);
        if (points.contains(date)) {
            fillPaint.setColor(selected ? Color.WHITE : POINT_COLOR);
            canvas.drawCircle(cell.centerX(), cell.centerY() + radius * 0.7f, 2 * density, fillPaint);
        }
    }
}
