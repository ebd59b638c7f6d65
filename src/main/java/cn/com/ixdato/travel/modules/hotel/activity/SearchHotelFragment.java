/*
 * Search form for a hotel stay: the user picks a city, a hotel in that city and arrival and
 * departure dates, then the choice is handed on through HotelEventListener. When the view is
 * created the city list is loaded. Its callback selects the city matching the app's current city,
 * or else the first one. Each city selection loads that city's hotels and preselects the first.
 * Picking from a list goes through HotelModel: the click stores the names in the model and sets
 * refreshType, and onResume reads the chosen position back. A valid search writes the query
 * parameters and the hotel into the model before calling bookHotel.
 */
package cn.com.ixdato.travel.modules.hotel.activity;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import cn.com.ixdato.travel.R;
import cn.com.ixdato.travel.TravelApplicationHelper;
import cn.com.ixdato.travel.common.TravelBaseFragment;
import cn.com.ixdato.travel.modules.hotel.Hotel;
import cn.com.ixdato.travel.modules.hotel.HotelCity;
import cn.com.ixdato.travel.modules.hotel.HotelModel;
import cn.com.ixdato.travel.modules.hotel.RoomQueryParam;
import cn.com.ixdato.travel.modules.hotel.service.HotelService;
import cn.com.ixdato.travel.modules.hotel.service.HotelServiceImpl;
import cn.com.ixdato.travel.utils.IportUtils;

import com.syledex.android.mvc.AsyncWorker;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class SearchHotelFragment extends TravelBaseFragment {

	/**
	 * Values of refreshType; 0 means no list pick is pending.
	 */
	private final int SELECT_CITY = 1;
	
	private final int SELECT_HOTEL = 2;

	private TravelApplicationHelper applicationHelper = TravelApplicationHelper.getInstance();

	private HotelService hotelService = new HotelServiceImpl();

	private HotelEventListener listener;

	private Button cityNameValue;

	private Button hotelNameValue;

	private Button arriveDateValue;

	private Button departureDateValue;

	private View searchBtn;

	private View myReservationBtn;

	private HotelCity selectedCity = null;

	private Hotel selectedHotel = null;

	/**
	 * Midnight of the current day; arrival dates before it are rejected.
	 */
	private Calendar today = getToday();

	private Calendar arriveCalendar = getToday();

	/**
	 * Starts one day after the current moment, keeping the time of day, unlike getToday, which
	 * zeroes it.
	 */
	private Calendar departureCalendar = getTomorrow();

	private Button datePickerTrigger;

	private List<HotelCity> hotelCityList = new ArrayList<HotelCity>();

	private List<Hotel> hotelList = new ArrayList<Hotel>();

	private HotelModel model = HotelModel.getInstance();

	private List<String> hotelNames = new ArrayList<String>();

	private List<String> hotelCityNames = new ArrayList<String>();

	private RoomQueryParam queryParam = new RoomQueryParam();
	
	/**
	 * Records which list the user went to pick from. onResume acts on it once and then resets it
	 * to 0, so a later resume does not apply an old position again.
	 */
	private int refreshType;

	@Override
	protected View getSubFragmentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.hotel_search_layout, container, false);

		showTitleText(view, R.string.hotel);

		cityNameValue = (Button) view.findViewById(R.id.hotel_city_value);
		cityNameValue.setOnClickListener(onClickListener);

		hotelNameValue = (Button) view.findViewById(R.id.hotel_name_value);
		hotelNameValue.setOnClickListener(onClickListener);

		arriveDateValue = (Button) view.findViewById(R.id.arrive_date_value);
		arriveDateValue.setOnClickListener(onClickListener);

		departureDateValue = (Button) view.findViewById(R.id.departure_date_value);
		departureDateValue.setOnClickListener(onClickListener);

		searchBtn = view.findViewById(R.id.hotel_search_btn);
		searchBtn.setOnClickListener(onClickListener);

		myReservationBtn = view.findViewById(R.id.to_my_reservation_btn);
		myReservationBtn.setOnClickListener(onClickListener);

		setSelectedDate(arriveDateValue, arriveCalendar);
		setSelectedDate(departureDateValue, departureCalendar);

		// Starts the chain in which loading cities selects a city, which loads its hotels, which
		// selects a hotel.
		queryHotelCity();

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onEvent(getActivity(), "hotel");
		// Example: with refreshType 1 and a selected position of 3 in the model, the city at
		// hotelCityList index 3 is selected, which also starts a hotel query for it.
		switch(refreshType) {
		case SELECT_CITY:
			if(hotelCityList.size() > 0) {
				int selectedPosition = model.getSelectedPosition();
				setSelectedCity(hotelCityList.get(selectedPosition));
			}
			
			break;
		case SELECT_HOTEL:
			// No size check is needed: the click handler sets SELECT_HOTEL only when hotelList has
			// entries.
			int selectedPosition = model.getSelectedPosition();
			setSelectedHotel(hotelList.get(selectedPosition));
			break;
		}
		
		refreshType = 0;
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onEvent(getActivity(), "hotel_out");
	}

	private Calendar getToday() {
		// Zeroing the time fields makes an arrival date of today pass the check against today.
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar;
	}

	private Calendar getTomorrow() {
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DATE, 1);
		return calendar;
	}

	private void queryHotelCity() {
		executeTask(queryHoteCityWorker, false);
	}

	private AsyncWorker<List<HotelCity>> queryHoteCityWorker = new AsyncWorker<List<HotelCity>>() {

		@Override
		public List<HotelCity> execute() throws Exception {
			return hotelService.queryCity();
		}

		@Override
		public void callback(List<HotelCity> cities) throws Exception {
			hotelCityList.clear();
			hotelCityNames.clear();

			// Matching is by exact name against the app's current city. Each match calls
			// setSelectedCity and so starts its own hotel query; with no match the first city is
			// used.
			if (cities.size() != 0) {
				boolean matchedCity = false;
				String cityName = applicationHelper.getCurrentCityName();

				hotelCityList.addAll(cities);
				for (HotelCity city : cities) {
					if (cityName.equals(city.getName())) {
						setSelectedCity(city);
						matchedCity = true;
					}

					hotelCityNames.add(city.getName());
				}

				if (!matchedCity) {
					setSelectedCity(cities.get(0));
				}
			}
		}
	};

	private void setSelectedCity(HotelCity city) {
		selectedCity = city;
		cityNameValue.setText(city.getName());

		// Every city selection starts a fresh hotel query, and its callback replaces hotelList and
		// hotelNames.
		executeTask(queryHotelWorker);
	}

	private AsyncWorker<List<Hotel>> queryHotelWorker = new AsyncWorker<List<Hotel>>() {

		@Override
		public List<Hotel> execute() throws Exception {
			return hotelService.query(selectedCity.getId());
		}

		@Override
		public void callback(List<Hotel> hotels) throws Exception {
			hotelList.clear();
			hotelNames.clear();

			// The first hotel is selected before the list is filled. In the empty branch search
			// stays enabled, but searchAvailableHotelRoom still stops on the null selectedHotel.
			if (hotels.size() > 0) {
				setSelectedHotel(hotels.get(0));
				hotelList.addAll(hotels);
				for (Hotel hotel : hotels) {
					hotelNames.add(hotel.getName());
				}
			} else {
				hotelNameValue.setText("");
				selectedHotel = null;
			}
		}
	};

	private void setSelectedHotel(Hotel hotel) {
		selectedHotel = hotel;
		// A null hotel also disables the search button.
		if (hotel != null) {
			hotelNameValue.setText(hotel.getName());
			searchBtn.setEnabled(true);
		} else {
			hotelNameValue.setText("");
			searchBtn.setEnabled(false);
		}
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.hotel_city_value:
				refreshType = SELECT_CITY;
				// The names are added in the same order as hotelCityList, so a position picked
				// from them maps back to the matching city in onResume.
				model.setResults(hotelCityNames);
				listener.showResult(getString(R.string.select_region_title));
				break;

			case R.id.hotel_name_value:
				// With no hotels, only a toast is shown and refreshType is left unchanged.
				if (hotelList.size() == 0) {
					makeToast(R.string.hotel_none_alert);
				} else {
					refreshType = SELECT_HOTEL;
					model.setResults(hotelNames);
					listener.showResult(getString(R.string.select_hotel_title));
				}

				break;
			case R.id.arrive_date_value:
				datePickerTrigger = arriveDateValue;
				showDatePickerDialog();
				break;

			case R.id.departure_date_value:
				datePickerTrigger = departureDateValue;
				showDatePickerDialog();
				break;
			case R.id.hotel_search_btn:
				searchAvailableHotelRoom();
				break;
			case R.id.to_my_reservation_btn:
				listener.showReservation();
				break;
			}
		}
	};

	private void setSelectedDate(TextView view, Calendar calendar) {
		view.setText(IportUtils.getFormateDate(calendar));
	}

	private void searchAvailableHotelRoom() {
		// The checks run in order and stop at the first failure, showing that failure's toast.
		// Example: an arrival date before today shows the invalid-arrival toast; a departure equal
		// to the arrival passes, since only a departure earlier than the arrival is rejected.
		if (selectedCity == null) {
			makeToast(R.string.hotel_select_city_tip);
		} else if (selectedHotel == null) {
			makeToast(R.string.hotel_select_hotel_tip);
		} else if (arriveCalendar == null) {
			makeToast(R.string.hotel_select_arrive_date_tip);
		} else if (arriveCalendar.getTimeInMillis() < today.getTimeInMillis()) {
			makeToast(R.string.hotel_invalid_arrive_date_tip);
		} else if (departureCalendar == null) {
			makeToast(R.string.hotel_select_departure_date_tip);
		} else if (departureCalendar.getTimeInMillis() < arriveCalendar.getTimeInMillis()) {
			makeToast(R.string.hotel_invalid_departure_date_tip);
		} else {
			queryParam.setHotel(selectedHotel);
			// The dates are taken from the button texts, the formatted strings setSelectedDate
			// wrote.
			queryParam.setArrivalDate(arriveDateValue.getText().toString());
			queryParam.setDepartureDate(departureDateValue.getText().toString());

			// The calendars are stored on the hotel; the room list screen reads them back from the
			// hotel held in the model.
			selectedHotel.setArriveCalendar(arriveCalendar);
			selectedHotel.setDepartureCalendar(departureCalendar);

			model.setQueryParam(queryParam);
			model.setHotel(selectedHotel);

			listener.bookHotel();
		}
	}

	/**
	 * Must be set before any click that reaches the listener, because the listener is called with
	 * no null check.
	 */
	public void setListener(HotelEventListener listener) {
		this.listener = listener;
	}

	private void showDatePickerDialog() {
		if (datePickerTrigger != null) {
			Calendar calendar = null;
			if (datePickerTrigger == arriveDateValue) {
				calendar = arriveCalendar;
			} else {
				calendar = departureCalendar;
			}

			// getActivity is the dialog's context, so the fragment must be attached when a date
			// button is clicked.
			DatePickerDialog dialog = new DatePickerDialog(getActivity(), dateSetListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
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
			if (datePickerTrigger == arriveDateValue) {
				calendar = arriveCalendar;
			} else {
				calendar = departureCalendar;
			}
			// Only the field and the button text change here; unlike the room list screen, no
			// query runs until search is pressed.
			calendar.set(Calendar.YEAR, year);
			calendar.set(Calendar.MONTH, monthOfYear);
			calendar.set(Calendar.DATE, dayOfMonth);

			setSelectedDate(datePickerTrigger, calendar);
		}
	};

	/**
	 * Implemented by the host: showResult opens a list picker with the given title, bookHotel
	 * follows a valid search, and showReservation handles the reservation button.
	 */
	public interface HotelEventListener {
		void showResult(String titleType);

		void bookHotel();

		void showReservation();
	}

}
