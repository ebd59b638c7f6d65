/*
 * Extends the shared flight list adapter for followed flights. Each row gets a hidden one-button
 * panel for deletion. Rows whose flight reports isFirst also get a date header with day, month and
 * weekday. Row taps and delete taps pass the row's Flight to a FollowListEventListener and do
 * nothing while none is set.
 */
package cn.com.ixdato.travel.modules.more.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.ixdato.travel.R;
import cn.com.ixdato.travel.modules.flight.Flight;
import cn.com.ixdato.travel.modules.flight.activity.FlightStateAdapter;
import cn.com.ixdato.travel.modules.flight.activity.FlightViewHolder;

import java.util.Calendar;
import java.util.List;

@SuppressLint("DefaultLocale")
public class FollowedFlightAdapter extends FlightStateAdapter<FollowedFlightAdapter.FollowedFlightHolder>{
	private FollowListEventListener followListListener;
	/**
	 * Indexed by Calendar.DAY_OF_WEEK - 1, so entry 0 must be Sunday and the array needs at least
	 * seven entries.
	 */
	private String[] weekdays;
	
	/**
	 * Shared by every row's button; it recovers the row's Flight from the FollowedFlightHolder
	 * stored as the clicked view's tag.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (followListListener != null) {
				FollowedFlightHolder holder = (FollowedFlightHolder) v.getTag();
				Flight flight = holder.flight;
				switch (v.getId()) {
				case R.id.visible_view:
					followListListener.flightClick(flight);
					break;
				case R.id.function_btn:
					followListListener.deleteClick(flight);
					break;
				}
			}
		}
	};
	
	public FollowedFlightAdapter(Context context, int resourceId, List<Flight> data) {
		super(context, resourceId, data);
		weekdays = context.getResources().getStringArray(R.array.weekday_array);
	}

	@SuppressLint("DefaultLocale")
	@Override
	protected void fillViewHolder(FollowedFlightHolder holder, int position) {
		super.fillViewHolder(holder, position);
		Flight flight = getItem(position);
		// Applied after the base class fills the row, so completed flights end up in the defult
		// colour; other flights keep what the base class set.
		if (flight.isComplete()) {
			holder.statusIcon.setBackgroundResource(R.color.defult);
			holder.statusValue.setTextColor(getContext().getResources().getColor(R.color.defult));
		}
		long time = flight.getScheduleTime();
		if (!flight.isFirst()) {
			// Both branches set visibility, because a reused row view may still show a header left
			// over from another position.
			holder.dateView.setVisibility(View.GONE);
		} else {
			holder.dateView.setVisibility(View.VISIBLE);
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(time);
			// Days and months are padded to two digits, so 5 March gives "05" and "03"; the +1 is
			// needed because Calendar.MONTH counts from 0.
			String date = String.format("%02d", c.get(Calendar.DAY_OF_MONTH));
			holder.dateValue.setText(date);
			String month = String.format("%02d", c.get(Calendar.MONTH) + 1);
			holder.monthValue.setText(month);
			holder.weekDayValue.setText(weekdays[c.get(Calendar.DAY_OF_WEEK) - 1]);
		}
	}

	@Override
	protected FollowedFlightHolder initViewHolder(View v) {
		FollowedFlightHolder holder = super.initViewHolder(v);
		holder.dateView = v.findViewById(R.id.flight_date_layout);
		holder.dateValue = (TextView) v.findViewById(R.id.date_value);
		holder.weekDayValue = (TextView) v.findViewById(R.id.weekday_value);
		holder.monthValue = (TextView) v.findViewById(R.id.month_value);
		return holder;
	}

	@Override
	protected void getBtnViewWidth() {
		// The cast applies before the division, so a dimension of 161.5 becomes 161 and then 80 by
		// integer division.
		btnViewWidth = (int) getContext().getResources().getDimension(R.dimen.flight_btn_view_width) / 2;
	}

	@Override
	protected FollowedFlightHolder getNewViewHolder() {
		return new FollowedFlightHolder();
	}

	@Override
	protected View getHiddenBtnView(FollowedFlightHolder holder) {
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// The view is inflated without a parent, so wrap-content layout params are set on it
		// explicitly.
		View btns = inflater.inflate(R.layout.single_flight_btn_layout, null);
		btns.setLayoutParams(lp);
		holder.functionBtn = btns.findViewById(R.id.function_btn);
		holder.functionBtn.setOnClickListener(onClickListener);
		// The tag lets the shared onClickListener find this holder and its Flight.
		holder.functionBtn.setTag(holder);
		return btns;
	}

	@Override
	protected void flightClick(View v) {
		// Gets the holder from the tapped view's tag and forwards its Flight only when a listener
		// is set.
		FlightViewHolder holder = (FlightViewHolder) v.getTag();
		Flight flight = holder.flight;
		if (followListListener != null) {
			followListListener.flightClick(flight);
		}
	}
	
	public interface FollowListEventListener {
		public void flightClick(Flight flight);
		public void deleteClick(Flight flight);
	}

	public FollowListEventListener getFollowListListener() {
		return followListListener;
	}

	public void setFollowListListener(FollowListEventListener followListListener) {
		this.followListListener = followListListener;
	}

	public class FollowedFlightHolder extends FlightViewHolder {
		public View functionBtn;
        View dateView;
        TextView dateValue;
        TextView weekDayValue;
        TextView monthValue;
	}
}
