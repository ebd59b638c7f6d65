/*
 * Shows a searchable list of airports or airlines and returns the user's pick through the shared
 * FlightModel. The caller's intent chooses the data type, the city id to query for, and a flag for
 * a local-city mode. In that mode the list is filled once from the helper's cities and the search
 * controls are hidden. Otherwise each keyword edit or radio change reruns queryConditionWorker,
 * whose callback refills the list and the index letters. Tapping a row stores the item in the
 * model, sets RESULT_OK and finishes, while the letter overlay is attached to the window in
 * onResume and detached in onPause.
 */
package cn.com.ixdato.travel.modules.flight.activity;

import android.graphics.PixelFormat;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.com.ixdato.travel.R;
import cn.com.ixdato.travel.common.TravelBaseActivity;
import cn.com.ixdato.travel.model.City;
import cn.com.ixdato.travel.modules.flight.FlightModel;
import cn.com.ixdato.travel.modules.flight.SearchCondition;
import cn.com.ixdato.travel.modules.flight.service.OpenedInfrastructureRpcService;
import cn.com.ixdato.travel.modules.flight.service.OpenedInfrastructureRpcServiceImpl;
import cn.com.ixdato.travel.widgets.SideBar;

import com.syledex.android.mvc.AsyncWorker;
import com.syledex.core.android.log.LogUtils;
import com.syledex.core.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchConditionListActivity extends TravelBaseActivity {
	
	/**
	 * Intent keys and data-type values shared with the search fragment; the adapter also tests
	 * AIRLINE_TYPE's value of 2 to decide whether to show the code column.
	 */
	public static final String AIRPORTS_OF_IPORT_INTENT_KEY = "aiports_of_iport_key"; 
	public static final String SEARCH_DATA_TYPE_INTENT_KEY = "data_type_key";
	public static final String SEARCH_AIRPORT_ROR_CITY_KEY = "search_airport_for_city_key";
	public static final int AIRPORT_TYPE = 1;
	public static final int AIRLINE_TYPE = 2;
	
	//ViewComponents
	private RadioButton domesticBtn;
	private RadioButton internationalBtn;
	private EditText keywordField;
	private View emptyView;
	private View dialogView;
	private ListView conditionListView;
	private SideBar indexBar;
	private RadioGroup natureGroup;
	private SearchConditionAdapter adapter;
	private TextView mDialogText;
	private View indexBarContainer;
	private View keywordContainer;
	
	private WindowManager mWindowManager;
	
	//Business logic
	private OpenedInfrastructureRpcService searchConditionService;
	/**
	 * This same list is handed to the adapter, so it is refilled in place and then notified
	 * instead of being replaced.
	 */
	private List<SearchCondition> conditions = new ArrayList<SearchCondition>();
	private FlightModel model = FlightModel.getInstance();
 	/**
 	 * Null until the first keyword edit, so the first query runs with a null keyword.
 	 */
 	private String keyword;
 	private int cityId;
 	private int dataType;
 	private boolean airportsOfIPort;
 	
	@Override
	protected void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		
		setContentView(R.layout.flight_search_layout);
		showTopLeftButton(R.drawable.back_btn_bg);
		
		// Missing extras default to city id 0, the airport type and the normal search mode.
		cityId = getIntent().getIntExtra(SEARCH_AIRPORT_ROR_CITY_KEY, 0);
		dataType = getIntent().getIntExtra(SEARCH_DATA_TYPE_INTENT_KEY, 1);
		airportsOfIPort = getIntent().getBooleanExtra(AIRPORTS_OF_IPORT_INTENT_KEY, 
				false);
		
		domesticBtn = (RadioButton)findViewById(R.id.domestic);
		internationalBtn = (RadioButton)findViewById(R.id.international);
		natureGroup = (RadioGroup)findViewById(R.id.condition_nature_group);
		natureGroup.setOnCheckedChangeListener(onNatureChangeListener);
		keywordContainer = findViewById(R.id.keyword_container);
		keywordField = (EditText)findViewById(R.id.keyword_field);
		keywordField.addTextChangedListener(textWatcher);
		
		emptyView = findViewById(R.id.empty_view);
		adapter = new SearchConditionAdapter(this, R.layout.condition_item, conditions);
		adapter.setType(dataType);
		conditionListView = (ListView)findViewById(R.id.condition_list);
		conditionListView.setAdapter(adapter);
		conditionListView.setOnItemClickListener(onItemClickListener);
		conditionListView.setEmptyView(emptyView);
		
		// Inflated with no parent because it is added to the window in onResume rather than to
		// this layout.
		dialogView = LayoutInflater.from(this).inflate(R.layout.list_position,  null);
		mDialogText = (TextView) dialogView.findViewById(R.id.catalog_letter_value);
		dialogView.setVisibility(View.INVISIBLE);
		indexBarContainer = findViewById(R.id.sidebar_container);
		indexBar = (SideBar)findViewById(R.id.sidebar);
		indexBar.setListView(conditionListView);
		indexBar.setTextView(mDialogText,dialogView);
		
		if(dataType == SearchConditionListActivity.AIRLINE_TYPE){
			showHeaderTitle(R.string.search_airline);	
			keywordField.setHint(R.string.search_airline_hint);
			domesticBtn.setText(getString(R.string.internal_airline));
			internationalBtn.setText(getString(R.string.external_airline));
		}else{
			showHeaderTitle(R.string.search_airport);
			if(airportsOfIPort){
				displayAirportsOfIPort();
				// Returning early skips creating the RPC service; in this mode the radio group and
				// keyword field are hidden, so their listeners, which run the worker, cannot fire.
				return ;
			} else{
				keywordField.setHint(R.string.search_airport_hint);
				domesticBtn.setText(getString(R.string.internal_city));
				internationalBtn.setText(getString(R.string.external_city));
			}
		}
		if(!airportsOfIPort) {
			// The service must exist before queryConditionWorker first runs, because the worker
			// calls it.
			searchConditionService =  
					new OpenedInfrastructureRpcServiceImpl();
			executeTask(queryConditionWorker);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Overlay showing the current index letter
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
				  WindowManager.LayoutParams.WRAP_CONTENT, 
				  WindowManager.LayoutParams.WRAP_CONTENT,
				  WindowManager.LayoutParams.TYPE_APPLICATION, 
				  WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
				  WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				  PixelFormat.TRANSLUCENT);
		mWindowManager =  (WindowManager)getSystemService("window");
		// The overlay is neither focusable nor touchable, so it shows the letter without taking
		// input from the list; it is added on each resume and removed in onPause, and that pairing
		// matters because the same view cannot be in the window twice.
		mWindowManager.addView(dialogView, lp);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		 mWindowManager.removeView(dialogView);
	}
	
	private void displayAirportsOfIPort(){
		 natureGroup.setVisibility(View.GONE);
		 keywordContainer.setVisibility(View.GONE);
		 indexBarContainer.setVisibility(View.GONE);
		 
		 // Cleared first; if the helper has no cities the list stays empty and the list's empty
		 // view is shown.
		 conditions.clear();
		
		 if(helper.getCities() != null){
			 for(City city : helper.getCities()){
				 conditions.add(SearchCondition.conditionFromCity(city));
			 }
			 adapter.notifyDataSetChanged();
		 }
	}
	
	private RadioGroup.OnCheckedChangeListener onNatureChangeListener =
			new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// The checked option is not passed to the query, so a change only reloads with the
			// current keyword and city.
			executeTask(queryConditionWorker);
		}
	};	
	
	private AsyncWorker<List<SearchCondition>> queryConditionWorker = new AsyncWorker<List<SearchCondition>>() {
		@Override
		public List<SearchCondition> execute() throws Exception {
			// cityId and keyword are read when the worker runs, so a rerun after an edit uses the
			// latest text.
			if(dataType ==  SearchConditionListActivity.AIRLINE_TYPE){
				return searchConditionService.queryOpenedAirline(cityId, keyword);
			}else 
				return searchConditionService.queryOpenedAirport(cityId, keyword);
		}
		
		@Override
		public void callback(List<SearchCondition> result) throws Exception {
			// A null result leaves the current list and letters untouched.
			if(result != null) {
				// Collect distinct sort keys for the index bar
				List<String> catalogs = new ArrayList<String>();
				
				for (int i=0;i<result.size() ;i++) {
					SearchCondition condition = result.get(i);
					String catalog = condition.getSortKey();
					if(StringUtils.isNotEmpty(catalog)){
						// A key is added when it differs from the key just before it, so keys A,
						// A, B give [A, B]; the letters come out distinct only when the result is
						// sorted by key.
						if(i == 0){
							catalogs.add(condition.getSortKey());
						}else{
							String lastCatalog = result.get(i-1).getSortKey();
							if(!catalog.equals(lastCatalog)){
								catalogs.add(catalog);
							}
						}
					}
				}
				
				conditions.clear();
				conditions.addAll(result);
				adapter.notifyDataSetChanged();
				indexBar.setLetters(catalogs);
			}
		}
	};
	
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View selectedView,
				int selectedIndex, long id) {
			// Positions index directly into conditions, the adapter's backing list.
			SearchCondition condition = conditions.get(selectedIndex);
			if(dataType == SearchConditionListActivity.AIRLINE_TYPE){
				model.setAirline(condition);
			}else {
				model.setAirport(condition);
			}	
			// No data is attached because the search fragment reads the pick from the model in its
			// onActivityResult.
			setResult(RESULT_OK);
			finish();
		}
	};
	
	
	
	private TextWatcher textWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence seq, int start, int before, int count) {
			// Every change reruns the query with the full current text, including an empty string
			// once the field is cleared.
			keyword = seq.toString();
			LogUtils.d("test", "key:"+keyword);
			executeTask(queryConditionWorker);
		}
		
		@Override
		public void beforeTextChanged(CharSequence seq, int start, int count,
				int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable editable) {
			
		}
	};
	private String getDirection(){
		// Returns "D" when the domestic option is checked and "I" in every other case, including
		// when nothing is checked.
		return natureGroup.getCheckedRadioButtonId()  == R.id.domestic?"D":"I";
	}
	
}
