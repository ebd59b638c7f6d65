/*
 * Base activity that runs a header with a title, a left button and weather for the current city.
 * It remembers the helper's city id at creation. Each time it resumes it compares that id with the
 * helper's: if they differ, onCityChange runs and the new id is stored; if not and no weather is
 * cached, weather is queried; otherwise the cached weather is drawn. The weather worker stores the
 * first result as current weather and the rest as the forecast in the helper. The menu and weather
 * actions prepare a slide-out with a 54dp margin, and the menu result comes back through
 * handleSlideMenuResult. Error hooks show alerts or toasts, and an RPC login timeout opens the
 * login screen.
 */
package cn.com.ixdato.travel.common;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.ixdato.travel.R;
import cn.com.ixdato.travel.TravelApplicationHelper;
import cn.com.ixdato.travel.modules.more.activity.LoginActivity;
import cn.com.ixdato.travel.modules.weather.Weather;
import cn.com.ixdato.travel.modules.weather.activity.WeatherActivity;
import cn.com.ixdato.travel.modules.weather.service.WeatherService;
import cn.com.ixdato.travel.modules.weather.service.WeatherServiceImpl;
import cn.com.ixdato.travel.utils.AlertUtils;
import cn.com.ixdato.travel.widgets.LoadingProgressDialog;

import com.syledex.android.mvc.AsyncWorker;
import com.syledex.android.mvc.KaKaDroidFragmentActivity;
import com.syledex.core.android.log.LogUtils;
import com.syledex.core.android.rpc.RemoteServerException;
import com.syledex.core.android.rpc.RpcException;
import com.syledex.core.android.utils.StringUtils;
import com.korovyansk.android.slideout.SlideoutActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class TravelBaseActivity extends KaKaDroidFragmentActivity {

	/**
	 * onActivityResult matches this code to call handleSlideMenuResult.
	 */
	protected static final int MENU_ACTIVITY_REQUEST_CODE = 1;

	private ImageButton topLeftBtn;
	private TextView titleView;
	// 标题栏天气相关属性
	ImageView weatherIcon;
	TextView tempValue;
	TextView cityValue;
	/**
	 * The helper's city id as last seen by this activity; updateWeather compares against it to
	 * detect a city switch.
	 */
	protected int cityId;
	/**
	 * Indexed by Weather.getType(): type 3 picks the fourth drawable, rain_m.
	 */
	private final int[] weatherIconResource = { R.drawable.sun_m,
			R.drawable.cloud_m, R.drawable.overcast_m, R.drawable.rain_m,
			R.drawable.thunder_rain_m, R.drawable.wind_m, R.drawable.snow_m,
			R.drawable.fog_m };

	protected final TravelApplicationHelper helper = TravelApplicationHelper
			.getInstance();
	protected WeatherService weatherService;
	protected Weather currentWeather;

	/**
	 * Routes a fragment's header callbacks to this activity: a left tap opens the menu and a right
	 * tap opens weather. Passing it to TravelBaseFragment.setTopBtnListener connects a fragment to
	 * it.
	 */
	protected TravelBaseFragment.TopBtnEvent topEventListener = new TravelBaseFragment.TopBtnEvent() {

		@Override
		public void topRightClick() {
			weatherClick();
		}

		@Override
		public void topLeftClick() {
			menuClick();
		}
	};

	protected AsyncWorker<List<Weather>> queryWeatherWorker = new AsyncWorker<List<Weather>>() {

		@Override
		public List<Weather> execute() throws Exception {
			return weatherService.queryWeather();
		}

		@Override
		public void callback(List<Weather> weathers) throws Exception {
			// A null or empty list leaves the helper and the header unchanged. With 5 entries,
			// entry 0 becomes the current weather and entries 1 to 4 the forecast. A single entry
			// gives an empty forecast.
			if (weathers != null && weathers.size() != 0) {
				Weather weather = weathers.get(0);
				helper.setCurrentWeather(weather);
				fillTopWeather(weather);
				List<Weather> forcastList = weathers.subList(1, weathers.size());
				helper.setForcastWeatherList(forcastList);
				// 处理上部天气信息
				currentWeather = helper.getCurrentWeather();
				fillTopWeather(currentWeather);

			}
		}
	};

	@Override
	protected void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);

		// The worker calls weatherService, so it must exist before the first executeTask, which
		// happens in onResume after onCreate.
		weatherService = new WeatherServiceImpl(this);
		cityId = helper.getCityId();

	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Runs on every resume, so coming back after switching airports refreshes the header.
		updateWeather();
	}

	public void updateWeather() {
		int cityId = helper.getCityId();
		// The id is stored after onCityChange, so an override still sees the old city in
		// this.cityId.
		if (this.cityId != cityId) {
			onCityChange();
			this.cityId = cityId;
		} else if (helper.getCurrentWeather() == null) {
			executeTask(queryWeatherWorker, false);
		} else {
			currentWeather = helper.getCurrentWeather();
			fillTopWeather(currentWeather);
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	protected void onCityChange() {
		executeTask(queryWeatherWorker, false);
	}

	public void fillTopWeather(Weather weather) {
		// The views are looked up only while weatherIcon is null. If the icon is not in the
		// layout, the lookup repeats on the next call.
		if (this.weatherIcon == null) {
			weatherIcon = (ImageView) findViewById(R.id.weather_icon);
			tempValue = (TextView) findViewById(R.id.temperature_value);
			cityValue = (TextView) findViewById(R.id.city_value);
		}
		if (weatherIcon != null) {
			// Resets to the first icon first, so a type past the array end (for example 9 with 8
			// entries) shows that icon instead of a stale one.
			weatherIcon.setImageResource(weatherIconResource[0]);
		}
		// 设置新的
		int type = weather.getType();
		if (type < weatherIconResource.length && weatherIcon != null) {
			weatherIcon.setImageResource(weatherIconResource[type]);
		}

		if (tempValue != null) {
			tempValue.setText(weather.getCurrentTemp());
		}

		if (cityValue != null) {
			cityValue.setText(helper.getCurrentCityName());
		}
	}

	public void onTopLeftClick(View view) {
		// Default back action, wired to the button that headerRoot builds; subclasses may override
		// it.
		finish();
	}

	/**
	 * A vertical content view for a screen that builds its views in code. Its first child is the
	 * header this class fills: the back button (top_left_btn, calling onTopLeftClick), the title
	 * (title_value) and the weather icon (weather_icon).
	 */
	protected LinearLayout headerRoot() {
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		LinearLayout header = new LinearLayout(this);
		ImageButton back = new ImageButton(this);
		back.setId(R.id.top_left_btn);
		back.setImageResource(R.drawable.back_btn_bg);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onTopLeftClick(v);
			}
		});
		TextView title = new TextView(this);
		title.setId(R.id.title_value);
		header.addView(back);
		header.addView(title);
		ImageView weather = new ImageView(this);
		weather.setId(R.id.weather_icon);
		header.addView(weather);
		root.addView(header);
		return root;
	}

	public void onTopRightClick(View view) {
	}

	public void menuClick() {
		// 处理菜单
		int outer_width = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 54.0F, getResources()
						.getDisplayMetrics());
		SlideoutActivity.prepare(TravelBaseActivity.this, R.id.inner_content,
				outer_width);
		try {
			// City id 1 opens SlideMenuActivity and any other id opens SlideMenuActivity2. Any
			// exception, such as a null current city, falls back to SlideMenuActivity.
			int cityId = helper.getCurrentCity().getId();
			if (cityId == 1) {
				startActivityForResult(new Intent(TravelBaseActivity.this,
						SlideMenuActivity.class), MENU_ACTIVITY_REQUEST_CODE);
			} else {
				startActivityForResult(new Intent(TravelBaseActivity.this,
						SlideMenuActivity2.class), MENU_ACTIVITY_REQUEST_CODE);
			}
		} catch (Exception e) {
			// 以防万一
			startActivityForResult(new Intent(TravelBaseActivity.this,
					SlideMenuActivity.class), MENU_ACTIVITY_REQUEST_CODE);
		}
		// Passing 0 for both animations turns off the default window transition.
		overridePendingTransition(0, 0);

	}

	public void weatherClick() {
		// 处理天气
		int outer_width = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 54.0F, getResources()
						.getDisplayMetrics());
		SlideoutActivity.prepare(this, R.id.inner_content, outer_width);
		startActivity(new Intent(this, WeatherActivity.class));
		overridePendingTransition(0, 0);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// 处理早滑菜单栏回传的数据
		if (requestCode == MENU_ACTIVITY_REQUEST_CODE) {
			// Called for any result code; the returned Intent is not read here.
			handleSlideMenuResult();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Empty hook; subclasses override it to react after the slide menu closes.
	 */
	protected void handleSlideMenuResult() {
		// 处理滑动菜单的返回结果
	}

	@Override
	protected Dialog showAsyncProgressDialog() {
		return new LoadingProgressDialog(this);
	}

	protected void showHeaderTitle(String title) {
		// Found once, then cached; the layout must contain title_value or setText throws.
		if (titleView == null) {
			titleView = (TextView) findViewById(R.id.title_value);
		}
		titleView.setText(title);

	}

	protected void showHeaderTitle(int textResource) {
		showHeaderTitle(getString(textResource));
	}

	protected void showTopRightButton(int drawableResourceId) {

	}

	protected void showTopRightButton(int drawableResourceId, int textSourceId) {
		showTopRightButton(drawableResourceId, getString(textSourceId));
	}

	protected void showTopRightButton(int drawableResourceId, String text) {

	}

	protected void showTopLeftButton(int drawableResourceId) {
		if (topLeftBtn == null) {
			// Found once, then cached; the layout must contain top_left_btn.
			topLeftBtn = (ImageButton) findViewById(R.id.top_left_btn);
		}
		topLeftBtn.setImageResource(drawableResourceId);
	}

	protected void showTopLeftButton(int drawableResourceId, int textSourceId) {
		showTopLeftButton(drawableResourceId, getString(textSourceId));
	}

	protected void showTopLeftButton(int drawableResourceId, String text) {

	}

	// ********** Exception *************

	@Override
	protected void showRequestTimeoutTip() {
		AlertUtils.alert(this, getString(R.string.app_name),
				getString(R.string.socket_timeout_exception), null);
	}

	@Override
	protected void handleUnknownException(Exception e) {
		// Shows the raw exception text as a toast and logs it with the stack trace.
		makeToast(e.toString());
		LogUtils.e(getClass().getName(), e.toString(), e);
	}

	@Override
	protected void handleRpcException(RpcException e) {

		// The description toast and the login-timeout check are separate, so both toasts can
		// appear. The message must equal "LogonTimeoutException" exactly to open LoginActivity.
		String description = e.getDescription();
		if (StringUtils.isNotEmpty(description)) {
			makeToast(description);
		}

		// 判断是否超时
		String msg = e.getMessage();
		if (StringUtils.isNotEmpty(msg) && msg.equals("LogonTimeoutException")) {
			makeToast(getString(R.string.login_time_out));
			startActivity(new Intent(this, LoginActivity.class));

		}
	}

	@Override
	protected void handleRemoteServerException(RemoteServerException e) {
		// Shows a generic alert to the user, while the full exception goes only to the log.
		AlertUtils.alert(this, getString(R.string.app_name),
				getString(R.string.remote_server_error),null);
		LogUtils.e(getClass().getName(), e.toString(), e);
	}
	
	@Override
	protected void showNetworkUnavailableTip() {
		AlertUtils.alert(this, getString(R.string.app_name),
				getString(R.string.network_error2), null);
	}
}
