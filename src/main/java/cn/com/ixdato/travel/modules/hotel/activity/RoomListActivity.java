/*
 * Shows the hotel already chosen in the shared HotelModel and lists its rooms that are free for
 * the stay dates. onCreate reads the hotel and query parameters from the model, fills the header
 * views and the image gallery, wires the room adapter, then runs queryAvailableRoomWorker, whose
 * callback either fills the list or shows the empty view. Changing a date in the picker writes
 * both dates into the shared queryParam and runs the same worker again. Taps on list items and
 * header views go to adapterListener. For room detail or booking, it stores the chosen room in the
 * model rather than passing it in the intent.
 */
package cn.com.ixdato.travel.modules.hotel.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.ixdato.travel.R;
import cn.com.ixdato.travel.common.TravelBaseActivity;
import cn.com.ixdato.travel.modules.hotel.Hotel;
import cn.com.ixdato.travel.modules.hotel.HotelModel;
import cn.com.ixdato.travel.modules.hotel.Room;
import cn.com.ixdato.travel.modules.hotel.RoomQueryParam;
import cn.com.ixdato.travel.modules.hotel.service.HotelService;
import cn.com.ixdato.travel.modules.hotel.service.HotelServiceImpl;
import cn.com.ixdato.travel.utils.IportUtils;
import cn.com.ixdato.travel.widgets.PagerGallery;

import com.syledex.android.mvc.AsyncWorker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class RoomListActivity extends TravelBaseActivity {

	private PagerGallery hotelPicGallery;
	
	private LinearLayout pageControlView;

	private TextView hotelNameValue;

	private TextView hotelTelValue;

	private TextView hotelLocationValue;

	private View hotelLocationBtn;

	private TextView hotelInfoValue;

	private View hotelInfoBtn;

	private Button arriveDateValue;

	private Button leaveDateValue;

	private ListView roomListView;

	private View emptyRoomView;

	private Hotel hotel;

	private RoomQueryParam queryParam;

	/**
	 * Backing list handed to RoomAdapter; the worker callback changes it in place and notifies the
	 * adapter, so this instance must not be replaced.
	 */
	private List<Room> rooms = new ArrayList<Room>();

	private Button datePickerTrigger;

	/**
	 * Taken from the hotel in onCreate; onDateSet changes these calendars in place, and each
	 * picker dialog opens on one of them.
	 */
	private Calendar arriveCalendar;

	private Calendar departureCalendar;

	private RoomAdapter adapter;
	
	private HotelPicAdapter picAdapter;

	private HotelModel model = HotelModel.getInstance();

	private HotelService hotelService = new HotelServiceImpl();

	private List<String> picUrls = new ArrayList<String>();

	/**
	 * Lets onActivityResult recognise the result coming back from the reservation screen.
	 */
	private final int RESERVE_REQUEST_CODE = 2;
	
	/**
	 * Index of the highlighted page dot; it starts at 0, so the first selection event clears dot 0
	 * before marking the new one.
	 */
	private int pageSelectedIndex;

	@Override
	protected void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		setContentView(R.layout.room_list_layout);

		showTopLeftButton(R.drawable.back_btn_bg);
		showHeaderTitle(R.string.book_room_title);

		// The model must already hold the query parameters and the hotel; a null hotel fails on
		// the next lines.
		queryParam = model.getQueryParam();
		
		hotel = model.getHotel();

		arriveCalendar = hotel.getArriveCalendar();
		departureCalendar = hotel.getDepartureCalendar();

		emptyRoomView = findViewById(R.id.empty_room_view);

		hotelNameValue = (TextView) findViewById(R.id.hotel_name_value);
		hotelTelValue = (TextView) findViewById(R.id.hotel_tel);
		hotelTelValue.setOnClickListener(onClickListener);
		
		pageControlView = (LinearLayout) findViewById(R.id.page_control_view);

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// The margins are in pixels and put 5 px on each side of every page dot.
		lp.setMargins(5, 0, 5, 0);
		
		// One dot is added per image URL, in the same order as picUrls, so dot i matches gallery
		// position i. Without images, neither the gallery adapter nor the dots are set up.
		if (hotel.getImages() != null) {
			for (String url : hotel.getImages()) {
				picUrls.add(url);

				ImageView pageView = new ImageView(this);
				pageView.setImageResource(R.drawable.pager_btn_bg);
				pageView.setLayoutParams(lp);
				pageControlView.addView(pageView);
			}

			picAdapter = new HotelPicAdapter(this, R.layout.pic_pager_adapter, picUrls);

			hotelPicGallery = (PagerGallery) findViewById(R.id.hotel_pic_view_pager);
			hotelPicGallery.setAdapter(picAdapter);
			// The dot container is kept as the gallery's tag so onItemSelected can reach it
			// through its parentView argument.
			hotelPicGallery.setTag(pageControlView);
			hotelPicGallery.setOnItemSelectedListener(onItemSelectedListener);
		}

		hotelLocationValue = (TextView) findViewById(R.id.hotel_location_value);
		hotelLocationBtn = findViewById(R.id.hotel_location_btn);
		hotelLocationBtn.setOnClickListener(onClickListener);

		hotelInfoBtn = findViewById(R.id.hotel_detail_btn);
		hotelInfoValue = (TextView) findViewById(R.id.hotel_info_value);
		hotelInfoBtn.setOnClickListener(onClickListener);

		arriveDateValue = (Button) findViewById(R.id.arrive_date_value);
		arriveDateValue.setOnClickListener(onClickListener);

		leaveDateValue = (Button) findViewById(R.id.leave_date_value);
		leaveDateValue.setOnClickListener(onClickListener);

		showHotelInfo();

		adapter = new RoomAdapter(this, R.layout.hotel_item_adapter, rooms);
		adapter.setHotel(hotel);
		adapter.setListener(adapterListener);

		roomListView = (ListView) findViewById(R.id.room_list_view);
		roomListView.setAdapter(adapter);

		// The first room query uses queryParam exactly as the model supplied it. The list stays
		// empty until the callback runs.
		executeTask(queryAvailableRoomWorker);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the reservation request is handled: a finished booking (RESULT_OK) closes this
		// screen as well, while any other result leaves it open.
		switch (requestCode) {
		case RESERVE_REQUEST_CODE:
			if (resultCode == RESULT_OK) {
				finish();
			}
			break;
		}
	}

	private AdapterView.OnItemSelectedListener onItemSelectedListener = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parentView, View selectedView, int position, long id) {
			// Example: moving from page 0 to page 2 deselects dot 0, sets pageSelectedIndex to 2
			// and selects dot 2.
			LinearLayout pageControlView = (LinearLayout) parentView.getTag();
			pageControlView.getChildAt(pageSelectedIndex).setSelected(false);
			pageSelectedIndex = position;
			pageControlView.getChildAt(pageSelectedIndex).setSelected(true);
		}

		@Override
		public void onNothingSelected(AdapterView<?> parentView) {

		}
	};

	private void showHotelInfo() {
		hotelNameValue.setText(hotel.getName());
		hotelLocationValue.setText(hotel.getAddress());
		hotelTelValue.setText(hotel.getTel());
		hotelInfoValue.setText(hotel.getStarDescription());
		
		setSelectedDate(arriveDateValue, arriveCalendar);
		setSelectedDate(leaveDateValue, departureCalendar);
	}

	private void setSelectedDate(TextView view, Calendar calendar) {
		// The same formatted text is later read back from the buttons and put into queryParam, so
		// this format is also the one sent to the service.
		view.setText(IportUtils.getFormateDate(calendar));
	}

	private void showDatePickerDialog() {
		// datePickerTrigger records which date button opened the dialog, and the dialog starts on
		// that button's calendar. Calendar.MONTH is zero-based, which is what DatePickerDialog
		// expects.
		if (datePickerTrigger != null) {
			Calendar calendar = null;
			if (datePickerTrigger == arriveDateValue) {
				calendar = arriveCalendar;
			} else {
				calendar = departureCalendar;
			}

			DatePickerDialog dialog = new DatePickerDialog(this, dateSetListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
					calendar.get(Calendar.DAY_OF_MONTH));
			dialog.setIcon(R.drawable.ic_launcher);
			dialog.setTitle(R.string.select_date);
			dialog.show();
		}
	}

	private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			Calendar calendar = null;
			// Uses the same trigger check as showDatePickerDialog, so the picked date lands in the
			// calendar whose dialog was shown.
			if (datePickerTrigger == arriveDateValue) {
				calendar = arriveCalendar;
			} else {
				calendar = departureCalendar;
			}
			calendar.set(Calendar.YEAR, year);
			calendar.set(Calendar.MONTH, monthOfYear);
			calendar.set(Calendar.DATE, dayOfMonth);

			setSelectedDate(datePickerTrigger, calendar);

			// Both dates are read back from the button texts, so the query uses the strings the
			// user sees. The date that was not picked keeps its earlier value.
			queryParam.setArrivalDate(arriveDateValue.getText().toString());
			queryParam.setDepartureDate(leaveDateValue.getText().toString());

			executeTask(queryAvailableRoomWorker);
		}
	};

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.arrive_date_value:
				datePickerTrigger = arriveDateValue;
				showDatePickerDialog();
				break;

			case R.id.leave_date_value:
				datePickerTrigger = leaveDateValue;
				showDatePickerDialog();
				break;

			// The header buttons reuse the adapterListener handlers, so a header tap and an item
			// tap run the same code.
			case R.id.hotel_location_btn:
				adapterListener.showHotelLocation();
				break;

			case R.id.hotel_detail_btn:
				adapterListener.showHotelDetail();
				break;

			case R.id.hotel_tel:
				adapterListener.callHotel();
				break;
			}
		}
	};

	private AsyncWorker<List<Room>> queryAvailableRoomWorker = new AsyncWorker<List<Room>>() {

		@Override
		public List<Room> execute() throws Exception {
			return hotelService.queryAvailableRoom(queryParam);
		}

		@Override
		public void callback(List<Room> results) throws Exception {
			// On a null or empty result only visibility changes; rooms is replaced only when the
			// result has entries.
			if (results == null || results.size() == 0) {
				emptyRoomView.setVisibility(View.VISIBLE);
				roomListView.setVisibility(View.GONE);
			} else {
				emptyRoomView.setVisibility(View.GONE);
				roomListView.setVisibility(View.VISIBLE);

				// clear and addAll keep the list instance the adapter holds, so
				// notifyDataSetChanged shows the new rooms.
				rooms.clear();
				rooms.addAll(results);
				adapter.notifyDataSetChanged();
			}
		}

	};

	private RoomAdapter.RoomAdapterEventListener adapterListener = new RoomAdapter.RoomAdapterEventListener() {

		@Override
		public void showRoomDetail(Room room) {
			model.setRoom(room);
			RoomListActivity.this.startActivity(new Intent(RoomListActivity.this, RoomDetailActivity.class));
		}

		@Override
		public void showHotelLocation() {
			Intent intent = new Intent(RoomListActivity.this, HotelMapActivity.class);
			// The coordinates are held as strings on the hotel; a value parseDouble cannot read
			// makes it throw here.
			intent.putExtra("lat_key", Double.parseDouble(hotel.getLat()));
			intent.putExtra("lng_key", Double.parseDouble(hotel.getLng()));
			intent.putExtra("hotel_name_key", hotel.getName());
			RoomListActivity.this.startActivity(intent);
		}

		@Override
		public void showHotelDetail() {
			RoomListActivity.this.startActivity(new Intent(RoomListActivity.this, HotelDetailActivity.class));
		}

		@Override
		public void refreshRoomList() {
			// Rereads the hotel from the model and builds both dates from its calendars rather
			// than from the date buttons, then runs the room query again. The buttons' texts are
			// not updated here.
			hotel = model.getHotel();
			
			queryParam.setArrivalDate(IportUtils.getFormateDate(hotel.getArriveCalendar()));
			queryParam.setDepartureDate(IportUtils.getFormateDate(hotel.getDepartureCalendar()));
			
			executeTask(queryAvailableRoomWorker);
		}

		@Override
		public void bookRoom(Room room) {
			model.setRoom(room);

			// Started for a result so that onActivityResult can close this screen once the booking
			// succeeds.
			RoomListActivity.this.startActivityForResult(new Intent(RoomListActivity.this, ReserveActivity.class), RESERVE_REQUEST_CODE);
		}

		@Override
		public void callHotel() {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_DIAL);
			// ACTION_DIAL opens the dialer with the number filled in; it does not place the call.
			intent.setData(Uri.parse("tel:" + hotel.getTel()));
			RoomListActivity.this.startActivity(intent);
		}
	};
}
