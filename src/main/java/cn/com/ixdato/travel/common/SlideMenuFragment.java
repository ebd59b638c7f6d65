/*
 * Builds the slide menu: a list of eight entries made from paired icon and text arrays, and a row
 * of city buttons keyed by city id. A menu tap records the position in the shared
 * TravelApplicationHelper and the adapter, redraws, then tells the host listener. A city tap
 * stores the pending choice and asks for confirmation; on confirm it moves the highlight, updates
 * the helper, notifies the listener and starts MainActivity2 for city id 1 or MainActivity
 * otherwise. onCreateView restores the saved menu position and city from the helper, and the
 * listener must be set before a city change is confirmed.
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

public class SlideMenuFragment extends KaKaFragment {
	private ListView menuListView;
	private SlideMenuAdapter adapter;
	private OnMenuClicklistener listener;
	/**
	 * Paired with textResourceIds by index; the build loop runs over this array's length, so the
	 * text array must be at least as long.
	 */
	private final int[] iconResourceIds =  
		{ R.drawable.icon_home,				
		  R.drawable.fligth_plan_icon,	
		  R.drawable.traveller_service_icon,
		  R.drawable.news_icon,
		  R.drawable.hotel_icon,
		  R.drawable.icon_timeline2,
		  R.drawable.pai,		  
		  R.drawable.more_icon };
	
	
	
	private final int[] textResourceIds = 
		{
		  R.string.home,		
		  R.string.flight_plan,		
		  R.string.traveller_service,
		  R.string.news_and_broadcast,
		  R.string.hotel,		  
		  R.string.vip_center,		  
		  R.string.pai,		  
		  R.string.more };
	
	/**
	 * These ids are compared against City.getId() values to find a city's button, so they must
	 * match the ids the helper's cities carry.
	 */
	private final int XM = 1;
	private final int FZ = 2;
	private final int WYS = 3;
	private final int GZS = 4;
	
	private View xmBtn;
	private View fzBtn;
	private View wysBtn;
	private View gzsBtn;
	private View switchAirportView;
	private int currentPosition = 0;
	
	/**
	 * Maps a city id to its button; filled in onCreateView and read on creation and on confirm.
	 */
	private SparseArray<View> cityBtnArray = new SparseArray<View>();
	/**
	 * Starts as the helper's city id; a city tap changes it before confirmation, and only
	 * confirmClick writes it back to the helper.
	 */
	private int selectedCityId = 0;
	
	private City selectedCity = null;
	
	/**
	 * The one city button currently shown selected, kept so the next confirm can clear it; null if
	 * no button matched the saved city.
	 */
	private View lastSelectedView;
	private TravelApplicationHelper helper =  TravelApplicationHelper.getInstance();
	
	private View.OnClickListener onCityClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The tag is the City attached in onCreateView; a button id outside the four cases
			// leaves selectedCityId unchanged.
			selectedCity  = (City)v.getTag();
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
			default:
				break;
			}
			
			// Nothing changes until the user confirms; cancelling leaves the pending city unused.
			AlertUtils.alert(getActivity(),getString(R.string.switch_city_label), getString(R.string.switch_city_alert), changeAirportListener, true);
			
			
			
		}
	};
	private AlertUtils.AlertListener changeAirportListener = new AlertUtils.AlertListener() {		
		@Override
		public void confirmClick() {			
			if(lastSelectedView != null)
				lastSelectedView.setSelected(false);
			// The highlight moves before the helper is updated, then the host is notified and the
			// next screen started.
			lastSelectedView = cityBtnArray.get(selectedCityId);
			lastSelectedView.setSelected(true);
			helper.setCityId(selectedCityId);
			helper.setCurrentCity(selectedCity);
			listener.onCityChanged(selectedCityId);
			// The choice follows the helper's current city: id 1, the same as XM, opens
			// MainActivity2, and for example id 2 opens MainActivity.
			if(helper.getCurrentCity().getId().intValue() == 1)
				startActivity(new Intent(getActivity(),MainActivity2.class));
			else
				startActivity(new Intent(getActivity(),MainActivity.class));
		}
	};

	
	
	private AdapterView.OnItemClickListener onMenuItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parentView, View view,
				int position, long id) {
			// The helper keeps the position so a new fragment restores the highlight at creation;
			// the listener is called last, after the list redraws.
			currentPosition = position;
			helper.setCurrentMenuSelection(position);
			adapter.setSelectedPosition(position);
			adapter.notifyDataSetChanged();
			if(listener != null) {
				listener.onMenuItemClick(position);
			}			
		}
	};
		

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.slide_menu_layout, container, false);
		
		// Restores the last menu choice so the matching row is highlighted at once.
		currentPosition = helper.getCurrentMenuSelection();
		List<SlideMenuItem> items = new ArrayList<SlideMenuItem>();
		for (int i = 0; i < iconResourceIds.length; i++) {
			SlideMenuItem item = new SlideMenuItem();
			item.setIconResourceId(iconResourceIds[i]);
			item.setTextResourceId(textResourceIds[i]);
			items.add(item);
		}
		adapter = new SlideMenuAdapter(getActivity(), R.layout.slide_menu_item_layout, items);
		adapter.setSelectedPosition(currentPosition); 
		menuListView = (ListView) view.findViewById(R.id.slide_menu_list);
		menuListView.setAdapter(adapter);
		menuListView.setOnItemClickListener(onMenuItemClickListener); 
		
		switchAirportView = view.findViewById(R.id.switch_airport_layout);
		
		xmBtn = view.findViewById(R.id.xm_btn);
		xmBtn.setOnClickListener(onCityClickListener);
		fzBtn = view.findViewById(R.id.fz_btn);
		fzBtn.setOnClickListener(onCityClickListener);
		wysBtn = view.findViewById(R.id.wys_btn);
		wysBtn.setOnClickListener(onCityClickListener);
		gzsBtn = view.findViewById(R.id.gzs_btn);
		gzsBtn.setOnClickListener(onCityClickListener);
		 
		 // Keyed by city id so a City from the helper finds its button directly.
		 cityBtnArray.put(XM, xmBtn);
		 cityBtnArray.put(FZ, fzBtn);
		 cityBtnArray.put(GZS, gzsBtn);
		 cityBtnArray.put(WYS, wysBtn);
		
		selectedCityId = helper.getCityId();	
		List<City> cities = helper.getCities();
		// With no city list or only one city the switch area is hidden; otherwise only buttons
		// whose id matches a city get a tag and are shown, and cities with other ids are skipped.
		if(cities == null || cities.size() == 1) {
			switchAirportView.setVisibility(View.GONE);
		} else {					
			for (City city : cities) {
				View btnView = cityBtnArray.get(city.getId().intValue());
				if(btnView != null) {
					btnView.setTag(city);
					btnView.setVisibility(View.VISIBLE);
					if(selectedCityId == city.getId().intValue()){
						btnView.setSelected(true);
						lastSelectedView = btnView;
					}
				}
			}
		}
		
		return view;
	}
	
	/**
	 * Marks the button for selectedCityId as selected and remembers it, without clearing any
	 * earlier highlight.
	 */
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
			default:
				break;
			}
		
	}

	/**
	 * Optional for menu taps, which check for null, but used directly when a city change is
	 * confirmed.
	 */
	public void setOnMenuClicklistener(OnMenuClicklistener listener) {
		this.listener = listener;
	}
	
	public interface OnMenuClicklistener {
		public void onMenuItemClick(int menuIndex);
		public void onCityChanged(int cityId);
	}
	
	

}
