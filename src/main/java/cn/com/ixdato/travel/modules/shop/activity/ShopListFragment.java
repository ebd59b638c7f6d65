/*
 * Shows a filterable list of shops, narrowed by terminal, floor and category through three
 * drop-down lists, and opens a shop's detail screen on tap. getSubFragmentView wires each
 * drop-down button and list to a name list behind an ArrayAdapter, then starts the category and
 * terminal workers and a first shop query. The terminal callback picks the first terminal,
 * refreshFloorList picks that terminal's first floor, and every selection goes through queryShops,
 * which rebuilds the query from the current selections and runs queryShopWorker, whose callback
 * refills the shop list. All of these share the selection fields and the entity and name lists,
 * which are read back by list position.
 */
package cn.com.ixdato.travel.modules.shop.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import cn.com.ixdato.travel.R;
import cn.com.ixdato.travel.common.TravelBaseFragment;
import cn.com.ixdato.travel.modules.shop.Shop;
import cn.com.ixdato.travel.modules.shop.ShopCategory;
import cn.com.ixdato.travel.modules.shop.ShopQueryParam;
import cn.com.ixdato.travel.modules.shop.service.ShopCategoryService;
import cn.com.ixdato.travel.modules.shop.service.ShopCategoryServiceImpl;
import cn.com.ixdato.travel.modules.shop.service.ShopService;
import cn.com.ixdato.travel.modules.shop.service.ShopServiceImpl;
import cn.com.ixdato.travel.modules.tradeservice.Floor;
import cn.com.ixdato.travel.modules.tradeservice.Terminal;
import cn.com.ixdato.travel.modules.tradeservice.service.TradeService;
import cn.com.ixdato.travel.modules.tradeservice.service.TradeServiceImpl;
import cn.com.ixdato.travel_second_phase.utils.MyLog;
import cn.com.ixdato.travel_second_phase.utils.MyhttpClient;
import cn.com.ixdato.travel_second_phase.utils.ToastUtil;

import com.syledex.android.mvc.AsyncWorker;
import com.syledex.core.android.log.LogUtils;
import com.syledex.core.android.utils.ApplicationUtils;
import com.google.gson.JsonSyntaxException;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopListFragment extends TravelBaseFragment implements View.OnClickListener {

	private static final String TAG = ShopListFragment.class.getName();
	/** 点击后收起下拉列表的View */
	private View hideView;
	/** 航站楼中Button */
	private Button terminalValue;
	/** 楼层中Button */
	private Button floorValue;
	/** 分类中Button */
	private Button categoryValue;

	/**
	 * Each adapter wraps one of the name lists below by reference, so those lists are cleared and
	 * refilled in place and followed by notifyDataSetChanged; assigning a new list object would
	 * leave the adapter showing the old one.
	 */
	private ArrayAdapter<String> categoryAdapter;
	private ArrayAdapter<String> floorAdapter;
	private ArrayAdapter<String> terminalAdapter;
	/** 航站楼下拉ListView */
	private ListView terminalListView;
	/** 分类下拉ListView */
	private ListView categoryListView;
	/** 楼层中下拉ListView */
	private ListView floorListView;
	private TradeService tradeService = new TradeServiceImpl();

	private List<Terminal> terminals = new ArrayList<Terminal>();
	/**
	 * Filled in the same order as terminals, so a row position in the drop-down is also an index
	 * into terminals; the floor and category name lists follow the same rule.
	 */
	private List<String> terminalNames = new ArrayList<>();

	private List<Floor> floors = new ArrayList<Floor>();
	private List<String> floorNames = new ArrayList<String>();

	/**
	 * The three current selections stay null until a worker callback or a click sets them;
	 * queryShops adds a filter id only for the ones that are non-null.
	 */
	private Floor currentFloor;
	private Terminal currentTerminal;
	private ShopCategory currentCategory;
	private List<String> categroyNames = new ArrayList<>();
	private ShopCategoryService categoryService = new ShopCategoryServiceImpl();
	private ShopService shopService = new ShopServiceImpl();
	/**
	 * Replaced on each queryShops call and read by queryShopWorker when it executes, so a worker
	 * runs with whatever param was set most recently.
	 */
	private ShopQueryParam queryParam;
	private List<ShopCategory> categories = new ArrayList<ShopCategory>();
	private List<Shop> shops = new ArrayList<Shop>();
	private ShopAdapter shopAdapter;
	private ListView listView;
	private View emptyView;
	/**
	 * True until the first non-empty terminal callback issues a shop query; onCityChange sets it
	 * back so the next terminal load queries shops again.
	 */
	private boolean isInit = true;

	protected View getSubFragmentView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		// Inflated without a parent, so layout params from a container are not applied to the root
		// view.
		View rootView = inflater.inflate(R.layout.shop_list_layout, null);
		showTitleText(rootView, R.string.shopping);
		emptyView = rootView.findViewById(R.id.empty_view);
		hideView = rootView.findViewById(R.id.hide_list_view);
		// A tap on this view closes whichever drop-down list is open.
		hideView.setOnClickListener(hideViewListener);

		terminalValue = (Button) rootView.findViewById(R.id.terminal_value);
		terminalValue.setOnClickListener(this);
		terminalAdapter = new ArrayAdapter<String>(getActivity(),
				R.layout.drop_down_list_item_layout,
				R.id.drop_item_text_value, terminalNames);
		terminalListView = (ListView) rootView
				.findViewById(R.id.terminal_list_view);
		terminalListView.setAdapter(terminalAdapter);
		terminalListView.setOnItemClickListener(onTerminalClickListener);

		floorValue = (Button) rootView.findViewById(R.id.floor_value);
		floorValue.setOnClickListener(this);
		floorAdapter = new ArrayAdapter<String>(getActivity(),
				R.layout.drop_down_list_item_layout, R.id.drop_item_text_value,
				floorNames);
		floorListView = (ListView) rootView.findViewById(R.id.floor_list_view);
		floorListView.setAdapter(floorAdapter);
		floorListView.setOnItemClickListener(onFloorClickListener);

		categoryValue = (Button) rootView.findViewById(R.id.category_value);
		categoryValue.setOnClickListener(this);
		this.categoryListView = (ListView) rootView
				.findViewById(R.id.category_list_view);
		categoryAdapter = new ArrayAdapter<String>(getActivity(),
				R.layout.drop_down_list_item_layout, R.id.drop_item_text_value,
				categroyNames);
		categoryListView.setAdapter(categoryAdapter);
		categoryListView.setOnItemClickListener(onCategoryListener);

		shopAdapter = new ShopAdapter(getActivity(), R.layout.shop_adapter,
				shops);
		listView = (ListView) rootView.findViewById(R.id.shop_list_view);
		listView.setAdapter(shopAdapter);

		listView.setOnItemClickListener(shopItemClickListener);

		View openGiftApp = rootView.findViewById(R.id.open_app_btn);
		openGiftApp.setOnClickListener(this);
		
		rootView.findViewById(R.id.app_wap_button).setOnClickListener(this);
		
		
		// The workers run asynchronously, so the queryShops call below runs before any selection
		// exists and sets no terminal, floor or category id on its param.
		queryParam = new ShopQueryParam();
		executeTask(queryCategoryWorker);
		executeTask(queryTerminalWorker, false);
		queryShops();

		return rootView;
	}

	@Override
    public void onResume() {
    	super.onResume();
    	// Logs an analytics event on every resume, paired with the event sent from onPause.
    	MobclickAgent.onEvent(getActivity(), "shop");
    }
    
    @Override
    public void onPause() {
    	super.onPause();
    	MobclickAgent.onEvent(getActivity(), "shop_out");
    }
	
	
	@Override
	protected void onCityChange() {
		super.onCityChange();
		// A city change resets the query and reloads terminals; with isInit set, the terminal
		// callback queries shops again for the new city.
		this.queryParam = new ShopQueryParam();
		this.isInit = true;
		this.executeTask(queryTerminalWorker, false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.terminal_value:
			terminalClick(v);
			break;
		case R.id.open_app_btn:
			onGiftClick(v);
			break;
		case R.id.floor_value:
			floorClick(v);
			break;
		case R.id.category_value:
			categoryClick(v);
			break;
		case R.id.app_wap_button:
			// Opens the fixed web page in whatever activity handles ACTION_VIEW for that URI.
			Intent intent= new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			Uri content_url = Uri
					.parse("http://m.shouliwang.com/default.html");
			intent.setData(content_url);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	public void onGiftClick(View view) {
		LogUtils.d(TAG, "onGiftClick");
		// Passes the gift app's package, download URL and a prompt that contains the app's name,
		// read from string resources.
		ApplicationUtils.openApplication(getActivity(),
				getString(R.string.gift_bundle),
				getString(R.string.gift_download_url),
				getString(R.string.app_download_tip,
						getString(R.string.gift_app_name)));
	}

	public void terminalClick(View view) {
		showTerminalList();

	}

	public void categoryClick(View view) {
		// The category list toggles only when categories exist; the other two lists are hidden
		// either way, so no more than one drop-down is open at a time.
		if (!categories.isEmpty()) {
			int mode = categoryListView.getVisibility() == View.VISIBLE ? View.INVISIBLE
					: View.VISIBLE;
			categoryListView.setVisibility(mode);
		}
		terminalListView.setVisibility(View.INVISIBLE);
		floorListView.setVisibility(View.INVISIBLE);
	}

	public void floorClick(View view) {
		if (!floors.isEmpty()) {
			int mode = floorListView.getVisibility() == View.VISIBLE ? View.INVISIBLE
					: View.VISIBLE;
			floorListView.setVisibility(mode);
		}
		categoryListView.setVisibility(View.INVISIBLE);
		terminalListView.setVisibility(View.INVISIBLE);
	}

	private void showTerminalList() {
		if (!terminals.isEmpty()) {
			int mode = terminalListView.getVisibility() == View.VISIBLE ? View.INVISIBLE
					: View.VISIBLE;
			terminalListView.setVisibility(mode);
		}
		categoryListView.setVisibility(View.INVISIBLE);
		floorListView.setVisibility(View.INVISIBLE);
	}

	private AdapterView.OnItemClickListener onTerminalClickListener = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			hideListViews();
			// The clicked position indexes terminals directly because terminalNames was built from
			// it in the same order.
			currentTerminal = terminals.get(position);
			terminalValue.setText(getString(R.string.terminal_text,
					currentTerminal.getTerminalName()));
			refreshFloorList();
		}
	};

	/**
	 * Selecting a terminal resets the floor to its first floor and re-queries shops. If the
	 * terminal has no floors, the floor selection and label are cleared and no query is issued.
	 */
	private void refreshFloorList() {
		floors.clear();
		// Copies the chosen terminal's floors into the shared list the floor listener indexes
		// into. Example: a terminal with floors A and B selects A, shows "A", sets the names to
		// [A, B] and queries shops for A.
		floors.addAll(currentTerminal.getFloors());
		if (floors.size() != 0) {
			currentFloor = floors.get(0);
			floorValue.setText(currentFloor.getName());
			floorNames.clear();
			for (Floor floor : floors) {
				floorNames.add(floor.getName());
			}
			floorAdapter.notifyDataSetChanged();
			queryShops();
		} else {
			currentFloor = null;
			floorValue.setText("");
		}
	}

	private AdapterView.OnItemClickListener onFloorClickListener = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			hideListViews();
			// Any floor tap gives a new floor id and reruns the query with the other selections
			// unchanged.
			currentFloor = floors.get(position);
			floorValue.setText(currentFloor.getName());
			queryShops();
		}
	};
	private AdapterView.OnItemClickListener onCategoryListener = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			hideListViews();
			// Position 0 is the placeholder entry added by the category callback, which only has
			// its name set.
			currentCategory = categories.get(position);
			categoryValue.setText(categroyNames.get(position));
			queryShops();
		}
	};
	private View.OnClickListener hideViewListener = new View.OnClickListener() {

		public void onClick(View v) {
			hideListViews();
		}
	};

	private void queryShops() {
		// Built from scratch so that a filter that no longer applies, such as a floor cleared by
		// refreshFloorList, is not carried over from the earlier query.
		this.queryParam = new ShopQueryParam();
		if (currentCategory != null) {
			LogUtils.d(TAG, String.valueOf(currentCategory.getId()));
			// A category whose id is null adds no category filter, so the shop query is then
			// narrowed only by terminal and floor.
			if (currentCategory.getId() != null) {
				this.queryParam.setCategoryId(currentCategory.getId());
			}
		}
		if (currentTerminal != null) {
			this.queryParam.setTerminalId(currentTerminal.getId());
		}
		if (currentFloor != null) {
			this.queryParam.setFloorId(currentFloor.getId());
		}
		executeTask(queryShopWorker);
	}

	private void hideListViews() {
		// Hides all three lists; every item listener calls this before acting on the selection.
		terminalListView.setVisibility(View.INVISIBLE);
		floorListView.setVisibility(View.INVISIBLE);
		categoryListView.setVisibility(View.INVISIBLE);
	}

	private AsyncWorker<List<Terminal>> queryTerminalWorker = new AsyncWorker<List<Terminal>>() {

		@Override
		public List<Terminal> execute() throws Exception {
			return tradeService.queryTerminals();
		}

		@Override
		public void callback(List<Terminal> result) throws Exception {
			// On a null or empty result only the empty view is shown; the terminal lists and
			// current selection from an earlier load stay as they were.
			if (result == null || result.size() == 0) {
				emptyView.setVisibility(View.VISIBLE);
			} else {
				emptyView.setVisibility(View.GONE);
				terminals.clear();
				terminalNames.clear();
				terminals.addAll(result);
				for (Terminal t : terminals) {
					terminalNames.add(t.getTerminalName());
				}
				// The first terminal becomes the default, and refreshFloorList then selects its
				// first floor and issues a shop query when that terminal has floors.
				currentTerminal = terminals.get(0);
				terminalValue.setText(getString(R.string.terminal_text,
						currentTerminal.getTerminalName()));
				terminalAdapter.notifyDataSetChanged();
				refreshFloorList();

				// The extra query runs only on the first load after creation or after a city
				// change, and it uses the terminal and floor just selected.
				if (isInit) {
					queryShops();
					isInit = false;
				}
			}

		}
	};

	private AsyncWorker<List<ShopCategory>> queryCategoryWorker = new AsyncWorker<List<ShopCategory>>() {

		@Override
		public List<ShopCategory> execute() throws Exception {
			return categoryService.query();
		}

		@Override
		public void callback(List<ShopCategory> result) throws Exception {
			categories.clear();
			// A locally built entry is put first so the category list always begins with the
			// all-categories label, followed by the service's categories in their returned order.
			ShopCategory allCategory = new ShopCategory();
			allCategory.setName(getString(R.string.shop_all_category));
			categories.add(allCategory);
			categories.addAll(result);
			if (categories.size() != 0) {
				currentCategory = categories.get(0);
				categroyNames.clear();
				for (ShopCategory category : categories) {
					categroyNames.add(category.getName());
				}
				// The button starts on the first entry, the all-categories placeholder, matching
				// currentCategory.
				categoryValue.setText(categroyNames.get(0));
				categoryAdapter.notifyDataSetChanged();
			}
		}
	};

	private AsyncWorker<List<Shop>> queryShopWorker = new AsyncWorker<List<Shop>>() {

		@Override
		public List<Shop> execute() throws Exception {
			return shopService.query(queryParam);
		}

		@Override
		public void callback(List<Shop> result) throws Exception {
			MyLog.i("callback");
			// Only a non-empty result replaces the shops; otherwise the empty view is shown and
			// the previous shops remain in the adapter underneath it.
			if (result != null && result.size() != 0) {
				emptyView.setVisibility(View.GONE);
				shops.clear();
				shops.addAll(result);
				shopAdapter.notifyDataSetChanged();
			} else {
				emptyView.setVisibility(View.VISIBLE);
			}
		}
	};

	private AdapterView.OnItemClickListener shopItemClickListener = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The position indexes shops, the same list the adapter shows, and the detail screen
			// receives the id, thumbnail URL and name under these extra keys.
			Shop shop = shops.get(position);
			Intent intent = new Intent(getActivity(), ShopDetailActivity.class);
			intent.putExtra("shop_id", shop.getId());
			intent.putExtra("shop_thumbnail", shop.getImgUrl());
			intent.putExtra("shop_name", shop.getName());
			startActivity(intent);
		}
	};

	
	private void send_queryShop(){
		RequestParams params = new RequestParams();
		MyhttpClient.post(getActivity(), "/api/shop/query.shtml", params,
			new AsyncHttpResponseHandler() {
		
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				super.onFailure(statusCode, headers, responseBody, error);
				ToastUtil.show(getActivity(), getResources().getString(R.string.network_error));
			}
		
			

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				super.onSuccess(statusCode, headers, responseBody);
				try {
					String json = new String(responseBody, "UTF-8");
					MyLog.i("呼叫中心返回", json);
					new JSONObject(json).getJSONObject("record");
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
