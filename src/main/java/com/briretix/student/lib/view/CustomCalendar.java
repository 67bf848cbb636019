package com.briretix.student.lib.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.icu.text.SimpleDateFormat;
import android.icu.util.ULocale;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.briretix.student.lib.R;
import com.briretix.student.lib.fragment.ScheduleFragment;
import com.briretix.util.TimeUtil;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Month calendar drawn as a title row with left and right arrows, a row of week days and the
 * day grid. Days in the selected-day list (formatStringYMD dates) get a dot, the clicked day a
 * filled circle, today a coloured number. Taps are reported to the listener; changing the month
 * or the clicked day is left to it (monthChange, setClickDay).
 */
public class CustomCalendar extends View {
    private static final int COLOR_ACCENT = Color.parseColor("#03C777");
    private static final int COLOR_TEXT = Color.parseColor("#333333");
    private static final int COLOR_GREY = Color.parseColor("#999999");

    /** First day of the month shown. */
    private final Calendar month = Calendar.getInstance();
    private final List<String> selectedDays = new ArrayList<>();
    /** Day of the month clicked, 0 when none. */
    private int clickDay;
    private final String[] weekNames;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private final int titleHeight;
    private final int weekHeight;
    private final int rowHeight;
    private onClickListener listener;

    public CustomCalendar(Context context) {
        this(context, null);
    }

    public CustomCalendar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomCalendar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        density = getResources().getDisplayMetrics().density;
        titleHeight = (int) (48 * density);
        weekHeight = (int) (32 * density);
        rowHeight = (int) (44 * density);
        paint.setTextAlign(Paint.Align.CENTER);
        // Short week day names of the device language, Sunday first; index 0 of the array is empty.
        String[] names = new DateFormatSymbols().getShortWeekdays();
        weekNames = new String[7];
        // Calendar.SUNDAY is 1, so entries 1 to 7 of the symbols array become columns 0 to 6,
        // Sunday first, the same order firstColumn counts in.
        System.arraycopy(names, Calendar.SUNDAY, weekNames, 0, 7);
        // The month stays on its 1st so that DAY_OF_WEEK in firstColumn gives the weekday the grid
        // starts on.
        month.set(Calendar.DAY_OF_MONTH, 1);
        clearTime(month);
    }

    private static void clearTime(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }

    public void setOnClickListener(onClickListener listener) {
        this.listener = listener;
    }

    /**
     * Days that get a dot, as formatStringYMD dates; other months' dates are simply not shown.
     */
    public void setSelectedDay(List<String> days) {
        selectedDays.clear();
        selectedDays.addAll(days);
        invalidate();
    }

    public void setClickDay(int day) {
        clickDay = day;
        invalidate();
    }

    /**
     * Moves the shown month by the given number of months and clears the clicked day.
     *
     * @return the new month, 1 to 12
     */
    public int monthChange(int change) {
        // Adding to the 1st keeps the day at 1, so firstColumn stays valid after the move.
        month.add(Calendar.MONTH, change);
        clickDay = 0;
        // The new month may need a different number of rows, so the height is measured again.
        requestLayout();
        invalidate();
        return month.get(Calendar.MONTH) + 1;
    }

    public int getCurrentYear() {
        return month.get(Calendar.YEAR);
    }

    /**
     * The clicked day as a formatStringYMD date, or the month's first day when none is clicked.
     */
    public String getCurrrentTime() {
        // A clickDay of 0 reads as the 1st.
        return TimeUtil.format(dayOf(Math.max(1, clickDay)).getTime(), TimeUtil.formatStringYMD);
    }

    private Date dayOf(int day) {
        // Works on a copy so the shown month stays on its 1st.
        Calendar calendar = (Calendar) month.clone();
        calendar.set(Calendar.DAY_OF_MONTH, day);
        return calendar.getTime();
    }

    /** Empty cells before the 1st, with Sunday as the first column. */
    private int firstColumn() {
        // DAY_OF_WEEK runs from 1 (Sunday) to 7. Example: a month starting on Wednesday (4) leaves
        // 3 empty cells.
        return month.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
    }

    private int rows() {
        // Rounds up to whole weeks. Example: 6 empty cells and 31 days give (6 + 31 + 6) / 7 = 6
        // rows; a 28-day month starting on Sunday gives 34 / 7 = 4.
        return (firstColumn() + month.getActualMaximum(Calendar.DAY_OF_MONTH) + 6) / 7;
    }

    private String title() {
        return month.get(Calendar.YEAR) + getResources().getString(R.string.year)
                + (month.get(Calendar.MONTH) + 1) + getResources().getString(R.string.month);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = titleHeight + weekHeight + rows() * rowHeight + getPaddingTop() + getPaddingBottom();
        // resolveSize lets an exact or at-most height from the parent win over the computed one.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // onTap computes the same cell width; the two must stay in step or taps land in the wrong
        // column.
        float cellWidth = (getWidth() - getPaddingLeft() - getPaddingRight()) / 7f;
        float left = getPaddingLeft();
        float top = getPaddingTop();

        // Title row: the arrows sit in square areas at both ends.
        paint.setColor(COLOR_TEXT);
        paint.setTextSize(17 * density);
        // Each arrow is centred in a titleHeight-wide square, the same zones onTap tests.
        drawCentered(canvas, "<", left + titleHeight / 2f, top + titleHeight / 2f);
        drawCentered(canvas, title(), getWidth() / 2f, top + titleHeight / 2f);
        drawCentered(canvas, ">", getWidth() - getPaddingRight() - titleHeight / 2f, top + titleHeight / 2f);
        top += titleHeight;

        paint.setColor(COLOR_GREY);
        paint.setTextSize(13 * density);
        for (int i = 0; i < 7; i++) {
            drawCentered(canvas, weekNames[i], left + cellWidth * (i + 0.5f), top + weekHeight / 2f);
        }
        top += weekHeight;

        // Read on every draw, so a change of date shows on the next redraw.
        Calendar today = Calendar.getInstance();
        boolean isThisMonth = today.get(Calendar.YEAR) == month.get(Calendar.YEAR)
                && today.get(Calendar.MONTH) == month.get(Calendar.MONTH);
        int days = month.getActualMaximum(Calendar.DAY_OF_MONTH);
        // 0.4 of the smaller cell side keeps the circle inside its cell.
        float radius = Math.min(cellWidth, rowHeight) * 0.4f;
        for (int day = 1; day <= days; day++) {
            int cell = firstColumn() + day - 1;
            float cx = left + cellWidth * (cell % 7 + 0.5f);
            float cy = top + rowHeight * (cell / 7 + 0.5f);
            if (day == clickDay) {
                paint.setColor(COLOR_ACCENT);
                canvas.drawCircle(cx, cy, radius, paint);
                paint.setColor(Color.WHITE);
            } else if (isThisMonth && day == today.get(Calendar.DAY_OF_MONTH)) {
                paint.setColor(COLOR_ACCENT);
            } else {
                paint.setColor(COLOR_TEXT);
            }
            paint.setTextSize(15 * density);
            drawCentered(canvas, String.valueOf(day), cx, cy);
            // Matching is by exact string, so selected days must use this same formatStringYMD
            // form.
            String date = TimeUtil.format(dayOf(day).getTime(), TimeUtil.formatStringYMD);
            if (selectedDays.contains(date)) {
                paint.setColor(day == clickDay ? Color.WHITE : COLOR_ACCENT);
                // The dot sits below the number, inside the clicked day's circle.
                canvas.drawCircle(cx, cy + radius * 0.65f, 2 * density, paint);
            }
        }
    }

    private void drawCentered(Canvas canvas, String text, float cx, float cy) {
        // ascent is negative and descent positive, so taking half their sum from cy puts the
        // text's middle on cy.
        canvas.drawText(text, cx, cy - (paint.ascent() + paint.descent()) / 2, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP && listener != null) {
            onTap(event.getX(), event.getY() - getPaddingTop());
        }
        // Consuming every event, the down included, is what makes the up arrive here; without a
        // listener taps are ignored but still consumed.
        return true;
    }

    private void onTap(float x, float y) {
        // Taps in the top padding are ignored.
        if (y < 0) {
            return;
        }
        if (y < titleHeight) {
            if (x < getPaddingLeft() + titleHeight) {
                listener.onLeftRowClick();
            } else if (x > getWidth() - getPaddingRight() - titleHeight) {
                listener.onRightRowClick();
            } else {
                listener.onTitleClick(title(), month.getTime());
            }
            return;
        }
        float cellWidth = (getWidth() - getPaddingLeft() - getPaddingRight()) / 7f;
        // The column is a cell index from 0 on the left; taps right of the grid give 7 or more and
        // are dropped below.
        int column = (int) ((x - getPaddingLeft()) / cellWidth);
        if (column < 0 || column > 6) {
            return;
        }
        if (y < titleHeight + weekHeight) {
            // Column 0 is Sunday, as in weekNames.
            listener.onWeekClick(column, weekNames[column]);
            return;
        }
        int row = (int) ((y - titleHeight - weekHeight) / rowHeight);
        // Example: with 3 empty cells, row 0 column 3 gives day 1 and row 1 column 0 gives day 5.
        // Cells before the 1st or after the last day fall outside the range and are ignored.
        int day = row * 7 + column - firstColumn() + 1;
        if (day >= 1 && day <= month.getActualMaximum(Calendar.DAY_OF_MONTH)) {
            // The calendar keeps no finish counts, so no DayFinish goes with the day.
            listener.onDayClick(day, lunarDate(day), null);
        }
    }

    /**
     * The day's month and day in the Chinese lunar calendar.
     */
    private String lunarDate(int day) {
        // The calendar=chinese keyword makes the formatter count months and days in the Chinese
        // lunar calendar; MMMd is the month name followed by the day.
        return new SimpleDateFormat("MMMd", new ULocale("zh@calendar=chinese")).format(dayOf(day));
    }

    public interface onClickListener {
        void onDayClick(int clickDay, String lunarCalendar, ScheduleFragment.DayFinish dayFinish);

        void onTitleClick(String data, Date date);

        void onWeekClick(int week, String weekString);

        void onLeftRowClick();

        void onRightRowClick();
    }
}
