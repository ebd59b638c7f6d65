/*
 * Lays out one month as grid cells for a seven-column view. setMonth rebuilds the cell list as
 * leading blank cells, then one cell per day, and tells the view to refresh. setCurrentDay picks
 * the day that getView draws in red. Both setters call notifyDataSetChanged, so cells and marking
 * stay in step with the grid.
 */
package cn.com.ixdato.travel.widgets;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * The day cells of one month, a week to a row starting on Sunday; the days before the first of
 * the month are blank cells.
 */
public class CalendarAdapter extends BaseAdapter {

	/** One day of the month; null date for a blank cell. */
	public static class DayCell {
		private final Calendar date;

		public DayCell(Calendar date) {
			this.date = date;
		}

		public Calendar getDate() {
			return date;
		}
	}

	private final Context context;
	private final List<DayCell> cells = new ArrayList<DayCell>();
	/**
	 * The day to mark, or null to mark none; it is compared by year and day of year only, so the
	 * time of day does not matter.
	 */
	private Calendar currentDay;

	public CalendarAdapter(Context context) {
		this.context = context;
	}

	public void setMonth(Calendar month) {
		cells.clear();
		// Cloned so that moving to the first of the month does not change the caller's calendar.
		Calendar day = (Calendar) month.clone();
		day.set(Calendar.DAY_OF_MONTH, 1);
		// Adds one blank for each weekday before the first; if the first is a Wednesday
		// (DAY_OF_WEEK 4), i runs 1 to 3 and adds three blanks, while a first on Sunday adds none.
		for (int i = Calendar.SUNDAY; i < day.get(Calendar.DAY_OF_WEEK); i++) {
			cells.add(new DayCell(null));
		}
		// 28 to 31 depending on the month and leap year, so February 2024 gives 29 day cells.
		int days = day.getActualMaximum(Calendar.DAY_OF_MONTH);
		for (int i = 1; i <= days; i++) {
			// Each day gets its own clone so cells never share one mutable Calendar.
			Calendar date = (Calendar) day.clone();
			date.set(Calendar.DAY_OF_MONTH, i);
			cells.add(new DayCell(date));
		}
		notifyDataSetChanged();
	}

	public void setCurrentDay(Calendar currentDay) {
		this.currentDay = currentDay;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return cells.size();
	}

	@Override
	public DayCell getItem(int position) {
		return cells.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view still has the previous cell's text and colour, so both are set again on
		// every call.
		TextView view = convertView != null ? (TextView) convertView : new TextView(context);
		view.setGravity(Gravity.CENTER);
		Calendar date = cells.get(position).getDate();
		view.setText(date == null ? "" : String.valueOf(date.get(Calendar.DAY_OF_MONTH)));
		// Blank cells are never marked; a cell for 5 March matches a current day of 5 March in the
		// same year at any hour.
		boolean current = date != null && currentDay != null
				&& date.get(Calendar.YEAR) == currentDay.get(Calendar.YEAR)
				&& date.get(Calendar.DAY_OF_YEAR) == currentDay.get(Calendar.DAY_OF_YEAR);
		view.setTextColor(current ? Color.RED : Color.BLACK);
		return view;
	}
}
