/*
 * Hosts the hotel search screen as a single fragment and sends its events on to other screens.
 * onCreate runs initData (the layout), findViewById (captures the fragment manager and builds the
 * search fragment with its listeners), initUI (places the fragment) and setListener, in that
 * order. The fragment is configured before initUI commits it. Static helpers let other code swap
 * the fragment in the container through the shared manager. The event listener opens the room
 * list, the result list or the reservation list.
 */
package cn.com.ixdato.travel.modules.hotel;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import cn.com.ixdato.travel.R;
import cn.com.ixdato.travel.common.TravelBaseActivity;
import cn.com.ixdato.travel.common.TravelBaseFragment;
import cn.com.ixdato.travel.modules.hotel.activity.ResultListActivity;
import cn.com.ixdato.travel.modules.hotel.activity.RoomListActivity;
import cn.com.ixdato.travel.modules.hotel.activity.SearchHotelFragment;
import cn.com.ixdato.travel.modules.more.activity.MyReservationListActivity;

public class SearchHotelActivity extends TravelBaseActivity{
	
	/**
	 * Static so that the static fragment helpers can reach it. It holds the manager of the most
	 * recently created instance that is not yet destroyed, and it is null until onCreate has run here.
	 */
	public static FragmentManager fm;
	SearchHotelFragment mstatus1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initData();
		findViewById();
		initUI();
		setListener();
	}
	
	protected void initData() {
		setContentView(R.layout.activity_flight);
	}

	protected void findViewById() {
		fm=getSupportFragmentManager();
		mstatus1=new SearchHotelFragment();
		mstatus1.setListener(hotEventListener);
		
		mstatus1.setTopBtnListener(new TravelBaseFragment.TopBtnEvent() {
			@Override
			public void topRightClick() {
			}
			@Override
			public void topLeftClick() {

				SearchHotelActivity.this.finish();
			}
		});
	}
	

	protected void initUI() {
		initFragment(mstatus1);
	}

	protected void setListener() {

	}

	@Override
	protected void onDestroy() {
		// The field is cleared only when it still points at this instance's manager. Destroying an
		// older instance therefore does not wipe a newer instance's reference.
		if (fm == getSupportFragmentManager()) {
			fm = null;
		}
		super.onDestroy();
	}
	
	public static void changeFragment(Fragment f){
		changeFragment(f, false);
	}
	public static void initFragment(Fragment f){
		changeFragment(f, true);
	}
	
	private static void changeFragment(Fragment f,boolean init) {
		FragmentTransaction ft=fm.beginTransaction();
		ft.replace(R.id.simple_fragment,f);
		// The first placement is not added to the back stack, so pressing back from it leaves the
		// activity. Later swaps are added, so back returns to the previous fragment.
		if (!init) {
			ft.addToBackStack(null);
		}
		ft.commit();
	}
	
	private SearchHotelFragment.HotelEventListener hotEventListener = new SearchHotelFragment.HotelEventListener() {
		
		@Override
		public void bookHotel() {
		    SearchHotelActivity.this.startActivity(new Intent(SearchHotelActivity.this, RoomListActivity.class));
		}

		@Override
		public void showResult(String title) {
		    Intent intent = new Intent(SearchHotelActivity.this, ResultListActivity.class);
		    // The result screen receives the title under the "title" extra.
		    intent.putExtra("title", title);
            SearchHotelActivity.this.startActivity(intent);
            
		}

		@Override
		public void showReservation() {
			SearchHotelActivity.this.startActivity(new Intent(SearchHotelActivity.this, MyReservationListActivity.class));
		}
		
	};

}
