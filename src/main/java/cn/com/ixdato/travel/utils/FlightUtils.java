/*
 * Maps flight status codes to display text, colour and background resources, and picks which of a
 * flight's timestamps to show for a status. getTimeValue chooses the scheduled, actual or
 * estimated time by status and falls back to getFlightTime when the chosen one is zero.
 * getCurrentTimePosition uses it to binary-search a flight list by hour of day. Both lookup maps
 * are static, filled lazily on first request and returned as the live shared objects.
 */
package cn.com.ixdato.travel.utils;

import android.content.Context;

import cn.com.ixdato.travel.R;
import cn.com.ixdato.travel.modules.flight.Flight;
import cn.com.ixdato.travel.modules.flight.FlightStatus;

import com.syledex.core.android.lang.DateTimeFormat;
import com.syledex.core.android.log.LogUtils;
import com.syledex.core.android.utils.StringUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FlightUtils {
	/**
	 * Keyed by FlightStatus keys and filled once, from the first Context passed to getStatusMap.
	 */
	private static Map<String, String> statusTextMap = new HashMap<String, String>();
	private static Map<Integer, String> cityCodeMap = new HashMap<Integer, String>();
	
	private static void initStatus(Context ctx) {
		statusTextMap.put(FlightStatus.CKI_KEY, ctx.getString(R.string.cki));
		statusTextMap.put(FlightStatus.CKC_KEY, ctx.getString(R.string.ckc));
		statusTextMap.put(FlightStatus.ARR_KEY, ctx.getString(R.string.arr));
		statusTextMap.put(FlightStatus.DEP_KEY, ctx.getString(R.string.dep));
		statusTextMap.put(FlightStatus.BDO_KEY, ctx.getString(R.string.bdo));
		statusTextMap.put(FlightStatus.BDT_KEY, ctx.getString(R.string.bdt));
		statusTextMap.put(FlightStatus.BDF_KEY, ctx.getString(R.string.bdf));
		statusTextMap.put(FlightStatus.BDC_KEY, ctx.getString(R.string.bdc));
		statusTextMap.put(FlightStatus.DLY_KEY, ctx.getString(R.string.dly));
		statusTextMap.put(FlightStatus.CNL_KEY, ctx.getString(R.string.cnl));
		statusTextMap.put(FlightStatus.RTN_KEY, ctx.getString(R.string.rtn));
		statusTextMap.put(FlightStatus.ALT_KEY, ctx.getString(R.string.alt));
		statusTextMap.put(FlightStatus.ENR_KEY, ctx.getString(R.string.enr));
		statusTextMap.put(FlightStatus.BDP_KEY, ctx.getString(R.string.bdp));
		statusTextMap.put(FlightStatus.ARN_KEY, ctx.getString(R.string.arn));
		statusTextMap.put(FlightStatus.DEFALT_KEY, ctx.getString(R.string.dlt));
	}

	public static Map<String, String> getStatusMap(Context ctx) {
		// Emptiness is the only check, so later calls reuse text resolved through the first
		// Context, whatever Context they pass.
		if (statusTextMap.isEmpty()) {
			initStatus(ctx);
		}
		return statusTextMap;
	}
	
	public static int getColorResourceId(String status) {
		int colorResourceId = R.color.defult;
		
		// Four groups are checked in turn: ENR, RTN, BDT, ALT and DEP; CNL alone; CKI, CKC, BDO,
		// BDF, BDC, BDP and DEFALT; then DLY alone. ARR, ARN and any unknown key keep the default
		// colour. The status must not be null.
		if (status.equals(FlightStatus.ENR_KEY) ||
				status.equals(FlightStatus.RTN_KEY) ||
				status.equals(FlightStatus.BDT_KEY) ||
				status.equals(FlightStatus.ALT_KEY) ||
				status.equals(FlightStatus.DEP_KEY)) {
			colorResourceId = R.color.on_the_way;
		} else if (status.equals(FlightStatus.CNL_KEY)) {
			colorResourceId = R.color.cancel;
		} else if (status.equals(FlightStatus.CKI_KEY) ||
				status.equals(FlightStatus.CKC_KEY) ||
				status.equals(FlightStatus.BDO_KEY) ||
				status.equals(FlightStatus.BDF_KEY) ||
				status.equals(FlightStatus.BDC_KEY) ||
				status.equals(FlightStatus.BDP_KEY) ||
				status.equals(FlightStatus.DEFALT_KEY)) {
			colorResourceId = R.color.start_off;
		} else if (status.equals(FlightStatus.DLY_KEY)) {
			colorResourceId = R.color.delay;
		}
		
		return colorResourceId;
	}
	
	public static int getBackgroundResourceId(String status) {
		// Uses the same groups as getColorResourceId, so a status gets a matching colour and
		// background; change the two methods together.
		int backgrondResourceId = R.drawable.gray_bg;
		
		if (status.equals(FlightStatus.ENR_KEY) ||
				status.equals(FlightStatus.RTN_KEY) ||
				status.equals(FlightStatus.BDT_KEY) ||
				status.equals(FlightStatus.ALT_KEY) ||
				status.equals(FlightStatus.DEP_KEY)) {
			backgrondResourceId = R.drawable.green_header_bg;
		} else if (status.equals(FlightStatus.CNL_KEY)) {
			backgrondResourceId = R.drawable.red_bg;
		} else if (status.equals(FlightStatus.CKI_KEY) ||
				status.equals(FlightStatus.CKC_KEY) ||
				status.equals(FlightStatus.BDO_KEY) ||
				status.equals(FlightStatus.BDF_KEY) ||
				status.equals(FlightStatus.BDC_KEY) ||
				status.equals(FlightStatus.BDP_KEY) ||
				status.equals(FlightStatus.DEFALT_KEY)) {
			backgrondResourceId = R.drawable.blue_bg;
		} else if (status.equals(FlightStatus.DLY_KEY)) {
			backgrondResourceId = R.drawable.yellow_bg;
		}

		return backgrondResourceId;
	}
	
	public static long getTimeValue(String status, Flight flight) {
		long timeMilliSeconds = 0L;
		
		if (status.equals(FlightStatus.CNL_KEY)) {
			timeMilliSeconds = 0L;
		} else {
			if (status.equals(FlightStatus.CKI_KEY) ||
					status.equals(FlightStatus.CKC_KEY) ||
					status.equals(FlightStatus.DLY_KEY)) {
				timeMilliSeconds = flight.getScheduleTime();
			} else if (status.equals(FlightStatus.ARR_KEY) ||
					status.equals(FlightStatus.DEP_KEY) ||
					status.equals(FlightStatus.BDT_KEY) ||
					status.equals(FlightStatus.RTN_KEY) ||
					status.equals(FlightStatus.ARN_KEY)) {
				timeMilliSeconds = flight.getActualTime();
			} else {
				timeMilliSeconds = flight.getEstimateTime();
			}
			
			// Example: a DLY flight with scheduled 0, actual 0 and estimate 1000 gets 0 from the
			// first branch, and the fallback then returns 1000.
			if (timeMilliSeconds == 0L) {
				timeMilliSeconds = getFlightTime(flight);
			}
		}
		
		return timeMilliSeconds;
	}

	public static String getFormatTimeText(long time) {
		// Keeps the first five characters of DateTimeFormat.formatTime output, so a value
		// formatted as HH:mm:ss shows as HH:mm.
		return DateTimeFormat.formatTime(new Date(time)).substring(0, 5);
	}
	
	private static long getFlightTime(Flight flight) {
		long time = 0L;
		// Preference order is actual, then estimated, then scheduled; the first non-zero value
		// wins, and the result is 0 if all three are zero.
		long[] times = {flight.getActualTime(), flight.getEstimateTime(),
				flight.getScheduleTime()};
		
		for (long result : times) {
			if (result != 0L) {
				time = result;
				break;
			}
		}
		return time;
	}

	public static int getCurrentTimePosition(List<Flight> flights) {
		Calendar calendar = Calendar.getInstance();
	    // Only the hour is compared. The list must be non-empty, because the loop body runs once
	    // before its check, and it must be ordered by the hour that getTimeValue yields.
	    int cHour = calendar.get(Calendar.HOUR_OF_DAY);
		
	    LogUtils.d("test", "current :" + cHour);
		int start, end, middle;
		start = 0;
		end = flights.size() - 1;
		do {
			middle = (start + end) / 2;
			Flight item = flights.get(middle);
			String state = item.getFlightStatus();
			// Same effective status as the list display: an empty status becomes DEFALT_KEY, and
			// any irregular status forces CNL_KEY, whose time is 0.
			state = (StringUtils.isEmpty(state)) ? FlightStatus.DEFALT_KEY : state;
			if (StringUtils.isNotEmpty(item.getIrregularStatus())) {
				state = FlightStatus.CNL_KEY;
			}
			long flightTime = FlightUtils.getTimeValue(state, item);
			LogUtils.d("test", "middle time:" + flightTime);
			calendar.setTimeInMillis(flightTime);
			int mHour = calendar.get(Calendar.HOUR_OF_DAY);
			LogUtils.d("test", "middle hour:" + mHour);
			
			// Example: for hours 6, 8, 10, 12, 14 and current hour 12, the search probes index 2,
			// then 3, and returns 3. For current hour 9 it ends at start 2 with no match.
			if (mHour == cHour) {
				return middle;
			} else if (mHour < cHour) {
				start = middle + 1;
			} else {
				end = middle - 1;
			}
		} while (start <= end);
		
		// If no flight falls in the current hour, the result is position 0, the head of the list.
		return 0;
	}

	public static Map<Integer, String> getCityCodeMap() {
		// Built once; the four codes are stored under the fixed keys 1 to 4.
		if (cityCodeMap.isEmpty()) {
			cityCodeMap.put(1, "XMN");
			cityCodeMap.put(2, "FOC");
			cityCodeMap.put(3, "WUS");
			cityCodeMap.put(4, "LCX");
		}
		
		return cityCodeMap;
	}
}
