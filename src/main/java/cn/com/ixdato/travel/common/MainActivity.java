/*
 * Hosts the app's main screen: a fixed list of eleven fragments shown one at a time in a single
 * container, plus the activity launches behind each fragment's buttons. Creation builds the list,
 * wires each fragment to the shared top-button listener and its own event listener, and shows the
 * first one. A page chosen in the slide menu is stored and applied on the next resume. Horizontal
 * flings open the menu or the weather panel. The back key is first offered to the flight-state or
 * check-in page, then falls to a press-twice-to-exit check.
 */
package cn.com.ixdato.travel.common;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.Toast;

import cn.com.ixdato.travel.R;
import cn.com.ixdato.travel.SplashActivity;
import cn.com.ixdato.travel.modules.call.activity.CallCenterFragment;
import cn.com.ixdato.travel.modules.checkin.CheckinModel;
import cn.com.ixdato.travel.modules.checkin.activity.CheckinFragment;
import cn.com.ixdato.travel.modules.checkin.activity.CheckinFragment.CheckinEventListener;
import cn.com.ixdato.travel.modules.checkin.activity.CheckinProtocalActivity;
import cn.com.ixdato.travel.modules.checkin.activity.SafetyPrptocalActivity;
import cn.com.ixdato.travel.modules.checkin.activity.TicketFlightSegmentsActivity;
import cn.com.ixdato.travel.modules.flight.activity.FlightStateListFragment;
import cn.com.ixdato.travel.modules.flight.activity.FlightStateListFragment.FlightStateEventListener;
import cn.com.ixdato.travel.modules.flight.activity.SeachFlightStateActivity;
import cn.com.ixdato.travel.modules.flight.activity.SeachScheduleFlightFragment;
import cn.com.ixdato.travel.modules.hotapp.activity.HotAppActivity;
import cn.com.ixdato.travel.modules.hotel.activity.ResultListActivity;
import cn.com.ixdato.travel.modules.hotel.activity.RoomListActivity;
import cn.com.ixdato.travel.modules.hotel.activity.SearchHotelFragment;
import cn.com.ixdato.travel.modules.hotel.activity.SearchHotelFragment.HotelEventListener;
import cn.com.ixdato.travel.modules.index.IndexFragment2;
import cn.com.ixdato.travel.modules.index.IndexFragment2.OnIndexMenuClicklistener;
import cn.com.ixdato.travel.modules.more.activity.AboutActivity;
import cn.com.ixdato.travel.modules.more.activity.HelpActivity;
import cn.com.ixdato.travel.modules.more.activity.MoreFragment2;
import cn.com.ixdato.travel.modules.more.activity.MoreFragment2.MoreEventListener;
import cn.com.ixdato.travel.modules.more.activity.MyFollowFlightListActivity;
import cn.com.ixdato.travel.modules.more.activity.MyReservationListActivity;
import cn.com.ixdato.travel.modules.more.activity.ShareSettingActivity;
import cn.com.ixdato.travel.modules.more.activity.UserInfoActivity;
import cn.com.ixdato.travel.modules.news.activity.NewsAndBroadcastFragment;
import cn.com.ixdato.travel.modules.news.activity.NewsAndBroadcastFragment.NewsEventListener;
import cn.com.ixdato.travel.modules.shop.activity.ShopListFragment;
import cn.com.ixdato.travel.modules.timeline.activity.TimelineListFragment;
import cn.com.ixdato.travel.modules.tradeservice.activity.AirportMapActivity;
import cn.com.ixdato.travel.modules.tradeservice.activity.CommonTelListActivity;
import cn.com.ixdato.travel.modules.tradeservice.activity.TradeServiceFragment2;
import cn.com.ixdato.travel.modules.tradeservice.activity.TradeServiceFragment2.TradeServiceEventListener;
import cn.com.ixdato.travel.modules.tradeservice.activity.TradeServiceInfoListActivity;
import cn.com.ixdato.travel.utils.AlertUtils;

import com.syledex.core.android.log.LogUtils;
import com.syledex.core.android.utils.StringUtils;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends TravelBaseActivity implements
		OnGestureListener, OnTouchListener {
	private static final String TAG = MainActivity.class.getName();

	/**
	 * Position in this list is the page index used by changeFragment, the index menu and the
	 * slide-menu selection, so the add order in initFragments defines that numbering.
	 */
	private List<TravelBaseFragment> fragments = new ArrayList<TravelBaseFragment>();
	/**
	 * Index of the page now in the container; -1 until onCreate shows page 0, so that first call
	 * is never skipped as a repeat.
	 */
	private int currentFragment = -1;
	/**
	 * Static handle to the live instance, set at the end of onCreate and cleared in onDestroy only
	 * if it still points at this object.
	 */
	public static MainActivity instance = null;
	private FragmentManager fragmentManager;
	private FragmentTransaction fragmentTransaction;
	private IndexFragment2 IndexFragment2;
	private FlightStateListFragment flightStateFragment;
	private SeachScheduleFlightFragment flightScheduleFragment;
	private CheckinFragment checkinFragment;
	private TradeServiceFragment2 tradeServiceFragment;
	private NewsAndBroadcastFragment newsFragment;
	private ShopListFragment shopListFragment;
	private SearchHotelFragment hotelFragment;
	private CallCenterFragment callCenterFragment;
	private TimelineListFragment timelineListFragment;
	private MoreFragment2 moreFragment;

	private GestureDetector gestureDetector;
	/**
	 * Slide-menu choice waiting to be applied in onResume; -1 means nothing is pending.
	 */
	private int changeFragment = -1;

	@Override
	protected void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		setContentView(R.layout.main_layout);
		View fragmentContainer = findViewById(R.id.fragment_container);
		// The container's touch listener returns false, so touches are not consumed there;
		// onTouchEvent feeds events to the gesture detector.
		fragmentContainer.setOnTouchListener(this);
		gestureDetector = new GestureDetector(this);
		String push = this.getIntent().getStringExtra("push");
		// A non-empty "push" extra is shown once as an alert titled with the app name.
		if (StringUtils.isNotEmpty(push)) {
			AlertUtils.alert(MainActivity.this, getString(R.string.app_name),
					push, null);
		}
		Intent localIntent = new Intent(
				getString(R.string.syledex_push_service_intent_action));
		localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Restricting the intent to this package makes the action string resolve only to a service
		// inside this app.
		localIntent.setPackage(getPackageName());
		startService(localIntent);
		fragmentManager = getSupportFragmentManager();
		fragmentTransaction = fragmentManager.beginTransaction();
		// The list must be filled before changeFragment, which reads it by index.
		initFragments();
		changeFragment(0);

		// The update check runs only on the first launch after the splash screen; clearing the
		// flag keeps a later recreation from checking again.
		if (SplashActivity.isFirst) {
			SplashActivity.isFirst = false;
			UmengUpdateAgent.update(this);
		}

		// Another main activity that is still open is finished so only one main screen stays
		// alive.
		if (MainActivity2.instance != null) {
			MainActivity2.instance.finish();
		}
		instance = this;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A menu choice stored by handleSlideMenuResult is applied here, then the pending value is
		// reset so it runs once.
		if (changeFragment != -1) {
			changeFragment(changeFragment);
			changeFragment = -1;
		}
	}

	@Override
	protected void onDestroy() {
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	@Override
	protected void handleSlideMenuResult() {
		// Only records the selection; the switch itself waits for onResume.
		changeFragment = helper.getCurrentMenuSelection();
	}

	private void initFragments() {
		// Each fragment is created once and reused, so state kept in the fragment object survives
		// page switches. Resulting indexes: 0 index, 1 flight state, 2 schedule search, 3
		// check-in, 4 trade service, 5 news, 6 shop, 7 hotel, 8 call center, 9 timeline, 10 more.
		IndexFragment2 = new IndexFragment2();
		IndexFragment2.setOnIndexClicklistener(onIndexMenuClickListener);
		IndexFragment2.setTopBtnListener(topEventListener);
		fragments.add(IndexFragment2);

		flightStateFragment = new FlightStateListFragment();
		flightStateFragment.setFlightStateEventListener(flightEventListener);
		flightStateFragment.setTopBtnListener(topEventListener);
		fragments.add(flightStateFragment);

		flightScheduleFragment = new SeachScheduleFlightFragment();
		flightScheduleFragment.setTopBtnListener(topEventListener);
		fragments.add(flightScheduleFragment);

		checkinFragment = new CheckinFragment();
		checkinFragment.setTopBtnListener(topEventListener);
		checkinFragment.setListener(checkinEventListener);
		fragments.add(checkinFragment);

		tradeServiceFragment = new TradeServiceFragment2();
		tradeServiceFragment.setListener(tradeEventListener);
		tradeServiceFragment.setTopBtnListener(topEventListener);
		fragments.add(tradeServiceFragment);

		newsFragment = new NewsAndBroadcastFragment();
		newsFragment.setTopBtnListener(topEventListener);
		newsFragment.setListener(newsEventListener);
		fragments.add(newsFragment);

		shopListFragment = new ShopListFragment();
		shopListFragment.setTopBtnListener(topEventListener);
		fragments.add(shopListFragment);

		hotelFragment = new SearchHotelFragment();
		hotelFragment.setTopBtnListener(topEventListener);
		hotelFragment.setListener(hotEventListener);
		fragments.add(hotelFragment);

		callCenterFragment = new CallCenterFragment();
		callCenterFragment.setTopBtnListener(topEventListener);
		fragments.add(callCenterFragment);

		timelineListFragment = new TimelineListFragment();
		timelineListFragment.setTopBtnListener(topEventListener);
		fragments.add(timelineListFragment);

		moreFragment = new MoreFragment2();
		moreFragment.setTopBtnListener(topEventListener);
		moreFragment.setListener(moreEventListener);
		fragments.add(moreFragment);

	}

	/**
	 * Replaces the container content with the page at index and syncs the slide-menu selection.
	 * For example changeFragment(3) shows the check-in page and selects menu item 3. The index
	 * must not be negative; an index of 11 or more is ignored and the current page stays.
	 */
	private void changeFragment(int index) {
		LogUtils.d(TAG, "change index: " + index + ",origin index :"
				+ currentFragment);
		// Re-selecting the visible page does nothing, so no transaction is committed for it.
		if (index == currentFragment) {
			return;
		}
		if (index < fragments.size()) {
			currentFragment = index;
			// A fresh transaction is begun for each switch, since a committed one cannot be
			// reused.
			fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.replace(R.id.fragment_container,
					fragments.get(currentFragment));
			fragmentTransaction.commit();
			helper.setCurrentMenuSelection(currentFragment);
		}
	}

	@Override
	public void onBackPressed() {
		boolean finish = true;
		// Only the flight-state and check-in pages are asked; their onBackPressed result decides
		// whether the activity's default back handling runs.
		TravelBaseFragment current = fragments.get(currentFragment);
		if (current == flightStateFragment) {
			finish = flightStateFragment.onBackPressed();
		} else if (current == checkinFragment) {
			finish = checkinFragment.onBackPressed();
		}
		if (finish) {
			super.onBackPressed();
		}
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// The sign of the start-minus-end x decides the direction. A start x of 100 and end x of
		// 300 gives -200, a drag to the right, which opens the menu; 300 to 100 gives 200 and
		// opens the weather view. An equal x does neither, but the fling is still reported as
		// handled.
		if (e1.getX() - e2.getX() < 0) {
			menuClick();
			LogUtils.d(TAG, "move to right");
		} else if (e1.getX() - e2.getX() > 0) {
			LogUtils.d(TAG, "move to left");
			weatherClick();
		}
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		LogUtils.d(TAG, "Scroll");
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		LogUtils.d(TAG, "singletapup");
		return false;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Touches not consumed by child views reach the gesture detector here, which calls back
		// into the listener methods above.
		return gestureDetector.onTouchEvent(ev);
	}

	private OnIndexMenuClicklistener onIndexMenuClickListener = new OnIndexMenuClicklistener() {

		@Override
		public void onMenuItemClick(int menuIndex) {
			// -5 is the index page's signal to open the slide menu; every other value is taken as
			// a page index.
			if (menuIndex == -5) {
				menuClick();
			} else {
				changeFragment(menuIndex);
			}
		}
	};

	private FlightStateEventListener flightEventListener = new FlightStateEventListener() {
		@Override
		public void searchClick() {
			startActivity(new Intent(MainActivity.this,
					SeachFlightStateActivity.class));
		}

	};

	private CheckinEventListener checkinEventListener = new CheckinEventListener() {

		@Override
		public void showFlightSegments() {
			CheckinModel model = CheckinModel.getInstance();
			// The shared check-in model's cancel flag picks the next screen: the segment list when
			// cancelling, the safety protocol page otherwise.
			if (model.isForCancel()) {
				startActivity(new Intent(MainActivity.this,
						TicketFlightSegmentsActivity.class));
			} else {
				startActivity(new Intent(MainActivity.this,
						SafetyPrptocalActivity.class));
			}
		}

		@Override
		public void showCheckinProtocal(String url) {
			Intent intent = new Intent(MainActivity.this,
					CheckinProtocalActivity.class);
			intent.putExtra("url", url);
			startActivity(intent);
		}

	};

	private TradeServiceEventListener tradeEventListener = new TradeServiceEventListener() {

		@Override
		public void transportClick() {
			Intent intent = new Intent(MainActivity.this,
					TradeServiceInfoListActivity.class);
			// Both transport and guide open the same list screen; only this "type" extra tells
			// them apart, 2 for transport here and 1 for the guide.
			intent.putExtra("type", 2);
			startActivity(intent);
		}

		@Override
		public void telClick() {
			startActivity(new Intent(MainActivity.this,
					CommonTelListActivity.class));
		}

		@Override
		public void mapViewClick() {
			startActivity(new Intent(MainActivity.this,
					AirportMapActivity.class));
		}

		@Override
		public void guideClick() {
			Intent intent = new Intent(MainActivity.this,
					TradeServiceInfoListActivity.class);
			intent.putExtra("type", 1);
			startActivity(intent);
		}
	};
	private NewsEventListener newsEventListener = new NewsEventListener() {

		@Override
		public void showNewsDetail(String url, String title) {
			Intent intent = new Intent(MainActivity.this,
					WebViewContentActivity.class);
			intent.putExtra("url", url);
			intent.putExtra("title", title);
			startActivity(intent);
		}
	};
	private HotelEventListener hotEventListener = new HotelEventListener() {

		@Override
		public void bookHotel() {
			startActivity(new Intent(MainActivity.this, RoomListActivity.class));
		}

		@Override
		public void showResult(String city) {
			Intent intent = new Intent(MainActivity.this,
					ResultListActivity.class);
			intent.putExtra("title", city);
			startActivity(intent);
		}

		@Override
		public void showReservation() {
			startActivity(new Intent(MainActivity.this,
					MyReservationListActivity.class));
		}
	};

	private MoreEventListener moreEventListener = new MoreEventListener() {

		// Callback for the manual version check. It toasts only when the response is null or
		// reports no update; an available update gets no toast from this listener.
		private UmengUpdateListener updateListener = new UmengUpdateListener() {
			@Override
			public void onUpdateReturned(int updateStatus,
					UpdateResponse updateInfo) {
				if (updateInfo == null) {
					makeToast("检测失败");
				} else if (!updateInfo.hasUpdate) {
					makeToast("当前已经是最新版本");
				}
			}
		};

		@Override
		public void userInfoClick() {
			startActivity(new Intent(MainActivity.this, UserInfoActivity.class));
		}

		@Override
		public void shareClick() {
			startActivity(new Intent(MainActivity.this,
					ShareSettingActivity.class));

		}

		@Override
		public void pushClick() {
		}

		@Override
		public void helpClick() {
			startActivity(new Intent(MainActivity.this, HelpActivity.class));
		}

		@Override
		public void feedbackClick() {
		}

		@Override
		public void myFollowClick() {
			startActivity(new Intent(MainActivity.this,
					MyFollowFlightListActivity.class));
		}

		@Override
		public void clearCacheClick() {
		}

		@Override
		public void aboutClick() {
			startActivity(new Intent(MainActivity.this, AboutActivity.class));
		}

		@Override
		public void appClick() {
			startActivity(new Intent(MainActivity.this, HotAppActivity.class));
		}

		@Override
		public void myOrderClick() {
			startActivity(new Intent(MainActivity.this,
					MyReservationListActivity.class));
		}

		@Override
		public void versionClick() {
			// The listener is set before the forced check so the result of this check reaches it.
			UmengUpdateAgent.setUpdateListener(updateListener);
			UmengUpdateAgent.forceUpdate(MainActivity.this);
		}
	};


	/**
	 * Time in milliseconds of the last back press that showed the exit toast; 0 until the first
	 * press.
	 */
	private long exitTime;

	/* 继承onKeyDown方法 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean return_value = true;
		// The back key never reaches super.onKeyDown. The flight-state and check-in fragments may
		// consume it first; otherwise it goes to the double-press exit check, and false is
		// returned for it.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			TravelBaseFragment current = fragments.get(currentFragment);
			// Either page returning false has consumed the key, so true is returned and exit is
			// not checked.
			if ((current == flightStateFragment && !flightStateFragment.onBackPressed())
					|| (current == checkinFragment && !checkinFragment.onBackPressed())) {
				return true;
			}
			exit();
			return_value = false;
		} else {
			return_value = super.onKeyDown(keyCode, event);
		}
		return return_value;
	}

	/* 退出程序，点两次 退出 */
	public void exit() {
		// A press more than 2000 ms after the last toast shows the toast again and restarts the
		// window; a press within it ends the process. For example, presses at 10000 and 11500 ms
		// exit, while presses at 10000 and 12500 ms show the toast twice.
		if ((System.currentTimeMillis() - exitTime) > 2000) {
			Toast.makeText(getApplicationContext(), "再按一次退出",
					Toast.LENGTH_SHORT).show();
			exitTime = System.currentTimeMillis();
		} else {
			System.exit(0);
		}
	}
}
