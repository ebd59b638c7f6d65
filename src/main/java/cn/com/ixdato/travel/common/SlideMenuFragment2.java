/*
 * Builds the left slide-out menu and an airport-switch bar for the app's other city layout. Menu
 * rows come from two parallel resource arrays. A tap on a row is stored in the helper and the
 * adapter, then passed to the listener. City buttons are shown only for the helper's cities whose
 * ids match a key in cityBtnArray. Tapping a city button records it as pending and shows a
 * confirmation alert. Only on confirm are the button states, the helper's city and the listener
 * updated, and a main activity started: MainActivity2 for city id 1, MainActivity for any other
 * id.
 */
package cn.com.ixdato.travel.common;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.com.ixdato.travel.R;
import cn.com.ixdato.travel.TravelApplicationHelper;
import cn.com.ixdato.travel.model.City;
import cn.com.ixdato.travel.utils.AlertUtils;

import com.syledex.android.mvc.KaKaFragment;

import java.util.ArrayList;
import java.util.List;

public class SlideMenuFragment2 extends KaKaFragment {

	public interface OnMenuClicklistener {
		void onMenuItemClick(int position);

		/**
		 * 机场变化时的回调方法
		 * 
		 * @param cityId
		 */
		void onCityChanged(int cityId);
	}

	private OnMenuClicklistener listener;

	/**
	 * Parallel to textResourceIds: index i gives row i's icon and label, and the position reported
	 * to the listener is that index. The loop reads textResourceIds with the indices of this
	 * array, so both must keep the same length (11) and order.
	 */
	private final int[] iconResourceIds = {
			R.drawable.icon_home,
			R.drawable.flight_state_icon,
			R.drawable.fligth_plan_icon,
			R.drawable.flight_checkin_icon,
			R.drawable.traveller_service_icon,
			R.drawable.news_icon,
			R.drawable.buy_guide_icon,
			R.drawable.hotel_icon,
			R.drawable.call_center_icon,
			R.drawable.icon_timeline2,
			R.drawable.more_icon };

	private final int[] textResourceIds = { R.string.home,
			R.string.flight_state, R.string.flight_plan,
			R.string.flight_check_in, R.string.traveller_service,
			R.string.news_and_broadcast, R.string.buy_guide, R.string.hotel,
			R.string.call_center, R.string.timeline_list, R.string.more };

	/**
	 * Keys into cityBtnArray, and the values compared with City.getId() and helper.getCityId(), so
	 * a city whose id is 1 is bound to xmBtn.
	 */
	private final int XM = 1;
	private final int FZ = 2;
	private final int WYS = 3;
	private final int GZS = 4;

	private SlideMenuAdapter adapter;
	private ListView menuListView;
	/**
	 * Mirrors helper's current menu selection, so the highlight survives the fragment being
	 * rebuilt.
	 */
	private int currentPosition = 0;
	private View switchAirportView;
	private View xmBtn;
	private View fzBtn;
	private View wysBtn;
	private View gzsBtn;
	/**
	 * Maps a city id to its button; confirmClick finds the newly chosen button through it.
	 */
	private SparseArray<View> cityBtnArray = new SparseArray<View>();
	/**
	 * The button showing the selected state, kept so the next confirmed switch can clear it.
	 */
	private View lastSelectedView;
	/**
	 * selectedCityId and selectedCity are set on click, before confirmation. Cancelling the alert
	 * leaves them holding the pending choice while the helper keeps the old city.
	 */
	private int selectedCityId = 0;
	private City selectedCity = null;

	private TravelApplicationHelper helper = TravelApplicationHelper
			.getInstance();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.slide_menu_layout, container,
				false);

		// 左滑出菜单当前的选中菜单项(通常情况下它与helper的选中菜单项是一致的)
		currentPosition = helper.getCurrentMenuSelection();
		List<SlideMenuItem> items = new ArrayList<SlideMenuItem>();
		for (int i = 0; i < this.iconResourceIds.length; i++) {
			SlideMenuItem item = new SlideMenuItem();
			item.setIconResourceId(this.iconResourceIds[i]);
			item.setTextResourceId(this.textResourceIds[i]);

			items.add(item);
		}
		adapter = new SlideMenuAdapter(getActivity(),
				R.layout.slide_menu_item_layout, items);
		// 设置当前选择项
		this.adapter.setSelectedPosition(currentPosition);
		this.menuListView = (ListView) view.findViewById(R.id.slide_menu_list);
		this.menuListView.setAdapter(adapter);
		this.menuListView.setOnItemClickListener(onMenuItemClickListener);

		switchAirportView = view.findViewById(R.id.switch_airport_layout);
		xmBtn = view.findViewById(R.id.xm_btn);
		xmBtn.setOnClickListener(onCityClickListener);
		fzBtn = view.findViewById(R.id.fz_btn);
		fzBtn.setOnClickListener(onCityClickListener);
		wysBtn = view.findViewById(R.id.wys_btn);
		wysBtn.setOnClickListener(onCityClickListener);
		gzsBtn = view.findViewById(R.id.gzs_btn);
		gzsBtn.setOnClickListener(onCityClickListener);

		cityBtnArray.put(XM, xmBtn);
		cityBtnArray.put(FZ, fzBtn);
		cityBtnArray.put(GZS, gzsBtn);
		cityBtnArray.put(WYS, wysBtn);

		selectedCityId = helper.getCityId();
		List<City> cities = helper.getCities();
		// The switch bar is hidden only when the list is null or has exactly one city. An empty
		// list keeps the bar and makes no button visible.
		if (cities != null && cities.size() != 1) {
			for (City city : cities) {

				// A city whose id has no key here (anything but 1 to 4) gets no button, because
				// get returns null.
				View btnView = cityBtnArray.get(city.getId());
				if (btnView != null) {
					// The tag carries the City so the click handler can read it without a lookup.
					btnView.setTag(city);
					btnView.setVisibility(View.VISIBLE);
					if (selectedCityId == city.getId()) {
						btnView.setSelected(true);
						lastSelectedView = btnView;
					}
				}
			}
		} else {
			switchAirportView.setVisibility(View.GONE);
		}
		return view;
	}

	private void showSelectedCity() {
		switch (selectedCityId) {
		case XM:
			xmBtn.setSelected(true);
			lastSelectedView = xmBtn;
			break;
		case FZ:
			fzBtn.setSelected(true);
			lastSelectedView = fzBtn;
			break;
		case WYS:
			wysBtn.setSelected(true);
			lastSelectedView = wysBtn;
			break;
		case GZS:
			gzsBtn.setSelected(true);
			lastSelectedView = gzsBtn;
			break;
		}
	}

	private View.OnClickListener onCityClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			selectedCity = (City) v.getTag();
			switch (v.getId()) {
			case R.id.xm_btn:
				selectedCityId = XM;
				break;
			case R.id.fz_btn:
				selectedCityId = FZ;
				break;
			case R.id.wys_btn:
				selectedCityId = WYS;
				break;
			case R.id.gzs_btn:
				selectedCityId = GZS;
				break;
			}
			// The click only records the choice; the switch itself happens in
			// changeAirportListener.confirmClick.
			AlertUtils
					.alert(getActivity(),
							getString(R.string.switch_city_label),
							getString(R.string.switch_city_alert),
							changeAirportListener, true);
		}
	};

	private AlertUtils.AlertListener changeAirportListener = new AlertUtils.AlertListener() {

		@Override
		public void confirmClick() {
			// 取消之前的选中状态
			if (lastSelectedView != null) {
				lastSelectedView.setSelected(false);
			}
			// 更新界面显示效果
			View currentSelectedView = cityBtnArray.get(selectedCityId);
			currentSelectedView.setSelected(true);
			lastSelectedView = currentSelectedView;

			// The helper is updated before the listener is told, so the listener sees the new
			// city. For example, confirming the button for id 1 stores 1 in the helper, and the
			// check below then starts MainActivity2.
			helper.setCityId(selectedCityId);
			helper.setCurrentCity(selectedCity);
			listener.onCityChanged(selectedCityId);

			if (helper.getCurrentCity().getId() == 1) {
				startActivity(new Intent(getActivity(), MainActivity2.class));
			} else {
				startActivity(new Intent(getActivity(), MainActivity.class));
			}
		}
	};

	public void setOnMenuClicklistener(OnMenuClicklistener listener) {
		this.listener = listener;
	}

	private AdapterView.OnItemClickListener onMenuItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parentView, View view,
				int position, long id) {
			currentPosition = position;
			// 更新helper中的选中菜单项
			helper.setCurrentMenuSelection(position);
			// 更新adapter的位置
			adapter.setSelectedPosition(position);
			// Redraws the rows so the highlight moves to the tapped position.
			adapter.notifyDataSetChanged();

			// A listener is optional for menu taps; without one the tap only moves the highlight.
			if (listener != null) {
				listener.onMenuItemClick(position);
			}
		}

	};

}
