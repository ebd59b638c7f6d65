/*
 * Shows a reduced traveller-service screen from trade_service_layout2 with guide, transport and
 * map tiles. Taps on those tiles go to the host's TradeServiceEventListener. One click handler
 * dispatches by view id and ignores taps until setListener supplies a non-null listener. onResume
 * and onPause record the same Umeng enter and leave events as TradeServiceFragment. Its listener
 * interface is a separate type from TradeServiceFragment's, so a host serving both fragments must
 * implement each one.
 */
package cn.com.ixdato.travel.modules.tradeservice.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.ixdato.travel.R;
import cn.com.ixdato.travel.common.TravelBaseFragment;

import com.umeng.analytics.MobclickAgent;

public class TradeServiceFragment2 extends TravelBaseFragment {
	
	private View guideView;
	
	private View transportView;
	
	private View mapView;
	
	private View telView;
	
	/**
	 * Null until setListener is called, and while null, taps on every tile are ignored.
	 */
	private TradeServiceEventListener listener;

	@Override
	protected View getSubFragmentView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		
		View rootView = inflater.inflate(R.layout.trade_service_layout2, container, false);
		
		showTitleText(rootView, R.string.traveller_service);
		
		guideView = rootView.findViewById(R.id.guide_view);
		guideView.setOnClickListener(onClickListener);
		
		transportView = rootView.findViewById(R.id.transport_view);
		transportView.setOnClickListener(onClickListener);
		
		mapView = rootView.findViewById(R.id.map_view);
		mapView.setOnClickListener(onClickListener);
		
		return rootView;
	}
	
	/**
	 * Created by a field initializer, so it is ready before getSubFragmentView attaches it to the
	 * tiles.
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
				default:
					break;
				}
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();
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

	public static interface TradeServiceEventListener {
		
		void guideClick();
		
		void transportClick();
		
		void mapViewClick();
		
		void telClick();
	}
	
}
