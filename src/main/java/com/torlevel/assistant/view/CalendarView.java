/*
 * Draws the current month as a seven-column grid under a weekday header and turns taps on past or
 * current days into sign-in requests. Day states live in dayStates, keyed by zero-padded
 * "yyyy-MM-dd" strings that format rebuilds for each cell, so callers must use the same form.
 * Measuring, drawing and hit-testing all derive the grid from firstColumn and rowCount, each
 * reading the clock afresh with Calendar.getInstance. The setters redraw through invalidate.
 */
package com.torlevel.assistant.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.torlevel.assistant.R;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Sign-in calendar of the current month. Days are keyed "yyyy-MM-dd"; a day in state 1 is signed
 * and drawn on a filled circle. Today, when not signed, is ringed and marked "签到"; a tap on it
 * calls onCalendarClick_plenish. Earlier days of the month that are not signed are greyed and
 * marked "补签"; a tap on one calls onCalendarClick_replenish with its date. Signed and future
 * days do nothing.
 */
public class CalendarView extends View {
    /**
     * Only this value counts as signed; any other state stored for a day is drawn like an empty
     * day.
     */
    private static final int STATE_SIGNED = 1;
    /** Height of the weekday header, as a share of a day row. */
    private static final float HEADER_ROWS = 0.6f;

    /**
     * One state per day: putting a day in a new state replaces its old one.
     */
    private final Map<String, Integer> dayStates = new HashMap<String, Integer>();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final String[] weekNames;
    private OnCalendarClickListener onCalendarClickListener;

    public interface OnCalendarClickListener {
        /** A missed day (yyyy-MM-dd) was tapped: make-up sign-in. */
        void onCalendarClick_replenish(String date);

        /** Today was tapped while not signed: sign in. */
        void onCalendarClick_plenish();
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The array needs at least seven names, Sunday first, since onDraw reads indices 0 to 6.
        weekNames = getResources().getStringArray(R.array.calendar_week_names);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnCalendarClickListener(OnCalendarClickListener listener) {
        onCalendarClickListener = listener;
    }

    /** Month shown, 1-12. */
    public int getCalendarMonth() {
        // Calendar months are 0-based, hence the +1.
        return Calendar.getInstance().get(Calendar.MONTH) + 1;
    }

    /** Sets the days that are in this state to exactly the given list (yyyy-MM-dd). */
    public void setCalendarDaysBgSign(List<String> days, int state) {
        // Every day now in this state is cleared before adding, so a day left out of the list
        // loses the state; a null list just clears it.
        Iterator<Map.Entry<String, Integer>> it = dayStates.entrySet().iterator();
        while (it.hasNext()) {
            if (it.next().getValue() == state) {
                it.remove();
            }
        }
        if (days != null) {
            for (String day : days) {
                if (day != null) {
                    // Trimmed so surrounding spaces still match the keys format builds.
                    dayStates.put(day.trim(), state);
                }
            }
        }
        invalidate();
    }

    /** Puts one day (yyyy-MM-dd) into the given state. */
    public void setCalendarDay(String day, int state) {
        dayStates.put(day.trim(), state);
        invalidate();
    }

    private static String format(int year, int month, int day) {
        // Locale.US keeps ASCII digits whatever the device locale, so stored keys and built keys
        // match.
        return String.format(Locale.US, "%04d-%02d-%02d", year, month, day);
    }

    private boolean isSigned(String date) {
        Integer state = dayStates.get(date);
        // A day with no entry is not signed.
        return state != null && state == STATE_SIGNED;
    }

    /** Weekday column (0 = Sunday) of the 1st of the current month. */
    private static int firstColumn(Calendar today) {
        Calendar first = (Calendar) today.clone();
        first.set(Calendar.DAY_OF_MONTH, 1);
        // DAY_OF_WEEK is 1 for Sunday, so the result is 0 to 6, Sunday first.
        return first.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
    }

    private static int rowCount(Calendar today) {
        int days = today.getActualMaximum(Calendar.DAY_OF_MONTH);
        // Rounds cells up to whole weeks: a 31-day month starting in column 6 needs (6 + 31 + 6) /
        // 7 = 6 rows; a 28-day month starting on Sunday needs 4.
        return (firstColumn(today) + days + 6) / 7;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Without a width limit the view takes 280 dp, 40 dp per column.
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? (int) (7 * 40 * getResources().getDisplayMetrics().density)
                : MeasureSpec.getSize(widthMeasureSpec);
        // Rows are 0.8 of a column: with 700 px of content width a cell is 100 x 80 px, and five
        // rows plus the 0.6 header need 448 px plus padding.
        float cellHeight = (width - getPaddingLeft() - getPaddingRight()) / 7f * 0.8f;
        int height = (int) (cellHeight * (rowCount(Calendar.getInstance()) + HEADER_ROWS))
                + getPaddingTop() + getPaddingBottom();
        // resolveSize lets an exact or smaller parent height override this wanted height.
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    private float cellWidth() {
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / 7f;
    }

    private float cellHeight(Calendar today) {
        // Uses the real height, so rows stretch or shrink to fill whatever height the parent gave.
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / (rowCount(today) + HEADER_ROWS);
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onDraw(Canvas canvas) {
        Calendar today = Calendar.getInstance();
        float cellWidth = cellWidth();
        float cellHeight = cellHeight(today);
        // Nothing is drawn before layout gives the view a size.
        if (cellWidth <= 0 || cellHeight <= 0) {
            return;
        }
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float headerHeight = cellHeight * HEADER_ROWS;
        // 0.42 of the smaller cell side leaves a gap between circles in neighbouring cells.
        float radius = Math.min(cellWidth, cellHeight) * 0.42f;

        textPaint.setTextSize(headerHeight * 0.5f);
        textPaint.setColor(getResources().getColor(R.color.calendar_week_text));
        for (int i = 0; i < 7; i++) {
            drawCentered(canvas, weekNames[i], left + cellWidth * (i + 0.5f), top + headerHeight / 2f);
        }

        int year = today.get(Calendar.YEAR);
        int month = today.get(Calendar.MONTH) + 1;
        int todayDay = today.get(Calendar.DAY_OF_MONTH);
        int first = firstColumn(today);
        int days = today.getActualMaximum(Calendar.DAY_OF_MONTH);
        String signLabel = getResources().getString(R.string.calendar_sign);
        String resignLabel = getResources().getString(R.string.calendar_resign);
        for (int day = 1; day <= days; day++) {
            // Cells count from the top-left one; with the 1st in column 3, day 10 has index 12, so
            // column 5 and row 1.
            int index = first + day - 1;
            float cx = left + cellWidth * (index % 7 + 0.5f);
            float cy = top + headerHeight + cellHeight * (index / 7 + 0.5f);
            String number = String.valueOf(day);
            textPaint.setTextSize(radius * 0.8f);
            // Signed is tested first, so a signed today gets the filled circle rather than the
            // ring.
            if (isSigned(format(year, month, day))) {
                circlePaint.setStyle(Paint.Style.FILL);
                circlePaint.setColor(getResources().getColor(R.color.calendar_signed_bg));
                canvas.drawCircle(cx, cy, radius, circlePaint);
                textPaint.setColor(getResources().getColor(R.color.calendar_signed_text));
                drawCentered(canvas, number, cx, cy);
            } else if (day == todayDay) {
                circlePaint.setStyle(Paint.Style.STROKE);
                circlePaint.setStrokeWidth(radius * 0.08f);
                circlePaint.setColor(getResources().getColor(R.color.calendar_accent));
                canvas.drawCircle(cx, cy, radius, circlePaint);
                textPaint.setColor(getResources().getColor(R.color.calendar_accent));
                drawCentered(canvas, number, cx, cy - radius * 0.25f);
                textPaint.setTextSize(radius * 0.45f);
                drawCentered(canvas, signLabel, cx, cy + radius * 0.5f);
            } else if (day < todayDay) {
                textPaint.setColor(getResources().getColor(R.color.calendar_missed_text));
                drawCentered(canvas, number, cx, cy - radius * 0.25f);
                textPaint.setTextSize(radius * 0.45f);
                textPaint.setColor(getResources().getColor(R.color.calendar_accent));
                drawCentered(canvas, resignLabel, cx, cy + radius * 0.5f);
            } else {
                textPaint.setColor(getResources().getColor(R.color.calendar_day_text));
                drawCentered(canvas, number, cx, cy);
            }
        }
    }

    private void drawCentered(Canvas canvas, String text, float cx, float cy) {
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Moves the baseline by half of ascent plus descent so the text's vertical centre sits on
        // cy.
        canvas.drawText(text, cx, cy - (fm.ascent + fm.descent) / 2f, textPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returns true for every event so the view keeps receiving the gesture up to ACTION_UP,
        // the only action handled.
        if (event.getAction() != MotionEvent.ACTION_UP) {
            return true;
        }
        // Runs any OnClickListener set on the view before the tapped cell is worked out.
        performClick();
        Calendar today = Calendar.getInstance();
        float cellWidth = cellWidth();
        float cellHeight = cellHeight(today);
        float x = event.getX() - getPaddingLeft();
        // y is measured from the top of the day rows, below the header.
        float y = event.getY() - getPaddingTop() - cellHeight * HEADER_ROWS;
        if (cellWidth <= 0 || cellHeight <= 0 || x < 0 || y < 0 || x >= cellWidth * 7) {
            return true;
        }
        // Inverse of the draw layout: row 1, column 5 with the 1st in column 3 gives 7 + 5 - 3 + 1
        // = 10.
        int day = (int) (y / cellHeight) * 7 + (int) (x / cellWidth) - firstColumn(today) + 1;
        int todayDay = today.get(Calendar.DAY_OF_MONTH);
        // Blank cells before the 1st give day < 1; cells after today, blanks past the month's end
        // and taps below the grid give day > todayDay.
        if (day < 1 || day > todayDay || onCalendarClickListener == null) {
            return true;
        }
        String date = format(today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1, day);
        // Signed days ignore taps.
        if (isSigned(date)) {
            return true;
        }
        if (day == todayDay) {
            onCalendarClickListener.onCalendarClick_plenish();
        } else {
            onCalendarClickListener.onCalendarClick_replenish(date);
        }
        return true;
    }
}
