// Stand-in for the MaterialCalendarView widget library, which no registry this project reaches
// serves. Written from the app's caller (CalendarFragment): a week strip with a previous arrow,
// seven day cells (weekday and day of month, the selected day highlighted) and a next arrow. The
// arrows move one week within the minimum and maximum dates and report the new week's first day;
// tapping a day in range selects it and reports it. setSelectedDate() shows the date's week and
// reports nothing.
package com.prolificinteractive.materialcalendarview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Locale;

import org.threeten.bp.DayOfWeek;
import org.threeten.bp.LocalDate;
import org.threeten.bp.format.TextStyle;
import org.threeten.bp.temporal.TemporalAdjusters;
import org.threeten.bp.temporal.WeekFields;

public class MaterialCalendarView extends LinearLayout {

    public interface OnWeekChangedListener {
        void onWeekChanged(MaterialCalendarView widget, CalendarDay firstDayOfWeek);
    }

    public interface OnDateSelectedListener {
        void onDateSelected(MaterialCalendarView widget, CalendarDay date, boolean selected);
    }

    private static final int TEXT_COLOR = 0xFF212121;
    private static final int DISABLED_TEXT_COLOR = 0xFFBDBDBD;
    private static final int SELECTED_COLOR = 0xFF3F51B5;

    private final TextView previous;
    private final TextView[] days = new TextView[7];
    private final TextView next;

    private DayOfWeek firstDayOfWeek = WeekFields.of(Locale.getDefault()).getFirstDayOfWeek();
    private LocalDate minimumDate;
    private LocalDate maximumDate;
    /**
     * Only stored: nothing reads the mode, so the view always shows a one-week strip, unlike the
     * library, which also draws a month view for CalendarMode.MONTHS.
     */
    private CalendarMode calendarMode = CalendarMode.WEEKS;

    private LocalDate weekStart;
    private CalendarDay selectedDate;
    private OnWeekChangedListener weekChangedListener;
    private OnDateSelectedListener dateSelectedListener;

    public MaterialCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        previous = addCell("<", 0f);
        previous.setContentDescription("Previous week");
        previous.setOnClickListener(view -> moveWeek(-1));
        for (int i = 0; i < days.length; i++) {
            final int index = i;
            days[i] = addCell("", 1f);
            days[i].setOnClickListener(view -> tapDay(weekStart.plusDays(index)));
        }
        next = addCell(">", 0f);
        next.setContentDescription("Next week");
        next.setOnClickListener(view -> moveWeek(1));
        weekStart = startOfWeek(LocalDate.now());
        refresh();
    }

    public State state() {
        return new State();
    }

    public void setOnWeekChangedListener(OnWeekChangedListener listener) {
        weekChangedListener = listener;
    }

    public void setOnDateChangedListener(OnDateSelectedListener listener) {
        dateSelectedListener = listener;
    }

    public void setSelectedDate(CalendarDay date) {
        selectedDate = date;
        if (date != null) {
            weekStart = startOfWeek(date.getDate());
        }
        refresh();
    }

    public void setSelectedDate(LocalDate date) {
        setSelectedDate(date == null ? null : CalendarDay.from(date));
    }

    public CalendarDay getSelectedDate() {
        return selectedDate;
    }

    private TextView addCell(String text, float weight) {
        TextView cell = new TextView(getContext());
        int padding = Math.round(8 * getResources().getDisplayMetrics().density);
        cell.setPadding(padding, padding, padding, padding);
        cell.setGravity(Gravity.CENTER);
        cell.setText(text);
        addView(cell, new LayoutParams(weight == 0f ? LayoutParams.WRAP_CONTENT : 0, LayoutParams.WRAP_CONTENT, weight));
        return cell;
    }

    private LocalDate startOfWeek(LocalDate date) {
        return date.with(TemporalAdjusters.previousOrSame(firstDayOfWeek));
    }

    private boolean inRange(LocalDate date) {
        return (minimumDate == null || !date.isBefore(minimumDate)) && (maximumDate == null || !date.isAfter(maximumDate));
    }

    private boolean weekInRange(LocalDate start) {
        return (minimumDate == null || !start.plusDays(6).isBefore(minimumDate)) && (maximumDate == null || !start.isAfter(maximumDate));
    }

    private void moveWeek(int weeks) {
        LocalDate target = weekStart.plusWeeks(weeks);
        if (!weekInRange(target)) {
            return;
        }
        weekStart = target;
        refresh();
        if (weekChangedListener != null) {
            weekChangedListener.onWeekChanged(this, CalendarDay.from(weekStart));
        }
    }

    private void tapDay(LocalDate day) {
        if (!inRange(day)) {
            return;
        }
        selectedDate = CalendarDay.from(day);
        refresh();
        if (dateSelectedListener != null) {
            dateSelectedListener.onDateSelected(this, selectedDate, true);
        }
    }

    private void refresh() {
        for (int i = 0; i < days.length; i++) {
            LocalDate day = weekStart.plusDays(i);
            boolean selected = selectedDate != null && day.equals(selectedDate.getDate());
            days[i].setText(day.getDayOfWeek().getDisplayName(TextStyle.SHORT, Locale.getDefault()) + "\n" + day.getDayOfMonth());
            days[i].setEnabled(inRange(day));
            days[i].setSelected(selected);
            days[i].setBackgroundColor(selected ? SELECTED_COLOR : Color.TRANSPARENT);
            days[i].setTextColor(selected ? Color.WHITE : inRange(day) ? TEXT_COLOR : DISABLED_TEXT_COLOR);
        }
        boolean canGoBack = weekInRange(weekStart.minusWeeks(1));
        boolean canGoForward = weekInRange(weekStart.plusWeeks(1));
        previous.setEnabled(canGoBack);
        previous.setTextColor(canGoBack ? TEXT_COLOR : DISABLED_TEXT_COLOR);
        next.setEnabled(canGoForward);
        next.setTextColor(canGoForward ? TEXT_COLOR : DISABLED_TEXT_COLOR);
    }

    /** The view's settings; edit() starts a change of them. */
    public class State {

        public StateBuilder edit() {
            return new StateBuilder();
        }
    }

    /** Collects changed settings; commit() applies them and redraws the shown week. */
    public class StateBuilder {

        private DayOfWeek newFirstDayOfWeek = firstDayOfWeek;
        private LocalDate newMinimumDate = minimumDate;
        private LocalDate newMaximumDate = maximumDate;
        private CalendarMode newCalendarMode = calendarMode;

        public StateBuilder setFirstDayOfWeek(DayOfWeek dayOfWeek) {
            newFirstDayOfWeek = dayOfWeek;
            return this;
        }

        public StateBuilder setMinimumDate(LocalDate date) {
            newMinimumDate = date;
            return this;
        }

        public StateBuilder setMaximumDate(LocalDate date) {
            newMaximumDate = date;
            return this;
        }

        public StateBuilder setCalendarDisplayMode(CalendarMode mode) {
            newCalendarMode = mode;
            return this;
        }

        public void commit() {
            firstDayOfWeek = newFirstDayOfWeek;
            minimumDate = newMinimumDate;
            maximumDate = newMaximumDate;
            calendarMode = newCalendarMode;
            weekStart = startOfWeek(selectedDate != null ? selectedDate.getDate() : LocalDate.now());
            refresh();
        }
    }
}
