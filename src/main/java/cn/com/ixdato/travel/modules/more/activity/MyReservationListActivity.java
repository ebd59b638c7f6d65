/*
 * Lists the user's hotel reservations and opens the reservation result screen for a tapped row.
 * The reservation query is not started from onCreate but from loginSuccessful, and its callback
 * either replaces the list contents or switches to the empty view.
 */
package cn.com.ixdato.travel.modules.more.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.com.ixdato.travel.R;
import cn.com.ixdato.travel.common.NeedLoginActivity;
import cn.com.ixdato.travel.modules.hotel.HotelModel;
import cn.com.ixdato.travel.modules.hotel.HotelReservation;
import cn.com.ixdato.travel.modules.hotel.activity.ReserveResultActivity;
import cn.com.ixdato.travel.modules.hotel.service.HotelService;
import cn.com.ixdato.travel.modules.hotel.service.HotelServiceImpl;

import com.syledex.android.mvc.AsyncWorker;

import java.util.ArrayList;
import java.util.List;

public class MyReservationListActivity extends NeedLoginActivity {
	private HotelService hotelService = new HotelServiceImpl();

	private ListView reservationListView;

	private View emptyView;
	
	private ReservationAdapter adapter;
	
	/**
	 * Backing list shared with the adapter; only the query callback replaces its contents.
	 */
	private List<HotelReservation> reservationList = new ArrayList<HotelReservation>();
	
	private HotelModel model = HotelModel.getInstance();
	
	private AsyncWorker<List<HotelReservation>> queryReservationWorker = new AsyncWorker<List<HotelReservation>>() {

		@Override
		public List<HotelReservation> execute() throws Exception {
			return hotelService.queryReservations();
		}

		@Override
		public void callback(List<HotelReservation> reservations)
				throws Exception {
			// A null or empty result hides the list and shows the empty view, and the previous
			// contents are left in place.
			if(reservations!=null && reservations.size()!=0) {
				emptyView.setVisibility(View.GONE);
				reservationListView.setVisibility(View.VISIBLE);
				reservationList.clear();
				reservationList.addAll(reservations);
				adapter.notifyDataSetChanged();
			}else {
				emptyView.setVisibility(View.VISIBLE);
				reservationListView.setVisibility(View.GONE);
			}
		}
	};
	
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1,
				int position, long arg3) {
			// The tapped reservation goes into the HotelModel singleton and its id into the static
			// field on ReserveResultActivity, both before the activity starts.
			model.setReservation(reservationList.get(position));
			ReserveResultActivity.id = reservationList.get(position).getId().intValue();
			startActivity(new Intent(MyReservationListActivity.this,ReserveResultActivity.class));
		}
	}; 

	@Override
	protected void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		setContentView(R.layout.my_reservation_list_layout);
		showHeaderTitle(R.string.my_reservation);
		showTopLeftButton(R.drawable.back_btn_bg);
		
		emptyView = findViewById(R.id.empty_view);
		reservationListView = (ListView) findViewById(R.id.my_order_list);
		adapter = new ReservationAdapter(this, R.layout.reservation_item_layout, reservationList);
		reservationListView.setAdapter(adapter);
		reservationListView.setOnItemClickListener(onItemClickListener);
		
	}

	/**
	 * The only place the query runs, so the list stays empty until this hook is called; each call
	 * starts a new query with the same worker.
	 */
	@Override
	public void loginSuccessful() {
		executeTask(queryReservationWorker);
	}

}
