/*
 * Android screen that lists flight statuses for the current city's airport and lets the user
 * filter them, open one flight's detail panel and follow a flight. onCreate takes the shared query
 * parameters from the FlightModel singleton, sets the arrival/departure toggle from them and calls
 * query(), whose background worker refills the flights list that backs the list adapter. Tapping a
 * row fills the detail header from the row at once, then loads full detail through another worker.
 * All workers read and write the same queryParam object, so each caller sets the fields its worker
 * needs just before executeTask. Following swaps the origin and destination in queryParam for the
 * request, restores them afterwards and then re-registers push marks from the server's list of
 * followed flights.
 */
package cn.com.ixdato.travel.modules.flight.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import cn.com.ixdato.travel.R;
import cn.com.ixdato.travel.common.TravelBaseActivity;
import cn.com.ixdato.travel.modules.flight.Airline;
import cn.com.ixdato.travel.modules.flight.CheckinCounter;
import cn.com.ixdato.travel.modules.flight.Flight;
import cn.com.ixdato.travel.modules.flight.FlightModel;
import cn.com.ixdato.travel.modules.flight.FlightQueryParam;
import cn.com.ixdato.travel.modules.flight.FlightSegment;
import cn.com.ixdato.travel.modules.flight.FlightStatus;
import cn.com.ixdato.travel.modules.flight.Gate;
import cn.com.ixdato.travel.modules.flight.service.FlightService;
import cn.com.ixdato.travel.modules.flight.service.FlightServiceImpl;
import cn.com.ixdato.travel.modules.tradeservice.Terminal;
import cn.com.ixdato.travel.modules.tradeservice.service.TradeService;
import cn.com.ixdato.travel.modules.tradeservice.service.TradeServiceImpl;
import cn.com.ixdato.travel.utils.FlightUtils;
import cn.com.ixdato.travel.utils.IportUtils;
import cn.com.ixdato.travel.widgets.RangeSeekBar;
import cn.com.ixdato.travel_second_phase.utils.MyLog;
import cn.com.ixdato.travel_second_phase.utils.MyhttpClient;
import cn.com.ixdato.travel_second_phase.utils.ToastUtil;
import cn.com.ixdato.travel_second_phase.utils.mqtt.MyMqttSet;

import com.syledex.android.mvc.AsyncWorker;
import com.syledex.android.widgets.imageview.AsyncImageView;
import com.syledex.core.android.log.LogUtils;
import com.syledex.core.android.utils.StringUtils;
import com.google.gson.JsonSyntaxException;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * helper, executeTask, makeToast, showHeaderTitle and showTopLeftButton are inherited members;
 * this class only drives the views and workers declared below.
 */
public class StateSearchResultActivity extends TravelBaseActivity {
	
	private TextView refreshTimeValue;
	private View refreshTimeView;
	private ImageView alertImageView;
	private TextView alertTextView;
	private ImageView cityCoverImageView;
	/**
	 * The adapter is given this exact list instance, so results are copied in with clear and
	 * addAll rather than by assigning a new list; a new list would leave the adapter showing the
	 * old rows.
	 */
	protected List<Flight> flights = new ArrayList<Flight>();
	/**
	 * onCreate replaces this default with the model's own instance, so later edits change the
	 * shared model state until the reset button creates and stores a fresh one.
	 */
	protected FlightQueryParam queryParam = new FlightQueryParam();
	protected ToggleButton directionToggle;
	protected View searchBtn;
	private View emptyView;
	private TextView airportValue;
	protected FlightAdapter adapter;
	private TextView destinationValue;
	private TextView orginValue;
	private TextView flightCodeValue;
	private AsyncImageView logoImage;
	private TextView stopValue;
	private TextView planeTypeValue;
	private TextView scheduleArriveValue;
	private TextView scheduleStartOffValue;
	private TextView actualArriveValue;
	private TextView actualStartOffValue;
	private TextView terminalValue;
	private TextView flightStatus;
	private TextView startOffLabel;
	private TextView arriveLabel;
	private View detailHeaderView;
	private TextView gateVlue;
	private TextView luggageLabel;
	private TextView luggageValue;

	private View fliterView;
	private RadioGroup natureGroup;
	private RadioButton domesticBtn;
	private View minCursor;
	private TextView minTimeValue;
	private View maxCursor;
	private TextView maxTimeValue;
	private RangeSeekBar<Integer> seekBar;
	private RadioGroup statusGroup;
	private GridView terminalLayout;

	protected FlightModel model = FlightModel.getInstance();
	protected FlightService flightService;

	protected View detailView;
	protected View hideDetailView;
	private View fliterBtn;
	private View refreshBtn;
	private View shareBtn;
	private View followBtn;
	private View confirmView;
	private View resetView;
	private View hideFliterView;
	private List<Terminal> terminals = new ArrayList<Terminal>();
	private TerminalAdapter terminalAdapter;
	private TradeService tradeService = new TradeServiceImpl();
	private RelativeLayout segmentLayout;
	private RelativeLayout.LayoutParams minCursorParam;
	private RelativeLayout.LayoutParams maxCursorParam;
	/**
	 * Set in onCreate from the origin when the direction is "A" and from the destination
	 * otherwise; onDirectionChanged moves it into whichever field the new direction uses, and the
	 * reset button empties it.
	 */
	private String queryCityCode; // 记录出发或到达方向城市的查询
	/**
	 * savedOrgin and savedDestination hold queryParam's city fields while a follow request runs
	 * with the flight's own codes; followFlightWorker writes them back.
	 */
	private String savedOrgin;
	private String savedDestination;

	@Override
	protected void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		setContentView(R.layout.flight_list_layout);
		showHeaderTitle(R.string.flight_state_title);
		showTopLeftButton(R.drawable.back_btn_bg);
		this.refreshTimeValue = (TextView) this
				.findViewById(R.id.refresh_time_value);
		this.refreshTimeView = findViewById(R.id.refesh_time_layout);
		this.alertImageView = (ImageView) this.findViewById(R.id.empty_icon);
		this.alertTextView = (TextView) this
				.findViewById(R.id.empty_text_value);

		this.cityCoverImageView = (ImageView) this.findViewById(R.id.city_cover_pic);
		
		
		// Must run before the direction check below, which reads the direction from this shared
		// parameter object.
		this.queryParam = model.getFlightQueryParam();
		this.emptyView = this.findViewById(R.id.empty_view);
		this.airportValue = (TextView) this.findViewById(R.id.airport_text_value);
		this.airportValue.setText(this.getString(R.string.airport_string,
				this.helper.getCurrentCityName()));
		// The adapter reports row taps and follow taps through flightEventListener rather than
		// through an item click listener.
		this.adapter = new FlightAdapter(this,
				R.layout.flight_list_item_layout, flights);
		this.adapter.setFlightListener(flightEventListener);
		this.flightStateListView = (ListView) this
				.findViewById(R.id.flight_state_list);
		this.flightStateListView.setOnScrollListener(scrollListener);

		this.flightStateListView.setAdapter(adapter);
		this.directionToggle = (ToggleButton) this.findViewById(R.id.direction_btn);
		// "A" leaves the toggle unchecked and takes the city from the origin; any other value
		// checks it and takes the city from the destination. getDirection maps back checked to
		// "D", so after the first query any value other than "A" is stored as "D".
		if (this.queryParam.getDirection().equals("A")) {
			this.directionToggle.setChecked(false);
			this.queryCityCode = this.queryParam.getOrgin();
		} else {
			this.directionToggle.setChecked(true);
			this.queryCityCode = this.queryParam.getDestination();
		}
		// The listener is attached only after setChecked above, so setting the initial state does
		// not call onDirectionChanged and start a second query.
		this.directionToggle.setOnCheckedChangeListener(onDirectionChangeListener);

		searchBtn = findViewById(R.id.search_btn);
		searchBtn.setVisibility(View.GONE);
		fliterBtn = this.findViewById(R.id.fliter_btn);
		fliterBtn.setOnClickListener(fuctionBtnClickListener);
		refreshBtn = this.findViewById(R.id.refresh_btn);
		refreshBtn.setOnClickListener(fuctionBtnClickListener);

		flightService = new FlightServiceImpl();

		// query() needs emptyView and the alert views found above; the filter and detail views it
		// does not touch are set up afterwards.
		query();

		initFilterView();

		detailView = this.findViewById(R.id.flight_detail_view);
		hideDetailView = this.findViewById(R.id.hide_detail_view);
		hideDetailView.setOnClickListener(onHideViewClickListener);

		fliterView = findViewById(R.id.fliter_view); // 筛选页面
		hideFliterView = findViewById(R.id.hide_fliter_view);
		hideFliterView.setOnClickListener(onHideViewClickListener);

		// The detail fields found here are used only by preFillDetail and fillFlightDetail, which
		// run after a row tap.
		initDetailView();
	}

	/**
	 * Only records the tapped position; getFliterSelection reads it when the confirm button is
	 * pressed.
	 */
	private AdapterView.OnItemClickListener onTerminalClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,

				long id) {
			terminalAdapter.setSelectedPosition(position);
			terminalAdapter.notifyDataSetChanged();
		}
	};

	private CompoundButton.OnCheckedChangeListener onDirectionChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			onDirectionChanged();
		}
	};

	/**
	 * flightClick shows the panel with the row's own data first, then requests full detail, so the
	 * user sees the header before the network reply arrives.
	 */
	private FlightStateAdapter.FlightEventListener flightEventListener = new FlightStateAdapter.FlightEventListener() {

		@Override
		public void shareClick(Flight flight) {

		}

		@Override
		public void followClick(Flight flight) {
			// followFlight reads currentFlight, so it must be set first.
			currentFlight = flight;
			followFlight();
		}

		@Override
		public void flightClick(Flight flight) {
			currentFlight = flight;
			preFillDetail(flight);
			getDetail(flight);
		}
	};
	/**
	 * The last flight tapped or followed; the detail panel's follow button (delete_btn) acts on
	 * this flight.
	 */
	private Flight currentFlight;
	private View.OnClickListener fuctionBtnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.fliter_btn:
				// Terminals are fetched only while the list is empty; a null result leaves it
				// empty, so the next opening of the panel tries again.
				if (terminals.size()==0){
					executeTask(queryTerminalWorker);
				}
				fliterView.setVisibility(View.VISIBLE);
				break;
			case R.id.refresh_btn:
				query();
				break;
			// delete_btn is the follow button in the detail panel, wired in initDetailView.
			case R.id.delete_btn:
				followFlight();
				break;
			// Reset clears the controls, drops every earlier filter by storing a new
			// FlightQueryParam in the model, empties queryCityCode and re-queries with the
			// toggle's direction and current city.
			case R.id.reset_btn:
				clearFliterSelection();
				fliterView.setVisibility(View.GONE);
				queryParam = new FlightQueryParam();
				queryCityCode = "";
				model.setFlightQueryParam(queryParam);
				query();
				break;
			// Filter values are copied into queryParam before query() so the request carries them.
			case R.id.confirm_btn:
				getFliterSelection();
				query();
				fliterView.setVisibility(View.GONE);
				break;
			}
		}
	};

	private View.OnClickListener onHideViewClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.hide_detail_view:
				detailView.setVisibility(View.GONE);
				break;
			case R.id.hide_fliter_view:
				fliterView.setVisibility(View.GONE);
				break;
			}
		}
	};

	/**
	 * Uses the flightId that getDetail set on queryParam just before starting this worker.
	 */
	private AsyncWorker<Flight> getFlightDetailWorker = new AsyncWorker<Flight>() {

		@Override
		public Flight execute() throws Exception {
			Flight flight = flightService.getFlightDetail(queryParam);
			return flight;
		}

		@Override
		public void callback(Flight result) throws Exception {
			fillFlightDetail(result);
		}
	};

	private AsyncWorker<List<Terminal>> queryTerminalWorker = new AsyncWorker<List<Terminal>>() {

		@Override
		public List<Terminal> execute() throws Exception {
			return tradeService.queryTerminals();
		}

		@Override
		public void callback(List<Terminal> result) throws Exception {
			if (result != null) {
				terminals.clear();
				terminals.addAll(result);
				// One column per terminal puts every terminal button on a single row; for example
				// three terminals give three columns.
				terminalLayout.setNumColumns(terminals.size());
				terminalAdapter.notifyDataSetChanged();
			}
		}
	};

	private AsyncWorker<Void> followFlightWorker = new AsyncWorker<Void>() {

		@Override
		public Void execute() throws Exception {
			// The finally block puts the list's origin and destination back even when the follow
			// call throws, so later list queries keep the city filter that followFlight overwrote.
			try {
				flightService.followFlight(queryParam);
			} finally {
				queryParam.setOrgin(savedOrgin);
				queryParam.setDestination(savedDestination);
			}
			// Reached only when followFlight returned normally; send_follow then refreshes the
			// push marks from the server.
			send_follow();
			return null;
		}

		@Override
		public void callback(Void result) throws Exception {
			makeToast(R.string.follow_success);
		}
	};
	private ListView flightStateListView;

	private AsyncWorker<List<Flight>> queryFlightStateWorker = new AsyncWorker<List<Flight>>() {

		@Override
		public List<Flight> execute() throws Exception {
			List<Flight> flightStates = flightService.queryFlight(queryParam);
			return flightStates;
		}

		@Override
		public void callback(List<Flight> result) throws Exception {
			// The refresh time is stamped on every reply, including an empty one.
			Calendar calendar= Calendar.getInstance();
			refreshTimeValue.setText(IportUtils
					.getRefreshFormatDate(calendar,StateSearchResultActivity.this));
			airportValue.setText(getString(R.string.airport_string,
					helper.getCurrentCityName()));
			
			// A null or empty result shows the empty view and clears the previous rows.
			if (result == null || result.size() == 0) {
				flights.clear();
				adapter.notifyDataSetChanged();
				emptyView.setVisibility(View.VISIBLE);
			} else {
				// Rows are replaced, then the list jumps to the position
				// FlightUtils.getCurrentTimePosition picks from the new rows.
				emptyView.setVisibility(View.GONE);
				flights.clear();
				flights.addAll(result);
				adapter.notifyDataSetChanged();
				if (flights.size() != 0) {
					flightStateListView.setSelection(FlightUtils.getCurrentTimePosition(flights));
				}
			}
		}
	};

	/**
	 * The refresh time bar shows only while the finger drags the list and hides once scrolling
	 * stops; the fling state leaves it as it is.
	 */
	private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			case SCROLL_STATE_IDLE:
				
				refreshTimeView.setVisibility(View.GONE);
				break;
			case SCROLL_STATE_TOUCH_SCROLL:
				
				refreshTimeView.setVisibility(View.VISIBLE);
				break;

			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

		}
	};

	private void query() {
		// Offline, the empty view shows the network-down icon and text, and the rows from the last
		// successful query stay in the list.
		if (!helper.isOnlineMode()) {
			emptyView.setVisibility(View.VISIBLE);
			alertImageView.setImageResource(R.drawable.network_down_icon);
			alertTextView.setText(getString(R.string.network_down_text));
		} else {
			// Direction and city id are refreshed from the toggle and helper on every query, so a
			// filter confirm or direction change always sends the current values.
			queryParam.setDirection(getDirection());
			queryParam.setCityId(String.valueOf(helper.getCityId()));
			executeTask(queryFlightStateWorker);
		}
	}

	/**
	 * Builds the filter panel: nature radio group, an hour range seek bar added in code, status
	 * radio group and a terminal grid filled later by queryTerminalWorker.
	 */
	private void initFilterView() {
		natureGroup = (RadioGroup) this.findViewById(R.id.fliter_nature_group);
		this.domesticBtn = (RadioButton) this.findViewById(R.id.domestic);
		this.domesticBtn.setChecked(true);

		this.minCursor = findViewById(R.id.min_cursor_view);
		this.minTimeValue = (TextView) this.findViewById(R.id.min_time_value);
		this.maxCursor = findViewById(R.id.max_cursor_view);
		this.maxTimeValue = (TextView) this.findViewById(R.id.max_time_value);
		this.maxTimeValue.setText("24:00");

		// Range is whole hours 0 to 24, matching the "24:00" label set above.
		seekBar = new RangeSeekBar<Integer>(0, 24, this);

		seekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {
			@Override
			public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar,
					Integer minValue, Integer maxValue) {
				LogUtils.d("test", "User selected new range values: MIN=" + minValue+ ", MAX=" + maxValue);
			}
		});
		// Both time cursors get fixed 60-pixel-wide layout params; only their left margin changes
		// as the thumbs move.
		int width = 60;
		minCursorParam = new RelativeLayout.LayoutParams(width,
				RelativeLayout.LayoutParams.WRAP_CONTENT);

		maxCursorParam = new RelativeLayout.LayoutParams(width,
				RelativeLayout.LayoutParams.WRAP_CONTENT);

		seekBar.setSeekbarMoveListener(new RangeSeekBar.OnRangeSeekBarMoveListener() {

			@Override
			public void onSeekbarMove(float minPos, int minValue, float maxPos,
					int maxValue) {
				LogUtils.d("test", "MINPOS:" + RangeSeekBar.MIN_POS + ",MAXPOS:"
						+ RangeSeekBar.MAX_POS + ",minpos:" + minPos + ",minv:"
						+ minValue + ",maxpos:" + maxPos + ",maxv:" + maxValue);
				// Moves with a thumb outside MIN_POS..MAX_POS or a span under six hours are
				// ignored, and the cursors and labels keep their last accepted values; for example
				// min 10 and max 15 (span 5) changes nothing.
				if (minPos < RangeSeekBar.MIN_POS
						|| minPos > RangeSeekBar.MAX_POS
						|| maxPos < RangeSeekBar.MIN_POS
						|| maxPos > RangeSeekBar.MAX_POS
						|| maxValue - minValue < 6) {
					return;
				}
				minCursorParam.setMargins((int) minPos, 7, 0, 0);
				minCursor.setLayoutParams(minCursorParam);
				// Hours below ten get a leading zero: 7 becomes "07:00", 18 becomes "18:00".
				if (minValue < 10) {
					minTimeValue.setText("0" + minValue + ":00");
				} else {
					minTimeValue.setText(minValue + ":00");
				}
				maxCursorParam.setMargins((int) maxPos, 7, 0, 0);
				maxCursor.setLayoutParams(maxCursorParam);
				if (maxValue < 10) {
					maxTimeValue.setText("0" + maxValue + ":00");
				} else {
					maxTimeValue.setText(maxValue + ":00");
				}
			}
		});

		segmentLayout = (RelativeLayout) findViewById(R.id.segment_select_layout);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);

		seekBar.setLayoutParams(lp);
		// The seek bar is created in code and centred inside segment_select_layout.
		segmentLayout.addView(seekBar);

		statusGroup = (RadioGroup) this.findViewById(R.id.fliter_status_group);
		((RadioButton) statusGroup.getChildAt(0)).setChecked(true);

		this.terminalAdapter = new TerminalAdapter(this,
				R.layout.terminal_btn_layout, terminals);
		// Selection is set to 0 before any terminal is loaded; getFliterSelection ignores it until
		// the terminal list has entries.
		terminalAdapter.setSelectedPosition(0);
		
		this.terminalLayout = (GridView) this
				.findViewById(R.id.fliter_terminal_group);
		this.terminalLayout.setAdapter(terminalAdapter);
		this.terminalLayout.setOnItemClickListener(onTerminalClickListener);

		this.refreshBtn = findViewById(R.id.refresh_btn);
		this.refreshBtn.setOnClickListener(fuctionBtnClickListener);

		fliterView = findViewById(R.id.fliter_view);
		hideFliterView = findViewById(R.id.hide_fliter_view);
		hideFliterView.setOnClickListener(onHideViewClickListener);

		confirmView = findViewById(R.id.confirm_btn);
		confirmView.setOnClickListener(fuctionBtnClickListener);

		resetView = findViewById(R.id.reset_btn);
		resetView.setOnClickListener(fuctionBtnClickListener);

	}

	/**
	 * Times are read from the cursor labels, not from the seek bar, so queryParam receives "HH:00"
	 * strings such as "06:00".
	 */
	private void getFliterSelection() {
		String startTime = this.minTimeValue.getText().toString();
		if (StringUtils.isNotEmpty(startTime)) {
			queryParam.setStartTime(startTime);
		}
		String endTime = this.maxTimeValue.getText().toString();
		if (StringUtils.isNotEmpty(endTime)) {
			queryParam.setEndTime(endTime);
		}

		// 航班状态的获取
		int checkStatus = statusGroup.getCheckedRadioButtonId();
		// Status buttons map to ids 1 to 5; a checked button with any other id, or none checked,
		// leaves the statusId set by an earlier confirm.
		switch (checkStatus) {
		case R.id.plan_btn:
			queryParam.setStatusId(1);
			break;
		case R.id.on_the_way_btn:
			queryParam.setStatusId(2);
			break;
		case R.id.arrive_btn:
			queryParam.setStatusId(3);
			break;
		case R.id.delay_btn:
			queryParam.setStatusId(4);
			break;
		case R.id.cancel_btn:
			queryParam.setStatusId(5);
			break;
		}

		// 航班性质的获取
		int checkedNature = natureGroup.getCheckedRadioButtonId();
		// With no nature button checked the nature falls back to domestic "D".
		switch (checkedNature) {
		case R.id.domestic:
			queryParam.setFlightNature("D");
			break;
		case R.id.international:
			queryParam.setFlightNature("I");
			break;
		default:
			queryParam.setFlightNature("D");
		}
		// 航站楼的选择
		if (terminals.size() != 0) {
			int selectedTerminal = this.terminalAdapter.getSelectedPosition();
			if (selectedTerminal != -1) {
				queryParam.setTerminal(this.terminals.get(selectedTerminal)
						.getTerminalName());
			}

		}
		
	}

	/**
	 * Puts every filter control back to its default: full 00:00 to 24:00 range with cursors at the
	 * bar's ends, first status button, domestic, and the first terminal when any are loaded.
	 */
	private void clearFliterSelection() {
		this.seekBar.resetSeekBar();
		minCursorParam.setMargins((int) RangeSeekBar.MIN_POS, 7, 0, 0);
		this.minCursor.setLayoutParams(minCursorParam);
		minTimeValue.setText("00:00");

		maxCursorParam.setMargins((int) RangeSeekBar.MAX_POS, 7, 0, 0);
		maxCursor.setLayoutParams(maxCursorParam);
		maxTimeValue.setText("24:00");

		// Every status button is unchecked before the first is checked again, so no earlier choice
		// stays selected.
		for (int i = 0; i < statusGroup.getChildCount(); i++) {
			((RadioButton) statusGroup.getChildAt(i)).setChecked(false);
		}
		this.domesticBtn.setChecked(true);
		((RadioButton) statusGroup.getChildAt(0)).setChecked(true);

		if (terminals.size() > 0) {
			terminalAdapter.setSelectedPosition(0);
		}
		terminalAdapter.notifyDataSetChanged();
	}

	/**
	 * Finds the detail panel's views and wires the share and follow buttons to the shared click
	 * listener.
	 */
	protected void initDetailView() {
		// 获取头部视图
		detailHeaderView = this.findViewById(R.id.detail_header_view);
		orginValue = (TextView) this.findViewById(R.id.orgin_value);
		destinationValue = (TextView) this.findViewById(R.id.destination_value);
		flightCodeValue = (TextView) this.findViewById(R.id.flight_code_value);
		logoImage = (AsyncImageView) this.findViewById(R.id.airline_logo);
		stopValue = (TextView) this.findViewById(R.id.stop_value);
		planeTypeValue = (TextView) this.findViewById(R.id.plane_type_value);

		// 获取基本信息视图
		scheduleArriveValue = (TextView) this
				.findViewById(R.id.schedule_arrive_value);
		scheduleStartOffValue = (TextView) this
				.findViewById(R.id.schedule_start_off_value);
		startOffLabel = (TextView) this.findViewById(R.id.start_off_label);
		arriveLabel = (TextView) this.findViewById(R.id.arrive_label);
		actualArriveValue = (TextView) this
				.findViewById(R.id.actual_arrive_value);
		actualStartOffValue = (TextView) this
				.findViewById(R.id.actual_start_off_value);

		terminalValue = (TextView) this.findViewById(R.id.terminal_value);
		flightStatus = (TextView) this.findViewById(R.id.flight_status_value);
		gateVlue = (TextView) this.findViewById(R.id.gate_value);
		luggageLabel = (TextView) this.findViewById(R.id.lugguage_label);
		luggageValue = (TextView) this.findViewById(R.id.luggage_value);
		shareBtn = this.findViewById(R.id.share_btn);
		this.shareBtn.setOnClickListener(fuctionBtnClickListener);
		followBtn = this.findViewById(R.id.delete_btn);
		this.followBtn.setOnClickListener(fuctionBtnClickListener);
	}

	private void getDetail(Flight flight) {
		// setNext is given its own current value, so the next flag is sent unchanged with the
		// detail request.
		queryParam.setFlightId(flight.getId().intValue());
		queryParam.setNext(queryParam.isNext());
		executeTask(getFlightDetailWorker);

	}

	/**
	 * Fills the parts of the detail panel that need full detail: gates, terminal, check-in counter
	 * or baggage claim, times and stops.
	 */
	protected void fillFlightDetail(Flight flight) {
		// 获取登机口信息
		StringBuffer gateString = new StringBuffer();
		List<Gate> gates = flight.getGates();
		if (gates.size() != 0) {
			// Gate codes are joined with a trailing space each, e.g. A1 and A2 give "A1 A2 "; no
			// gates show the "none" string.
			for (Gate gate : gates) {
				gateString.append(gate.getCode() + " ");
			}
		}
		if (StringUtils.isNotEmpty(gateString.toString())) {
			gateVlue.setText(gateString.toString());
		} else {
			gateVlue.setText(this.getString(R.string.none));
		}
		// 航站楼信息显示
		String terminal = flight.getTerminal();
		if (StringUtils.isNotEmpty(terminal)) {
			terminalValue.setText(terminal);
		} else {
			terminalValue.setText(this.getString(R.string.none));
		}

		// A cancelled flight (CNL_KEY) shows "none" for the counter or baggage label and value and
		// for the terminal.
		if (!flight.getFlightStatus().equals(FlightStatus.CNL_KEY)) {
			// 判断当前的方向
			if (this.directionToggle.isChecked()) {
				// 出发
				luggageLabel.setText(this.getString(R.string.checkin_counter));
				CheckinCounter checkInCounter = flight.getCheckinCounter();
				if (checkInCounter != null) {
					luggageValue.setText(checkInCounter.getCode());
				} else {
					luggageValue.setText(this.getString(R.string.none));
				}
			} else {
				// 到达
				luggageLabel.setText(this.getString(R.string.luggage));
				String luggage = flight.getLugguage();
				if (StringUtils.isNotEmpty(luggage)) {
					luggageValue.setText(luggage);
				} else {
					luggageValue.setText(this.getString(R.string.none));
				}
			}
		} else {
			luggageLabel.setText(this.getString(R.string.none));
			luggageValue.setText(this.getString(R.string.none));
			terminalValue.setText(this.getString(R.string.none));
		}
		
		List<FlightSegment> segments = flight.getFlightSegments();
		// Departure times come from the first segment and arrival times from the last; with no
		// segments the time and stop fields keep their earlier values.
		if (segments.size() != 0) {
			fillDepartureTimes(segments.get(0));
			fillArriveTimes(segments.get(segments.size() - 1));
			StringBuffer stopStrings = new StringBuffer("");
			// Each segment but the last adds its destination as a stop, e.g. X→Y, Y→Z, Z→W gives
			// "Y Z "; a one-segment flight gives an empty string and a blank stop field.
			for (int i = 0; i < segments.size(); i++) {
				if (i + 1 < segments.size()) {
					stopStrings.append(segments.get(i).getDestination() + " ");
				}
			}
			String stops = stopStrings.toString();
			if (StringUtils.isEmpty(stops)) {
				stopValue.setText("");
			} else {
				stopValue.setText(this.getString(R.string.stop, stops));
			}
		}

	}

	private void fillDepartureTimes(FlightSegment segment) {
		long scheduleDepartureTime = segment.getScheduleDepartureTime();
		long estimateDepartureTime = segment.getEstimateDepartureTime();
		// A value of 0 means the time is absent. The estimate is preferred over the schedule in
		// the scheduled field, and "none" is shown when both are 0.
		if (estimateDepartureTime != 0) {
			this.scheduleStartOffValue.setText(FlightUtils
					.getFormatTimeText(estimateDepartureTime));
		} else if (scheduleDepartureTime != 0) {
			scheduleStartOffValue.setText(FlightUtils
					.getFormatTimeText(scheduleDepartureTime));
		} else {
			scheduleStartOffValue.setText(this.getString(R.string.none));
		}

		long actualDepatureTime = segment.getActualDepartureTime();
		if (actualDepatureTime != 0) {
			actualStartOffValue.setText(FlightUtils
					.getFormatTimeText(actualDepatureTime));
		} else {
			actualStartOffValue.setText(getString(R.string.none));
		}
	}

	private void fillArriveTimes(FlightSegment segment) {
		// Same rule as departures: the estimate wins over the schedule, 0 means absent.
		long scheduleArriveTime = segment.getScheduleArrivalTime();
		long estimateArriveTime = segment.getEstimateArrivalTime();
		if (estimateArriveTime != 0) {
			scheduleArriveValue.setText(FlightUtils
					.getFormatTimeText(estimateArriveTime));
		} else if (scheduleArriveTime != 0) {
			scheduleArriveValue.setText(FlightUtils
					.getFormatTimeText(scheduleArriveTime));
		} else {
			scheduleArriveValue.setText(getString(R.string.none));
		}
		
		long actualArriveTime = segment.getActualArrivalTime();
		if (actualArriveTime != 0) {
			actualArriveValue.setText(FlightUtils
					.getFormatTimeText(actualArriveTime));
		} else {
			actualArriveValue.setText(getString(R.string.none));
		}
	}

	/**
	 * Checked toggle means departures "D", unchecked means arrivals "A".
	 */
	private String getDirection() {
		return directionToggle.isChecked() ? "D"
				: "A";
	}

	private void onDirectionChanged() {

		// Arrival mode puts the remembered city into origin and clears destination; departure mode
		// does the opposite, then the list is queried again.
		if (this.getDirection().equals("A")) {
			this.queryParam.setOrgin(queryCityCode);
			this.queryParam.setDestination("");
		} else {
			queryParam.setDestination(queryCityCode);
			queryParam.setOrgin("");
		}
		query();
	}

	/**
	 * Fills the detail header from the list row alone and shows the panel, before fillFlightDetail
	 * adds the rest.
	 */
	private void preFillDetail(Flight flight) {
		detailView.setVisibility(View.VISIBLE);
		String status = flight.getFlightStatus();
		String statusName = flight.getFlightStatusName();
		if (StringUtils.isNotEmpty(statusName)) {
			this.flightStatus.setText(statusName);
		} else {
			this.flightStatus.setText(this.getString(R.string.dlt));
		}
		// Empty status falls back to the default key, and an irregular status turns any status but
		// cancelled into delayed; this key picks the text colour and header background.
		if (StringUtils.isEmpty(status)) {
			status = FlightStatus.DEFALT_KEY;
		}
		if (StringUtils.isNotEmpty(flight.getIrregularStatus())) {
			if (!status.equals(FlightStatus.CNL_KEY))
				status = FlightStatus.DLY_KEY;
		}
		int colorResourceId = FlightUtils.getColorResourceId(status);
		// A resource id of 0 from FlightUtils means no colour or background for this key, so the
		// current one is kept.
		if (colorResourceId != 0) {
			LogUtils.d("test", "color:" + colorResourceId);
			this.flightStatus.setTextColor(getResources().getColor(
					colorResourceId));
		}

		int backgroundResourceId = FlightUtils.getBackgroundResourceId(status);
		if (backgroundResourceId != 0) {
			detailHeaderView.setBackgroundResource(backgroundResourceId);
		}

		String orgin = flight.getOrgin();
		// An empty origin, destination or logo URL leaves the previous flight's value in place.
		if (StringUtils.isNotEmpty(orgin)) {
			this.orginValue.setText(orgin);
		}
		String destination = flight.getDestination();
		if (StringUtils.isNotEmpty(destination)) {
			this.destinationValue.setText(destination);
		}

		Airline airline = flight.getAirline();
		if (airline != null) {
			String logoUrl = airline.getAirlinesLogoUrl();
			LogUtils.d("test", "logo:" + logoUrl);
			if (StringUtils.isNotEmpty(logoUrl)) {
				this.logoImage.loadImage(logoUrl);
			}
		}
		String flightCode = flight.getFlightNum();
		if (StringUtils.isNotEmpty(flightCode)) {
			this.flightCodeValue.setText(flightCode);
		} else {
			this.flightCodeValue.setText(this.getString(R.string.none));
		}
		planeTypeValue.setText(this.getString(R.string.plane_type,
				flight.getAircraftType()));
	}
	private void followFlight() {
		queryParam.setFlightId(currentFlight.getId().intValue());
		// The current origin and destination must be saved before they are overwritten with the
		// flight's codes; followFlightWorker restores them after the request.
		savedOrgin = queryParam.getOrgin();
		savedDestination = queryParam.getDestination();
		queryParam.setOrgin(currentFlight.getOrginCode());
		queryParam.setDestination(currentFlight.getDetinationCode());
		queryParam.setNext(queryParam.isNext());
		executeTask(followFlightWorker);
	}
	
	
	/**
	 * 查询已关注的航班并更新推送标记
	 */
	private void send_follow(){
		RequestParams params = new RequestParams();
		params.put("uuid", helper.getUuid());
		params.put("v", "1");
		params.put("devicetype", "3");
		params.put("cityId", String.valueOf(helper.getCityId()));
		
		MyhttpClient.post(this,"/api/follow/query.shtml", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						super.onFailure(statusCode, headers, responseBody, error);
						ToastUtil.show(StateSearchResultActivity.this, getResources().getString(R.string.network_error));
					}
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						super.onSuccess(statusCode, headers, responseBody);
						try {
							String response = new String(responseBody, "UTF-8");
							MyLog.i("验证码发送返回", response);
							JSONObject json;
							json = new JSONObject(response);
							if (json.getInt("status") == 200) {
								//存储mark
								ArrayList<String> list=new ArrayList<String>();
								
								JSONArray jslist=json.getJSONArray("recordset");
								for(int i=0;i<jslist.length();i++){
									list.add(jslist.getJSONObject(i).getString("id"));
								}
								
								// The service is stopped before set_mark and started after it, so
								// it starts again with the new marks.
								MyMqttSet.stop_PushService(StateSearchResultActivity.this);
								MyMqttSet.set_mark(StateSearchResultActivity.this, list, helper.getTel());
								MyMqttSet.start_PushService(StateSearchResultActivity.this);
								
							}
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						} catch (JsonSyntaxException e) {
							MyLog.i("json解析错误", e.toString());
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}
}
