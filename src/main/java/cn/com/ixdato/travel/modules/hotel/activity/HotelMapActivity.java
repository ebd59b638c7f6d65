/*
 * Shows a hotel's position on a Baidu map with a marker and a popup holding its name. Coordinates
 * and name arrive as intent extras under the public key constants. onCreate builds a GeoPoint,
 * centres and zooms the map on it, then adds the marker and popup overlays. The MapView's
 * lifecycle is driven from onPause, onResume and onDestroy.
 */
package cn.com.ixdato.travel.modules.hotel.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.com.ixdato.travel.R;
import cn.com.ixdato.travel.common.TravelBaseActivity;
import cn.com.ixdato.travel.utils.BaiduMapUtils;

import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.PopupClickListener;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.syledex.core.android.log.LogUtils;

public class HotelMapActivity extends TravelBaseActivity {

	public static final String LNG_INTENT_KEY = "lng_key";
	
	public static final String LAT_INTENT_KEY = "lat_key";
	
	public static final String HOTEL_NAME_INTENT_KEY = "hotel_name_key";
	
	private MapController mapController;
	
	private MapView mapView;
	
	private GeoPoint point;
	
	private String hotelName = "";
	
	@Override
	protected void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		// Runs before setContentView, so whatever it prepares is in place before the layout's
		// MapView is inflated.
		BaiduMapUtils.getMapManager(this);
		setContentView(R.layout.hotel_map_layout);
		showHeaderTitle(R.string.hotel_map_title);
		showTopLeftButton(R.drawable.back_btn_bg);
		// Missing extras fall back to fixed default coordinates instead of failing.
		double longitude = getIntent().getDoubleExtra(LNG_INTENT_KEY, 118.136022);
		double latitude = getIntent().getDoubleExtra(LAT_INTENT_KEY, 24.626846);
		LogUtils.d("debug", "longitude : " + longitude + " latitude : " + latitude);
		// Latitude is passed first and longitude second.
		point = BaiduMapUtils.covertToGeoPoint(latitude, longitude);
		hotelName = getIntent().getStringExtra(HOTEL_NAME_INTENT_KEY);
		mapView = (MapView) findViewById(R.id.hotel_map_view);
		configurationMapView();
		initOverlay();
	}

	private void initOverlay() {
		View view = getLayoutInflater().inflate(R.layout.hotel_map_overlay_layout, null);
		TextView nameValue = (TextView) view.findViewById(R.id.name_value);
		nameValue.setText(hotelName);
		// The marker overlay is added before the popup overlay, and both are anchored at the same
		// point.
		mapView.getOverlays().add(BaiduMapUtils.getOverlay(point, getResources().getDrawable(R.drawable.ic_map_marker), mapView));
		mapView.getOverlays().add(BaiduMapUtils.getPopupOverlay(view, point, mapView, new PopupClickListener() {
			
			@Override
			public void onClickedPopup(int index) {
				LogUtils.d("debug", "initOverlay click");
			}
		}));
	}
	
	private void configurationMapView() {
		mapController = mapView.getController();
		mapController.enableClick(true);
		mapController.setZoom(17);
		mapController.setCenter(point);
		mapView.setBuiltInZoomControls(true);
	}
	
	@Override
	protected void onDestroy() {
		// The map is destroyed before super.onDestroy runs. Pause and resume likewise reach the
		// map before the base class.
		mapView.destroy();
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		mapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mapView.onResume();
		super.onResume();
	}

}
