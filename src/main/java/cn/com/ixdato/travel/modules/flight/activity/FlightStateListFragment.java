/*
 * Shows a flight-status board for the current city: it queries arrivals or departures through
 * FlightService on background AsyncWorkers, fills a ListView, and lets the user narrow the results
 * with a filter panel for time range, status, domestic or international, and terminal. One
 * FlightQueryParam carries the criteria for every request. Direction, city, filter values, flight
 * id and follow data pile up in it between calls until a reset or direction change replaces it.
 * Tapping a row fills a detail panel in two steps: preFillDetail writes what the list row already
 * holds and starts weather lookups, then a detail request adds gates, counters and times.
 * Following a flight posts it, then reads the followed ids back and re-registers the MQTT push
 * service with them.
 */
package cn.com.ixdato.travel.modules.flight.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import cn.com.ixdato.travel.R;
import cn.com.ixdato.travel.common.LocationTracker;
import cn.com.ixdato.travel.common.TravelBaseFragment;
import cn.com.ixdato.travel.model.City;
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
import cn.com.ixdato.travel.modules.more.activity.LoginActivity;
import cn.com.ixdato.travel.modules.tradeservice.Terminal;
import cn.com.ixdato.travel.modules.tradeservice.service.TradeService;
import cn.com.ixdato.travel.modules.tradeservice.service.TradeServiceImpl;
import cn.com.ixdato.travel.utils.AlertUtils;
import cn.com.ixdato.travel.utils.FlightUtils;
import cn.com.ixdato.travel.utils.IportUtils;
import cn.com.ixdato.travel.utils.UMUtils;
import cn.com.ixdato.travel.widgets.RangeSeekBar;
import cn.com.ixdato.travel_second_phase.utils.ImageLoadUtil;
import cn.com.ixdato.travel_second_phase.utils.MyLog;
import cn.com.ixdato.travel_second_phase.utils.MyhttpClient;
import cn.com.ixdato.travel_second_phase.utils.ToastUtil;
import cn.com.ixdato.travel_second_phase.utils.mqtt.MyMqttSet;

import com.baidu.location.BDLocation;
import com.syledex.android.mvc.AsyncWorker;
import com.syledex.android.widgets.imageview.AsyncImageView;
import com.syledex.core.android.lang.DateTimeFormat;
import com.syledex.core.android.log.LogUtils;
import com.syledex.core.android.utils.StringUtils;
import com.google.gson.JsonSyntaxException;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FlightStateListFragment extends TravelBaseFragment {
	/** 天气接口服务器 */
	public static String WEATHER_API = "http://api.map.baidu.com";
	/**
	 * One static client shared by every instance of the fragment and used only for weather
	 * lookups; follow requests go through MyhttpClient instead.
	 */
	private static AsyncHttpClient client=new AsyncHttpClient();
	/**
	 * Shared criteria read by the query, detail and follow workers. A field set by one action,
	 * such as the filter, a flight id or a schedule date, stays in place for later requests until
	 * the object is replaced on reset or direction change.
	 */
	private FlightQueryParam queryParam=new FlightQueryParam();
	private View emptyView;
	private FlightStateEventListener flightStateEventListener;
	/**
	 * Backing list handed to FlightAdapter; it is only changed in place with clear and addAll, so
	 * the adapter keeps seeing the same list object.
	 */
	private List<Flight> flights=new ArrayList<Flight>();
	private FlightAdapter adapter;
	/**
	 * Backing list of the terminal GridView; it stays empty until queryTerminalWorker returns.
	 */
	private List<Terminal> terminals=new ArrayList<Terminal>();
	private TerminalAdapter terminalAdapter;
	private TradeService tradeService=new TradeServiceImpl();
	private TextView emptyValueTextView;
	private ImageView alertImageView;
	private TextView alertTextView;
	private ImageView cityCoverImageView;
	private TextView refreshTimeValue;
	private View refreshTimeView;
	/**
	 * Process-wide model; the search button stores the current direction here for the search
	 * activity to read.
	 */
	private FlightModel model=FlightModel.getInstance();
	private TextView airportValue;
	private View fliterBtn;
	private View fliterView;
	private View hideFliterView;
	private ListView flightStateListView;
	private TextView minTimeValue;
	private RelativeLayout segmentLayout;
	private RangeSeekBar<Integer> seekBar;
	private View minCursor;
	private View maxCursor;
	private RelativeLayout.LayoutParams minCursorParam;
	private RelativeLayout.LayoutParams maxCursorParam;
	private TextView maxTimeValue;
	private TextView flightCodeValue;
	private AsyncImageView logoImage;
	private TextView stopValue;
	private TextView planeTypeValue;
	private TextView orginValue;
	private TextView destinationValue;
	private View searchBtn;
	private ToggleButton directionToggle;
	private View refreshBtn;
	private View confirmView;
	private View resetView;
	private GridView terminalLayout;
	private RadioButton domesticBtn;
	private RadioGroup statusGroup;
	private RadioGroup natureGroup;
	
	private TextView destinationTv;
	private TextView orginTv;
	private ImageView destinationIv;
	private ImageView orginIv;
	
	private TextView scheduleArriveValue;
	private TextView scheduleStartOffValue;
	private TextView actualArriveValue;
	private TextView actualStartOffValue;
	private TextView terminalValue;
	private TextView flightStatus;
	private TextView luggageLabel;
	private TextView luggageValue;
	private TextView gateVlue;
	private View detailView;
	private View hideDetailView;
	private View detailHeaderView;
	private View shareBtn;
	private View followBtn;
	/**
	 * Flight last tapped or followed from a row; the detail panel's share and follow buttons act
	 * on it.
	 */
	private Flight currentFlight;
	/**
	 * Date captured once in initDetailView and sent as the schedule date when following, so it
	 * keeps the day the view was created.
	 */
	private String today;
	/**
	 * Inflates the layout and wires every view, then starts the first flight query and location
	 * tracking. emptyView, alertImageView and alertTextView must be found before query() runs,
	 * because its offline branch writes to them at once. A null current city makes getId throw,
	 * and the catch still inflates the layout.
	 */
	@Override
	protected View getSubFragmentView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState){
		View view;
		try{
			if(this.helper.getCurrentCity().getId()==1){
				view=inflater.inflate(R.layout.flight_list_layout, container,false);
			}else{
				view=inflater.inflate(R.layout.flight_list_layout, container,false);
			}
		}catch(Exception e){
			view=inflater.inflate(R.layout.flight_list_layout, container,false);
		}
		showTitleText(view, R.string.flight_state_title);
		refreshTimeValue=(TextView)view.findViewById(R.id.refresh_time_value);
		refreshTimeView=view.findViewById(R.id.refesh_time_layout);
		alertImageView=(ImageView)view.findViewById(R.id.empty_icon);
		alertTextView=(TextView)view.findViewById(R.id.empty_text_value);
		cityCoverImageView=(ImageView)view.findViewById(R.id.city_cover_pic);
		//隐藏城市封面头部
		View headerView=view.findViewById(R.id.flight_state_header);
		// Only the header is hidden; the cover image below is still set so the header can be shown
		// again without more work.
		headerView.setVisibility(View.GONE);
		if(this.helper.getCurrentCity()!=null){
			cityCoverImageView.setImageResource(this.helper.getCurrentCity().getCityCoverResource());
		}
		// The adapter reports share, follow and row taps back through flightEventListener.
		adapter=new FlightAdapter(getActivity(),R.layout.flight_list_item_layout,flights);
		adapter.setFlightListener(this.flightEventListener);
		flightStateListView=(ListView)view.findViewById(R.id.flight_state_list);
		flightStateListView.setOnScrollListener(scrollListener);
		flightStateListView.setAdapter(adapter);
		emptyView=view.findViewById(R.id.empty_view);
		emptyValueTextView=(TextView)view.findViewById(R.id.empty_text_value);
		emptyValueTextView.setText(R.string.no_flight_today);
		airportValue=(TextView)view.findViewById(R.id.airport_text_value);
		airportValue.setText(getString(R.string.airport_string,this.helper.getCurrentCityName()));
		directionToggle=(ToggleButton)view.findViewById(R.id.direction_btn);
		// The first label selects departures (checked toggle, direction "D") and queries only when
		// the toggle actually changes, so repeated taps don't send duplicate requests.
		view.findViewById(R.id.tv_1).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(!directionToggle.isChecked()){
					directionToggle.setChecked(true);
					onDirectionChanged();
				}
			}
		});
		// The second label selects arrivals (unchecked toggle, direction "A"), with the same guard
		// against repeat taps.
		view.findViewById(R.id.tv_2).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(directionToggle.isChecked()){
					directionToggle.setChecked(false);
					onDirectionChanged();
				}
			}
		});
		searchBtn=view.findViewById(R.id.search_btn);
		searchBtn.setOnClickListener(fuctionBtnClickListener);
		fliterBtn=view.findViewById(R.id.fliter_btn);
		fliterBtn.setOnClickListener(fuctionBtnClickListener);
		initFilterView(view);
		// The service must exist before query() queues queryFlightStateWorker, whose execute calls
		// it.
		flightService=new FlightServiceImpl();
		// The result arrives later on the worker callback, so the list is filled after the detail
		// views below are already wired.
		query();
		detailView=view.findViewById(R.id.flight_detail_view);
		hideDetailView=view.findViewById(R.id.hide_detail_view);
		hideDetailView.setOnClickListener(onHideViewClickListener);
		initDetailView(view);
		// Tracking starts on each view creation; onPause removes the listener and stops it, and
		// onResume does not start it again.
		this.locationTracker=new LocationTracker(getActivity());
		locationTracker.addLocationTrackerListener(this.locationTrackerListner);
		locationTracker.startTracking();
		ImageLoadUtil.init_imageLoader(getActivity());
		return view;
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		// Analytics event for entering the screen; onPause sends the matching exit event.
		MobclickAgent.onEvent(getActivity(), "state");
	}
	
	@Override
	public void onPause(){
		super.onPause();
		MobclickAgent.onEvent(getActivity(), "state_out");
		this.locationTracker.removeLocationTrackerListner(locationTrackerListner);
		this.locationTracker.stopTracking();
	}
	
	/**
	 * Builds the filter panel and sets its defaults: domestic, the first status button, a full
	 * 00:00–24:00 range and the first terminal.
	 */
	private void initFilterView(View view){
		natureGroup=(RadioGroup)view.findViewById(R.id.fliter_nature_group);
		domesticBtn=(RadioButton)view.findViewById(R.id.domestic);
		domesticBtn.setChecked(true);
		minCursor=view.findViewById(R.id.min_cursor_view);
		minTimeValue=(TextView)view.findViewById(R.id.min_time_value);
		maxCursor=view.findViewById(R.id.max_cursor_view);
		maxTimeValue=(TextView)view.findViewById(R.id.max_time_value);
		maxTimeValue.setText("24:00");
		// The range bar covers whole hours from 0 to 24.
		seekBar=new RangeSeekBar<Integer>(0, 24, getActivity());
		seekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {
			@Override
			public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar,
					Integer minValue, Integer maxValue) {
				LogUtils.d("test","User selected new range values: MIN=" + minValue + ", MAX=" + maxValue);
			}
		});
		// Cursor label parameters 60 px wide with WRAP_CONTENT height. They are reused by the move
		// listener and by clearFliterSelection, which only change their margins.
		minCursorParam=new RelativeLayout.LayoutParams(60, -2);
		maxCursorParam=new RelativeLayout.LayoutParams(60, -2);
		seekBar.setSeekbarMoveListener(new RangeSeekBar.OnRangeSeekBarMoveListener() {
			@Override
			public void onSeekbarMove(float minPos, int minValue, float maxPos,int maxValue) {
				LogUtils.d("test","MINPOS:" + RangeSeekBar.MIN_POS + ",MAXPOS:"	+ RangeSeekBar.MAX_POS	+ ",minpos:" + minPos+ ",minv:" + minValue	+ ",maxpos:" + maxPos + ",maxv:"	+ maxValue);
				// A position outside the bar's pixel bounds is ignored, so the labels stay where
				// they last were.
				if(minPos<RangeSeekBar.MIN_POS) return;
				if(minPos>RangeSeekBar.MAX_POS) return;
				if(maxPos<RangeSeekBar.MIN_POS) return;
				if(maxPos>RangeSeekBar.MAX_POS) return;
				// Labels move only when the span is at least 6 hours. For example, min 8 and max
				// 13 gives 5, so nothing is updated; getFliterSelection reads the label text, so
				// the previous range is what gets applied.
				if((maxValue-minValue)<6) return;
				minCursorParam.setMargins((int)minPos,7,0,0);
				minCursor.setLayoutParams(minCursorParam);
				// Pads single-digit hours, so 7 becomes "07:00" and 15 becomes "15:00".
				if(minValue<10){
					minTimeValue.setText(new StringBuilder("0").append(minValue).append(":00").toString());
				}else{
				    minTimeValue.setText(new StringBuilder().append(minValue).append(":00").toString());
				}
				maxCursorParam.setMargins((int)maxPos, 7, 0, 0);
				maxCursor.setLayoutParams(maxCursorParam);
				if(maxValue<10){
					maxTimeValue.setText(new StringBuilder("0").append(maxValue).append(":00").toString());
				}else{
					maxTimeValue.setText(new StringBuilder().append(maxValue).append(":00").toString());
				}
			}
		});
		segmentLayout=(RelativeLayout)view.findViewById(R.id.segment_select_layout);
        RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams(-2,-2);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        seekBar.setLayoutParams(lp);
		segmentLayout.addView(seekBar);
		statusGroup=(RadioGroup)view.findViewById(R.id.fliter_status_group);
		RadioButton planBtn=(RadioButton)statusGroup.getChildAt(0);
		planBtn.setChecked(true);
		terminalAdapter=new TerminalAdapter(getActivity(),R.layout.terminal_btn_layout,terminals);
		// The first position is selected before any terminal is loaded; getFliterSelection checks
		// it against the list size before using it.
		terminalAdapter.setSelectedPosition(0);
		terminalLayout=(GridView)view.findViewById(R.id.fliter_terminal_group);
		terminalLayout.setAdapter(terminalAdapter);
		terminalLayout.setOnItemClickListener(onTerminalClickListener);
		refreshBtn=view.findViewById(R.id.refresh_btn);
		refreshBtn.setOnClickListener(fuctionBtnClickListener);
		fliterView=view.findViewById(R.id.fliter_view);
		hideFliterView=view.findViewById(R.id.hide_fliter_view);
		hideFliterView.setOnClickListener(onHideViewClickListener);
		confirmView=view.findViewById(R.id.confirm_btn);
		confirmView.setOnClickListener(fuctionBtnClickListener);
		resetView=view.findViewById(R.id.reset_btn);
		resetView.setOnClickListener(fuctionBtnClickListener);
	}
	
	/**
	 * After a city switch, hides the empty view and fetches both the flight list and the terminal
	 * list again for the new city.
	 */
	@Override
	protected void onCityChange(){
		super.onCityChange();
		emptyView.setVisibility(View.GONE);
		query();
		executeTask(this.queryTerminalWorker);
	}

	/**
	 * A checked toggle means departures ("D"); unchecked means arrivals ("A").
	 */
	private String getDirection(){
		return directionToggle.isChecked()?"D":"A";
	}
	
	private void onDirectionChanged(){
        // A fresh parameter object drops the filter values, flight id and follow data; query()
        // then sets only direction and city.
        this.queryParam=new FlightQueryParam();
        query();
	}
	
	/**
	 * Makes the city whose name equals locCityName current, saves its id and reloads. onCityChange
	 * runs once for each matching city in helper's list.
	 */
	private AlertUtils.AlertListener alertConfirmListener=new AlertUtils.AlertListener(){
		@Override
		public void confirmClick(){
			for(City city:helper.getCities()){
				if(city.getName().equals(locCityName)){
					helper.setCurrentCity(city);
					helper.setCityId(city.getId());
					onCityChange();
				}
			}
		}
	};
	
	/**
	 * Callbacks from list rows. Share acts on the tapped flight directly, while follow and detail
	 * first store it in currentFlight.
	 */
	private FlightStateAdapter.FlightEventListener flightEventListener=new FlightStateAdapter.FlightEventListener(){
		@Override
		public void shareClick(Flight flight) {
			shareFlight(flight);
		}
		@Override
		public void followClick(Flight flight) {
			// Following needs a login; without one the login screen opens and the click is
			// dropped, so the user has to tap again.
			if(!helper.isLogin()){
				startActivity(new Intent(getActivity(),LoginActivity.class));
				return;
			}
			currentFlight=flight;
			followFlight();
		}
		@Override
		public void flightClick(Flight flight) {
			MobclickAgent.onEvent(getActivity(), "flight_detail");
			// currentFlight is set before the detail panel opens so that its share and follow
			// buttons act on this flight.
			currentFlight=flight;
			preFillDetail(flight);
			getDetail(flight);
		}
	};

	/**
	 * Only records the chosen terminal for highlighting; it reaches queryParam when the filter is
	 * confirmed.
	 */
	private AdapterView.OnItemClickListener onTerminalClickListener=new AdapterView.OnItemClickListener(){
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			terminalAdapter.setSelectedPosition(position);
			terminalAdapter.notifyDataSetChanged();
		}
	};
	
	private View.OnClickListener fuctionBtnClickListener=new View.OnClickListener(){
		@Override
		public void onClick(View view) {
			switch(view.getId()){
			// share_btn and delete_btn belong to the detail panel; delete_btn starts a follow of
			// currentFlight.
			case R.id.share_btn:
				shareFlight(currentFlight);
				break;
			case R.id.delete_btn:
				MobclickAgent.onEvent(getActivity(), "follow_flight");
				followFlight();
				break;
			case R.id.search_btn:
				MobclickAgent.onEvent(getActivity(), "search_flight");
				model.setDirection(getDirection());
				startActivity(new Intent(getActivity(),SeachFlightStateActivity.class));
				break;
			case R.id.fliter_btn:
				MobclickAgent.onEvent(getActivity(), "fliter_flight");
				// Terminals are loaded lazily the first time the filter opens while the list is
				// still empty.
				if(terminals.size()==0){
					executeTask(queryTerminalWorker);
				}
				fliterView.setVisibility(View.VISIBLE);
				break;
			case R.id.refresh_btn:
				query();
				break;
			// Resets the widgets, hides the panel and replaces queryParam, so the next query
			// carries only direction and city.
			case R.id.reset_btn:
				clearFliterSelection();
				fliterView.setVisibility(View.GONE);
				queryParam=new FlightQueryParam();
				query();
				break;
			// Writes the widget choices into the current queryParam before querying, so earlier
			// fields that are not overwritten remain.
			case R.id.confirm_btn:
				getFliterSelection();
				query();
				fliterView.setVisibility(View.GONE);
				break;
			}
		}
	};
	
	private View.OnClickListener onHideViewClickListener=new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.hide_detail_view:
				detailView.setVisibility(View.GONE);
				break;
			case R.id.hide_fliter_view:
				fliterView.setVisibility(View.GONE);
				break;
			}
		}
	};
	
	private FlightService flightService;
	
	/**
	 * Posts a follow for the flight set up in followFlight.
	 */
	private AsyncWorker<Void> followFlightWorker=new AsyncWorker<Void>(){
		@Override
		public Void execute() throws Exception {
			// The finally clears origin and destination even when the request throws, so later
			// list queries don't carry them; flight id and schedule date remain.
			try {
				flightService.followFlight(queryParam);
			} finally {
				queryParam.setOrgin(null);
				queryParam.setDestination(null);
			}
			return null;
		}
		@Override
		public void callback(Void result) throws Exception {
			// Runs only after a successful follow; send_follow then resyncs push subscriptions
			// with the server's list.
			makeToast(R.string.follow_success);
			send_follow();
		}
	};

	/**
	 * Fetches the full record for the flight id set by getDetail.
	 */
	private AsyncWorker<Flight> getFlightDetailWorker=new AsyncWorker<Flight>(){
		@Override
		public Flight execute() throws Exception {
			return flightService.getFlightDetail(queryParam);
		}
		@Override
		public void callback(Flight flight) throws Exception {
			// A null result leaves the panel hidden; the values preFillDetail wrote stay in the
			// views.
			if(flight!=null){
				detailView.setVisibility(View.VISIBLE);
				fillFlightDetail(flight);
			}
		}
	};
	
	private AsyncWorker<List<Flight>> queryFlightStateWorker=new AsyncWorker<List<Flight>>(){
		@Override
		public List<Flight> execute() throws Exception {
			return flightService.queryFlight(queryParam);
		}
		@Override
		public void callback(List<Flight> result) throws Exception {
			// The refresh stamp and airport name are updated for empty and non-empty results
			// alike.
			Calendar now=Calendar.getInstance();
			refreshTimeValue.setText(IportUtils.getRefreshFormatDate(now,getActivity()));
			airportValue.setText(getString(R.string.airport_string,helper.getCurrentCityName()));
			// An empty or null result shows the empty view and clears the previous flights from
			// the adapter.
			if((result==null)||(result.size()==0))
			{
				flights.clear();
				adapter.notifyDataSetChanged();
				emptyView.setVisibility(View.VISIBLE);
				return;
			}else{
				emptyView.setVisibility(View.GONE);
				flights.clear();
				flights.addAll(result);
				adapter.notifyDataSetChanged();
				if(flights.size()!=0){
					// Scrolls to the position FlightUtils picks for the current time among the
					// loaded flights.
					flightStateListView.setSelection(FlightUtils.getCurrentTimePosition(flights));
				}
				// The device is registered again after every non-empty result.
				executeTask(registerDeviceWorker,false);//注册设备
			}
		}
	};

	/**
	 * Loads the terminal choices for the filter grid; a null result keeps the old list.
	 */
	private AsyncWorker<List<Terminal>> queryTerminalWorker=new AsyncWorker<List<Terminal>>(){
		@Override
		public List<Terminal> execute() throws Exception {
			return tradeService.queryTerminals();
		}
		@Override
		public void callback(List<Terminal> result) throws Exception {
			if(result!=null){
				terminals.clear();
				terminals.addAll(result);
				// One column per terminal, so all terminals share a single row.
				terminalLayout.setNumColumns(terminals.size());
				terminalAdapter.notifyDataSetChanged();
			}
		}
	};
	
	/**
	 * Registers the device with the flight service; its callback does nothing.
	 */
	private AsyncWorker<Void> registerDeviceWorker=new AsyncWorker<Void>(){
		@Override
		public Void execute() throws Exception {
			flightService.registerDevice();
			return null;
		}
		@Override
		public void callback(Void result) throws Exception {
		}
	};
	
	/**
	 * Offline mode shows the network-down icon and text in the empty view and sends no request;
	 * the current list stays as it was.
	 */
	private void query(){
		if(!this.helper.isOnlineMode()){
			emptyView.setVisibility(View.VISIBLE);
			alertImageView.setImageResource(R.drawable.network_down_icon);
			alertTextView.setText(getString(R.string.network_down_text));
		}else{
			// Direction and city are written on every query, so a city or direction change always
			// reaches the request even when other fields are kept.
			queryParam.setDirection(getDirection());
			queryParam.setCityId(String.valueOf(helper.getCityId()));
			executeTask(queryFlightStateWorker);
		}
	}
	
	/**
	 * The flight id stays in the shared queryParam and so also goes out with later list queries.
	 */
	private void getDetail(Flight flight){
		queryParam.setFlightId(flight.getId());
		executeTask(getFlightDetailWorker);
	}
	
	/**
	 * Copies the filter widgets into queryParam. The times come from the label text, such as
	 * "08:00", not from the bar values.
	 */
	private void getFliterSelection(){
		String startTime=minTimeValue.getText().toString();
		if(StringUtils.isNotEmpty(startTime)){
			queryParam.setStartTime(startTime);
		}
		String endTime=maxTimeValue.getText().toString();
		if(StringUtils.isNotEmpty(endTime)){
			queryParam.setEndTime(endTime);
		}
		// Maps each status button to ids 1 to 5; with no button checked, statusId keeps its
		// previous value.
		int checkStatus=statusGroup.getCheckedRadioButtonId();
		switch(checkStatus){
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
		// Any state other than international, including nothing checked, sends "D".
		int checkedNature=natureGroup.getCheckedRadioButtonId();
		switch(checkedNature){
		case R.id.domestic:
			queryParam.setFlightNature("D");
			break;
		case R.id.international:
			queryParam.setFlightNature("I");
			break;
		default:
			queryParam.setFlightNature("D");
		}
		// With no terminals loaded, or an index out of range, the terminal criterion keeps its
		// previous value.
		if(terminals.size()==0) return;
		int selectedTerminal=terminalAdapter.getSelectedPosition();
		if((selectedTerminal==-1)||(selectedTerminal>=terminals.size())) return;
		queryParam.setTerminal(terminals.get(selectedTerminal).getTerminalName());
	}
	
	/**
	 * Puts the widgets back to the defaults set in initFilterView: full range labels, the first
	 * status, domestic and the first terminal.
	 */
	private void clearFliterSelection(){
		seekBar.resetSeekBar();
		minCursorParam.setMargins((int)RangeSeekBar.MIN_POS, 7, 0, 0);
		minCursor.setLayoutParams(minCursorParam);
		minTimeValue.setText("00:00");
		maxCursorParam.setMargins((int)RangeSeekBar.MAX_POS, 7, 0, 0);
		maxCursor.setLayoutParams(maxCursorParam);
		maxTimeValue.setText("24:00");
		
		// Each button is unchecked and the group cleared before the first button is checked again,
		// so no other status stays selected.
		for(int i=0;i<statusGroup.getChildCount();i++){
			((RadioButton)statusGroup.getChildAt(i)).setChecked(false);
		}
		statusGroup.clearCheck();
		domesticBtn.setChecked(true);
		RadioButton planBtn=(RadioButton)statusGroup.getChildAt(0);
		planBtn.setChecked(true);
		
		// The terminal selection is reset only when terminals exist, but the grid is redrawn in
		// both cases.
		if(terminals.size()>0){
			terminalAdapter.setSelectedPosition(0);
		}
		terminalAdapter.notifyDataSetChanged();
	}
	
	private void initDetailView(View view){
		detailHeaderView=view.findViewById(R.id.detail_header_view);
		orginValue=(TextView)view.findViewById(R.id.orgin_value);
		destinationValue=(TextView)view.findViewById(R.id.destination_value);
		flightCodeValue=(TextView)view.findViewById(R.id.flight_code_value);
		logoImage=(AsyncImageView)view.findViewById(R.id.airline_logo);
		stopValue=(TextView)view.findViewById(R.id.stop_value);
		planeTypeValue=(TextView)view.findViewById(R.id.plane_type_value);
		//天气
		orginTv=(TextView)view.findViewById(R.id.orgin_wheather_tv);
		destinationTv=(TextView)view.findViewById(R.id.destination_wheather_tv);
		orginIv=(ImageView)view.findViewById(R.id.orgin_wheather_iv);
		destinationIv=(ImageView)view.findViewById(R.id.destination_wheather_iv);
		
		
		scheduleArriveValue=(TextView)view.findViewById(R.id.schedule_arrive_value);
		scheduleStartOffValue=(TextView)view.findViewById(R.id.schedule_start_off_value);
		actualArriveValue=(TextView)view.findViewById(R.id.actual_arrive_value);
		actualStartOffValue=(TextView)view.findViewById(R.id.actual_start_off_value);
		terminalValue=(TextView)view.findViewById(R.id.terminal_value);
		flightStatus=(TextView)view.findViewById(R.id.flight_status_value);
		gateVlue=(TextView)view.findViewById(R.id.gate_value);
		luggageLabel=(TextView)view.findViewById(R.id.lugguage_label);
		luggageValue=(TextView)view.findViewById(R.id.luggage_value);
		
		shareBtn=view.findViewById(R.id.share_btn);
		shareBtn.setOnClickListener(fuctionBtnClickListener);
		followBtn=view.findViewById(R.id.delete_btn);
		followBtn.setOnClickListener(fuctionBtnClickListener);
		Calendar now=Calendar.getInstance();
		today=DateTimeFormat.formatDate(now.getTime());
	}
	
	/**
	 * Adds gate, terminal, counter or baggage, times and stops to the panel that preFillDetail
	 * already filled.
	 */
	private void fillFlightDetail(Flight flight){
		StringBuffer gateString=new StringBuffer();
		List<Gate> gates=flight.getGates();
		// Only the first gate is shown, followed by a space; gates A12 and A13 give "A12 ".
		if(gates.size()!=0){
			gateString.append(gates.get(0).getCode()).append(" ");
		}
		// Fields start as "none" so that values from the previously opened flight don't remain
		// when this one lacks them.
		luggageLabel.setText(getString(R.string.none));
		luggageValue.setText(getString(R.string.none));
		
		terminalValue.setText(getString(R.string.none));
		gateVlue.setText(getString(R.string.none));
		if(StringUtils.isNotEmpty(gateString.toString())){
			gateVlue.setText(gateString.toString());
			gateVlue.setSelected(true);
		}else{
			gateVlue.setText(getString(R.string.none));
		}
		String terminal=flight.getTerminal();
		if(StringUtils.isNotEmpty(terminal)){
			terminalValue.setText(terminal);
		}else{
			terminalValue.setText(getString(R.string.none));
		}
		// Cancelled flights show "none" for counter, baggage and terminal.
		if(!flight.getFlightStatus().equals(FlightStatus.CNL_KEY)){//行李转盘或者办票柜台
			// Departures (checked toggle) show the check-in counter; arrivals show the baggage
			// belt.
			if(directionToggle.isChecked()){
				luggageLabel.setText(getString(R.string.checkin_counter));
				CheckinCounter checkInCounter=flight.getCheckinCounter();
				if(checkInCounter!=null){
					luggageValue.setText(checkInCounter.getCode());
				}else{
					luggageValue.setText(getString(R.string.none));
				}
			}else{
				luggageLabel.setText(getString(R.string.luggage));
				String luggage=flight.getLugguage();
				if(StringUtils.isNotEmpty(luggage)){
					luggageValue.setText(luggage);
				}else{
					luggageValue.setText(getString(R.string.none));
				}
			}
		}else{
			 luggageLabel.setText(getString(R.string.none));
			 luggageValue.setText(getString(R.string.none));
			 terminalValue.setText(getString(R.string.none));
		}
		List<FlightSegment> segments=flight.getFlightSegments();
		// With no segments the time and stop fields keep whatever they held before.
		if(segments.size()==0) return;
		fillDepartureTimes(segments.get(0));//起飞时间
		fillArriveTimes(segments.get(segments.size()-1));//到达时间
		// Stops are the destinations of every segment but the last: segments A→B, B→C, C→D give "B
		// C ".
		StringBuffer stopStrings=new StringBuffer("");
		for(int i=0;i<segments.size();i++){//停留城市
			if((i+1)<segments.size()){
				stopStrings.append(segments.get(i).getDestination()).append(" ");
			}
		}
		String stops=stopStrings.toString();
		if(StringUtils.isEmpty(stops)){
			stopValue.setText("");
		}else{
			stopValue.setText(getString(R.string.stop, stops));
		}
	}
	
	/**
	 * Fills the scheduled and actual departure fields from the first segment; 0 means a time is
	 * missing.
	 */
	private void fillDepartureTimes(FlightSegment segment) {
		long scheduleDepartureTime = segment.getScheduleDepartureTime();
		long estimateDepartureTime = segment.getEstimateDepartureTime();
		scheduleStartOffValue.setText(getString(R.string.none));
		actualStartOffValue.setText(getString(R.string.none));
		// The schedule field prefers the estimated time: estimate 0 with a schedule time shows the
		// schedule, and both 0 shows "none".
		if (estimateDepartureTime != 0) {
			scheduleStartOffValue.setText(FlightUtils.getFormatTimeText(estimateDepartureTime));
		} else if (scheduleDepartureTime != 0) {
			scheduleStartOffValue.setText(FlightUtils.getFormatTimeText(scheduleDepartureTime));
		} else {
			scheduleStartOffValue.setText(getString(R.string.none));
		}
		long actualDepatureTime = segment.getActualDepartureTime();
		if (actualDepatureTime != 0) {
			actualStartOffValue.setText(FlightUtils.getFormatTimeText(actualDepatureTime));
		} else {
			actualStartOffValue.setText(getString(R.string.none));
		}
	}

	/**
	 * Same rules as fillDepartureTimes, applied to the arrival fields of the last segment.
	 */
	private void fillArriveTimes(FlightSegment segment) {
		long scheduleArriveTime = segment.getScheduleArrivalTime();
		long estimateArriveTime = segment.getEstimateArrivalTime();
		if (estimateArriveTime != 0) {
			scheduleArriveValue.setText(FlightUtils.getFormatTimeText(estimateArriveTime));
		} else if (scheduleArriveTime != 0) {
			scheduleArriveValue.setText(FlightUtils.getFormatTimeText(scheduleArriveTime));
		} else {
			scheduleArriveValue.setText(getString(R.string.none));
		}
		long actualArriveTime = segment.getActualArrivalTime();
		if (actualArriveTime != 0) {
			actualArriveValue.setText(FlightUtils.getFormatTimeText(actualArriveTime));
		} else {
			actualArriveValue.setText(getString(R.string.none));
		}
	}

	/**
	 * Fills the detail header from the list row's data before the detail request returns, and
	 * starts the weather lookups for origin and destination.
	 */
	private void preFillDetail(Flight flight){
		String status=flight.getFlightStatus();
		String statusName = flight.getFlightStatusName();
		if (StringUtils.isNotEmpty(statusName)) {
			flightStatus.setText(statusName);
		} else {
			flightStatus.setText(getString(R.string.dlt));
		}
		// Works out the key used for colors: an empty status falls back to the default key.
		if (StringUtils.isEmpty(status)) {
			status = FlightStatus.DEFALT_KEY;
		}
		// Any non-cancelled flight with irregular-status text is shown with the delay color and
		// background, whatever its own status is.
		if ((StringUtils.isNotEmpty(flight.getIrregularStatus()))
				&& (!status.equals(FlightStatus.CNL_KEY))) {
			status = FlightStatus.DLY_KEY;
		}
		
		int colorResourceId =FlightUtils.getColorResourceId(status);
		// A resource id of 0 means FlightUtils has no mapping, so the previous color or background
		// stays.
		if (colorResourceId != 0) {
			LogUtils.d("test","color:"+colorResourceId);
			flightStatus.setTextColor(getResources().getColor(colorResourceId));
		}
		int backgroundResourceId = FlightUtils.getBackgroundResourceId(status);
		if (backgroundResourceId != 0) {
			detailHeaderView.setBackgroundResource(backgroundResourceId);
		}
		String orgin=flight.getOrgin();//始发地点
		if(StringUtils.isNotEmpty(orgin)){
			orginValue.setText(orgin);
			initWheatherUI(orgin,orginTv,orginIv);
		}
		String destination=flight.getDestination();//目的地
		if(StringUtils.isNotEmpty(destination)){
			destinationValue.setText(destination);
			initWheatherUI(destination,destinationTv,destinationIv);
		}
		Airline airline=flight.getAirline();//logo
		if(airline!=null){
			String logoUrl=airline.getAirlinesLogoUrl();
			LogUtils.d("test","logo:"+logoUrl);
			if(StringUtils.isNotEmpty(logoUrl))
			{
				logoImage.loadImage(logoUrl);
			}
		}
		String flightCode=flight.getFlightNum();//航班号
		if(StringUtils.isNotEmpty(flightCode)){
			flightCodeValue.setText(flightCode);
		}else{
			flightCodeValue.setText(getString(R.string.none));
		}
		// The aircraft type is formatted into the label even when it is null or empty.
		planeTypeValue.setText(getString(R.string.plane_type, flight.getAircraftType()));
	}
	private LocationTracker locationTracker;
	/**
	 * Waits for one usable fix: a current city must be known and the address must be non-empty;
	 * then tracking stops.
	 */
	private LocationTracker.LocationTrackerListner locationTrackerListner=new LocationTracker.LocationTrackerListner(){
		@Override
		public void onLocationChanged(BDLocation location) {
			if(helper.getCurrentCity()==null) return;//尚未获得当前城市时不做任何判断
			if(StringUtils.isEmpty(location.getAddrStr())) return;
			locationTracker.removeLocationTrackerListner(locationTrackerListner);
			locationTracker.stopTracking();
			String cityName=location.getCity();
			locCityName=cityName.substring(0,cityName.length()-1);//截掉“市”后缀
			if(!locCityName.equals(helper.getCurrentCity().getName())){
				if(!hasLocateAirport) return;
			}
		}
	};
	
	private String locCityName;
	
	/**
	 * Follows currentFlight, the flight from the list row or the open detail panel. The id and
	 * date stay in queryParam afterwards; origin and destination are cleared after the request.
	 */
	private void followFlight()
	{    
		queryParam.setFlightId(currentFlight.getId());
		queryParam.setOrgin(currentFlight.getOrginCode());
		queryParam.setDestination(currentFlight.getDetinationCode());
		queryParam.setNext(false);
		// Uses the date captured when the view was created, not the date of the tap.
		queryParam.setScheduleDate(today);
		executeTask(followFlightWorker);
	}
	
	/**
	 * Builds the share text from the schedule time, origin, destination, flight number and status
	 * name; UMUtils is initialized on every call before the share opens.
	 */
	private void shareFlight(Flight flight){
        LogUtils.d("debug", "shareFlight");
        UMUtils.init(getActivity());
        UMUtils.getInstance().openShare(
                 getString(R.string.share_content,FlightUtils.getFormatTimeText(flight.getScheduleTime()),flight.getOrgin(),flight.getDestination(),flight.getFlightNum(),flight.getFlightStatusName()));
	}

	/**
	 * Asks the server which flights this device follows in the current city, then hands their ids
	 * to the MQTT push service.
	 */
	private void send_follow(){
		RequestParams params=new RequestParams();
		params.put("uuid", this.helper.getUuid());
		params.put("v", "1");
		params.put("devicetype","3");
		params.put("cityId", String.valueOf(this.helper.getCityId()));
		MyhttpClient.post(this.getActivity(),"/api/follow/query.shtml", params, new AsyncHttpResponseHandler(){
			@Override
			public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
				super.onFailure(statusCode, headers, responseBody, error);
				ToastUtil.show(getActivity(),getResources().getString(R.string.network_error));
			}
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				super.onSuccess(arg0, arg1, arg2);
			    try {
					String s=new String(arg2,"UTF-8");
					MyLog.i("验证码发送返回", s);
					JSONObject obj=new JSONObject(s);
					int status=obj.getInt("status");
					// Only status 200 changes anything; other statuses and parse errors are logged
					// or ignored without telling the user.
					if(status==200){
						ArrayList<String> list=new ArrayList<String>();
						JSONArray jslist=obj.getJSONArray("recordset");
						for(int i=0;i<jslist.length();i++){
							JSONObject o=jslist.getJSONObject(i);
							list.add(o.getString("id"));
						}
						// The service is stopped, the new ids and phone number are set, and then
						// it is started again, in that order.
						MyMqttSet.stop_PushService(getActivity());
					    MyMqttSet.set_mark(getActivity(),list,helper.getTel());
						MyMqttSet.start_PushService(getActivity());
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (JsonSyntaxException e) {
				    MyLog.i("json解析错误",e.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Callback type for the host; the fragment only stores it through the setter and returns it
	 * from the getter.
	 */
	public interface FlightStateEventListener{
		public void searchClick();
	}

	public FlightStateEventListener getFlightStateEventListener() {
		return flightStateEventListener;
	}

	public void setFlightStateEventListener(FlightStateEventListener flightStateEventListener) {
		this.flightStateEventListener = flightStateEventListener;
	}
	/**
	 * 监听滚动刷新时间
	 */
	private AbsListView.OnScrollListener scrollListener=new AbsListView.OnScrollListener(){
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// The refresh-time bar shows while the finger drags the list and hides when scrolling
			// stops; a fling leaves it as it is.
			switch(scrollState){
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			     refreshTimeView.setVisibility(View.GONE);
				 break;
			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				 refreshTimeView.setVisibility(View.VISIBLE);
				 break;
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
				  break;
			}	
		}
			
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			
		}
		
	};

	/**
	 * Returns false when it used the back press to close the detail panel, and true to let the
	 * host handle back.
	 */
	public boolean onBackPressed() {
		  if(detailView.getVisibility()==View.VISIBLE){
			  detailView.setVisibility(View.GONE);
			  return false;
		  }else{
			  return true;
		  }
		  
	}
	
	
	
	
	/**
	 * Fetches today's weather for a city and shows its temperature and day icon in the given
	 * views.
	 */
	private void initWheatherUI(String cityName,final TextView tvWheather,final ImageView ivWheather){
		// Both views start hidden and are shown only on a successful reply, so a failed lookup
		// shows nothing instead of the previous flight's weather.
		tvWheather.setVisibility(View.INVISIBLE);
		ivWheather.setVisibility(View.INVISIBLE);
		String gj="";
	    // Cuts the name at the first "(" when one follows at least one character:
	    // "Beijing(Capital)" becomes "Beijing". A name without "(" or starting with it is used
	    // whole.
	    int first=cityName.indexOf("(");
	    if(first>0){
	    	gj=cityName.substring(0, first);
	    }else{
	    	gj=cityName;
	    }
	    String ak="YOUR_BAIDU_AK";
	    StringBuffer sb=new StringBuffer();
	    sb.append(WEATHER_API + "/telematics/v3/weather?");
        sb.append("output=json&");
        sb.append("ak="+ak+"&");
        sb.append("location="+gj);
        client.get(sb.toString(), new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2){
				super.onSuccess(arg0, arg1, arg2);
			    try {
					String s=new String(arg2,"UTF-8");
					MyLog.i("天气："+s);
					JSONObject obj=new JSONObject(s);
					int error=obj.getInt("error");
					// An error value of 0 means success; any other value leaves both views hidden.
					if(error==0){
						tvWheather.setVisibility(View.VISIBLE);
						ivWheather.setVisibility(View.VISIBLE);
						// Reads the first day of the first result; a missing array or key throws
						// JSONException, which is caught below.
						String tv=obj.getJSONArray("results").getJSONObject(0).getJSONArray("weather_data").getJSONObject(0).getString("temperature");
						String iv=obj.getJSONArray("results").getJSONObject(0).getJSONArray("weather_data").getJSONObject(0).getString("dayPictureUrl");
						
						tvWheather.setText(tv);
						ImageLoadUtil.load_img_big(iv,ivWheather);
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
}
