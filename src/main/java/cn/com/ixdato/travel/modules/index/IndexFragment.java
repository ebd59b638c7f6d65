/*
 * Builds the home screen menu. The layout's tiles all go to one click handler, which either opens
 * a feature screen itself or only reports an integer key to a registered listener. The WiFi and
 * coupon tiles choose their target screen by login state. The latest fragment to build its view is
 * exposed through the public static instance field and cleared on destroy only while it still
 * points to that fragment.
 */
package cn.com.ixdato.travel.modules.index;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.ixdato.travel.R;
import cn.com.ixdato.travel.common.TravelBaseFragment;
import cn.com.ixdato.travel.modules.more.activity.LoginActivity;
import cn.com.ixdato.travel_second_phase.a_key_wifi.ConnectWifiActivity;
import cn.com.ixdato.travel_second_phase.a_key_wifi.TemporaryConectActivity;
import cn.com.ixdato.travel_second_phase.fragment_activity.ActivityCheakIn;
import cn.com.ixdato.travel_second_phase.fragment_activity.ActivityFlightState;
import cn.com.ixdato.travel_second_phase.merchant_discount.DistcountListActivity;
import cn.com.ixdato.travel_second_phase.navigation.AirPortActivity;
import cn.com.ixdato.travel_second_phase.park_service.ParkMainActivity;
import cn.com.ixdato.travel_second_phase.utils.MyLog;

public class IndexFragment extends TravelBaseFragment implements View.OnClickListener {
	private View flightStateLayout;
	private View flightCheckInLayout;
	private View middleLayout;
	private View aKeyWifi;
	private OnIndexMenuClicklistener listener;
	
	private TextView tv_username;
	
	/**
	 * Set when the view is built and reset to null in onDestroy, so it is null before the first
	 * build and after destruction.
	 */
	public static IndexFragment instance;
	@Override
	protected View getSubFragmentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View ret = inflater.inflate(R.layout.index_layout2, null);
		flightStateLayout = ret.findViewById(R.id.letf_top_layout);
		flightCheckInLayout = ret.findViewById(R.id.right_top_layout);
		middleLayout = ret.findViewById(R.id.middle_layout);
		aKeyWifi = ret.findViewById(R.id.ll_wifi);
		tv_username = (TextView) ret.findViewById(R.id.tv_username);
		flightStateLayout.setOnClickListener(this);
		flightCheckInLayout.setOnClickListener(this);
		middleLayout.setOnClickListener(this);
		aKeyWifi.setOnClickListener(this);
		
		ret.findViewById(R.id.airport_navigation).setOnClickListener(this);
		ret.findViewById(R.id.park_service).setOnClickListener(this);
		ret.findViewById(R.id.coupons).setOnClickListener(this);
		this.instance=this;
		// Must run after tv_username is looked up above, because setUserName writes straight into
		// it.
		setUserName();
		return ret;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The identity check stops an older fragment's destruction from clearing a newer fragment
		// that has already replaced it.
		if (instance == this) {
			instance = null;
		}
	}
	
	@Override
	public void onClick(View v) {
		// Without a listener nothing happens, not even the activity launches below. Every path
		// then ends in the same listener callback.
		if (listener != null) {
			int key = 0;
			switch (v.getId()) {
			case R.id.middle_layout:
				key = -5;
				break;
			case R.id.letf_top_layout:
				Intent intent = new Intent(getActivity(), ActivityFlightState.class);
				intent.putExtra("tag", true);
				startActivity(intent);
				break;
             case R.id.right_top_layout:
            	 //航班值机
            	 Intent intent2 = new Intent(getActivity(), ActivityCheakIn.class);
 				 startActivity(intent2);
            	break;
			case R.id.letf_bottom_layout:
				key = 4;
				break;
			case R.id.right_bottom_layout:
				key = 7;
				break;
				//WIFI自助接入
				case R.id.ll_wifi:
					// Logged-in users go straight to ConnectWifiActivity, and everyone else gets
					// TemporaryConectActivity.
					if(helper.isLogin()){
						Intent intent1 = new Intent(getActivity(), ConnectWifiActivity.class);
						startActivity(intent1);
					}else{
						Intent intent1 = new Intent(getActivity(), TemporaryConectActivity.class);
						startActivity(intent1);
					}
					break;
				case R.id.airport_navigation:
					//机场导航
					Intent intent4 = new Intent(getActivity(), AirPortActivity.class);
					startActivity(intent4);
					break;
				case R.id.park_service:
					//停车服务
					Intent intent3 = new Intent(getActivity(), ParkMainActivity.class);
					startActivity(intent3);
					break;
				case R.id.coupons:
					//优惠券
					if(helper.isLogin()){
						Intent intent1 = new Intent(getActivity(), DistcountListActivity.class);
						startActivity(intent1);
					}else{
						startActivity(new Intent(getActivity(), LoginActivity.class));
					}
					break;

			}
			// Reached for every id, so any tile that starts an activity above, or any unmatched
			// view, still reports the default key 0.
			listener.onMenuItemClick(key);
		}
	}
	
	public void setOnIndexClicklistener(OnIndexMenuClicklistener listener) {
		this.listener = listener;
	}
	
	/**
	 * Receives the key from onClick: -5 for the middle tile, 4 and 7 for the two bottom ids, 0 for
	 * everything else.
	 */
	public interface OnIndexMenuClicklistener{
		void onMenuItemClick(int key);
	}
	//设置显示用户名称
	public void setUserName(){
				// Reads the login state afresh on each call, so calling it again refreshes the
				// label; logged-out users see an empty string.
				MyLog.i("helper.getUsername()"+helper.getUsername());
				if(helper.isLogin()){
					tv_username.setText(helper.getUsername());
				}else{
					tv_username.setText("");
				}
	}
}
