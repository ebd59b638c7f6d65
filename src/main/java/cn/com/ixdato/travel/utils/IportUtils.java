/*
 * Date and phone helpers. They format epoch milliseconds and Calendars either with fixed patterns
 * or into app string resources with zero-padded fields, and check mobile numbers against a
 * pattern.
 */
package cn.com.ixdato.travel.utils;

import android.annotation.SuppressLint;
import android.content.Context;

import cn.com.ixdato.travel.R;

import com.syledex.core.android.lang.DateTimeFormat;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressLint({ "DefaultLocale", "SimpleDateFormat" })
public class IportUtils {
	// Shared static formatters for getFormateDate and getFormatDateTime; both use the device's
	// default locale and time zone.
	private static final SimpleDateFormat DATE_FORMAT 
		= new SimpleDateFormat("yyyy-MM-dd");
	private static final SimpleDateFormat TIME_FORMAT 
		= new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
	
	public static String getDateFromLong(long milliSeconds) {
		return DateTimeFormat.formatDate(new Date(milliSeconds));
	}
	
	public static boolean validateTel(String tel) {  
        // An optional prefix of 0, 86 or 17951 comes first, then one of the listed three-digit
        // starts and eight more digits. 13812345678 and 8613812345678 match, 12812345678 does not.
        // With the ^ and $ anchors, find() must cover the whole string.
        String regExp = "^(0|86|17951)?(13[0-9]|15[012356789]|17[678]|18[0-9]|14[57])[0-9]{8}$";  
        Pattern p = Pattern.compile(regExp);  
        Matcher m = p.matcher(tel);  
        
        return m.find();  
    }
	
	public static String getFormateDate(Calendar calendar) {
		return DATE_FORMAT.format(calendar.getTime());
	}
	
	@SuppressLint("DefaultLocale")
	public static String getZhFormatDate(Calendar calendar, Context ctx) {
		// Calendar.MONTH counts from 0, so March is 2 and becomes "03".
		int month = calendar.get(Calendar.MONTH) + 1;
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		String year = String.valueOf(calendar.get(Calendar.YEAR));
		String monthValue = String.format("%02d", month);
		String dayValue = String.format("%02d", day);
		
		// The year is passed unpadded; the resource string sets the order and separators.
		return ctx.getString(R.string.date_value_text, year, monthValue, dayValue);
	}
	
	@SuppressLint("DefaultLocale")
	public static String getTimelineFormatDate(Calendar calendar, Context ctx) {
		int month = calendar.get(Calendar.MONTH) + 1;
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		String monthValue = String.format("%02d", month);
		String dayValue = String.format("%02d", day);
		String hourValue = String.format("%02d", hour);
		String minuteValue = String.format("%02d", minute);
		
		// Example: 5 March at 09:07 fills the resource's four placeholders with "03", "05", "09"
		// and "07".
		return ctx.getString(R.string.timeline_date_value_text, 
				monthValue, dayValue, hourValue, minuteValue);
	}
	
	@SuppressLint("DefaultLocale")
	public static String getRefreshFormatDate(Calendar calendar, Context ctx) {
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH) + 1;
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		String monthValue = String.format("%02d", month);
		String dayValue = String.format("%02d", day);
		String hourValue = String.format("%02d", hour);
		String minuteValue = String.format("%02d", minute);
		
		// Unlike the other methods, the year is passed as an int rather than a string.
		return ctx.getString(R.string.refresh_time, 
				year, monthValue, dayValue, hourValue, minuteValue);
	}
	
	public static String getFormatDateTime(Calendar calendar) {
		// Local time with a literal T separator and no zone offset.
		return TIME_FORMAT.format(calendar.getTime());
	}
}
