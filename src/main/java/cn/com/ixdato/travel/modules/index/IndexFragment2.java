/*
 * Builds an alternative home menu from index_layout whose five tiles only report integer keys and
 * never start activities themselves. Views are looked up and given this fragment as their click
 * handler in getSubFragmentView. Clicks have no effect until setOnIndexClicklistener has been
 * called.
 */
package cn.com.ixdato.travel.modules.index;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.ixdato.travel.R;
import cn.com.ixdato.travel.common.TravelBaseFragment;

public class IndexFragment2 extends TravelBaseFragment implements View.OnClickListener {
	private View flightStateLayout;
	private View flightCheckInLayout;
	private View travellerServiceLayout;
	private View hotelLayout;
	private View middleLayout;
	private OnIndexMenuClicklistener listener;
	
	@Override
	protected View getSubFragmentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View ret = inflater.inflate(R.layout.index_layout, null);
		flightStateLayout = ret.findViewById(R.id.letf_top_layout);
		flightCheckInLayout = ret.findViewById(R.id.right_top_layout);
		travellerServiceLayout = ret.findViewById(R.id.letf_bottom_layout);
		hotelLayout = ret.findViewById(R.id.right_bottom_layout);
		middleLayout = ret.findViewById(R.id.middle_layout);
		flightStateLayout.setOnClickListener(this);
		flightCheckInLayout.setOnClickListener(this);
		travellerServiceLayout.setOnClickListener(this);
		hotelLayout.setOnClickListener(this);
		middleLayout.setOnClickListener(this);
		return ret;
	}
	
	@Override
	public void onClick(View v) {
		// Clicks are ignored while no listener is set. Keys are -5 for the middle tile, 1 and 3
		// for the top tiles, 4 and 7 for the bottom ones, and 0 for any other view.
		if (listener != null) {
			int key = 0;
			switch (v.getId()) {
			case R.id.middle_layout:
				key = -5;
				break;
			case R.id.letf_top_layout:
				key = 1;
				break;
			case R.id.right_top_layout:
				key = 3;
				break;
			case R.id.letf_bottom_layout:
				key = 4;
				break;
			case R.id.right_bottom_layout:
				key = 7;
				break;
			}
			listener.onMenuItemClick(key);
		}
	}
	
	public void setOnIndexClicklistener(OnIndexMenuClicklistener listener) {
		this.listener = listener;
	}
	
	/**
	 * A distinct type from IndexFragment's interface of the same name, so a host must implement
	 * each one it hooks up.
	 */
	public interface OnIndexMenuClicklistener{
		void onMenuItemClick(int key);
	}
}
