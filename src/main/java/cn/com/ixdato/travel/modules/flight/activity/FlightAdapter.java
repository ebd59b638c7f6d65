/*
 * Specializes FlightStateAdapter for flight rows. getNewViewHolder supplies a plain
 * FlightViewHolder. getHiddenBtnView inflates flight_btn_layout and gives it full-width,
 * content-height LinearLayout params, but returns null.
 */
package cn.com.ixdato.travel.modules.flight.activity;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import cn.com.ixdato.travel.R;
import cn.com.ixdato.travel.modules.flight.Flight;

import java.util.List;

public class FlightAdapter extends FlightStateAdapter<FlightViewHolder>{
	
	public FlightAdapter(Context context, int resource, List<Flight> data){
		super(context, resource, data);
		
	}

	@Override
	protected FlightViewHolder getNewViewHolder() {
		return new FlightViewHolder();
	}

	@Override
	protected View getHiddenBtnView(FlightViewHolder holder) {
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		View btns = inflater.inflate(R.layout.flight_btn_layout,null);
		btns.setLayoutParams(lp);
		return null;
	}
	
}
