// Stand-in for Android-Week-View (WeekView): a calendar of N day columns by 24 hours starting today (not before
// the minimum date). It asks the month-change listener for the month of the first visible day, draws those
// events as coloured blocks, and turns taps into event clicks or empty-time clicks.
package com.alamkanak.weekview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Unlike Android-Week-View, this stub never scrolls: the first visible day is always today, or the
 * minimum date when today is earlier. onTouchEvent handles only a single tap, with no scroll,
 * fling or zoom.
 */
public class WeekView extends View {
    private final Paint eventPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint gridPaint = new Paint();
    private final List<WeekViewEvent<?>> events = new ArrayList<WeekViewEvent<?>>();
    private final List<RectF> eventRects = new ArrayList<RectF>();

    private int numberOfVisibleDays = 3;
    private int hourHeight;
    private int eventCornerRadius;
    private int overlappingEventGap;
    private Calendar minDate;
    private Calendar maxDate;
    private DateTimeInterpreter dateTimeInterpreter;
    private OnMonthChangeListener<?> monthChangeListener;
    private OnEventClickListener<Object> eventClickListener;
    private OnEmptyViewClickListener emptyViewClickListener;

    public WeekView(Context context) {
        this(context, null);
    }

    public WeekView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        hourHeight = (int) (50 * density);
        textPaint.setTextSize(12 * density);
        textPaint.setColor(Color.DKGRAY);
        gridPaint.setColor(Color.LTGRAY);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(density);
    }

    public void setNumberOfVisibleDays(int days) {
        this.numberOfVisibleDays = Math.max(1, days);
        if (dateTimeInterpreter != null) dateTimeInterpreter.onSetNumberOfDays(numberOfVisibleDays);
        invalidate();
    }

    public void setHourHeight(int hourHeight) {
        this.hourHeight = hourHeight;
        requestLayout();
    }

    public void setEventCornerRadius(int radius) {
        this.eventCornerRadius = radius;
        invalidate();
    }

    public void setOverlappingEventGap(int gap) {
        this.overlappingEventGap = gap;
        invalidate();
    }

    public void setMinDate(Calendar minDate) {
        this.minDate = minDate;
        notifyDataSetChanged();
    }

    public void setMaxDate(Calendar maxDate) {
        this.maxDate = maxDate;
        invalidate();
    }

    public void setDateTimeInterpreter(DateTimeInterpreter interpreter) {
        this.dateTimeInterpreter = interpreter;
        interpreter.onSetNumberOfDays(numberOfVisibleDays);
        invalidate();
    }

    public void setOnMonthChangeListener(OnMonthChangeListener<?> listener) {
        this.monthChangeListener = listener;
        notifyDataSetChanged();
    }

    @SuppressWarnings("unchecked")
    public void setOnEventClickListener(OnEventClickListener<?> listener) {
        this.eventClickListener = (OnEventClickListener<Object>) listener;
    }

    public void setOnEmptyViewClickListener(OnEmptyViewClickListener listener) {
        this.emptyViewClickListener = listener;
    }

    /** The first visible day, at midnight. */
    public Calendar getFirstVisibleDay() {
        Calendar day = Calendar.getInstance();
        if (minDate != null && day.before(minDate)) day = (Calendar) minDate.clone();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day;
    }

    /** Asks the listener again for the events of the first visible day's month and redraws. */
    public void notifyDataSetChanged() {
        events.clear();
        if (monthChangeListener != null) {
            Calendar start = getFirstVisibleDay();
            start.set(Calendar.DAY_OF_MONTH, 1);
            Calendar end = (Calendar) start.clone();
            end.add(Calendar.MONTH, 1);
            end.add(Calendar.MILLISECOND, -1);
            List<?> items = monthChangeListener.onMonthChange(start, end);
            if (items != null) {
                for (Object item : items) {
                    if (item instanceof WeekViewDisplayable) {
                        events.add(((WeekViewDisplayable<?>) item).toWeekViewEvent());
                    }
                }
            }
        }
        invalidate();
    }

    /** Events now shown (read by tests). */
    public List<WeekViewEvent<?>> getEvents() {
        return new ArrayList<WeekViewEvent<?>>(events);
    }

    private float headerHeight() {
        return textPaint.getTextSize() * 2;
    }

    private float timeColumnWidth() {
        return textPaint.measureText("00:00") + textPaint.getTextSize();
    }

    private float dayWidth() {
        return (getWidth() - timeColumnWidth()) / numberOfVisibleDays;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (headerHeight() + 24 * hourHeight);
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Calendar first = getFirstVisibleDay();
        float left = timeColumnWidth();
        float top = headerHeight();
        for (int hour = 0; hour < 24; hour++) {
            float y = top + hour * hourHeight;
            canvas.drawLine(left, y, getWidth(), y, gridPaint);
            if (dateTimeInterpreter != null && hourHeight >= textPaint.getTextSize()) {
                canvas.drawText(dateTimeInterpreter.interpretTime(hour), 0, y + textPaint.getTextSize(), textPaint);
            }
        }
        eventRects.clear();
        for (int d = 0; d < numberOfVisibleDays; d++) {
            Calendar day = (Calendar) first.clone();
            day.add(Calendar.DAY_OF_YEAR, d);
            float x = left + d * dayWidth();
            canvas.drawLine(x, 0, x, getHeight(), gridPaint);
            if (dateTimeInterpreter != null) {
                canvas.drawText(dateTimeInterpreter.interpretDate(day), x + 4, textPaint.getTextSize() * 1.5f, textPaint);
            }
        }
        for (WeekViewEvent<?> event : events) {
            RectF rect = rectOf(event, first);
            eventRects.add(rect);
            if (rect == null) continue;
            eventPaint.setColor(event.getStyle().getBackgroundColor(getContext(), Color.rgb(0x59, 0xDB, 0xE0)));
            borderPaint.setColor(event.getStyle().getBorderColor(getContext(), eventPaint.getColor()));
            canvas.drawRoundRect(rect, eventCornerRadius, eventCornerRadius, eventPaint);
            canvas.drawRoundRect(rect, eventCornerRadius, eventCornerRadius, borderPaint);
            canvas.drawText(String.valueOf(event.getTitle(getContext())), rect.left + 4, rect.top + textPaint.getTextSize(), textPaint);
        }
    }

    /** The event's block on its start day, or null when that day is not visible. */
    private RectF rectOf(WeekViewEvent<?> event, Calendar first) {
        long dayMillis = 24L * 60 * 60 * 1000;
        Calendar startDay = (Calendar) event.getStartTime().clone();
        startDay.set(Calendar.HOUR_OF_DAY, 0);
        startDay.set(Calendar.MINUTE, 0);
        startDay.set(Calendar.SECOND, 0);
        startDay.set(Calendar.MILLISECOND, 0);
        int column = (int) Math.round((startDay.getTimeInMillis() - first.getTimeInMillis()) / (double) dayMillis);
        if (column < 0 || column >= numberOfVisibleDays) return null;
        float startHours = (event.getStartTime().getTimeInMillis() - startDay.getTimeInMillis()) / 3600000f;
        // Each event is drawn only in its start day's column and cut off at midnight. The library
        // instead splits an event that crosses midnight over the days it covers.
        float endHours = Math.min(24f, (event.getEndTime().getTimeInMillis() - startDay.getTimeInMillis()) / 3600000f);
        float x = timeColumnWidth() + column * dayWidth();
        // Overlapping events are drawn on top of one another, and the gap only narrows each block.
        // The library instead places overlapping events side by side within the day column.
        return new RectF(x + overlappingEventGap / 2f, headerHeight() + startHours * hourHeight,
                x + dayWidth() - overlappingEventGap / 2f, headerHeight() + endHours * hourHeight);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) return true;
        if (event.getActionMasked() != MotionEvent.ACTION_UP) return false;
        performClick();
        for (int i = eventRects.size() - 1; i >= 0; i--) {
            RectF rect = eventRects.get(i);
            if (rect != null && rect.contains(event.getX(), event.getY())) {
                if (eventClickListener != null) eventClickListener.onEventClick(events.get(i), rect);
                return true;
            }
        }
        if (emptyViewClickListener != null && event.getX() > timeColumnWidth() && event.getY() > headerHeight()) {
            Calendar time = getFirstVisibleDay();
            time.add(Calendar.DAY_OF_YEAR, (int) ((event.getX() - timeColumnWidth()) / dayWidth()));
            time.add(Calendar.MINUTE, (int) ((event.getY() - headerHeight()) / hourHeight * 60));
            if (maxDate == null || !time.after(maxDate)) emptyViewClickListener.onEmptyViewClicked(time);
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
