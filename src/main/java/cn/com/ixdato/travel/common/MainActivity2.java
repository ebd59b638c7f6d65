/*
 * Runs the main screen: one container view whose content is swapped among six fragments held in a
 * list, while some menu choices open separate activities instead. Index-page buttons, slide-menu
 * picks and fragment callbacks all lead into changeFragment, which maps a menu index to a list
 * position and records the choice through the base-class helper. A slide-menu pick is only stored
 * when it arrives and is applied on the next onResume. On creation it also starts a background
 * service, fetches a Wi-Fi list into preferences, routes flings on the activity to the slide menu
 * or weatherClick, and turns the back key into a press-twice-to-exit rule.
 */
package cn.com.ixdato.travel.common;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import cn.com.ixdato.travel.R;
import cn.com.ixdato.travel.SplashActivity;
import cn.com.ixdato.travel.modules.call.activity.CallCenterFragment;
import cn.com.ixdato.travel.modules.checkin.CheckinModel;
import cn.com.ixdato.travel.modules.checkin.activity.CheckinFragment;
import cn.com.ixdato.travel.modules.checkin.activity.CheckinProtocalActivity;
import cn.com.ixdato.travel.modules.checkin.activity.SafetyPrptocalActivity;
import cn.com.ixdato.travel.modules.checkin.activity.TicketFlightSegmentsActivity;
import cn.com.ixdato.travel.modules.flight.activity.FlightStateListFragment;
import cn.com.ixdato.travel.modules.flight.activity.SeachFlightStateActivity;
import cn.com.ixdato.travel.modules.flight.activity.SeachScheduleFlightFragment;
import cn.com.ixdato.travel.modules.hotapp.activity.HotAppActivity;
import cn.com.ixdato.travel.modules.hotel.activity.ResultListActivity;
import cn.com.ixdato.travel.modules.hotel.activity.RoomListActivity;
import cn.com.ixdato.travel.modules.hotel.activity.SearchHotelFragment;
import cn.com.ixdato.travel.modules.index.IndexFragment;
import cn.com.ixdato.travel.modules.more.activity.AboutActivity;
import cn.com.ixdato.travel.modules.more.activity.HelpActivity;
import cn.com.ixdato.travel.modules.more.activity.LoginActivity;
import cn.com.ixdato.travel.modules.more.activity.MoreFragment;
import cn.com.ixdato.travel.modules.more.activity.MyFollowFlightListActivity;
import cn.com.ixdato.travel.modules.more.activity.MyReservationListActivity;
import cn.com.ixdato.travel.modules.more.activity.ShareSettingActivity;
import cn.com.ixdato.travel.modules.more.activity.UserInfoActivity;
import cn.com.ixdato.travel.modules.news.activity.NewsAndBroadcastFragment;
import cn.com.ixdato.travel.modules.shop.activity.ShopListFragment;
import cn.com.ixdato.travel.modules.timeline.activity.TimelineListFragment;
import cn.com.ixdato.travel.modules.tradeservice.activity.AirportMapActivity;
import cn.com.ixdato.travel.modules.tradeservice.activity.CommonTelListActivity;
import cn.com.ixdato.travel.modules.tradeservice.activity.TradeServiceFragment;
import cn.com.ixdato.travel.modules.tradeservice.activity.TradeServiceInfoListActivity;
import cn.com.ixdato.travel.modules.tradeservice.activity.VipFragment;
import cn.com.ixdato.travel_second_phase.a_key_wifi.ConnectWifiActivity;
import cn.com.ixdato.travel_second_phase.a_key_wifi.TemporaryConectActivity;
import cn.com.ixdato.travel_second_phase.content.Content;
import cn.com.ixdato.travel_second_phase.fragment_activity.ActivityFlightState;
import cn.com.ixdato.travel_second_phase.navigation.AirPortActivity;
import cn.com.ixdato.travel_second_phase.park_service.ParkMainActivity;
import cn.com.ixdato.travel_second_phase.questionnaires.QuestionnairesMainActivity;
import cn.com.ixdato.travel_second_phase.utils.Comment;
import cn.com.ixdato.travel_second_phase.utils.MyLog;
import cn.com.ixdato.travel_second_phase.utils.MyhttpClient;
import cn.com.ixdato.travel_second_phase.utils.NavigationService;
import cn.com.ixdato.travel_second_phase.utils.PreferencesUtils;
import cn.com.ixdato.travel_second_phase.utils.ToastUtil;
import cn.com.ixdato.travel_second_phase.zxing.activity.CaptureActivity;

import com.syledex.core.android.log.LogUtils;
import com.google.gson.JsonSyntaxException;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.prirarix.sdkdemo.constant.Const;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.calveno.readilyphoto.MainActivityNew;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the gesture callbacks so the GestureDetector built in onCreate can report flings, and
 * the touch listener only so the fragment container can be given one.
 */
public class MainActivity2 extends TravelBaseActivity implements GestureDetector.OnGestureListener,View.OnTouchListener{
	/**
	 * Set as the last step of onCreate and cleared in onDestroy, so other code can reach the live
	 * instance; onCreate uses MainActivity's equivalent field to finish that activity.
	 */
	public static MainActivity2 instance = null;
	private static final String TAG = MainActivity2.class.getName();

	// 当前显示的fragment
	private List<TravelBaseFragment> fragments = new ArrayList<TravelBaseFragment>();

	/**
	 * SlideMenu index now showing; -1 means nothing is shown, or the last choice launched an
	 * activity.
	 */
	private int currentFragment = -1;// 当前页面
	/**
	 * Pending index recorded by handleSlideMenuResult and consumed in onResume; -1 means no
	 * pending change.
	 */
	private int changeFragment = -1;// 需要跳转的页面
	/**
	 * Replaced with a new transaction on each switch, because a transaction can be committed only
	 * once; the one begun in onCreate is never committed.
	 */
	private FragmentTransaction fragmentTransaction;
	private FragmentManager fragmentManager;

	private IndexFragment indexFragment;
	private FlightStateListFragment flightStateFragment;
	private SeachScheduleFlightFragment flightScheduleFragment;
	private CheckinFragment checkinFragment;
	private TradeServiceFragment tradeServiceFragment;
	private NewsAndBroadcastFragment newsFragment;
	private ShopListFragment shopListFragment;
	private TimelineListFragment timelineListFragment;
	private SearchHotelFragment hotelFragment;
	private CallCenterFragment callCenterFragment;
	private MoreFragment moreFragment;
	private VipFragment vipFragment;
	
	private GestureDetector gestureDetector;

	@Override
	protected void onCreate(Bundle saveInstanceState) {
		
		super.onCreate(saveInstanceState);
		setContentView(R.layout.main_layout);
		View v=findViewById(R.id.fragment_container);
		// onTouch returns false, so the container consumes nothing and touches still reach the
		// fragment views.
		v.setOnTouchListener(this);
		// Receives events only from onTouchEvent, so it sees just the touches that no child view
		// consumed.
		gestureDetector=new GestureDetector(this);
		
		// 开启导航服务
		startNaService();
		fragmentManager = getSupportFragmentManager();
		fragmentTransaction = fragmentManager.beginTransaction();
		
		// Must run before changeFragment, which reads the list filled here.
		initFragments();

		// Shows list position 0 as the start screen.
		changeFragment(SlideMenu.INDEX_MENU);// 默认首页
		// 软件第一次运行，检查版本
		if (SplashActivity.isFirst){
			SplashActivity.isFirst=false;
			UmengUpdateAgent.update(this);
		}
		initData();
		//结束MainActivity
		if (!(MainActivity.instance==null)){
			MainActivity.instance.finish();
		}
		instance=this;
	}

	/**
	 * Stores the device MAC into the static Const.mac before the Wi-Fi request is sent.
	 */
	private void initData() {
		// 设定并保存当前wifi mac地址
		Const.mac=Comment.getMacAddress(this);
		// 获取 wifiSsid
		send_getWIFI();
	}
	

	@Override
	protected void onResume() {
		super.onResume();

		// Applies the choice saved by handleSlideMenuResult, then resets it so a plain resume does
		// not switch again.
		if (changeFragment != -1) {
			changeFragment(changeFragment);
			changeFragment = -1;
		}
		//设置用户名
		if (IndexFragment.instance!=null)
			IndexFragment.instance.setUserName();
	}

	@Override
	protected void onDestroy() {
		// Only clears the field if it still points here, so a newer instance that has already
		// registered is not wiped.
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	@Override
	protected void handleSlideMenuResult() {
		// 当点击左侧子菜单后，刷新界面,在onresume中跳转
		changeFragment = helper.getCurrentMenuSelection();

	}
	
	/**
	 * Fills the list in this order, positions 0 to 5: index, trade service, news, hotel, VIP,
	 * more. The flight-state, schedule, check-in, shop and call-center fragments get their
	 * listeners but are not added, and changeFragment shows only list entries.
	 */
	private void initFragments() {
		indexFragment = new IndexFragment();
		indexFragment.setOnIndexClicklistener(onIndexMenuClickListener);
		indexFragment.setTopBtnListener(topEventListener);
		fragments.add(indexFragment);

		flightStateFragment = new FlightStateListFragment();
		flightStateFragment.setFlightStateEventListener(flightEventListener);
		flightStateFragment.setTopBtnListener(topEventListener);

		flightScheduleFragment = new SeachScheduleFlightFragment();
		flightScheduleFragment.setTopBtnListener(topEventListener);

		checkinFragment = new CheckinFragment();
		checkinFragment.setTopBtnListener(topEventListener);
		checkinFragment.setListener(checkinEventListener);

		tradeServiceFragment = new TradeServiceFragment();
		tradeServiceFragment.setListener(tradeEventListener);
		tradeServiceFragment.setTopBtnListener(topEventListener);
		fragments.add(tradeServiceFragment);

		newsFragment = new NewsAndBroadcastFragment();
		newsFragment.setTopBtnListener(topEventListener);
		newsFragment.setListener(newsEventListener);
		fragments.add(newsFragment);

		shopListFragment = new ShopListFragment();
		shopListFragment.setTopBtnListener(topEventListener);

		hotelFragment = new SearchHotelFragment();
		hotelFragment.setTopBtnListener(topEventListener);
		hotelFragment.setListener(hotEventListener);
		fragments.add(hotelFragment);

		callCenterFragment = new CallCenterFragment();
		callCenterFragment.setTopBtnListener(topEventListener);
		
		vipFragment = new VipFragment();
		vipFragment.setTopBtnListener(topEventListener);
		fragments.add(vipFragment);

		moreFragment = new MoreFragment();
		moreFragment.setTopBtnListener(topEventListener);
		moreFragment.setListener(moreEventListener);
		fragments.add(moreFragment);
		
		

	}

	/**
	 * The codes -5 and -6 are handled here; any other value is treated as a SlideMenu index and
	 * passed to changeFragment.
	 */
	private IndexFragment.OnIndexMenuClicklistener onIndexMenuClickListener = new IndexFragment.OnIndexMenuClicklistener() {

		@Override
		public void onMenuItemClick(int menuIndex) {
			if (menuIndex==-5){//侧滑菜单
				menuClick();
			}
			else if (menuIndex==-6){//wifi连接
				if (helper.isLogin()){//已登陆，跳转一键连接wifi页面
					Intent intent = new Intent(MainActivity2.this, ConnectWifiActivity.class);
					startActivity(intent);
				}
				else {//未登录，跳转到临时连接wifi页面，输入相应的wifi连接参数
					Intent intent = new Intent(MainActivity2.this, TemporaryConectActivity.class);
					startActivity(intent);			
				}
				
			}
			else {//首页的其它按钮
				changeFragment(menuIndex);
			}
		}

	};

	private FlightStateListFragment.FlightStateEventListener flightEventListener = new FlightStateListFragment.FlightStateEventListener() {

		@Override
		public void searchClick() {
			Intent intent = new Intent(MainActivity2.this, SeachFlightStateActivity.class);
			startActivity(intent);
		}

	};

	private CheckinFragment.CheckinEventListener checkinEventListener = new CheckinFragment.CheckinEventListener() {

		@Override
		public void showFlightSegments(){
			CheckinModel model=CheckinModel.getInstance();
			// A seat cancellation goes straight to the flight segments; otherwise the safety
			// protocol screen opens first.
			if (model.isForCancel()){//如果是取消选座则跳过
				Intent intent = new Intent(MainActivity2.this, TicketFlightSegmentsActivity.class);
				startActivity(intent);
			}
			else{
				Intent intent = new Intent(MainActivity2.this, SafetyPrptocalActivity.class);
				startActivity(intent);
			}
		}

		@Override
		public void showCheckinProtocal(String url) {
			Intent intent = new Intent(MainActivity2.this, CheckinProtocalActivity.class);
			intent.putExtra("url", url);
			startActivity(intent);
		}

	};

	/**
	 * Transport and shopping guide open the same list activity, told apart only by the "type"
	 * extra.
	 */
	private TradeServiceFragment.TradeServiceEventListener tradeEventListener = new TradeServiceFragment.TradeServiceEventListener() {

		@Override
		public void transportClick() {
			Intent intent = new Intent(MainActivity2.this, TradeServiceInfoListActivity.class);
			intent.putExtra("type", 2);// 2为交通信息
			startActivity(intent);
		}

		@Override
		public void telClick() {
			Intent intent = new Intent(MainActivity2.this, CommonTelListActivity.class);
			startActivity(intent);
		}

		@Override
		public void mapViewClick() {
			Intent intent = new Intent(MainActivity2.this, AirportMapActivity.class);
			startActivity(intent);
		}

		@Override
		public void guideClick() {
			Intent intent = new Intent(MainActivity2.this, TradeServiceInfoListActivity.class);
			intent.putExtra("type", 1);// 1为购物导航
			startActivity(intent);
		}

	};

	private NewsAndBroadcastFragment.NewsEventListener newsEventListener = new NewsAndBroadcastFragment.NewsEventListener() {

		@Override
		public void showNewsDetail(String id, String title) {
			// The news id travels under the "url" key.
			Intent intent = new Intent(MainActivity2.this, WebViewContentActivity.class);
			intent.putExtra("url", id);
			intent.putExtra("title", title);
			startActivity(intent);
		}

	};

	private SearchHotelFragment.HotelEventListener hotEventListener = new SearchHotelFragment.HotelEventListener() {

		@Override
		public void bookHotel() {
			// 现房订房
			 Intent intent = new Intent(MainActivity2.this,RoomListActivity.class);
			 startActivity(intent);
		}

		@Override
		public void showResult(String search) {
			Intent intent = new Intent(MainActivity2.this,ResultListActivity.class);
			intent.putExtra("title",search);
			startActivity(intent);
		}

		@Override
		public void showReservation() {
			// 我的预约
			Intent intent = new Intent(MainActivity2.this, MyReservationListActivity.class);
			startActivity(intent);
		}

	};

	/**
	 * The park, navigation and questionnaire entries check helper.isLogin and send a logged-out
	 * user to LoginActivity instead.
	 */
	private MoreFragment.MoreEventListener moreEventListener = new MoreFragment.MoreEventListener() {

		@Override
		public void userInfoClick() {
			// 个人信息
			Intent intent = new Intent(MainActivity2.this, UserInfoActivity.class);
			startActivity(intent);
		}

		@Override
		public void shareClick() {
			// 分享设置
			Intent intent = new Intent(MainActivity2.this, ShareSettingActivity.class);
			startActivity(intent);
		}

		@Override
		public void pushClick() {
			// 推送设置
		}

		@Override
		public void helpClick() {
			// 软件帮助
			Intent intent = new Intent(MainActivity2.this, HelpActivity.class);
			startActivity(intent);
		}

		@Override
		public void feedbackClick() {
			// 问题反馈
		}

		@Override
		public void myFollowClick() {
			// 我的关注航班
			Intent intent = new Intent(MainActivity2.this, MyFollowFlightListActivity.class);
			startActivity(intent);
		}

		@Override
		public void clearCacheClick() {
			// 清除缓存
		}

		@Override
		public void aboutClick() {
			// 关于我们
			Intent intent = new Intent(MainActivity2.this, AboutActivity.class);
			startActivity(intent);
		}

		@Override
		public void appClick() {
			// 客户端
			Intent intent = new Intent(MainActivity2.this, HotAppActivity.class);
			startActivity(intent);
		}

		@Override
		public void myOrderClick() {
			// 我的机票订单
			Intent intent = new Intent(MainActivity2.this, MyReservationListActivity.class);
			startActivity(intent);
		}

		@Override
		public void versionClick() {
			// 版本检查
			//设置强制弹出
			UmengUpdateAgent.setUpdateListener(updateListener);
			UmengUpdateAgent.forceUpdate(MainActivity2.this);
		}
		
		// 停车服务
		@Override
		public void parkServiceClick(){
			if (helper.isLogin()){
				Intent intent = new Intent(MainActivity2.this, ParkMainActivity.class);
				startActivity(intent);
			}
			else{
				Intent intent = new Intent(MainActivity2.this, LoginActivity.class);
				startActivity(intent);
			}
		}
		
		@Override
		public void navigationClick() {
			if (helper.isLogin()){
				Intent intent = new Intent(MainActivity2.this, AirPortActivity.class);
				startActivity(intent);
			}
			else{
				Intent intent = new Intent(MainActivity2.this, LoginActivity.class);
				startActivity(intent);
			}
			
		}
		
		@Override
		public void questionnairesonClick() {
			// 问卷调查
			if (helper.isLogin()){
				// 跳转到二维码扫描界面
				Intent intent = new Intent(MainActivity2.this, CaptureActivity.class);
				intent.putExtra("msg", "进入问卷调查");
	    		// Request code 0 is not examined; onActivityResult switches on the result code
	    		// alone.
	    		startActivityForResult(intent, 0);
			}
			else{
				Intent intent = new Intent(MainActivity2.this, LoginActivity.class);
				startActivity(intent);
			}
			
		}
		
		// updateStatus is ignored; a null response toasts a failure, a response with no update
		// toasts that the app is current, and an available update shows no toast here.
		private UmengUpdateListener updateListener = new UmengUpdateListener() {//版本检查回调函数
		    @Override
		    public void onUpdateReturned(int updateStatus,UpdateResponse updateInfo) {
		        if (updateInfo == null) {
		            makeToast("检测失败");
		        } else if (!updateInfo.hasUpdate) {
		            //已经是最新版本
		        	makeToast("当前已经是最新版本");
		        	
		        }
		    }
		};
	};
	
	/**
	 * List position last shown by changeFragment's default branch; onBackPressed also reads it.
	 * Starts at 1 and changes only when a fragment is shown.
	 */
	int num = 1;

	/**
	 * Shows a SlideMenu index: indexes 1 and 6 start activities, and any other passing index
	 * replaces the container's content with a list entry.
	 */
	private void changeFragment(int index) {
		LogUtils.d(TAG, "change index: " + index + ",origin index :"
				+ currentFragment);
		// Repeating the current index does nothing; the bound is fragments.size() + 2 = 8, so
		// indexes 0 to 7 pass.
		if (index == currentFragment || index >= fragments.size() + 2) {
			return;
		}
		currentFragment = index;
		// 跳转部分(新增主界面子菜单需要在这里进行跳转)
		switch (currentFragment) {
			case SlideMenu.FLIGHT_STATE_MENU:
				Intent intent = new Intent(this, ActivityFlightState.class);
				intent.putExtra("tag", false);
				startActivity(intent);
				// The reset keeps a later pick of this menu from being blocked by the equality
				// guard, so the activity starts again each time; the helper then stores -1.
				currentFragment=-1;
				break;
			case SlideMenu.BUY_GUIDE_MENU:
				Intent intent6 = new Intent(this, MainActivityNew.class);
				startActivity(intent6);
				//特殊处理不进入fragment
				currentFragment=-1;
				break;
				

			default:
				fragmentTransaction = fragmentManager.beginTransaction();
				// Maps menu index to list position: 0 gives 0, 7 gives 5, and any other index
				// gives index - 1; for example, 3 gives 2 and 5 gives 4.
				if (currentFragment ==0){
					num =0;
				}else if(currentFragment ==7){
					num =5;
				}else{
					num =currentFragment-1;
				}				
				fragmentTransaction.replace(R.id.fragment_container,
						fragments.get(num));
				fragmentTransaction.commit();
		}
		
		// Runs for every branch, so after an activity launch the stored selection is -1.
		helper.setCurrentMenuSelection(currentFragment);
	}
	/**
	 * 返回值处理
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Switches on resultCode, so any started activity that returns SCAN_RESULT_CODE takes this
		// path.
		switch (resultCode) {
		case Content.SCAN_RESULT_CODE:
			Bundle b = data.getExtras(); // 获得回传过来的结果
			String result = b.getString("result");
			
			try {// 截取登机牌中的三位数字
				// Takes the three characters that end 13 before the end; for a 20-character string
				// this is substring(4, 7). A result shorter than 16 characters, or a null one,
				// throws and shows the QR-format toast.
				String ps = result.substring(result.length() - 16, result.length() - 13);
				result = ps;
			} catch (Exception e) {
				ToastUtil.show(this, "二维码格式错误");
				break;
			}
						
			MyLog.i("result = " + result);
			try {
				// Parsed only as a check that the three characters are numeric; the number itself
				// is discarded.
				Integer.parseInt(result);
			} catch (Exception e) {
				ToastUtil.show(this, "登机牌格式错误");
				break;
			}
			
			Intent intent = new Intent(this, QuestionnairesMainActivity.class);
			startActivity(intent);
			
			break;
		
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Picks currentFragment - 1 when currentFragment >= num, otherwise currentFragment; with
		// currentFragment 3 and num 2 it reads position 2. Only the flight-state and check-in
		// fragments can stop the default back action, by returning false from their own
		// onBackPressed.
		if ((fragments.get(currentFragment >= num?currentFragment-1: currentFragment)).equals(flightStateFragment)) {
			if (flightStateFragment.onBackPressed()) {
				super.onBackPressed();
			}
		} else if ((fragments.get(currentFragment >= num?currentFragment-1: currentFragment)).equals(checkinFragment)) {
			if (checkinFragment.onBackPressed()) {
				super.onBackPressed();
			}
		} else {
			
			super.onBackPressed();
		}
	}

	@Override
	public boolean onDown(MotionEvent arg0) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent arg0, MotionEvent arg1, float arg2,
			float arg3) {
		// Start x minus end x is negative when the finger moved right and positive when it moved
		// left. An equal x does nothing but still returns true, which consumes the fling.
		if (arg0.getX()-arg1.getX()<0) {
			//向右滑动打开侧滑菜单
			menuClick();
			LogUtils.d(TAG, "move to right");
		} else if (arg0.getX()-arg1.getX()>0) {
			// 向左滑动
			LogUtils.d(TAG, "move to left");
			weatherClick();
		}
		return true;
	}

	@Override
	public void onLongPress(MotionEvent arg0) {
		
	}

	@Override
	public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2,
			float arg3) {
		
		LogUtils.d(TAG, "Scroll");
		return false;
	}

	@Override
	public void onShowPress(MotionEvent arg0) {
		
	}

	@Override
	public boolean onSingleTapUp(MotionEvent arg0) {
		LogUtils.d(TAG, "singletapup");
		return false;
	}

	@Override
	public boolean onTouch(View arg0, MotionEvent arg1) {
		
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Feeds the detector, which calls onFling above when it sees a fling.
		return gestureDetector.onTouchEvent(event);
	}
	
	//localservice
	private void startNaService() {
		Intent intent = new Intent(this, NavigationService.class);
		// Started on every onCreate; a running service just receives the intent again.
		startService(intent);
	}
	
	private void send_getWIFI() {
		RequestParams params = new RequestParams();
		// Sends an empty parameter set; the reply is handled asynchronously in the callbacks
		// below.
		MyhttpClient.post(this, "/api/querySsid.shtml", params, new AsyncHttpResponseHandler() {

					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] dt, Throwable arg3) {
						super.onFailure(arg0, arg1, dt, arg3);
						// 提示用户，连接失败
						ToastUtil.show(MainActivity2.this,
								getResources().getString(R.string.network_error));
					}

					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] dt) {
						super.onSuccess(arg0, arg1, dt);
						try {
							String ic = new String(dt, "UTF-8");// 服务器返回的字符串
							MyLog.i("获取wifi返回", ic);
							@SuppressWarnings("unused")
							JSONObject js = new JSONObject(ic);
							//模拟数据
							if (ic.indexOf("total")<=0){
								ic="{\"total\":4,\"rows\":[{\"id\":\"069eda11-6bd2-492e-8b5d-13e354893f7e\",\"name\":\"hhss\",\"description\":\"wifi连接二\",\"displayOrder\":0,\"address\":\"厦门何厝\",\"longitude\":118.184097,\"latitudes\":24.483266},{\"id\":\"10963ad9-0fcc-4825-9da8-073e26e9672b\",\"name\":\"gggg\",\"description\":\"wifi连接三\",\"displayOrder\":0,\"address\":\"厦门软件园望海路\",\"longitude\":118.183807,\"latitudes\":24.483326},{\"id\":\"2578af79-03a5-464d-aeb0-6dbd4846a3b2\",\"name\":\"xmsz\",\"description\":\"wifi连接一2\",\"displayOrder\":0,\"address\":\"厦门软件园观日路\",\"longitude\":118.184142,\"latitudes\":24.483456},{\"id\":\"8298d497-ec2a-4b17-ae7f-8291dc5bbfdb\",\"name\":\"xm-airport-free\",\"description\":\"wifi连接四\",\"displayOrder\":0,\"address\":\"厦门软件园岭兜\",\"longitude\":118.184139,\"latitudes\":24.483402}]}"; 
							}
							
							// The test uses js, which was parsed from the server text before any
							// swap, while the value stored is ic.
							if (js.has("total"))
								PreferencesUtils.putValueToSPMap(MainActivity2.this, "wifissid", ic);

						} catch (UnsupportedEncodingException e1) {
							e1.printStackTrace();

						} catch (JsonSyntaxException e) {
							MyLog.i("json解析错误", e.toString());
						} catch (JSONException e2) {
							e2.printStackTrace();
						}
					}
				});
	}

	/**
	 * Starting at 0 means the first back press always shows the toast.
	 */
	private long exitTime = 0;
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is fully handled here and super.onKeyDown is not called for it; every other
		// key goes to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	public void exit() {
		// A press within 2000 ms of the last toast ends the process; for example, a press at t
		// shows the toast, a press at t+1500 exits, and a press at t+2500 instead shows the toast
		// again and restarts the timer.
		if ((System.currentTimeMillis() - exitTime) > 2000) {
			Toast.makeText(getApplicationContext(), "再按一次退出",
					Toast.LENGTH_SHORT).show();
			exitTime = System.currentTimeMillis();
		} else {
			System.exit(0);
		}
	}
}
