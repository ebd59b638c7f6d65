/*
 * Shows flights in a list through a hand-written BaseAdapter over the list passed in, using the
 * view-holder pattern. getView inflates a row once, caches its child views in a Holder stored as
 * the row's tag, and reads that tag back when the list recycles the row. Each bind fills the
 * route, time, airline and status text, and tags the row and the follow icon with their Flight.
 * One click listener reads that tag back and uses the view id to pick the callback: row clicks go
 * to flightClick and follow-icon clicks go to followClick, on the listener set through
 * setFlightListener.
 */
package cn.com.ixdato.travel.modules.flight.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.ixdato.travel.R;
import cn.com.ixdato.travel.modules.flight.Airline;
import cn.com.ixdato.travel.modules.flight.Flight;
import cn.com.ixdato.travel.utils.FlightUtils;

import com.syledex.android.widgets.imageview.AsyncImageView;
import com.syledex.core.android.utils.StringUtils;

import java.util.List;

public class FlightAdapter2 extends BaseAdapter {

	/**
	 * The caller's list is held by reference, so changes the caller makes to it appear after the
	 * adapter is notified.
	 */
	private List<Flight>flights;
	private Context mContext;
	
	public FlightAdapter2(Context context,List<Flight> data){
		this.flights=data;
		this.mContext=context;
	}
	
	@Override
	public int getCount() {
		return flights.size();
	}

	@Override
	public Object getItem(int position) {
		return flights.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder mHolder;
		// A null convertView means there is no row to reuse, so one is inflated and its child
		// lookups are stored as the tag. Otherwise the Holder from the earlier inflation is read
		// back.
		if(convertView==null){
			mHolder = new Holder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.flight_list_item_layout2, null);
			mHolder.time_value = (TextView) convertView.findViewById(R.id.time_value);
			mHolder.time_value2 = (TextView) convertView.findViewById(R.id.time_value2);
			mHolder.airline_name_value = (TextView) convertView.findViewById(R.id.airline_name_value);
			mHolder.flight_code_value = (TextView) convertView.findViewById(R.id.flight_code_value);
			mHolder.airlineLogo = (AsyncImageView) convertView.findViewById(R.id.airline_logo);
			mHolder.tv_star = (TextView) convertView.findViewById(R.id.tv_star);
			mHolder.tv_end = (TextView) convertView.findViewById(R.id.tv_end);
			mHolder.line1 = convertView.findViewById(R.id.line1);
			mHolder.line2 = convertView.findViewById(R.id.line2);
			
			mHolder.ll_item = convertView.findViewById(R.id.ll_item);
			mHolder.iv_follower = convertView.findViewById(R.id.iv_follower);
			mHolder.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
			convertView.setTag(mHolder);
		}else{
			mHolder = (Holder) convertView.getTag();
		}
		
		Flight flight = flights.get(position);
		String orgin = flight.getOrgin();
		mHolder.tv_star.setText(orgin);
		String destination = flight.getDestination();
		mHolder.tv_end.setText(destination);
		
		String status = flight.getFlightStatus();
		
		// FlightUtils derives a time from the status and the flight. A value of 0 is treated as no
		// time and leaves both time fields blank instead of formatting a zero.
		long timeValue = FlightUtils.getTimeValue(status, flight);
		String time="";
		if(timeValue!=0)
			time = FlightUtils.getFormatTimeText(timeValue);
		mHolder.time_value.setText(time);
		mHolder.time_value2.setText(time);
		
		Airline airline = flight.getAirline();
		// Logo and airline name come from the flight's airline, and are cleared when it has none.
		if (airline != null) {
			String logoUrl = airline.getAirlinesLogoUrl();
			if(StringUtils.isNotEmpty(logoUrl)){
				// The transparent logo is set as the loading image before the URL is fetched, and
				// the fetch skips the memory cache.
				mHolder.airlineLogo.setLoadingImageResource(R.drawable.transparent_logo);
				mHolder.airlineLogo.loadImageWithoutMemoryCache(logoUrl);
			}
			else
				mHolder.airlineLogo.setImageResource(R.drawable.transparent_logo);
			
			String airlineName = airline.getCnAbbr();
			
			mHolder.airline_name_value.setText(airlineName);
		} else {
			mHolder.airlineLogo.setImageResource(R.drawable.transparent_logo);
			mHolder.airline_name_value.setText("");
		}

		mHolder.line1.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		mHolder.line2.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		
		// The tags carry the bound Flight so the shared click listener can recover it. They are
		// reset on every bind because recycled rows move to new positions.
		mHolder.iv_follower.setTag(flight);
		mHolder.ll_item.setTag(flight);
		mHolder.ll_item.setOnClickListener(onClickListener);
		mHolder.iv_follower.setOnClickListener(onClickListener);
		
		String filghtCode = flight.getFlightNum();
		mHolder.flight_code_value.setText(filghtCode);
		
		mHolder.tv_status.setText(flight.getFlightStatusName());
		return convertView;
	}
	
	
	
	public class Holder{
		public TextView time_value;
		public TextView time_value2;
		public TextView airline_name_value;
		public TextView flight_code_value;
		public AsyncImageView airlineLogo;
		public TextView tv_star;
		public TextView tv_end;
		public TextView tv_status;
		private View line1;
		private View line2;
		private View ll_item;
		private View iv_follower;
	}
	
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The tag set in getView supplies the flight, and the view id selects which callback
			// runs. Any other id does nothing.
			Flight flight = (Flight)v.getTag();
			switch (v.getId()) {
			
			case R.id.ll_item:
				flightListener.flightClick(flight);
				break;
			case R.id.iv_follower:
				flightListener.followClick(flight);
				break;
			default:
				break;
			}
		}
	};
	
	private FlightEventListener flightListener;
	
	public FlightEventListener getFlightListener() {
		return flightListener;
	}

	public void setFlightListener(FlightEventListener flightListener) {
		this.flightListener = flightListener;
	}

	public interface FlightEventListener
    {
        public void shareClick(Flight f);
        public void followClick(Flight f);
        public void flightClick(Flight f);
    }
}
