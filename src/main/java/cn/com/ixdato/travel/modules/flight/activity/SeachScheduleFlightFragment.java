/*
 * Drives a flight-schedule search form where the user sets an origin and destination airport, an
 * optional airline and flight code, and whether to search departures or arrivals. Airport and
 * airline picks go through SearchConditionListActivity, which writes the chosen item into the
 * shared FlightModel singleton before returning RESULT_OK; onActivityResult then reads that item
 * back from the model. When departing, the origin is the pinned side, starting as the current
 * city, and the destination is the free side; changing the direction swaps the two. searchSchedule
 * checks that both airports are set, stores a fresh FlightQueryParam in the model and opens the
 * result screen.
 */
package cn.com.ixdato.travel.modules.flight.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.com.ixdato.travel.R;
import cn.com.ixdato.travel.common.FlightDirection;
import cn.com.ixdato.travel.common.TravelBaseFragment;
import cn.com.ixdato.travel.modules.flight.FlightModel;
import cn.com.ixdato.travel.modules.flight.FlightQueryParam;
import cn.com.ixdato.travel.modules.flight.SearchCondition;
import cn.com.ixdato.travel.widgets.CalendarView;

import com.syledex.core.android.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;

public class SeachScheduleFlightFragment extends TravelBaseFragment {
	/**
	 * Request codes that onActivityResult uses to tell an airport pick from an airline pick; the
	 * two values only need to differ.
	 */
	private final int AIRPORT_REQUEST = 1;
	private final int AIRLINE_REQUEST = 2;
	
	//Business Logic
	private FlightModel model = FlightModel.getInstance();
	/**
	 * generateSearchConditions replaces this with a new instance on every search, while
	 * refreshAirport writes the direction into whichever instance is current when it runs.
	 */
	private FlightQueryParam queryParam = new FlightQueryParam();
	
	//ViewComponents
	private Button currentSelectAirportBtn;
	
	private View airlineClearBtn;
	private TextView airlineNameLabel;
	private TextView airlineNameValue;
	private View originAirportClearBtn;
	private TextView originAirportLabel;
	private Button originAirportBtn;
	private View destinationAirportClearBtn;
	private TextView destinationAirportLabel;
	private Button destinationAirportBtn;
	private TextView flightCodeLabel;
	private TextView flightCodeValue;
	private RadioButton departureBtn;
	private RadioButton arriveBtn;
	private RadioGroup directionGroup;
	private Button searchBtn;
	
	private CalendarView scheduleDateSelector;
	
	/**
	 * The chosen airports; null means that side has nothing selected, and searchSchedule then
	 * refuses to search.
	 */
	private SearchCondition originAirport;
	private SearchCondition destinationAirport;
	
	//Event handlers
	// Switching direction swaps origin and destination airports
	private RadioGroup.OnCheckedChangeListener onDirectionChangedListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			SearchCondition temp= originAirport;
			originAirport = destinationAirport;
			destinationAirport = temp;
			// setSelectedAirport stores each non-null value back into the same field and sets its
			// clear button for the new direction; a null side only gets its button text blanked.
			setSelectedAirport(originAirportBtn, originAirport);
			setSelectedAirport(destinationAirportBtn, destinationAirport);			
		}
	};
	@Override
	protected View getSubFragmentView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View view;
		// A failed inflation is retried once with the same arguments; an exception from the second
		// attempt propagates to the caller.
		try{	
			view= inflater.inflate(R.layout.search_schedule_layout2, container, false);
		}catch (Exception e) {
			view= inflater.inflate(R.layout.search_schedule_layout2, container, false);
		}	
		initViewComponents(view);	
		return view;
	}
	
	@Override
	public void onResume() {
		// Coming back from a selector, this resyncs the free side with its button before the
		// user can search.
		super.onResume();
		refreshAirport();
		MobclickAgent.onEvent(getActivity(), "schedule");
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Paired with the "schedule" event sent in onResume, so each visit is logged as an enter
		// and an exit.
		MobclickAgent.onEvent(getActivity(), "schedule_out");
	}
	
	@Override
	protected void onCityChange() {
		super.onCityChange();
	}

	private void initViewComponents(View view){
		airlineClearBtn = view.findViewById(R.id.airline_clear_btn);
		// Clearing blanks only the text and leaves the airline in the model, which is why
		// generateSearchConditions checks the text before using the model's airline.
		airlineClearBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				airlineNameValue.setText("");
				airlineClearBtn.setVisibility(View.INVISIBLE);
			}
		});
		
		originAirportClearBtn = view.findViewById(R.id.origin_airport_clear_btn);
		originAirportClearBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button text and the field are cleared together so refreshAirport and
				// searchSchedule see the same empty state.
				originAirportBtn.setText("");
				originAirport = null;
				originAirportClearBtn.setVisibility(View.INVISIBLE);
			}
		});
		
		destinationAirportClearBtn = view.findViewById(R.id.destination_airport_clear_btn);
		destinationAirportClearBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				destinationAirportBtn.setText("");
				destinationAirport = null;
				destinationAirportClearBtn.setVisibility(View.INVISIBLE);
			}
		});
		
		showTitleText(view,R.string.flight_schedule_search_title);
		
		originAirportLabel = (TextView)view.findViewById(R.id.origin_airport_label);
		initLabel(originAirportLabel,R.string.origin_name_hint);
		originAirportBtn = (Button)view.findViewById(R.id.origin_airport_field);
		originAirportBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showAirportSelector((Button)v);
			}
		});
		
		destinationAirportLabel = (TextView)view.findViewById(R.id.destination_airport_label);
		initLabel(destinationAirportLabel, R.string.destination_name_hint);
		destinationAirportBtn = (Button)view.findViewById(R.id.destination_airport_field);
		destinationAirportBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showAirportSelector((Button)v);
			}
		});
		
		airlineNameValue = (TextView)view.findViewById(R.id.airline_field);
		airlineNameValue.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showAirlineSelector();
			}
		});
		
		airlineNameLabel = (TextView)view.findViewById(R.id.airline_name_label);
		initLabel(airlineNameLabel, R.string.airline_search_hint);
		
		flightCodeValue = (TextView)view.findViewById(R.id.flight_code_field);
		flightCodeLabel = (TextView)view.findViewById(R.id.flight_code_label);
		initLabel(flightCodeLabel, R.string.flight_code_search_hint);
		
		departureBtn= (RadioButton)view.findViewById(R.id.start_off_radio_btn);		
		// Departure is checked before the direction listener is attached below, so setting this
		// initial state does not swap origin and destination.
		departureBtn.setText(getString(R.string.start_off, ""));
		departureBtn.setChecked(true);
		
		arriveBtn = (RadioButton)view.findViewById(R.id.arrive_radio_btn);
		arriveBtn.setText(getString(R.string.arrive, ""));
		
		
		// The current city starts as the origin because departure is checked above. It is also
		// stored in the model.
		SearchCondition airport = SearchCondition.conditionFromCity(helper.getCurrentCity());
		setSelectedAirport(originAirportBtn, airport);
		model.setAirport(airport);
		
		directionGroup = (RadioGroup)view.findViewById(R.id.search_direciton_group); 
		directionGroup.setOnCheckedChangeListener(onDirectionChangedListener);
	
		
		
		searchBtn = (Button)view.findViewById(R.id.search_btn);
		searchBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(getActivity(), "search_schedule");
				searchSchedule();			
			}
		});
	}
	
	private void initLabel(TextView labelView, int resourceId){
		// Builds an HTML label of the form you_can_enter, then the hint in orange, then consult;
		// the color is the integer from getColor placed directly into the font color attribute.
		labelView.setText(Html.fromHtml(getString(R.string.you_can_enter) +
				"<font color=" + getResources().getColor(R.color.orange) + ">" + 
				getString(resourceId) + "</font>" + getString(R.string.consult)));		
	}
	
	private void generateSearchConditions() {
		// Starting from an empty FlightQueryParam stops criteria from an earlier search carrying
		// over; only fields that have a value are set.
		queryParam = new FlightQueryParam();
		String airlineName = airlineNameValue.getText().toString();
		// The airline text is the gate because the clear button empties the text but leaves the
		// model's airline in place.
		if(StringUtils.isNotEmpty(airlineName) 
				&& model.getAirline() != null) {
			queryParam.setCarrier(model.getAirline().getAbbr());
		}
		if (originAirport != null) {
			queryParam.setOrgin(originAirport.getAbbr());
		}
		
		if (destinationAirport != null) {
			queryParam.setDestination(destinationAirport.getAbbr());
		}
		
		String flightCode = flightCodeValue.getText().toString();
		if(StringUtils.isNotEmpty(flightCode)) {
			queryParam.setFlightCode(flightCode);
		}
		// The criteria reach the result screen only through the model; the intent started in
		// searchSchedule carries just the direction.
		model.setFlightQueryParam(queryParam);
	}
	
	/**
	 * Only the free side is refreshed: the destination when departing, the origin when arriving.
	 * It keeps the side's stored airport while its button shows text, and null once the
	 * button is blank. If neither button is checked, the direction is null.
	 */
	private void refreshAirport(){
		String direction = null;
		switch (directionGroup.getCheckedRadioButtonId()) {
			case R.id.start_off_radio_btn:
				direction = "D";
				if(!StringUtils.isNotEmpty(destinationAirportBtn.getText()
						.toString())) {
					destinationAirport = null;
				}
				break;
			case R.id.arrive_radio_btn:
				direction = "A";
				if(!StringUtils.isNotEmpty(originAirportBtn.getText()
						.toString())) {
					originAirport = null;
				}
				break;
		}
		queryParam.setDirection(direction);
	}
	
	public void showAirportSelector(Button btn){
		// Kept so that onActivityResult knows which button receives the airport picked in the
		// selector.
		currentSelectAirportBtn = btn;
		Intent intent = new Intent(getActivity(), SearchConditionListActivity.class);
		intent.putExtra(SearchConditionListActivity.SEARCH_DATA_TYPE_INTENT_KEY,
				SearchConditionListActivity.AIRPORT_TYPE);
		
			// The pinned side (origin when departing, destination when arriving) sets the flag
			// that makes the selector list local cities; the free side passes the pinned airport's
			// id, which the selector uses as the city for its airport query.
			if(departureBtn.isChecked()){
				if(btn == originAirportBtn){
					intent.putExtra(SearchConditionListActivity.AIRPORTS_OF_IPORT_INTENT_KEY, true);
				}else {
					intent.putExtra(SearchConditionListActivity.SEARCH_AIRPORT_ROR_CITY_KEY, 
							originAirport.getId());
				}
			}
			if(arriveBtn.isChecked()){
				if(btn == destinationAirportBtn){
					intent.putExtra(SearchConditionListActivity.AIRPORTS_OF_IPORT_INTENT_KEY, true);
				}else {
					intent.putExtra(SearchConditionListActivity.SEARCH_AIRPORT_ROR_CITY_KEY, 
							destinationAirport.getId());
				}
			}
		startActivityForResult(intent, AIRPORT_REQUEST);
	}
	
	private void setSelectedAirport(Button target, SearchCondition airport){
		// A null airport only clears the text; the stored field and the clear button keep their
		// earlier state.
		if(target != null){
			if(airport == null){
				target.setText("");
			}else{	
				target.setText(airport.getCnName());
				
				// The clear button shows only on the free side: for example, departing and picking
				// a destination stores it in destinationAirport and makes its clear button
				// visible, while the origin's stays hidden.
				if(target == originAirportBtn) {
					originAirport  = airport;
					if(departureBtn.isChecked()) {
						originAirportClearBtn.setVisibility(View.INVISIBLE);
					}else {
						originAirportClearBtn.setVisibility(View.VISIBLE);
					}
				}else if(target == destinationAirportBtn ) {
					destinationAirport = airport;
					if(departureBtn.isChecked()) {
						destinationAirportClearBtn.setVisibility(View.VISIBLE);
					}else {
						destinationAirportClearBtn.setVisibility(View.INVISIBLE);
					}
				}
			}
		}
	}
	
	public void showAirlineSelector(){
		Intent intent = new Intent(getActivity(), SearchConditionListActivity.class);
		intent.putExtra(SearchConditionListActivity.SEARCH_DATA_TYPE_INTENT_KEY,
				SearchConditionListActivity.AIRLINE_TYPE);	
		
		// The airline list is narrowed to the pinned side's airport id: the origin when departing,
		// the destination when arriving.
		if(departureBtn.isChecked()){
			intent.putExtra(SearchConditionListActivity.SEARCH_AIRPORT_ROR_CITY_KEY, 
					originAirport.getId());
		}
		if(arriveBtn.isChecked()){
			intent.putExtra(SearchConditionListActivity.SEARCH_AIRPORT_ROR_CITY_KEY, 
					destinationAirport.getId());
		}
		startActivityForResult(intent, AIRLINE_REQUEST);		
	}
	
	public void searchSchedule(){
		// refreshAirport runs first so that a side whose button was blanked is already null before
		// the checks below.
		refreshAirport();
		if(originAirport == null) {
			makeToast(R.string.select_origin_city_alter);
		}else if(destinationAirport == null) {
			makeToast(R.string.select_des_city_alter);
		}else {
			generateSearchConditions();
			FlightDirection direction;
			// Every state other than departure checked, including no button checked, searches
			// arrivals.
			if(directionGroup.getCheckedRadioButtonId() == departureBtn.getId()) {
				direction = FlightDirection.DEPARTURE;
			}else {
				direction = FlightDirection.ARRIVAL;
			}
			Intent intent = new Intent(getActivity(), ScheduleSearchResultActivity.class);
			intent.putExtra("direction_key", direction);
			startActivity(intent);
		}
	}
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is handled; the selector writes its pick into the model before setting
		// that result, so the model is read here instead of the intent data.
		if(resultCode == Activity.RESULT_OK){
			switch (requestCode) {
			case AIRPORT_REQUEST:
				setSelectedAirport(currentSelectAirportBtn,model.getAirport());
				break;
			case AIRLINE_REQUEST:
				// Shows the picked airline's name and reveals the clear button so the airline can
				// be removed again.
				airlineNameValue.setText(model.getAirline().getCnName());
				airlineClearBtn.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}
	}
	
}
