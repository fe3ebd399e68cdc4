/*
 * A small replacement for material-calendarview 2.x (com.prolificinteractive), a library the
 * registry does not serve: only the members the app calls.
 */
package com.prolificinteractive.materialcalendarview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.CheckedTextView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.threeten.bp.LocalDate;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * A month grid (six weeks of seven days) under a top bar with the month's name and arrows. Days are
 * drawn through the decorators; a tap selects one day and tells the OnDateSelectedListener.
 */
public class MaterialCalendarView extends LinearLayout {
    private final LinearLayout topbar;
    private final TextView title;
    private final CheckedTextView[] cells = new CheckedTextView[42];
    private final int firstDayOfWeek = Calendar.getInstance().getFirstDayOfWeek();
    private final List<DayViewDecorator> decorators = new ArrayList<>();
    private LocalDate month;
    private CalendarDay selected;
    private OnDateSelectedListener dateListener;
    private OnMonthChangedListener monthListener;

    public MaterialCalendarView(Context context) {
        this(context, null);
    }

    public MaterialCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        int cellHeight = dp(40);

        topbar = new LinearLayout(context);
        topbar.setGravity(Gravity.CENTER_VERTICAL);
        ImageButton previous = new ImageButton(context);
        previous.setImageResource(android.R.drawable.ic_media_previous);
        previous.setBackground(null);
        previous.setOnClickListener(v -> goToPrevious());
        title = new TextView(context);
        title.setGravity(Gravity.CENTER);
        title.setTypeface(null, Typeface.BOLD);
        ImageButton next = new ImageButton(context);
        next.setImageResource(android.R.drawable.ic_media_next);
        next.setBackground(null);
        next.setOnClickListener(v -> goToNext());
        topbar.addView(previous, new LayoutParams(cellHeight, cellHeight));
        topbar.addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        topbar.addView(next, new LayoutParams(cellHeight, cellHeight));
        addView(topbar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        LinearLayout header = new LinearLayout(context);
        String[] weekdays = DateFormatSymbols.getInstance().getShortWeekdays();
        for (int i = 0; i < 7; i++) {
            TextView name = new TextView(context);
            name.setGravity(Gravity.CENTER);
            name.setText(weekdays[(firstDayOfWeek - 1 + i) % 7 + 1]);
            header.addView(name, new LayoutParams(0, cellHeight, 1f));
        }
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        for (int row = 0; row < 6; row++) {
            LinearLayout week = new LinearLayout(context);
            for (int column = 0; column < 7; column++) {
                CheckedTextView cell = new CheckedTextView(context);
                cell.setGravity(Gravity.CENTER);
                cell.setPadding(0, 0, 0, dp(6));
                cell.setOnClickListener(v -> {
                    if (v.getTag() instanceof CalendarDay) {
                        onDateClicked((CalendarDay) v.getTag());
                    }
                });
                cells[row * 7 + column] = cell;
                week.addView(cell, new LayoutParams(0, cellHeight, 1f));
            }
            addView(week, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }

        Calendar today = Calendar.getInstance();
        month = LocalDate.of(today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1, 1);
        refresh();
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public void setTopbarVisible(boolean visible) {
        topbar.setVisibility(visible ? VISIBLE : GONE);
    }

    /** Shows the month holding this day. */
    public void setCurrentDate(CalendarDay day) {
        if (day != null) {
            showMonth(day.getDate().withDayOfMonth(1));
        }
    }

    public void setSelectedDate(CalendarDay day) {
        selected = day;
        refresh();
    }

    public void setOnDateChangedListener(OnDateSelectedListener listener) {
        dateListener = listener;
    }

    public void setOnMonthChangedListener(OnMonthChangedListener listener) {
        monthListener = listener;
    }

    public void addDecorator(DayViewDecorator decorator) {
        if (decorator != null) {
            decorators.add(decorator);
            refresh();
        }
    }

    /**
     * Months change only through these calls, with no page animation, no swipe and no lower or
     * upper limit; the library's calendar pages through a ViewPager and stops at its minimum and
     * maximum dates.
     */
    public void goToPrevious() {
        showMonth(month.minusMonths(1));
    }

    public void goToNext() {
        showMonth(month.plusMonths(1));
    }

    private void showMonth(LocalDate first) {
        if (first.equals(month)) {
            return;
        }
        month = first;
        refresh();
        if (monthListener != null) {
            monthListener.onMonthChanged(this, CalendarDay.from(month));
        }
    }

    private void onDateClicked(CalendarDay day) {
        selected = day;
        refresh();
        if (dateListener != null) {
            dateListener.onDateSelected(this, day, true);
        }
    }

    /** Redraws the shown month: each day's text, the decorators' spans and the selection. */
    private void refresh() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(month.getYear(), month.getMonthValue() - 1, 1);
        title.setText(new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(calendar.getTime()));

        // Calendar numbers the days of the week from Sunday = 1, LocalDate from Monday = 1.
        int offset = (month.getDayOfWeek().getValue() % 7 + 1 - firstDayOfWeek + 7) % 7;
        int length = month.lengthOfMonth();
        for (int i = 0; i < cells.length; i++) {
            CheckedTextView cell = cells[i];
            int dayOfMonth = i - offset + 1;
            if (dayOfMonth < 1 || dayOfMonth > length) {
                cell.setTag(null);
                cell.setText("");
                cell.setChecked(false);
                cell.setBackground(null);
                cell.setVisibility(INVISIBLE);
                continue;
            }
            CalendarDay day = CalendarDay.from(month.withDayOfMonth(dayOfMonth));
            DayViewFacade facade = new DayViewFacade();
            for (DayViewDecorator decorator : decorators) {
                if (decorator.shouldDecorate(day)) {
                    decorator.decorate(facade);
                }
            }
            SpannableString text = new SpannableString(String.valueOf(dayOfMonth));
            for (Object span : facade.spans) {
                text.setSpan(span, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            StateListDrawable background = new StateListDrawable();
            background.addState(new int[]{android.R.attr.state_checked},
                    facade.selectionDrawable != null ? copy(facade.selectionDrawable) : defaultSelection());
            cell.setTag(day);
            cell.setText(text);
            cell.setBackground(background);
            cell.setChecked(day.equals(selected));
            cell.setVisibility(VISIBLE);
        }
    }

    private static Drawable copy(Drawable drawable) {
        Drawable.ConstantState state = drawable.getConstantState();
        return state != null ? state.newDrawable().mutate() : drawable;
    }

    /** A circle in the theme's accent colour. */
    private Drawable defaultSelection() {
        TypedArray array = getContext().obtainStyledAttributes(new int[]{android.R.attr.colorAccent});
        int color = array.getColor(0, 0xFF888888);
        array.recycle();
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(color);
        return circle;
    }
}
