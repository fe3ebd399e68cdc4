/*
 * Runs each decorator over every day of May 2024 and compares the day numbers it marks, then
 * probes TodayDecorator around the real current date.
 */
package app.calendar.decorator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.zennenor.android.redx.rp.RpStruct;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import start.Phone;
import start.PhoneRunner;

/** Which days of the Go to calendar each decorator marks. */
@RunWith(PhoneRunner.class)
public class DayDecoratorsTest {
	/**
	 * All 31 days of May 2024, built once in the static block; CalendarDay.from takes a 1-based
	 * month here.
	 */
	private static final CalendarDay[] MAY_2024 = new CalendarDay[31];

	static {
		for (int day = 1; day <= 31; day++) {
			MAY_2024[day - 1] = CalendarDay.from(2024, 5, day);
		}
	}

	@Test
	public void recordedDaysWeekendsTheChosenDayAndTodayAreMarked() {
		// The June 3 entry falls outside May, so only days 1 and 2 come back.
		ArrayList<RpStruct.Date> recorded = new ArrayList<>(Arrays.asList(date(2024, 5, 1), date(2024, 5, 2), date(2024, 6, 3)));
		assertEquals(Arrays.asList(1, 2), marked(new EventDayDecorator(Phone.app(), recorded, 2f)));
		// May 1, 2024 is a Wednesday, so the weekends are 4/5, 11/12, 18/19 and 25/26.
		assertEquals(Arrays.asList(4, 5, 11, 12, 18, 19, 25, 26), marked(new WeekendDecorator(Phone.app())));
		assertEquals(Arrays.asList(2), marked(new SingleDateDecorator(date(2024, 5, 2))));

		Calendar now = Calendar.getInstance();
		// Calendar.MONTH is 0-based, hence the +1 to match CalendarDay's 1-based month.
		CalendarDay today = CalendarDay.from(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH));
		TodayDecorator todayDecorator = new TodayDecorator(Phone.app());
		assertTrue(todayDecorator.shouldDecorate(today));
		// A month later has the same day number, so rejecting it shows the check compares the
		// whole date, not just the day of month.
		assertFalse(todayDecorator.shouldDecorate(CalendarDay.from(today.getDate().plusDays(1))));
		assertFalse(todayDecorator.shouldDecorate(CalendarDay.from(today.getDate().plusMonths(1))));
	}

	/** The days of May 2024 the decorator marks. */
	private static List<Integer> marked(DayViewDecorator decorator) {
		// Days are added in array order, so the list comes out ascending, as the equality checks
		// against sorted lists expect.
		List<Integer> days = new ArrayList<>();
		for (CalendarDay day : MAY_2024) {
			if (decorator.shouldDecorate(day)) {
				days.add(day.getDay());
			}
		}
		return days;
	}

	private static RpStruct.Date date(int year, int month, int day) {
		return RpStruct.Date.newBuilder().setYear(year).setMonth(month).setDay(day).build();
	}
}
