/*
 * Builds the traveller-service screen from trade_service_layout and gives all seven tappable tiles
 * one shared click handler. Guide, transport, map and phone taps are forwarded to the host's
 * TradeServiceEventListener. Shop, call and lost-and-found taps start their activities directly.
 * The handler ignores every tap, including the three tiles that never use the listener, until
 * setListener has supplied a non-null listener. onResume and onPause record Umeng enter and leave
 * events.
 */
package cn.com.ixdato.travel.modules.tradeservice.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.ixdato.travel.R;
import cn.com.ixdato.travel.common.TravelBaseFragment;
import cn.com.ixdato.travel.modules.call.CallActivity;
import cn.com.ixdato.travel.modules.shop.ShopActivity;
import cn.com.ixdato.travel_second_phase.lost_found.LostFoundFA;

import com.umeng.analytics.MobclickAgent;

public class TradeServiceFragment extends TravelBaseFragment {
	
	private View guideView;
	
	private View transportView;
	
	private View mapView;
	
	private View telView;
	
	private View shopView;
	
	private View callView;
	
	/**
	 * Null until setListener is called, and while null, onClick does nothing for any tile.
	 */
	private TradeServiceEventListener listener;

	@Override
	protected View getSubFragmentView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		
		View rootView = inflater.inflate(R.layout.trade_service_layout, container, false);
		
		showTitleText(rootView, R.string.traveller_service);
		
		guideView = rootView.findViewById(R.id.guide_view);
		guideView.setOnClickListener(onClickListener);
		
		transportView = rootView.findViewById(R.id.transport_view);
		transportView.setOnClickListener(onClickListener);
		
		mapView = rootView.findViewById(R.id.map_view);
		mapView.setOnClickListener(onClickListener);
		
		telView = rootView.findViewById(R.id.tel_view);
		telView.setOnClickListener(onClickListener);
		
		shopView = rootView.findViewById(R.id.shop_view);
		shopView.setOnClickListener(onClickListener);
		
		callView = rootView.findViewById(R.id.call_view);
		callView.setOnClickListener(onClickListener);
		
		// Only this tile is registered without keeping a field, since nothing else here refers to
		// its view.
		rootView.findViewById(R.id.lostfound_view).setOnClickListener(onClickListener);
		return rootView;
	}
	
	/**
	 * Assigned by a field initializer during construction, so it already exists when
	 * getSubFragmentView registers it on the tiles.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		
		public void onClick(View view) {
			if(listener != null) {
				switch (view.getId()) {
				case R.id.guide_view:
					listener.guideClick();
					break;
				case R.id.transport_view:
					listener.transportClick();
					break;
				case R.id.map_view:
					listener.mapViewClick();
					break;
				case R.id.tel_view:
					listener.telClick();
					break;
				// These three cases use the host activity as the Intent context and bypass the
				// listener, though they still run only when a listener is set.
				case R.id.shop_view:
					startActivity(new Intent(getActivity(), ShopActivity.class));
					break;
				case R.id.call_view:
					startActivity(new Intent(getActivity(), CallActivity.class));
					break;
				case R.id.lostfound_view:
					startActivity(new Intent(getActivity(), LostFoundFA.class));
					break;
				default:
					break;
				}
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		// Paired with the leave event in onPause, so each time the screen is visible it is bounded
		// by one enter and one leave event.
		MobclickAgent.onEvent(getActivity(), "travel_service");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onEvent(getActivity(), "travel_service_out");
	}

	public TradeServiceEventListener getListener() {
		return listener;
	}

	public void setListener(TradeServiceEventListener listener) {
		this.listener = listener;
	}

	/**
	 * Callbacks the host implements for the four tiles this fragment does not handle itself, each
	 * called from onClick on the UI thread.
	 */
	public static interface TradeServiceEventListener {
		
		void guideClick();
		
		void transportClick();
		
		void mapViewClick();
		
		void telClick();
	}
	
}
