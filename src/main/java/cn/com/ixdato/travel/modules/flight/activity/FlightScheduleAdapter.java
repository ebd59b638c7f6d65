/*
 * Binds flight schedule entries to rows built around a horizontal scroll view whose visible part
 * is sized to the screen width. initViewHolder attaches one shared touch listener to each scroll
 * view and one shared click listener to each function button, and tags both with the row's holder.
 * The touch listener tracks lastOpenView, the row last dragged sideways, and scrolls it back when
 * another row is dragged. The click listener passes the holder's flight to shareFlight on the
 * ScheduleAdapterListener. fillViewHolder fills the route, days, date range, airline and times
 * from the Flight.
 */
package cn.com.ixdato.travel.modules.flight.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.ixdato.travel.R;
import cn.com.ixdato.travel.TravelApplicationHelper;
import cn.com.ixdato.travel.modules.flight.Airline;
import cn.com.ixdato.travel.modules.flight.Flight;

import com.syledex.android.widgets.ViewHolderArrayAdapter;
import com.syledex.android.widgets.imageview.AsyncImageView;
import com.syledex.core.android.lang.DateTimeFormat;
import com.syledex.core.android.log.LogUtils;
import com.syledex.core.android.utils.StringUtils;

import java.util.Date;
import java.util.List;

public class FlightScheduleAdapter extends ViewHolderArrayAdapter<FlightScheduleAdapter.FlightScheduleViewHolder, Flight> {

	/**
	 * Half of the flight_btn_view_width dimension in pixels. The int cast happens before the
	 * integer division, so 161.5px gives 161 / 2 = 80.
	 */
	protected int btnViewWidth;
	protected LayoutInflater inflater;
	private Context mContext;
	/**
	 * Shared by all rows. It holds the scroll view last marked open by the touch listener, or null
	 * before any swipe.
	 */
	protected HorizontalScrollView lastOpenView;
	private int screenWidth;
	
	public FlightScheduleAdapter(Context context, int resource, List<Flight> data) {
		super(context, resource, data);
		mContext = context;
		// Read once here and reused by initViewHolder as the width of every row's visible part.
		screenWidth = TravelApplicationHelper.getInstance().getScreenWidth();
		btnViewWidth = (int) getContext().getResources().getDimension(
				R.dimen.flight_btn_view_width) / 2;
		inflater = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	protected void fillViewHolder(
			FlightScheduleViewHolder holder, int position) {
		Flight flight = getItem(position);
		holder.statusIcon.setBackgroundResource(R.color.start_off);
		// Stored so the function button's click, which only reaches the holder through its tag,
		// can find the bound flight.
		holder.flight = flight;
		String orgin = flight.getOrgin();
		if(StringUtils.isNotEmpty(orgin))
			holder.orginValue.setText(orgin);
		String destination = flight.getDestination();
		if(StringUtils.isNotEmpty(destination))
			holder.destinationValue.setText(destination);
		String dayFlay = flight.getDayFlay();
		if(StringUtils.isNotEmpty(dayFlay))
			holder.dayFlayValue.setText(mContext.getString(R.string.dayflay,dayFlay));
		// fDate and tDate are treated as millisecond timestamps. The scope text is set only when
		// both dates format to non-empty strings.
		String startDate = DateTimeFormat.formatDate(new Date(flight.getfDate()));
		String endDate = DateTimeFormat.formatDate(new Date(flight.gettDate()));
		if(StringUtils.isNotEmpty(startDate) && StringUtils.isNotEmpty(endDate))
			holder.scheduleScopeValue.setText(mContext.getString(R.string.flight_schedule_scope,startDate,endDate));
		
		Airline airline = flight.getAirline();
		if(airline != null){
			String logoUrl = airline.getAirlinesLogoUrl();
			LogUtils.d("test" , "logo:" + logoUrl);
			holder.airlineLogo.loadImage(logoUrl);
			String airlineName = airline.getCnAbbr();
			holder.airlineNameValue.setText(airlineName);
			String filghtCode = flight.getFlightNum();
			// The flight code is shown as the airline's IATA code followed by the flight number.
			holder.flightCodeValue.setText(airline.getIata() + filghtCode);
		}else{
			holder.airlineLogo.setImageResource(R.drawable.transparent_logo);
			holder.airlineNameValue.setText("");
		}
		
		String starOffTime = flight.getfTime();
		if(StringUtils.isNotEmpty(starOffTime))
			holder.startTimeValue.setText(starOffTime);
		String arriveTime = flight.gettTime();
		if(StringUtils.isNotEmpty(arriveTime))
			holder.arriveTimeValue.setText(arriveTime);
	}

	@Override
	protected FlightScheduleViewHolder initViewHolder(View view) {
		FlightScheduleViewHolder holder = new FlightScheduleViewHolder();
		holder.statusIcon = (ImageView) view.findViewById(R.id.status_icon);
		holder.orginValue = (TextView) view.findViewById(R.id.orgin_value);
		holder.destinationValue = (TextView) view.findViewById(R.id.destination_value);
		holder.dayFlayValue = (TextView) view.findViewById(R.id.weekday_value);
		holder.scheduleScopeValue = (TextView) view.findViewById(R.id.schedule_time_scope_value);
		holder.airlineNameValue = (TextView) view.findViewById(R.id.airline_name_value);
		holder.flightCodeValue = (TextView) view.findViewById(R.id.flight_code_value);
		holder.airlineLogo = (AsyncImageView) view.findViewById(R.id.airline_logo);
		holder.startTimeValue = (TextView) view.findViewById(R.id.start_off_time_value);
		holder.arriveTimeValue = (TextView) view.findViewById(R.id.arrive_time_value);
		
		holder.scrollView = (HorizontalScrollView) view
				.findViewById(R.id.scroll_view);
		holder.scrollView.setOnTouchListener(onTouchListener);
		holder.scrollView.setTag(holder);
		
		holder.visibleView = (RelativeLayout) view
				.findViewById(R.id.visible_view);
		// The visible part gets the full screen width. LinearLayout params are used, which matches
		// a LinearLayout parent.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				screenWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
		holder.visibleView.setLayoutParams(lp);
		holder.functionBtn = (Button) view.findViewById(R.id.function_btn);
		holder.functionBtn.setOnClickListener(onClickListener);
		holder.functionBtn.setTag(holder);
		
		return holder;
	}

	// Collapses the previously opened row when another row is swiped
	private View.OnTouchListener onTouchListener = new View.OnTouchListener() {
		// The x of the latest ACTION_DOWN. It is shared by all rows because one listener instance
		// serves every scroll view.
		private float downX = 0;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean flag = false;
			switch(event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downX = event.getX();
				break;
			case MotionEvent.ACTION_MOVE:
				// Only a row other than the currently open one can take over; moves on the open
				// row itself are ignored here.
				if (lastOpenView != v) {
					if (!flag) {
						float initX = downX;
						float moveX = event.getX();
						float dif = initX - moveX;
						// initX is the x of the last ACTION_DOWN. A move more than 10px either way
						// from it marks this row as open and scrolls the previously open row back
						// to 0.
						if (Math.abs(dif) > 10) {
							if (v != lastOpenView && lastOpenView != null) {
								lastOpenView.smoothScrollTo(0, 0);
							}
							lastOpenView = (HorizontalScrollView) v;
						}
					}
				}
				break;
			case MotionEvent.ACTION_UP:
				
				break;
			default:
				break;
			}
			// Returning false leaves the event unconsumed, so the HorizontalScrollView still does
			// its own scrolling.
			return false;
		}
	};

	public class FlightScheduleViewHolder extends ViewHolder {
		ImageView statusIcon;
		TextView orginValue;
		TextView destinationValue;
		TextView dayFlayValue;
		TextView scheduleScopeValue;
		TextView airlineNameValue;
		TextView flightCodeValue;
		AsyncImageView airlineLogo;
		TextView startTimeValue;
		TextView arriveTimeValue;
		TextView endDateValue;
		Flight flight;

		HorizontalScrollView scrollView;
		LinearLayout btnView;
		RelativeLayout visibleView;
		Button functionBtn;
	}

	private ScheduleAdapterListener listener;

	public ScheduleAdapterListener getListener() {
		return listener;
	}

	public void setListener(ScheduleAdapterListener l) {
		this.listener = l;
	}

	public interface ScheduleAdapterListener {
		public void shareFlight(Flight flight);
	}
	
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// With no listener set the click does nothing. Otherwise the holder tag supplies the
			// flight to share.
			if (listener != null) {
				FlightScheduleViewHolder holder = (FlightScheduleViewHolder) v.getTag();
				listener.shareFlight(holder.flight);
			}
			
		}
	};
}
