/*
 * Callback that receives the CalendarAdapter.DayCell of a picked date.
 */
package cn.com.ixdato.travel.widgets;

public interface CalendarDatePick {
	public void onDatePicked(CalendarAdapter.DayCell day);
}
