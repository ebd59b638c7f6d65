/*
 * Abstract fragment base that wraps a subclass's view with header wiring and weather display. The
 * final onCreateView records the helper's city id, gets the view from getSubFragmentView, and
 * attaches the header buttons to topBtnClickListener. It also caches the weather views and creates
 * the weather service. Header taps go to a TopBtnEvent listener if one is set. On resume it
 * reloads or redraws weather using the same city-change check as TravelBaseActivity. Error hooks
 * add toasts and a login redirect before the superclass handling runs.
 */
package cn.com.ixdato.travel.common;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.ixdato.travel.R;
import cn.com.ixdato.travel.TravelApplicationHelper;
import cn.com.ixdato.travel.modules.more.activity.LoginActivity;
import cn.com.ixdato.travel.modules.weather.Weather;
import cn.com.ixdato.travel.modules.weather.service.WeatherService;
import cn.com.ixdato.travel.modules.weather.service.WeatherServiceImpl;
import cn.com.ixdato.travel.utils.AlertUtils;

import com.syledex.android.mvc.AsyncWorker;
import com.syledex.android.mvc.KaKaFragment;
import com.syledex.core.android.rpc.RpcException;
import com.syledex.core.android.utils.StringUtils;

import java.net.SocketTimeoutException;
import java.util.List;

public abstract class TravelBaseFragment extends KaKaFragment {

	/**
	 * 两个按钮的事件接口
	 */
	public interface TopBtnEvent {
		void topRightClick();

		void topLeftClick();
	}

	/**
	 * Null until setTopBtnListener is called; topBtnClickListener falls back on null.
	 */
	private TopBtnEvent topBtnListener;

	protected TextView titleView;
	protected ImageButton topLeftBtn;
	// 标题栏天气相关属性
	ImageView weatherIcon;
	TextView tempValue;
	TextView cityValue;
	protected int cityId;
	private final int[] weatherIconResource = { R.drawable.sun_m,
			R.drawable.cloud_m, R.drawable.overcast_m, R.drawable.rain_m,
			R.drawable.thunder_rain_m, R.drawable.wind_m, R.drawable.snow_m,
			R.drawable.fog_m };

	protected TravelApplicationHelper helper = TravelApplicationHelper
			.getInstance();
	protected WeatherService weatherService;
	protected boolean hasLocateAirport = false;

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Captured before the subclass builds its view; onResume compares it with the helper's
		// current id.
		cityId = helper.getCityId();
		View view = getSubFragmentView(inflater, container, savedInstanceState);
		// 一個默能的邏輯
		onTopLeftClick(view);
		View rightBtn = view.findViewById(R.id.top_right_btn_layout);
		if (rightBtn != null) {
			rightBtn.setOnClickListener(topBtnClickListener);
		}
		// Any of these can be null when the subclass layout lacks them; fillTopWeather checks each
		// one.
		weatherIcon = (ImageView) view.findViewById(R.id.weather_icon);
		tempValue = (TextView) view.findViewById(R.id.temperature_value);
		cityValue = (TextView) view.findViewById(R.id.city_value);

		// Created after the subclass view; the weather worker needs it, and onResume runs after
		// onCreateView.
		weatherService = new WeatherServiceImpl(getActivity());

		return view;
	}

	protected abstract View getSubFragmentView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState);

	protected View.OnClickListener topBtnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(final View v) {
			// With a listener set, the header buttons call its TopBtnEvent methods. Without one,
			// the left button finishes the host activity and the right button does nothing.
			// Other buttons are ignored.
			switch (v.getId()) {
			case R.id.top_left_btn:
				if (topBtnListener != null) {
					topBtnListener.topLeftClick();
				} else {
					getActivity().finish();
				}
				break;
			case R.id.top_right_btn_layout:
				if (topBtnListener != null) {
					topBtnListener.topRightClick();
				}
				break;
			default:
				break;
			}
			
		
		}
	};

	/**
	 * Called once from onCreateView, not on a tap; a layout without top_left_btn gets no
	 * left-button handler.
	 */
	protected void onTopLeftClick(View view) {
		View leftBtn = view.findViewById(R.id.top_left_btn);
		if (leftBtn != null) {
			leftBtn.setOnClickListener(topBtnClickListener);
		}
	}

	private AsyncWorker<List<Weather>> queryWeatherWorker = new AsyncWorker<List<Weather>>() {

		@Override
		public List<Weather> execute() throws Exception {
			return weatherService.queryWeather();
		}

		@Override
		public void callback(List<Weather> weathers) throws Exception {
			// Stores current and forecast weather in the helper, as the activity does, but draws
			// only the first entry. A null or empty list leaves everything unchanged.
			if (weathers != null && weathers.size() != 0) {
				Weather weather = weathers.get(0);
				helper.setCurrentWeather(weather);
				fillTopWeather(weather);
				List<Weather> forcastList = weathers.subList(1, weathers.size());
				helper.setForcastWeatherList(forcastList);
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		int cityId = helper.getCityId();
		// The new id is stored after onCityChange, so an override still sees the previous city.
		if (this.cityId != cityId) {
			onCityChange();
			this.cityId = cityId;
		} else if (helper.getCurrentWeather() == null) {
			executeTask(queryWeatherWorker, false);
		} else {
			fillTopWeather(helper.getCurrentWeather());
		}
	}

	protected void onCityChange() {
		executeTask(queryWeatherWorker, false);
	}

	public void fillTopWeather(Weather weather) {
		// There is no reset to a default icon, so a type past the array end keeps whatever icon
		// was shown before.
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

	protected void showTitleText(View view, String text) {
		// Looked up on every call in the given view; the view must contain title_value.
		titleView = (TextView) view.findViewById(R.id.title_value);
		titleView.setText(text);
	}

	protected void showTitleText(View view, int resourceId) {
		titleView = (TextView) view.findViewById(R.id.title_value);
		titleView.setText(resourceId);
	}

	protected void showTopBackBtn(View view) {
		// Requires top_left_btn in the given view, and sets the back-arrow drawable on it.
		topLeftBtn = (ImageButton) view.findViewById(R.id.top_left_btn);
		topLeftBtn.setImageResource(R.drawable.back_btn_bg);
	}

	@Override
	protected void makeToast(String msg) {
		// Uses the host activity as context, so it needs the fragment to be attached.
		Toast toast = Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT);
		toast.show();
	}

	@Override
	protected void makeToast(int resourceId) {
		String msg = getString(resourceId);
		Toast toast = Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT);
		toast.show();
	}

	public void setTopBtnListener(TopBtnEvent topBtnListener) {
		this.topBtnListener = topBtnListener;
	}

	@Override
	protected void showRequestTimeoutTip() {
		AlertUtils.alert(getActivity(), getString(R.string.app_name),
				getString(R.string.socket_timeout_exception), null);
	}

	@Override
	protected void handleUnknownException(Exception e) {

		// A socket timeout gets its own toast first, and the superclass handling still runs
		// afterwards.
		if (e instanceof SocketTimeoutException) {
			makeToast(getString(R.string.socket_timeout_exception));
		}
		super.handleUnknownException(e);
	}

	@Override
	protected void handleRpcException(RpcException e) {
		String description = e.getDescription();
		if (StringUtils.isNotEmpty(description)) {
			makeToast(description);
		}

		// 判断是否超时
		String msg = e.getMessage();
		// The message must equal "LogonTimeoutException" exactly. The superclass handler runs
		// after these toasts and the login start.
		if (StringUtils.isNotEmpty(msg) && msg.equals("LogonTimeoutException")) {
			makeToast(getString(R.string.login_time_out));
			startActivity(new Intent(getActivity(), LoginActivity.class));
		}
		super.handleRpcException(e);
	}

}
