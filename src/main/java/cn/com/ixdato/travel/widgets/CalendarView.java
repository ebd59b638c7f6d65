package cn.com.ixdato.travel.widgets;

import java.util.Calendar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A month of days in a grid of seven columns, with the current day marked.
 */
public class CalendarView extends GridView {

	private final CalendarAdapter adapter;

	public CalendarView(Context context) {
		this(context, null);
	}

	public CalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setNumColumns(7);
		adapter = new CalendarAdapter(context);
		setMonth(Calendar.getInstance());
		setAdapter(adapter);
	}

	public void setMonth(Calendar month) {
		adapter.setMonth(month);
	}

	public void setCurrentDay(Calendar currentDay) {
		adapter.setCurrentDay(currentDay);
	}
}
