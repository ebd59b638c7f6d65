/*
 * Binds check-in records to list rows. initViewHolder looks up a row's five text views once, and
 * fillViewHolder fills them from the record at the given position. Each row shows the route,
 * flight number, passenger, formatted creation date and a coloured status.
 */
package cn.com.ixdato.travel.modules.more.activity;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.com.ixdato.travel.R;
import cn.com.ixdato.travel.modules.checkin.CheckinResult;
import cn.com.ixdato.travel.utils.IportUtils;

import com.syledex.android.widgets.ViewHolderArrayAdapter;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CheckinAdapter extends ViewHolderArrayAdapter<CheckinAdapter.CheckinViewHolder, CheckinResult>{

	public CheckinAdapter(Context context, int resourceId, List<CheckinResult> data) {
		super(context, resourceId, data);
	}

	@Override
	protected void fillViewHolder(CheckinViewHolder holder, int position) {
		CheckinResult checkInResult = getItem(position);
		// origin_and_destination is a format string that takes origin and then destination as its
		// two arguments.
		holder.orginAndDestinationValue.setText(getContext().getString(R.string.origin_and_destination, 
				checkInResult.getOrigin(), checkInResult.getDestination()));
		holder.flightNumValue.setText(checkInResult.getFlightNum());
		holder.passengerValue.setText(checkInResult.getName());
		// The creation time is read as epoch milliseconds through Date, then wrapped in a Calendar
		// because getTimelineFormatDate takes one.
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date(checkInResult.getCreatTime()));
		holder.dateValue.setText(IportUtils.getTimelineFormatDate(calendar, getContext()));
		int status = checkInResult.getStatus();
		// Only status 1 shows the success text in seek_bar_orange_color. Any other value, such as
		// 0 or an unknown code, shows the cancel text in blue_text_color.
		if (status == 1) {
			holder.statusValue.setTextColor(getContext().getResources().getColor(R.color.seek_bar_orange_color));
			holder.statusValue.setText(getContext().getString(R.string.checkin_sucess_status));
		} else {
			holder.statusValue.setTextColor(getContext().getResources().getColor(R.color.blue_text_color));
			holder.statusValue.setText(getContext().getString(R.string.checkin_cancel_status));
		}
	}

	@Override
	protected CheckinViewHolder initViewHolder(View v) {
		CheckinViewHolder holder = new CheckinViewHolder();
		holder.orginAndDestinationValue = (TextView) v.findViewById(R.id.origin_and_destination_value);
		holder.flightNumValue = (TextView) v.findViewById(R.id.flight_num_value);
		holder.passengerValue = (TextView) v.findViewById(R.id.passenger_value);
		holder.dateValue = (TextView) v.findViewById(R.id.date_value);
		holder.statusValue = (TextView) v.findViewById(R.id.status_value);
		return holder;
	}
	
	/**
	 * Holds one row's views; initViewHolder fills it and fillViewHolder reads it on each bind.
	 */
	public class CheckinViewHolder extends ViewHolderArrayAdapter.ViewHolder {
		TextView orginAndDestinationValue;
        TextView flightNumValue;
        TextView passengerValue;
        TextView dateValue;
        TextView statusValue;
	}
}
