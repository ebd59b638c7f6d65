/*
 * Serializable day of a date strip, holding the full date and its day, date, month and weekday
 * parts as separate strings.
 */
package cn.com.ixdato.travel.modules.flight;

import java.io.Serializable;

/**
 * 日期条中的一天
 */
public class DateModel implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The full date has a setter only; the parts are stored independently, so nothing keeps them
	 * in step with it.
	 */
	private String completeDate;

	private String day;

	private String date;

	private String month;

	private String weekday;

	public void setCompleteDate(String completeDate) {
		this.completeDate = completeDate;
	}

	public String getDay() {
		return day;
	}

	public void setDay(String day) {
		this.day = day;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getMonth() {
		return month;
	}

	public void setMonth(String month) {
		this.month = month;
	}

	public String getWeekday() {
		return weekday;
	}

	public void setWeekday(String weekday) {
		this.weekday = weekday;
	}
}
