/*
 * Home screen that lists merchant discounts fetched from the server beneath a header holding an
 * image slideshow and a paged grid of feature shortcuts, and lets the user switch the current
 * city. onCreate runs initData, findViewById, initUI and setListener in that order: the layout and
 * popup come first, then the list view, then the header and shortcut pages, and only then the
 * listeners that are attached to those pages. The discount list is kept in one field that
 * send_discount's callback replaces, and that both the adapter and the row click handler read. A
 * city switch runs in two steps: popOnClick records the chosen id and name, and
 * changeAirportListener applies them only after the confirm dialog is accepted.
 */
package cn.com.ixdato.travel_second_phase;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.ixdato.travel.R;
import cn.com.ixdato.travel.common.TravelBaseActivity;
import cn.com.ixdato.travel.common.WebViewContentActivity;
import cn.com.ixdato.travel.model.City;
import cn.com.ixdato.travel.model.MapConfig;
import cn.com.ixdato.travel.modules.call.CallActivity;
import cn.com.ixdato.travel.modules.flight.activity.SeachFlightStateActivity;
import cn.com.ixdato.travel.modules.hotel.SearchHotelActivity;
import cn.com.ixdato.travel.modules.news.NewsAndBroadcastActivity;
import cn.com.ixdato.travel.modules.shop.ShopActivity;
import cn.com.ixdato.travel.modules.timeline.activity.TimelineActivity;
import cn.com.ixdato.travel.modules.tradeservice.activity.TradeServiceInfoListActivity;
import cn.com.ixdato.travel.service.ConfigService;
import cn.com.ixdato.travel.service.ConfigServiceImpl;
import cn.com.ixdato.travel.utils.AlertUtils;
import cn.com.ixdato.travel_second_phase.a_key_wifi.ConnectWifiActivity;
import cn.com.ixdato.travel_second_phase.a_key_wifi.TemporaryConectActivity;
import cn.com.ixdato.travel_second_phase.fragment_activity.ActivityCheakIn;
import cn.com.ixdato.travel_second_phase.merchant_discount.DistcountDetailActivity;
import cn.com.ixdato.travel_second_phase.merchant_discount.DistcountListActivity;
import cn.com.ixdato.travel_second_phase.model.BaseListModel;
import cn.com.ixdato.travel_second_phase.model.MerchantDiscount;
import cn.com.ixdato.travel_second_phase.navigation.AirPortActivity;
import cn.com.ixdato.travel_second_phase.park_service.ParkMainActivity;
import cn.com.ixdato.travel_second_phase.ui.PopSelectAirpot;
import cn.com.ixdato.travel_second_phase.utils.ImageLoadUtil;
import cn.com.ixdato.travel_second_phase.utils.MyLog;
import cn.com.ixdato.travel_second_phase.utils.MyhttpClient;
import cn.com.ixdato.travel_second_phase.utils.ToastUtil;
import cn.com.ixdato.travel_second_phase.view.SlideShowView;
import cn.com.ixdato.travel_second_phase.view.XListView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.calveno.readilyphoto.MainActivityNew;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;

/**
 * 主界面
 */
public class HomeActivity extends TravelBaseActivity {

	public static HomeActivity instance;

	private static final String URL_BUY_SPECIALTY = "http://m.shouliwang.com";

	private TextView tv_airport;
	private XListView xlv_home;
	SlideShowView slideshowView;
	private ImageView dot_1, dot_2;

	private MerchantDiscountAdapter adapter;
	private ConfigService configService;

	private ArrayList<MerchantDiscount> listMerchantDiscount;
	private String[] imagesXM = { "drawable://" + R.drawable.airport3,
			"drawable://" + R.drawable.airport4 };
	private String[] imagesFZ = { "drawable://" + R.drawable.iport_fz,
			"drawable://" + R.drawable.iport_fz1 };
	private String[] imagesLY = { "drawable://" + R.drawable.iport_ly };
	private String[] imagesWYS = { "drawable://" + R.drawable.iport_wys };

	/**
	 * lists1 backs the two-page pager used for XM, and lists2 backs the single-page pager used for
	 * every other city.
	 */
	private List<View> lists1 = new ArrayList<View>();
	private List<View> lists2 = new ArrayList<View>();
	private View v1;
	private View v2;
	private View vother;

	ViewPager vp;
	ViewPagerAdapter vpApter1;
	ViewPagerAdapter vpApter2;
	PopSelectAirpot pop;
	List<City> cities;

	/**
	 * The order matters: initData sets the content view before findViewById looks up views, and
	 * initUI inflates v1, v2 and vother, which setListener then dereferences.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		configService = new ConfigServiceImpl();
		initData();
		findViewById();
		initUI();
		setListener();
	}

	protected void initData() {
		setContentView(R.layout.activity_home);
		adapter = new MerchantDiscountAdapter(this);
		ImageLoadUtil.init_imageLoader(this);
		MyLog.i("city id = " + helper.getCityId());
		pop = new PopSelectAirpot(this, popOnClick, -1, ViewGroup.LayoutParams.WRAP_CONTENT);
		cities = helper.getCities();
		// The static reference is set on every creation, so it points to the most recently
		// created HomeActivity until that activity is destroyed.
		instance = this;

	}

	/**
	 * Stores the slideshow, pager and dot views into fields as a side effect, so xmUI, otherUI and
	 * the page listener depend on this having run first.
	 */
	private View getheadView() {
		View view = LayoutInflater.from(this).inflate(R.layout.home_list_head,
				null);

		slideshowView = (SlideShowView) view.findViewById(R.id.slideshowView);
		vp = (ViewPager) view.findViewById(R.id.vp);
		dot_1 = (ImageView) view.findViewById(R.id.dot_1);
		dot_2 = (ImageView) view.findViewById(R.id.dot_2);

		return view;
	}

	protected void findViewById() {
		xlv_home = (XListView) findViewById(R.id.xlv_home);

		tv_airport = (TextView) findViewById(R.id.tv_airport);

		// Pull-to-refresh and load-more both call send_discount with the same parameters. No page
		// number is sent, so either gesture reloads the full list.
		xlv_home.setPullRefreshEnable(true);
		xlv_home.setPullLoadEnable(true);
		xlv_home.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				send_discount();
			}

			@Override
			public void onLoadMore() {
				send_discount();
			}
		});

	}

	/**
	 * Ends both indicators whichever one started the request. Both response callbacks call it, so
	 * the spinner stops on success and on failure.
	 */
	private void onLoad() {
		xlv_home.stopLoadMore();
		xlv_home.stopRefresh();

	}

	protected void initUI() {
		xlv_home.addHeaderView(getheadView());
		xlv_home.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		v1 = getLayoutInflater().inflate(R.layout.item_vp_1, null);
		v2 = getLayoutInflater().inflate(R.layout.item_vp_2, null);
		vother = getLayoutInflater().inflate(R.layout.item_vp_other, null);

		lists1.add(v1);
		lists1.add(v2);
		lists2.add(vother);

		vpApter1 = new ViewPagerAdapter(lists1);
		vpApter2 = new ViewPagerAdapter(lists2);

		// Only id XM (1) gets the two-page pager with dots; every other id, including an unset
		// one, goes through otherUI.
		if (helper.getCityId() == XM) {
			xmUI();
		} else {
			otherUI();
		}

		// Posting through tv_airport runs the first fetch on the UI thread 1000 ms after the UI is
		// built.
		tv_airport.setText(pop.getTitle(helper.getCityId()));
		tv_airport.postDelayed(new Runnable() {

			@Override
			public void run() {
				send_discount();
			}
		}, 1000);
	}

	/**
	 * All shortcuts share mlisten, which dispatches on view id, so the same id on v1 and on vother
	 * opens the same screen.
	 */
	protected void setListener() {

		v1.findViewById(R.id.ll_cheaking).setOnClickListener(mlisten);

		v1.findViewById(R.id.ll_discount).setOnClickListener(mlisten);

		v2.findViewById(R.id.ll_wifi).setOnClickListener(mlisten);

		v2.findViewById(R.id.ll_nativigation).setOnClickListener(mlisten);

		v1.findViewById(R.id.ll_shoping).setOnClickListener(mlisten);

		v1.findViewById(R.id.ll_buy_techang).setOnClickListener(mlisten);

		v1.findViewById(R.id.ll_parking).setOnClickListener(mlisten);

		v2.findViewById(R.id.ll_vip).setOnClickListener(mlisten);

		v2.findViewById(R.id.ll_notic).setOnClickListener(mlisten);

		v2.findViewById(R.id.ll_timeline).setOnClickListener(mlisten);

		v1.findViewById(R.id.ll_traffic).setOnClickListener(mlisten);

		v2.findViewById(R.id.ll_bus).setOnClickListener(mlisten);

		v2.findViewById(R.id.ll_pai).setOnClickListener(mlisten);

		v1.findViewById(R.id.ll_call).setOnClickListener(mlisten);

		v1.findViewById(R.id.ll_flight).setOnClickListener(mlisten);

		vother.findViewById(R.id.ll_cheaking).setOnClickListener(mlisten);

		vother.findViewById(R.id.ll_discount).setOnClickListener(mlisten);

		vother.findViewById(R.id.ll_shoping).setOnClickListener(mlisten);

		vother.findViewById(R.id.ll_hotel).setOnClickListener(mlisten);
		vother.findViewById(R.id.ll_notic).setOnClickListener(mlisten);

		vother.findViewById(R.id.ll_call).setOnClickListener(mlisten);

		vother.findViewById(R.id.ll_pai).setOnClickListener(mlisten);

		vother.findViewById(R.id.ll_traffic).setOnClickListener(mlisten);

		tv_airport.setOnClickListener(new View.OnClickListener() {

			// The showAsDropDown overload that takes a gravity exists only from API 19, which is
			// why the KitKat target annotation is here.
			@TargetApi(Build.VERSION_CODES.KITKAT)
			@Override
			public void onClick(View v) {
				if (pop.isShowing()) {
					pop.dismiss();
				} else {
					pop.showAsDropDown(v,0,0,Gravity.BOTTOM);
				}

			}
		});

		vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				// Both dots are reset to white first, so only the selected page's dot ends up
				// blue. Any page index above 1 leaves both white.
				dot_1.setImageResource(R.drawable.dot_white);
				dot_2.setImageResource(R.drawable.dot_white);
				switch (arg0) {
				case 0:
					dot_1.setImageResource(R.drawable.dot_blue);
					break;
				case 1:
					dot_2.setImageResource(R.drawable.dot_blue);
					break;
				default:
					break;
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

		xlv_home.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// skip the list's two header views
				position = position -2;
				// Header rows give a negative position, footer rows give one past the end, and the
				// list is null until the first response arrives. All three cases are ignored.
				if (listMerchantDiscount == null || position < 0
						|| position >= listMerchantDiscount.size()) {
					return;
				}
				Intent intent = new Intent(HomeActivity.this,
						DistcountDetailActivity.class);
				// These extras are copied field by field. Note that "coupons_id" carries the name
				// field and "date" carries createTime.
				intent.putExtra("detail",
						listMerchantDiscount.get(position).description);
				intent.putExtra("get_status",
						listMerchantDiscount.get(position).grantMethod);
				intent.putExtra("title", listMerchantDiscount.get(position).title);
				intent.putExtra("date", listMerchantDiscount.get(position).createTime);
				intent.putExtra("img", listMerchantDiscount.get(position).getImg());
				intent.putExtra("coupons_id", listMerchantDiscount.get(position).name);
				intent.putExtra("code", listMerchantDiscount.get(position).code);
				intent.putExtra("interlinkage", listMerchantDiscount.get(position).interlinkage);
				intent.putExtra("logo", listMerchantDiscount.get(position).getLogo());
				intent.putExtra("name", listMerchantDiscount.get(position).merchantName);
				
				// Logs an analytics "discount_click" event with the discount title and merchant
				// name before the detail screen opens.
				HashMap<String , String > map = new HashMap<String, String>();
				map.put("discount_name", listMerchantDiscount.get(position).title);
				map.put("merchant_name", listMerchantDiscount.get(position).merchantName);
				MobclickAgent.onEvent(HomeActivity.this, "discount_click" , map);
				
				startActivity(intent);
			}
		});

	}

	/**
	 * Each shortcut id maps to one screen. A few add extras: traffic passes type 2, and flight
	 * passes isSchedule true.
	 */
	private View.OnClickListener mlisten = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ll_timeline:
				startActivity(new Intent(HomeActivity.this,
						TimelineActivity.class));
				break;
			case R.id.ll_pai:
				if (helper.isLogin()) {
					startActivity(new Intent(HomeActivity.this,MainActivityNew.class));
				} else {
					startActivity(new Intent(HomeActivity.this,MainActivityNew.class));
				}
				break;

			case R.id.ll_traffic:
				Intent intentTraffic = new Intent(HomeActivity.this,
						TradeServiceInfoListActivity.class);
				intentTraffic.putExtra("type", 2);
				startActivity(intentTraffic);
				break;
			case R.id.ll_notic:
				startActivity(new Intent(HomeActivity.this,
						NewsAndBroadcastActivity.class));
				break;
			case R.id.ll_call:
				startActivity(new Intent(HomeActivity.this, CallActivity.class));
				break;

			case R.id.ll_cheaking:
				startActivity(new Intent(HomeActivity.this, ActivityCheakIn.class));
				break;

			// A logged-in user goes straight to ConnectWifiActivity with the stored phone number.
			// Otherwise the user gets TemporaryConectActivity.
			case R.id.ll_wifi:
				if (helper.isLogin()) {
					Intent intentWiFi = new Intent(HomeActivity.this,ConnectWifiActivity.class);
					intentWiFi.putExtra("tel",helper.getTel());
					startActivity(intentWiFi);
				} else {
					startActivity(new Intent(HomeActivity.this,
							TemporaryConectActivity.class));
				}
				break;

			case R.id.ll_discount:
				startActivity(new Intent(HomeActivity.this,
						DistcountListActivity.class));
				break;

			case R.id.ll_parking:
				startActivity(new Intent(HomeActivity.this,
						ParkMainActivity.class));
				break;

			case R.id.ll_nativigation:
				startActivity(new Intent(HomeActivity.this, AirPortActivity.class));
				break;

			case R.id.ll_flight:
				Intent intentFlight = new Intent(HomeActivity.this,
						SeachFlightStateActivity.class);
				intentFlight.putExtra("isSchedule", true);
				startActivity(intentFlight);
				break;

			// Opens the fixed specialty-shop page in the in-app web view, with a title shown on
			// that screen.
			case R.id.ll_buy_techang:
				Intent intentBuySpecialty = new Intent(HomeActivity.this,
						WebViewContentActivity.class).putExtra(
						"url", URL_BUY_SPECIALTY);
				intentBuySpecialty.putExtra("title", "特产购买");
				startActivity(intentBuySpecialty);
				break;

			case R.id.ll_shoping:
				startActivity(new Intent(HomeActivity.this, ShopActivity.class));
				break;
			case R.id.ll_hotel:
			startActivity(new Intent(HomeActivity.this,SearchHotelActivity.class));
				break;

			default:
				break;
			}
		}
	};
	
	/**
	 * Both fields are written by popOnClick and read by changeAirportListener after confirmation.
	 * selectedCityId starts at 0, which matches no city constant.
	 */
	private int selectedCityId = 0;
	private String cityName = "";

	private View.OnClickListener popOnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The tag of each popup entry must be a String holding the display name, or this cast
			// throws.
			cityName = (String) v.getTag();
			// Liancheng maps to GZS (4). A click on any other id keeps the previously recorded
			// selectedCityId.
			switch (v.getId()) {
			//厦门
			case R.id.tv_xiameng:
				selectedCityId = XM;
				break;
			//福州
			case R.id.tv_fuzhou:
				selectedCityId = FZ;
				break;
			//武夷山
			case R.id.tv_wuyishang:
				selectedCityId = WYS;
				break;
			//连城
			case R.id.tv_liancheng:
				selectedCityId = GZS;
				break;
			}
			//弹出提示框
			AlertUtils.alert(HomeActivity.this,
					getString(R.string.switch_city_label),
					getString(R.string.switch_city_alert),
					changeAirportListener, true);
		}

	};
	/**
	 * Runs only after the user confirms. It persists the new id, picks the matching City, rebuilds
	 * the header for the stored id, reports the city to the server, refreshes the weather and
	 * reloads the discounts.
	 */
	private AlertUtils.AlertListener changeAirportListener = new AlertUtils.AlertListener() {

		@Override
		public void confirmClick() {
			tv_airport.setText(cityName);
			helper.setCityId(selectedCityId);
			// This finds the City whose id matches the selection. If cities is null or nothing
			// matches, the current city stays the old object, and the switch below renames it.
			for(int i = 0;cities != null && i < cities.size();i ++){
				if(cities.get(i).getId().equals(selectedCityId)){
					
					helper.setCurrentCity(cities.get(i));
					break;
				}
			}
			// The display name is overwritten with a fixed name for each known id. Id 0 falls to
			// default and leaves the name untouched.
			switch (selectedCityId) {
			case XM:
				helper.getCurrentCity().setName("厦门");
				break;
			case FZ:
				helper.getCurrentCity().setName("福州");
				break;
			case WYS:
				helper.getCurrentCity().setName("武夷山");
				break;
			case GZS:
				helper.getCurrentCity().setName("连城");
				break;
			default:
				break;
			}

			pop.dismiss();
			// Reads the id back from helper, so the layout follows the value just saved. For
			// example, choosing Fuzhou stores 2, and otherUI then loads imagesFZ.
			if (helper.getCityId() == XM) {
				xmUI();
			} else {
				otherUI();
			}
			
			send_city();
			// The cached weather is set to null before updateWeather runs, so the previous city's
			// weather is dropped first.
			helper.setCurrentWeather(null);
			updateWeather();
			send_discount();
		}
	};

	/**
	 * Posts the current cityId with entityQuery.status "0". On success, the whole list is replaced
	 * by the parsed data rather than appended to. On a JSON syntax error, the old list and rows
	 * stay as they were.
	 */
	private void send_discount() {
		RequestParams params = new RequestParams();
		params.put("cityId", String.valueOf(helper.getCityId()));
		params.put("entityQuery.status", "0");
		MyhttpClient.post(this,
				"/merchant/second/usecoupons/loadCoupons.shtml", params, new AsyncHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						super.onFailure(statusCode, headers, responseBody,
								error);
						ToastUtil.show(HomeActivity.this,
								getResources().getString(R.string.network_error));
						onLoad();

					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						super.onSuccess(statusCode, headers, responseBody);
						try {
							onLoad();
							String response = new String(responseBody, "UTF-8");
							MyLog.i("商家优惠列表返回返回", response);
							BaseListModel<MerchantDiscount> result = new Gson()
									.fromJson(
											response,
											new TypeToken<BaseListModel<MerchantDiscount>>() {
											}.getType());

							// A null parse result clears the list, so getCount returns 0 and the
							// list shows no rows.
							listMerchantDiscount = result == null ? null : result.getData();

							adapter.notifyDataSetChanged();
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						} catch (JsonSyntaxException e) {
							MyLog.i("json解析错误", e.toString());
						}
					}
				});

	}

	/**
	 * Reads the outer listMerchantDiscount field directly, so after the field is reassigned,
	 * notifyDataSetChanged is enough to redraw.
	 */
	public class MerchantDiscountAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public MerchantDiscountAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return listMerchantDiscount == null ? 0 : listMerchantDiscount
					.size();
		}

		@Override
		public Object getItem(int position) {
			return listMerchantDiscount.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0, so the id argument in the click handler carries no meaning.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			Holder mHolder;
			// Recycled rows reuse the Holder stored in the view's tag, so findViewById runs only
			// once per inflated row.
			if (convertView == null) {
				mHolder = new Holder();
				convertView = mInflater.inflate(
						R.layout.item_merchant_discount2, null);
				mHolder.iv_bg = (ImageView) convertView
						.findViewById(R.id.iv_discount_bg);
				mHolder.iv_logo = (ImageView) convertView
						.findViewById(R.id.iv_logo);
				mHolder.tv_palce = (TextView) convertView
						.findViewById(R.id.tv_place);
				mHolder.tv_date = (TextView) convertView
						.findViewById(R.id.tv_date);
				mHolder.tv_tip = (TextView) convertView.findViewById(R.id.tv_tip);
				mHolder.tv_overdate = convertView.findViewById(R.id.iv_overtime);
				mHolder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
				convertView.setTag(mHolder);
			} else {
				mHolder = (Holder) convertView.getTag();
			}
			MerchantDiscount mMerchantDiscount = listMerchantDiscount
					.get(position);

			ImageLoadUtil.load_img_big(mMerchantDiscount.getLogo(),
					mHolder.iv_logo);

			// The "valid until" label is filled from createTime.
			mHolder.tv_date.setText("有效期至：" + mMerchantDiscount.createTime);

			mHolder.tv_palce.setText(mMerchantDiscount.merchantName);
			mHolder.tv_tip.setText(mMerchantDiscount.title);
			// The price is concatenated as text with a currency suffix. A null price would
			// therefore render as the word null followed by the suffix.
			mHolder.tv_price.setText(mMerchantDiscount.price + "元");
			
			return convertView;
		}

		public class Holder {
			public ImageView iv_bg;
			public ImageView iv_logo;
			public TextView tv_palce;
			public TextView tv_date;
			public TextView tv_tip;
			public TextView tv_price;
			public View tv_overdate;
		}
	}

	/**
	 * Reports the chosen city under the lowercase key "cityid", which differs from the "cityId"
	 * key used by send_discount. On success it reloads the map configs, and it keeps the old ones
	 * if the query returns null.
	 */
	private void send_city() {
		RequestParams params = new RequestParams();
		params.put("cityid", String.valueOf(helper.getCityId()));
		MyhttpClient.post(this,
				"/api/sendCurrentCity.shtml", params, new AsyncHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						super.onFailure(statusCode, headers, responseBody,
								error);
						ToastUtil.show(HomeActivity.this,
								getResources().getString(R.string.network_error));

					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						super.onSuccess(statusCode, headers, responseBody);
						try {
							String response = new String(responseBody, "UTF-8");
							MyLog.i("城市切换返回", response);
							// The map configs are those of the city the server now holds.
							List<MapConfig> mapConfigs = configService.queryMapConfigs();
							if(mapConfigs != null) {
								helper.setMapConfigs(mapConfigs);
							}
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						} catch (JsonSyntaxException e) {
							MyLog.i("json解析错误", e.toString());
						}
					}
				});

	}

	/**
	 * Puts back the two-page pager and shows both dots, because otherUI may have hidden them on an
	 * earlier switch.
	 */
	private void xmUI() {
		vp.setAdapter(vpApter1);
		dot_1.setVisibility(View.VISIBLE);
		dot_2.setVisibility(View.VISIBLE);
		slideshowView.GetListImg(imagesXM);
	}

	/**
	 * The pager becomes the single vother page and the dots are hidden. XM is not a case here, so
	 * an unmatched id keeps the previous slideshow images and traffic visibility.
	 */
	private void otherUI() {
		vp.setAdapter(vpApter2);
		dot_1.setVisibility(View.INVISIBLE);
		dot_2.setVisibility(View.INVISIBLE);
		View ll_traffic = vother.findViewById(R.id.ll_traffic);
		switch (helper.getCityId()) {
		case FZ:
			slideshowView.GetListImg(imagesFZ);
			ll_traffic.setVisibility(View.VISIBLE);
			break;
		case WYS:
			slideshowView.GetListImg(imagesWYS);
			ll_traffic.setVisibility(View.INVISIBLE);
			break;
		case GZS:
			slideshowView.GetListImg(imagesLY);
			ll_traffic.setVisibility(View.INVISIBLE);
			break;
		}
	}
	
	/**
	 * These are final ints initialised with literals, so they count as constants and can serve as
	 * the switch case labels above.
	 */
	private final int XM = 1;
	private final int FZ = 2;
	private final int WYS = 3;
	private final int GZS = 4;
	

	/**
	 * Closes the city popup when the screen is no longer visible, so it is not left attached to a
	 * hidden window.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		pop.dismiss();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The field is cleared only if it still points here, so a newer HomeActivity that has
		// already replaced it keeps its reference.
		if (instance == this) {
			instance = null;
		}
	}

	/**
	 * Time of the last back press that showed the exit toast. It starts at 0, so the first press
	 * always shows the toast.
	 */
	private long exitTime = 0;

	/**
	 * The first back press shows a toast and records the time, and a second press within 2000 ms
	 * finishes and exits the process. For example, presses at 0 ms and 1500 ms exit, while a
	 * second press at 2500 ms only shows the toast again.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(getApplicationContext(), "再按一次退出程序",
						Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				finish();
				System.exit(0);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Lets outside code, for example through the static instance, close the popup. It does nothing
	 * if the popup is not yet created or is already hidden.
	 */
	public void popDismiss() {
		if(pop != null && pop.isShowing()){
			pop.dismiss();
		}
	}

}
