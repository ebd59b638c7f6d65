/*
 * Builds the member-centre screen from vip_service_layout and routes taps on its eight tiles
 * through the fragment's own onClick. The reservation, followed-flight, map_view, tel_view,
 * questionnaire and lucky-draw tiles open their screens only when helper.isLogin() is true;
 * otherwise they open LoginActivity. The user-info and timeline tiles open directly. onResume and
 * onPause record the same Umeng enter and leave events as the traveller-service fragments.
 */
package cn.com.ixdato.travel.modules.tradeservice.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.ixdato.travel.R;
import cn.com.ixdato.travel.common.TravelBaseFragment;
import cn.com.ixdato.travel.modules.more.activity.LoginActivity;
import cn.com.ixdato.travel.modules.more.activity.MyCheckinActivity;
import cn.com.ixdato.travel.modules.more.activity.MyFollowFlightListActivity;
import cn.com.ixdato.travel.modules.more.activity.MyReservationListActivity;
import cn.com.ixdato.travel.modules.more.activity.UserInfoActivity;
import cn.com.ixdato.travel.modules.timeline.activity.TimelineActivity;
import cn.com.ixdato.travel_second_phase.merchant_discount.MyDistcountListActivity;
import cn.com.ixdato.travel_second_phase.questionnaires.MyLuckDrawActivity;
import cn.com.ixdato.travel_second_phase.zxing.activity.CaptureActivity;

import com.umeng.analytics.MobclickAgent;

public class VipFragment extends TravelBaseFragment implements View.OnClickListener {
	
	/**
	 * Field names follow the traveller-service screen, but here guideView holds the my_reservation
	 * tile and transportView holds the my_followed tile.
	 */
	private View guideView;
	
	private View transportView;
	
	private View mapView;
	
	private View telView;
	
	private TradeServiceEventListener listener;

	@Override
	protected View getSubFragmentView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		
		View rootView = inflater.inflate(R.layout.vip_service_layout, container, false);
		
		showTitleText(rootView, R.string.vip_center);
		
		guideView = rootView.findViewById(R.id.my_reservation);
		guideView.setOnClickListener(this);
		
		transportView = rootView.findViewById(R.id.my_followed);
		transportView.setOnClickListener(this);
		
		// On this screen, map_view leads to MyCheckinActivity and tel_view leads to
		// MyDistcountListActivity, as handled in onClick.
		mapView = rootView.findViewById(R.id.map_view);
		mapView.setOnClickListener(this);
		
		telView = rootView.findViewById(R.id.tel_view);
		telView.setOnClickListener(this);
		
		rootView.findViewById(R.id.questionnaires).setOnClickListener(this);
		rootView.findViewById(R.id.lucky_draw).setOnClickListener(this);
		rootView.findViewById(R.id.user_info).setOnClickListener(this);
		
		rootView.findViewById(R.id.timeline_list).setOnClickListener(this);
		
		return rootView;
	}
	
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		
		public void onClick(View view) {
			if(listener != null) {
				switch (view.getId()) {
					case R.id.my_reservation:
						startActivity(new Intent(getActivity(), MyReservationListActivity.class));
						break;
					case R.id.my_followed:
						startActivity(new Intent(getActivity(), MyFollowFlightListActivity.class));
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

	/**
	 * Handles every tile registered in getSubFragmentView without consulting listener, so taps
	 * work whether or not setListener was called. An id with no matching case is ignored.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.questionnaires:
			// When logged in, starts CaptureActivity for a result with a "msg" extra; otherwise
			// opens LoginActivity instead.
			if(helper.isLogin()) {
				// 进入问卷调查
				Intent questionIntent = new Intent(getActivity(), CaptureActivity.class);
				questionIntent.putExtra("msg", "进入问卷调查");
				// Request code 0 is also used for the lucky-draw launch, so the code alone cannot
				// tell the two results apart.
				startActivityForResult(questionIntent, 0);
			}else {
				startActivity(new Intent(getActivity(), LoginActivity.class));
			}
			break;
		// User info and timeline are the only tiles in this switch opened without a login check.
		case R.id.user_info:
			startActivity(new Intent(getActivity(), UserInfoActivity.class));
			break;
		case R.id.map_view:
			if(helper.isLogin()) {
				startActivity(new Intent(getActivity(), MyCheckinActivity.class));
			}else {
				startActivity(new Intent(getActivity(), LoginActivity.class));
			}
			break;
		case R.id.tel_view:
			if(helper.isLogin()) {
				startActivity(new Intent(getActivity(), MyDistcountListActivity.class));
			}else {
				startActivity(new Intent(getActivity(), LoginActivity.class));
			}
			break;
		case R.id.my_reservation:
			if(helper.isLogin()) {
				startActivity(new Intent(getActivity(), MyReservationListActivity.class));
			}else {
				startActivity(new Intent(getActivity(), LoginActivity.class));
			}
			break;
		case R.id.my_followed:
			if(helper.isLogin()) {
				startActivity(new Intent(getActivity(), MyFollowFlightListActivity.class));
			}else {
				startActivity(new Intent(getActivity(), LoginActivity.class));
			}
			break;
			
		case R.id.timeline_list:
			startActivity(new Intent(getActivity(), TimelineActivity.class));
			break;
			
		case R.id.lucky_draw:
			if(helper.isLogin()) {
				// 我的抽奖
				startActivityForResult(new Intent(getActivity(), MyLuckDrawActivity.class), 0);
			}else {
				startActivity(new Intent(getActivity(), LoginActivity.class));
			}
			break;
		}
		
	}
	
}
