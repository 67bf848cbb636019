// Replacement for NCalendar 4.x (com.necer.ncalendar), which no registry serves. A calendar view: a weekday
// row and the days of a month (CalendarState.MONTH) or of one week (WEEK), then the children given in the
// layout, below it. A tap selects a date; a sideways fling shows the next or previous page (and, in single
// selection, selects the same day there); a fling up folds the month into the week of the selected date, a
// fling down, toMonth and toWeek move between the two, telling the scrolling listener how far it has gone.
package com.necer.calendar;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.necer.enumeration.CalendarState;
import com.necer.enumeration.SelectedModel;
import com.necer.listener.OnCalendarChangedListener;
import com.necer.listener.OnCalendarMultipleChangedListener;
import com.necer.listener.OnCalendarScrollingListener;
import com.necer.painter.InnerPainter;

import org.joda.time.Days;
import org.joda.time.LocalDate;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseCalendar extends LinearLayout {

    private static final String[] WEEKDAYS = {"日", "一", "二", "三", "四", "五", "六"};

    private final InnerPainter painter;
    private final DayGrid grid;
    private final List<LocalDate> selected = new ArrayList<>();
    private SelectedModel selectedModel = SelectedModel.SINGLE_SELECTED;
    private CalendarState state = CalendarState.MONTH;
    /** A date of the page shown: its month, or its week. */
    private LocalDate pageDate;
    /** How far the month is unfolded: 0 the week, 1 the month. */
    private float fraction = 1;
    private ValueAnimator animator;
    private OnCalendarChangedListener onCalendarChangedListener;
    private OnCalendarMultipleChangedListener onCalendarMultipleChangedListener;
    private OnCalendarScrollingListener onCalendarScrollingListener;

    public BaseCalendar(Context context, AttributeSet attrs) {
        // The attrs reach only LinearLayout: none of the calendar's own layout attributes that the
        // library reads are read here, so the look and layout stay fixed whatever the layout sets.
        super(context, attrs);
        setOrientation(VERTICAL);
        painter = new InnerPainter(this);
        pageDate = LocalDate.now();
        selected.add(pageDate);
        grid = new DayGrid(context);
        addView(grid, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // The listeners are told the first selection once the view is set up.
        post(this::notifyChanged);
    }

    public void setSelectedMode(SelectedModel selectedModel) {
        this.selectedModel = selectedModel;
        if (selectedModel == SelectedModel.SINGLE_SELECTED && selected.size() > 1) {
            selected.subList(1, selected.size()).clear();
            grid.invalidate();
        }
    }

    public void setOnCalendarChangedListener(OnCalendarChangedListener listener) {
        onCalendarChangedListener = listener;
    }

    public void setOnCalendarMultipleChangedListener(OnCalendarMultipleChangedListener listener) {
        onCalendarMultipleChangedListener = listener;
    }

    public void setOnCalendarScrollingListener(OnCalendarScrollingListener listener) {
        onCalendarScrollingListener = listener;
    }

    public InnerPainter getCalendarPainter() {
        return painter;
    }

    public CalendarState getCalendarState() {
        return state;
    }

    @Override
    public void invalidate() {
        super.invalidate();
        if (grid != null) {
            grid.invalidate();
        }
    }

    /** Selects the date (yyyy-MM-dd) and shows its page. */
    public void jumpDate(String date) {
        LocalDate target = LocalDate.parse(date);
        pageDate = target;
        if (selectedModel == SelectedModel.SINGLE_SELECTED) {
            selected.clear();
        }
        if (!selected.contains(target)) {
            selected.add(target);
        }
        refresh();
    }

    public void toMonth() {
        state = CalendarState.MONTH;
        animateTo(1);
    }

    public void toWeek() {
        state = CalendarState.WEEK;
        if (!selected.isEmpty() && sameMonth(selected.get(selected.size() - 1), pageDate)) {
            pageDate = selected.get(selected.size() - 1);
        }
        animateTo(0);
    }

    private void animateTo(float target) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(fraction, target);
        animator.setDuration(250);
        animator.addUpdateListener(animation -> {
            fraction = (float) animation.getAnimatedValue();
            if (onCalendarScrollingListener != null) {
                onCalendarScrollingListener.onCalendarScrolling(fraction);
            }
            grid.requestLayout();
            grid.invalidate();
        });
        animator.start();
    }

    private static boolean sameMonth(LocalDate a, LocalDate b) {
        return a.getYear() == b.getYear() && a.getMonthOfYear() == b.getMonthOfYear();
    }

    /** Shows the next (1) or previous (-1) page. */
    private void turnPage(int direction) {
        boolean month = state == CalendarState.MONTH;
        pageDate = month ? pageDate.plusMonths(direction) : pageDate.plusWeeks(direction);
        if (selectedModel == SelectedModel.SINGLE_SELECTED) {
            LocalDate last = selected.isEmpty() ? pageDate : selected.get(0);
            // plusMonths keeps the day where the month has it, else takes the month's last day.
            LocalDate next = month ? last.plusMonths(direction) : last.plusWeeks(direction);
            selected.clear();
            selected.add(month && !sameMonth(next, pageDate) ? pageDate.withDayOfMonth(1) : next);
            pageDate = selected.get(0);
        }
        refresh();
    }

    private void tap(LocalDate date) {
        if (selectedModel == SelectedModel.SINGLE_SELECTED) {
            selected.clear();
            selected.add(date);
        } else if (!selected.remove(date)) {
            selected.add(date);
        }
        if (state == CalendarState.WEEK || sameMonth(date, pageDate)) {
            pageDate = date;
        }
        refresh();
    }

    private void refresh() {
        grid.requestLayout();
        grid.invalidate();
        notifyChanged();
    }

    private void notifyChanged() {
        if (selectedModel == SelectedModel.SINGLE_SELECTED) {
            if (onCalendarChangedListener != null && !selected.isEmpty()) {
                LocalDate date = selected.get(0);
                onCalendarChangedListener.onCalendarChange(this, date.getYear(), date.getMonthOfYear(), date);
            }
        } else if (onCalendarMultipleChangedListener != null) {
            List<LocalDate> onPage = new ArrayList<>();
            for (LocalDate date : selected) {
                if (grid.onPage(date)) {
                    onPage.add(date);
                }
            }
            onCalendarMultipleChangedListener.onCalendarChange(this, pageDate.getYear(), pageDate.getMonthOfYear(),
                    onPage, new ArrayList<>(selected));
        }
    }

    /** The weekday row and the days; a month's rows fold up to the row of pageDate. */
    private final class DayGrid extends View {

        private final float headerHeight;
        private final float rowHeight;
        private final Paint headerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final RectF cell = new RectF();
        private final GestureDetector gestures;

        DayGrid(Context context) {
            super(context);
            float density = context.getResources().getDisplayMetrics().density;
            headerHeight = 32 * density;
            rowHeight = 48 * density;
            headerPaint.setTextAlign(Paint.Align.CENTER);
            headerPaint.setTextSize(13 * density);
            headerPaint.setColor(0xFF888888);
            gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDown(MotionEvent e) {
                    return true;
                }

                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    LocalDate date = dateAt(e.getX(), e.getY());
                    if (date != null) {
                        tap(date);
                    }
                    return date != null;
                }

                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                    if (Math.abs(velocityX) > Math.abs(velocityY)) {
                        turnPage(velocityX < 0 ? 1 : -1);
                    } else if (velocityY < 0 && state == CalendarState.MONTH) {
                        toWeek();
                    } else if (velocityY > 0 && state == CalendarState.WEEK) {
                        toMonth();
                    }
                    return true;
                }
            });
        }

        /** The first date of the month grid of pageDate (a Sunday). */
        private LocalDate gridStart() {
            LocalDate first = pageDate.withDayOfMonth(1);
            return first.minusDays(first.getDayOfWeek() % 7);
        }

        private int rows() {
            LocalDate first = pageDate.withDayOfMonth(1);
            int cells = first.getDayOfWeek() % 7 + first.dayOfMonth().getMaximumValue();
            return (cells + 6) / 7;
        }

        private int pageRow() {
            return Days.daysBetween(gridStart(), pageDate).getDays() / 7;
        }

        /** How far the month's rows are moved up, so that pageDate's row ends at the top in the week. */
        private float rowsShift() {
            return pageRow() * rowHeight * (1 - fraction);
        }

        boolean onPage(LocalDate date) {
            if (state == CalendarState.MONTH) {
                return sameMonth(date, pageDate);
            }
            LocalDate weekStart = pageDate.minusDays(pageDate.getDayOfWeek() % 7);
            return !date.isBefore(weekStart) && date.isBefore(weekStart.plusDays(7));
        }

        LocalDate dateAt(float x, float y) {
            if (y < headerHeight) {
                return null;
            }
            int column = (int) (x / (getWidth() / 7f));
            int row = (int) ((y - headerHeight + rowsShift()) / rowHeight);
            if (column < 0 || column > 6 || row < 0 || row >= rows()) {
                return null;
            }
            return gridStart().plusDays(row * 7 + column);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            float height = headerHeight + rowHeight * (1 + (rows() - 1) * fraction);
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), Math.round(height));
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            return gestures.onTouchEvent(event);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float cellWidth = getWidth() / 7f;
            float baseline = headerHeight / 2 - (headerPaint.descent() + headerPaint.ascent()) / 2;
            for (int i = 0; i < 7; i++) {
                canvas.drawText(WEEKDAYS[i], cellWidth * (i + 0.5f), baseline, headerPaint);
            }
            canvas.save();
            canvas.clipRect(0, headerHeight, getWidth(), getHeight());
            LocalDate start = gridStart();
            float top = headerHeight - rowsShift();
            boolean weekView = state == CalendarState.WEEK && fraction == 0;
            for (int row = 0; row < rows(); row++) {
                for (int column = 0; column < 7; column++) {
                    LocalDate date = start.plusDays(row * 7 + column);
                    cell.set(cellWidth * column, top + row * rowHeight, cellWidth * (column + 1), top + (row + 1) * rowHeight);
                    painter.drawDay(canvas, cell, date, weekView || sameMonth(date, pageDate), selected.contains(date));
                }
            }
            canvas.restore();
        }
    }
}
