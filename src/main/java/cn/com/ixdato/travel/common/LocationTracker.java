/*
 * Wraps a Baidu LocationClient and shares its fixes with a list of listeners, starting when the
 * first listener is added and stopping when the last is removed. Fixes from the inner
 * TrackerLocationListener are cached with their time and passed to every listener. A cached fix no
 * older than FAILURE_TIME is replayed at once when tracking starts. The constructor also records
 * whether the system GPS and network providers are enabled.
 */
package cn.com.ixdato.travel.common;

import android.content.Context;
import android.location.LocationManager;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.syledex.core.android.log.LogUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 定位服务
 *
 */
public class LocationTracker{

	private static final String TAG = LocationTracker.class.getName();
	
	private LocationClient locationClient = null;
	private BDLocationListener myListener = new TrackerLocationListener();
	
	private BDLocation lastLocation;//上次定位结果
	private Date lastUpdateTime;//上次定位时间
	
	private boolean isTracking;
	
	private List<LocationTrackerListner> listeners = new ArrayList<LocationTrackerListner>();
	
	/**
	 * 20 * 60 * 1000 = 1,200,000 ms, or 20 minutes. A cached fix older than this is not replayed
	 * on start.
	 */
	private static int FAILURE_TIME = 20 * 60 * 1000;
	
	private boolean gpsEnabled = false;
	private boolean networkEnabled = false;
	
	private LocationManager locationManager;
	
	public boolean isGpsEnabled() {
		return gpsEnabled;
	}

	public boolean isNetworkEnabled() {
		return networkEnabled;
	}
	/**
	 * 是否能够获取地址
	 * @return
	 */
	public boolean canGetLocation(){
		return gpsEnabled || networkEnabled;
	}

	public LocationTracker(Context ctx) {
		locationManager = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
		// Provider flags are captured once here. Call checkLocationProvider again to refresh them
		// after the user changes settings.
		checkLocationProvider();
		locationClient = new LocationClient(ctx);
		LocationClientOption option = new LocationClientOption();
		// GPS off, bd09ll coordinates, a fix every 60000 ms (60 s), cache disabled and no POI
		// results.
		option.setOpenGps(false);
		option.setAddrType("all");
		option.setCoorType("bd09ll");
		option.setScanSpan(60000);
		option.disableCache(true);
		option.setPoiNumber(0);    //最多返回POI个数   
		option.setPoiDistance(1000); //poi查询距离        
		option.setPoiExtraInfo(false); //是否需要POI的电话和地址等详细信息        
		locationClient.setLocOption(option);
	}
	
	public void checkLocationProvider(){
		gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);  
	}
	
	/**
	 * 开始跟踪
	 */
	public void startTracking(){
		// With no listeners, nothing starts and isTracking stays false.
		if(!listeners.isEmpty()){
			isTracking = true;
			// lastUpdateTime is set together with lastLocation in locationChanged, so it is
			// non-null whenever this check reaches it.
			if(lastLocation != null && (System.currentTimeMillis() - lastUpdateTime.getTime() <= FAILURE_TIME)){
				notifyLocationChanged(lastLocation);
			}
			locationClient.start();
			locationClient.registerLocationListener(myListener);
			locationClient.requestLocation();
			
			for (LocationTrackerListner listner : listeners) {
				listner.fetchingLocation();
			}
		}
	}
	
	/**
	 * 停止跟踪
	 */
	public void stopTracking(){
		locationClient.stop();
		locationClient.unRegisterLocationListener(myListener);
		isTracking = false;
	}
	
	/**
	 * 添加监听器
	 * @param listner
	 */
	public void addLocationTrackerListener(LocationTrackerListner listner){
		// A listener already present is ignored. A new listener starts tracking only if it is not
		// already running.
		if(!listeners.contains(listner)){
			listeners.add(listner);
			if(!isTracking){
				startTracking();
			}
		}
	}
	
	public void removeLocationTrackerListner(LocationTrackerListner listener){
		listeners.remove(listener);
		// Tracking stops only once the last listener is gone.
		if(listeners.isEmpty() && isTracking){
			stopTracking();
		}
	}
	
	private void notifyLocationChanged(BDLocation location){
		if(location != null){
			for (LocationTrackerListner listner : listeners) {
				listner.onLocationChanged(location);
			}
		}
	}
	
	/**
	 * Subclasses must handle onLocationChanged. fetchingLocation is optional and does nothing by
	 * default; startTracking calls it after the request is sent.
	 */
	public static abstract class LocationTrackerListner{
		public abstract  void onLocationChanged(BDLocation location);
		
		public void  fetchingLocation(){
			
		}
	}
	
	public class TrackerLocationListener implements BDLocationListener{

		@Override
		public void onReceiveLocation(BDLocation location) {
			locationChanged(location);
		}

		@Override
		public void onReceivePoi(BDLocation location) {
			locationChanged(location);
		}
		
		private void locationChanged(BDLocation location){
			// A null fix leaves the cache unchanged, and notifyLocationChanged then drops it too.
			if (location != null){
				lastLocation = location;
				lastUpdateTime = new Date();
				StringBuffer sb = new StringBuffer(256);
				sb.append("Poi time : ");
				sb.append(location.getTime());
				sb.append("\nerror code : ");
				sb.append(location.getLocType());
				sb.append("\nlatitude : ");
				sb.append(location.getLatitude());
				sb.append("\nlontitude : ");
				sb.append(location.getLongitude());
				sb.append("\nradius : ");
				sb.append(location.getRadius());
				// The address is logged only for network-type fixes.
				if (location.getLocType() == BDLocation.TypeNetWorkLocation){
					sb.append("\naddr : ");
					sb.append(location.getAddrStr());
				} 
				if(location.hasPoi()){
					sb.append("\nPoi:");
					sb.append(location.getPoi());
				}else{				
					sb.append("noPoi information");
				}
				LogUtils.d(TAG, sb.toString());
			}
			notifyLocationChanged(location);
		}
		
	}
}
