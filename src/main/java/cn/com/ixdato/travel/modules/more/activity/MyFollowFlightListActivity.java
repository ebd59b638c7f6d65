/*
 * Loads the followed flights from FlightService in the background when the activity is created and
 * puts them in a list that the adapter shares. Each flight is marked as the first of its calendar
 * day, so the list can be grouped by date. Tapping a flight that is not complete opens the detail
 * panel: it is filled at once from the list data, then again from a separate detail request. A
 * delete from a row or from the panel unfollows the flight on the service and, once that returns,
 * removes it from the shared list. currentFlight ties the panel's delete button to the flight last
 * opened or deleted.
 */
package cn.com.ixdato.travel.modules.more.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.ixdato.travel.R;
import cn.com.ixdato.travel.common.TravelBaseActivity;
import cn.com.ixdato.travel.modules.flight.Airline;
import cn.com.ixdato.travel.modules.flight.CheckinCounter;
import cn.com.ixdato.travel.modules.flight.Flight;
import cn.com.ixdato.travel.modules.flight.FlightQueryParam;
import cn.com.ixdato.travel.modules.flight.FlightSegment;
import cn.com.ixdato.travel.modules.flight.FlightStatus;
import cn.com.ixdato.travel.modules.flight.Gate;
import cn.com.ixdato.travel.modules.flight.service.FlightService;
import cn.com.ixdato.travel.modules.flight.service.FlightServiceImpl;
import cn.com.ixdato.travel.utils.FlightUtils;

import com.syledex.android.mvc.AsyncWorker;
import com.syledex.android.widgets.imageview.AsyncImageView;
import com.syledex.core.android.log.LogUtils;
import com.syledex.core.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MyFollowFlightListActivity extends TravelBaseActivity {
	private View detailView;

	private ListView flightStateListView;

	private FollowedFlightAdapter adapter;

	/**
	 * Same list instance the adapter is built on, so filling or removing items here followed by
	 * notifyDataSetChanged is what updates the rows.
	 */
	private List<Flight> flights = new ArrayList<Flight>();

	private FlightService flightService = new FlightServiceImpl();
	
	/**
	 * Runs once from onCreate; the callback touches emptyView and adapter, which onCreate assigns
	 * before starting it.
	 */
	private AsyncWorker<List<Flight>> queryFollowedFlightWorker = new AsyncWorker<List<Flight>>(){

		@Override
		public List<Flight> execute() throws Exception {
			return flightService.queryFollowedFlights();
		}

		@Override
		public void callback(List<Flight> results) throws Exception {
			// An empty result shows the empty view and leaves any flights already in the list
			// untouched.
			if(results.size()!=0) {
				emptyView.setVisibility(View.GONE);
				flights.clear();
				flights.addAll(results);
				Calendar calendar = Calendar.getInstance();
				// Starting at day 0 guarantees the first flight is marked first, because
				// DAY_OF_MONTH is never 0.
				int previousDay = 0;
				int previousMonth = 0;
				for(int i=0;i<flights.size();i++) {
					Flight mFlight = flights.get(i);
					long scheduleTime = mFlight.getScheduleTime();
					calendar.setTimeInMillis(scheduleTime);
					// Only day of month and month are compared, in list order: flights on 5 Mar, 5
					// Mar, 6 Mar get true, false, true, while 5 Mar, 6 Mar, 5 Mar give true each
					// time.
					if(previousDay==calendar.get(Calendar.DAY_OF_MONTH) && previousMonth == calendar.get(Calendar.MONTH)) {
						mFlight.setFirst(false);
					}else {
						mFlight.setFirst(true);
						previousDay = calendar.get(Calendar.DAY_OF_MONTH);
						previousMonth = calendar.get(Calendar.MONTH); 
					}
				}
				adapter.notifyDataSetChanged();
			}else {
				emptyView.setVisibility(View.VISIBLE);
			}
		}
		
	};
	
	/**
	 * Flight whose detail is shown and whose panel delete button acts on it; set on tap and in
	 * cancelFollow.
	 */
	private Flight currentFlight;

	private AsyncImageView logoImage;

	private View shareBtn;

	private View deleteBtn;

	private View emptyView;

	private TextView orginValue;

	private TextView destinationValue;

	private TextView flightCodeValue;

	private TextView stopValue;

	private TextView planeTypeValue;

	private TextView scheduleArriveValue;

	private TextView scheduleStartOffValue;

	private TextView actualArriveValue;

	private TextView actualStartOffValue;

	private TextView terminalValue;

	private TextView flightStatus;

	private TextView gateVlue;

	private TextView luggageLabel;

	private TextView luggageValue;

	private View detailHeaderView;

	private View hideDetailView;

	/**
	 * Shared by the hide button, delete button and share button; ids without a case fall to
	 * default and do nothing.
	 */
	private View.OnClickListener fuctionBtnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.delete_btn:// 删除关注
				cancelFollow(currentFlight);
				break;
			case R.id.hide_detail_view://隐藏详情
				detailView.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
	};

	private FollowedFlightAdapter.FollowListEventListener followListListener = new FollowedFlightAdapter.FollowListEventListener() {

		@Override
		public void flightClick(Flight flight) {
			// Completed flights are ignored, so tapping them opens no panel and sends no request.
			if (!flight.isComplete()) {
				currentFlight = flight;
				// The panel is shown and filled from list data first, then the async detail fills
				// the remaining fields when it returns.
				preFillDetail(flight);
				getDetail(flight);
			}
		}

		@Override
		public void deleteClick(Flight flight) {
			cancelFollow(flight);
		}
	};

	@Override
	protected void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);

		// The layout must be set before any findViewById below, or every lookup returns null.
		setContentView(R.layout.followed_flight_list_layout);
		showHeaderTitle(R.string.my_followed);
		showTopLeftButton(R.drawable.back_btn_bg);
		detailView = findViewById(R.id.flight_detail_view);
		hideDetailView = findViewById(R.id.hide_detail_view);
		hideDetailView.setOnClickListener(fuctionBtnClickListener);
		// The adapter is given the flights field itself rather than a copy, which the worker
		// callbacks rely on.
		adapter = new FollowedFlightAdapter(this,
				R.layout.followed_flight_list_item_layout, flights);
		adapter.setFollowListListener(followListListener);
		flightStateListView = (ListView) findViewById(R.id.followed_flight_list);
		flightStateListView.setAdapter(adapter);
		emptyView = findViewById(R.id.empty_view);
		initDetailView();
		// Started last so that emptyView and the detail views are already bound when the callback
		// runs.
		executeTask(queryFollowedFlightWorker);
	}

	/**
	 * Binds the detail panel views; it must run before preFillDetail or fillFlightDetail, which
	 * write to these fields.
	 */
	protected void initDetailView() {
		detailHeaderView = findViewById(R.id.detail_header_view);
		orginValue = (TextView) findViewById(R.id.orgin_value);
		destinationValue = (TextView) findViewById(R.id.destination_value);
		flightCodeValue = (TextView) findViewById(R.id.flight_code_value);
		logoImage = (AsyncImageView) findViewById(R.id.airline_logo);
		stopValue = (TextView) findViewById(R.id.stop_value);
		planeTypeValue = (TextView) findViewById(R.id.plane_type_value);
		scheduleArriveValue = (TextView) findViewById(R.id.schedule_arrive_value);
		scheduleStartOffValue = (TextView) findViewById(R.id.schedule_start_off_value);
		actualArriveValue = (TextView) findViewById(R.id.actual_arrive_value);
		actualStartOffValue = (TextView) findViewById(R.id.actual_start_off_value);
		terminalValue = (TextView) findViewById(R.id.terminal_value);
		flightStatus = (TextView) findViewById(R.id.flight_status_value);
		gateVlue = (TextView) findViewById(R.id.gate_value);
		luggageLabel = (TextView) findViewById(R.id.lugguage_label);
		luggageValue = (TextView) findViewById(R.id.luggage_value);
		shareBtn = findViewById(R.id.share_btn);
		shareBtn.setOnClickListener(fuctionBtnClickListener);
		deleteBtn = findViewById(R.id.delete_btn);
		deleteBtn.setOnClickListener(fuctionBtnClickListener);
	}

	/**
	 * Each request has its own query object, so a later tap cannot change one already running. A
	 * null detail leaves the pre-filled panel as it is, along with any gate or time text left from
	 * an earlier flight.
	 */
	private void getDetail(Flight flight) {
		final FlightQueryParam param = new FlightQueryParam();
		// The flight id is narrowed from its boxed value to an int for the query.
		param.setFlightId(flight.getId().intValue());
		param.setNext(flight.isNext());
		executeTask(new AsyncWorker<Flight>() {

			@Override
			public Flight execute() throws Exception {
				return flightService.getFlightDetail(param);
			}

			@Override
			public void callback(Flight result) throws Exception {
				if(result != null ) {
					fillFlightDetail(result);
				}
			}
		});
	}

	private void fillFlightDetail(Flight flight) {
		StringBuffer gateString = new StringBuffer();
		List<Gate> gates = flight.getGates();
		// Gate codes are joined with a trailing space each, so gates A1 and B2 give "A1 B2 "; no
		// gates gives an empty string and the none text.
		if (gates.size() != 0) {
			for (Gate gate : gates) {
				gateString.append(gate.getCode() + " ");
			}
		}
		if (StringUtils.isNotEmpty(gateString.toString())) {
			gateVlue.setText(gateString.toString());
		} else {
			gateVlue.setText(getString(R.string.none));
		}
		String terminal = flight.getTerminal();
		if (StringUtils.isNotEmpty(terminal)) {
			terminalValue.setText(terminal);
		} else {
			terminalValue.setText(getString(R.string.none));
		}
		// For a cancelled flight the check-in label, its value and the terminal all show none,
		// overwriting the terminal set just above.
		if (!flight.getFlightStatus().equals(FlightStatus.CNL_KEY)) {
			luggageLabel.setText(getString(R.string.checkin_counter));
			CheckinCounter checkInCounter = flight.getCheckinCounter();
			if (checkInCounter != null) {
				luggageValue.setText(checkInCounter.getCode());
			} else {
				luggageValue.setText(getString(R.string.none));
			}
		} else {
			luggageLabel.setText(getString(R.string.none));
			luggageValue.setText(getString(R.string.none));
			terminalValue.setText(getString(R.string.none));
		}

		List<FlightSegment> segments = flight.getFlightSegments();
		// With no segments the method returns early, so the time and stop fields keep whatever an
		// earlier flight left in them.
		if (segments.size() == 0) {
			return;
		}
		FlightSegment firstSegment = segments.get(0);
		// Departure times come from the first segment and arrival times from the last, so a
		// multi-leg flight shows end-to-end times.
		fillDepartureTimes(firstSegment);
		FlightSegment lastSegment = segments.get(segments.size() - 1);
		fillArriveTimes(lastSegment);
		StringBuffer stopStrings = new StringBuffer("");
		// Stops are the destinations of every segment except the last: legs X to Y, Y to Z and Z
		// to W give "Y Z "; a single leg gives an empty string and clears the stop text.
		for (int i = 0; i < segments.size(); i++) {
			if (i + 1 < segments.size()) {
				stopStrings.append(segments.get(i).getDestination() + " ");
			}
		}
		String stops = stopStrings.toString();
		if (StringUtils.isEmpty(stops)) {
			stopValue.setText("");
		} else {
			stopValue.setText(getString(R.string.stop, stops));
		}
	}

	/**
	 * A value of 0 means the time is absent; the scheduled field prefers the estimate over the
	 * schedule, then falls back to none.
	 */
	private void fillDepartureTimes(FlightSegment segment) {
		long scheduleDepartureTime = segment.getScheduleDepartureTime();
		long estimateDepartureTime = segment.getEstimateDepartureTime();
		if (estimateDepartureTime != 0L) {
			scheduleStartOffValue.setText(FlightUtils
					.getFormatTimeText(estimateDepartureTime));
		} else {
			if (scheduleDepartureTime != 0L) {
				scheduleStartOffValue.setText(FlightUtils
						.getFormatTimeText(scheduleDepartureTime));
			} else {
				scheduleStartOffValue.setText(getString(R.string.none));
			}
		}
		// The actual departure time is shown on its own and is never replaced by the schedule or
		// the estimate.
		long actualDepatureTime = segment.getActualDepartureTime();
		if (actualDepatureTime != 0L) {
			actualStartOffValue.setText(FlightUtils
					.getFormatTimeText(actualDepatureTime));
		} else {
			actualStartOffValue.setText(getString(R.string.none));
		}
	}

	/**
	 * Same rules as fillDepartureTimes for the arrival side: estimate first, then schedule, then
	 * none, with the actual time kept separate.
	 */
	private void fillArriveTimes(FlightSegment segment) {
		long scheduleArriveTime = segment.getScheduleArrivalTime();
		long estimateArriveTime = segment.getEstimateArrivalTime();
		if (estimateArriveTime != 0L) {
			scheduleArriveValue.setText(FlightUtils
					.getFormatTimeText(estimateArriveTime));
		} else {
			if (scheduleArriveTime != 0L) {
				scheduleArriveValue.setText(FlightUtils
						.getFormatTimeText(scheduleArriveTime));
			} else {
				scheduleArriveValue.setText(getString(R.string.none));
			}
		}
		long actualArriveTime = segment.getActualArrivalTime();
		if (actualArriveTime != 0L) {
			actualArriveValue.setText(FlightUtils
					.getFormatTimeText(actualArriveTime));
		} else {
			actualArriveValue.setText(getString(R.string.none));
		}
	}

	/**
	 * Fills the panel from list data alone, with no network call, so the panel shows while
	 * getDetail is still running.
	 */
	private void preFillDetail(Flight flight) {
		detailView.setVisibility(View.VISIBLE);
		String status = flight.getFlightStatus();
		String statusName = flight.getFlightStatusName();
		if (StringUtils.isNotEmpty(statusName)) {
			flightStatus.setText(statusName);
		} else {
			flightStatus.setText(getString(R.string.dlt));
		}
		// An empty status code falls back to the default key so the colour and background lookups
		// below still receive a key.
		if (StringUtils.isEmpty(status)) {
			status = FlightStatus.DEFALT_KEY;
		}
		// Any irregular status turns the colour key into delayed, unless the flight is cancelled,
		// which keeps its cancelled colours.
		if (StringUtils.isNotEmpty(flight.getIrregularStatus())) {
			if (!status.equals(FlightStatus.CNL_KEY)) {
				status = FlightStatus.DLY_KEY;
			}
		}
		int colorResourceId = FlightUtils.getColorResourceId(status);
		// A 0 resource id means no mapping, and the colour or background from the previously shown
		// flight stays in place.
		if (colorResourceId != 0) {
			LogUtils.d("test", "color:" + colorResourceId);
			flightStatus.setTextColor(getResources().getColor(colorResourceId));
		}

		int backgroundResourceId = FlightUtils.getBackgroundResourceId(status);
		if (backgroundResourceId != 0) {
			detailHeaderView.setBackgroundResource(backgroundResourceId);
		}

		// Origin, destination and logo are only written when present, so an empty value leaves the
		// earlier flight's text or image.
		String orgin = flight.getOrgin();
		if (StringUtils.isNotEmpty(orgin)) {
			orginValue.setText(orgin);
		}
		String destination = flight.getDestination();
		if (StringUtils.isNotEmpty(destination)) {
			destinationValue.setText(destination);
		}
		Airline airline = flight.getAirline();
		if (airline != null) {
			String logoUrl = airline.getAirlinesLogoUrl();
			LogUtils.d("test", "logo:" + logoUrl);
			if (StringUtils.isNotEmpty(logoUrl)) {
				logoImage.loadImage(logoUrl);
			}
		}
		String flightCode = flight.getFlightNum();
		if (StringUtils.isNotEmpty(flightCode)) {
			flightCodeValue.setText(flightCode);
		} else {
			flightCodeValue.setText(getString(R.string.none));
		}
		planeTypeValue.setText(getString(R.string.plane_type,
				flight.getAircraftType()));
	}

	private void cancelFollow(final Flight flight) {
		// The unfollow callback removes the flight passed here, even if currentFlight changes.
		currentFlight = flight;
		// The unfollow request carries the flight id plus its origin and destination codes, taken
		// when the call is made.
		final FlightQueryParam param = new FlightQueryParam();
		param.setFlightId(flight.getId().intValue());
		param.setOrgin(flight.getOrginCode());
		param.setDestination(flight.getDetinationCode());
		executeTask(new AsyncWorker<Void>() {

			@Override
			public Void execute() throws Exception {
				flightService.unfollowFlight(param);
				return null;
			}

			@Override
			public void callback(Void arg0) throws Exception {
				// Removes the instance captured by this call from the shared list; the detail
				// panel is not hidden here.
				flights.remove(flight);
				adapter.notifyDataSetChanged();
				makeToast(R.string.unfollow_success);
			}
		});
	}
	
}
