/*
 * Wraps Baidu map setup. One shared BMapManager is initialised with the app key and a
 * GeneralListener. Helpers build a one-marker overlay, show a popup at a point, turn decimal
 * degrees into GeoPoint units and build location-client options.
 */
package cn.com.ixdato.travel.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import cn.com.ixdato.travel.R;

import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.map.PopupClickListener;
import com.baidu.mapapi.map.PopupOverlay;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.syledex.core.android.log.LogUtils;

public class BaiduMapUtils {
	/**
	 * Shared by every caller; it is created on first use and never cleared.
	 */
	private static BMapManager mapManager;
	
	private static void initMapManager(Context ctx) {  
		if (mapManager == null) {
			mapManager = new BMapManager(ctx);
	     }
	     // init runs on every getMapManager call, even when the manager already exists; a failure
	     // is only logged and the manager is still returned.
	     if (!mapManager.init(ctx.getString(R.string.baidu_key), new GeneralListener(ctx))) {
	    	 LogUtils.e("BaiduMapUtils#initMapManager", "BMapManager init fail !");
	     }
	}
	
	public static BMapManager getMapManager(Context ctx) {
		initMapManager(ctx);
		return mapManager;
	}
	
	public static Overlay getOverlay(GeoPoint location, Drawable drawable, MapView mapView) {
		ItemizedOverlay<OverlayItem> overlay = new ItemizedOverlay<OverlayItem>(
				drawable, mapView);
		// The item has empty title and snippet strings, so only its position and the overlay's
		// drawable matter.
		OverlayItem item = new OverlayItem(location, "", "");
		overlay.addItem(item);
		
		return overlay;
	}
	
	public static PopupOverlay getPopupOverlay(View searchView, GeoPoint p, 
			MapView mapView, PopupClickListener onClick) {
		PopupOverlay pop = new PopupOverlay(mapView, onClick);
		pop.showPopup(searchView, p, 60);
		
		return pop;
	}
	
	public static GeoPoint covertToGeoPoint(double latitude, double longitude) {
		// GeoPoint holds integer millionths of a degree, and the cast truncates, so latitude
		// 24.4798345 becomes 24479834.
		GeoPoint result = new GeoPoint((int) (latitude * 1e6), (int) (longitude * 1e6));
		return result;
	}
	
	public static LocationClientOption getLovationOption() {
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setAddrType("all");// 返回的定位结果包含地址信息
		option.setCoorType("bd09ll");// 设置坐标类型
		option.disableCache(true);// 是否禁用缓存定位，disable为true

		return option;
	}
}
