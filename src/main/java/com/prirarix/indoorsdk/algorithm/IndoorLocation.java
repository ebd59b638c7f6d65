/*
 * A singleton indoor-positioning engine for Android. Either init overload opens a log file,
 * creates the Wi-Fi scan receiver, GPS and, when inertia is used, step-based inertial navigation,
 * and then starts a looper thread. Position, floor, geofence and floor-detection messages reach
 * that thread's handler, mHandlerIner, which updates shared state and calls the user callback.
 * Fixes go into the bounded `locations` history, which is guarded by the `loc` lock, and step
 * events dead-reckon from its newest entry. Calls must follow the order init, then use, then stop,
 * and isLocating blocks a second init until stop clears it.
 */
package com.prirarix.indoorsdk.algorithm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.prirarix.indoor.sensor.InertialNavigation;
import com.prirarix.indoor.sensor.StepListener;
import com.prirarix.indoormap.algorithm.ReadFile;
import com.prirarix.indoormap.main.RJIndoorMap;
import com.prirarix.indoorsdk.algorithm.buildings.BuildingStigma;
import com.prirarix.indoorsdk.algorithm.entity.ApFingerPrintInfo;
import com.prirarix.indoorsdk.algorithm.entity.MapInfo;
import com.prirarix.indoorsdk.algorithm.filter.ComplementaryFilter;
import com.prirarix.indoorsdk.algorithm.gps.GPSLocation;
import com.prirarix.indoorsdk.algorithm.socket.SocketCallBackImpl;
import com.prirarix.indoorsdk.algorithm.socket.TCPClient;
import com.prirarix.indoorsdk.algorithm.socket.UdpClient;
import com.prirarix.indoorsdk.algorithm.utils.Loggers;
import com.prirarix.indoorsdk.common.Constants;
import com.prirarix.indoorsdk.common.LocationType;
import com.prirarix.indoorsdk.common.NetWorkType;
import com.prirarix.webservice.gis.entity.PointScale;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Eager singleton: the constructor is private and getInstance always returns the one static
 * instance, so every caller shares its lists, handlers and flags.
 */
public class IndoorLocation {
	
	private static final String TAG = "IndoorLocation";	
	//控制消息定义
	public static final int ON_FLOOR_CHANGE = 1; //楼层变换
	public static final int ON_XY_CHANGE = 2; //坐标变换
	public static final int STOP_INERTIAL = 3; //停止惯性定位
	public static final int START_INERTIAL = 4; //开始惯性定位
	public static final int FLOORIDT_READY=5;//initFloorDetect
	public static final int ON_GEOFENCE_CHANGE = 6; //回调围栏信息
	/**
	 * MsgThread's handler has no case for this code or for ON_PRINTF_TOAST, so such messages reach
	 * its default branch and do nothing.
	 */
	public static final int ON_XY_EXCEPTION = 7;   //坐标转换不了
	public static final int ON_PRINTF_TOAST = 8;   //显示toast
	
	
	private IndoorLocCallback mUserCallback;
	
	public Boolean mBuildingMatch = true;
			
	public ConcurrentHashMap<PointScale, List<ApFingerPrintInfo>> mPointMapAp = null;
	
	private Context mContext;


	public WifiManager wm;
	private ComplementaryFilter mFilter;
	
	private TCPClient locHandler;
	private Handler mHandler;
	/**
	 * History of recent fixes, newest last, holding at most 30 entries because of updateLocs.
	 * Every read and write shown here happens inside synchronized(loc).
	 */
	public List<PointScale> locations;
	
	public List<PointScale> mPoiList;
	public List<PointScale> averPoiList;
	public List<PointScale> locmapPoiList;
	public List<PointScale> pointsList;
	public boolean isHandlerReady = false;
	public GPSLocation GPSLocation;
	/**
	 * Set only by offlineValidCheck, and only when the fingerprint reader loaded at least one
	 * entry.
	 */
	public static RJIndoorMap offlineLocEngine;//离线离线定位引擎
		
	protected Handler timeHandler = new Handler();
	protected boolean isMatchMap = false;		
	private BroadcastReceiver connectionReceiver ;
	private InertialNavigation mInertial;
	/**
	 * 999 marks that no network type has been recorded yet. The connectivity receiver replaces it
	 * with the first active network type it sees.
	 */
	private  int mNetworkType = 999;
	/**
	 * Both init overloads do nothing while this is true, and stop resets it, so a second init
	 * without stop is ignored.
	 */
	public boolean isLocating = false;
	public static IndoorLocation locationEngine  = new IndoorLocation();
	
	PointScale locResult = new PointScale();
	protected float mMapAngle;
	public PointScale arrowDirection;
	public Object loc = new Object();
	public WifiBroadcastReceiver wifiBroadcastReceiver;
	protected UdpClient udpclient;
	protected MsgThread mMsgThread;
	private Handler mHandlerIner;
	private MapInfo mapInfo;
	public float maxinsection,mininsection;
	/**
	 * Decides whether InertialNavigation is created and whether ON_XY_CHANGE fixes pass through
	 * the complementary filter.
	 */
	private boolean isUseInertia = true;// 是否使用惯导   直接连接引擎的时候不用

	private Timer mTimer;
	private TimerTask timerTask;
	private Toast mToast;
	private String fingerPath;
	Thread showLocThread;
	Thread trackFitThread;
	
	private IndoorLocation() {
	}
	
	public IndoorLocCallback getUserCallback() {
		return mUserCallback;
	}

	public static IndoorLocation getInstance() {
		return locationEngine;
	}

	public TCPClient getLocHandler() {
		return this.locHandler;
	}

	//初始化定位参数
	//注册wifi广播接受者
	//开启消息循环并且开启子线程去扫描wifi
	//开启定位
	public void init(Context context,String locServerIP,int locServerPort,int LOCATION_TYPE,NetWorkType NetType,IndoorLocCallback callback){
		// Network-backed init: it stores the server address and location type in the shared
		// Constants fields, builds the engine state, and hands Wi-Fi enabling and socket setup to
		// a background thread.
		System.out.println("---init islocating="+isLocating);
		if(!isLocating){
			isLocating = true;
    		mContext = context;
    		Constants.LOCATION_TYPE = LOCATION_TYPE;
    		Constants.UDPAddr = locServerIP;
    		Constants.UDPPort = locServerPort;
    		
    		// Only the Terminal_side or Off_line ordinal enables inertia. Any other value leaves
    		// mInertial null, so getDirection returns 0 and fixes reach the callback unfiltered.
    		if(LOCATION_TYPE == LocationType.Terminal_side.ordinal() || LOCATION_TYPE == LocationType.Off_line.ordinal()){
    			isUseInertia = true;
    		}else{
    			isUseInertia = false;
    		}
        	mUserCallback = callback;
        	{
				// If the log file cannot be opened, the error is only logged and init carries on.
				File path = Environment.getExternalStorageDirectory();
				File file = new File(path.getAbsolutePath(), "RJIndoor.txt");
				try {
					Loggers.open(file);
				} catch (IOException e) {
					Log.d("IndoorLocation", "********");
					e.printStackTrace();
				}
				
	    		wm = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
	    		locations = new ArrayList<PointScale>();
	    		mPoiList = new ArrayList<PointScale>();
	    		averPoiList = new ArrayList<PointScale>();
	    		locmapPoiList = new ArrayList<PointScale>();
	    		pointsList  = new ArrayList<PointScale> ();
	    		//gps 
	    		GPSLocation = new GPSLocation(this, context);
	    		mPointMapAp = new ConcurrentHashMap<PointScale, List<ApFingerPrintInfo>>();	
	        	wifiBroadcastReceiver = new WifiBroadcastReceiver(context, this);
	        	mFilter = new ComplementaryFilter();
	        	mapInfo = BuildingStigma.MI_UNKNOWN;	      
	        	// This must come after wifiBroadcastReceiver is assigned, because registerWifi
	        	// registers that field.
	        	registerWifi();
	        	Constants.indoorLocation = IndoorLocation.getInstance();
        	}
        	if(isUseInertia){
				mInertial = new InertialNavigation(context,mSetpListenerImpl);	
				initRunables();
        	}
    		
    		// MsgThread.start blocks until mHandlerIner exists, so the handler can receive
    		// messages as soon as start returns.
    		mMsgThread = new MsgThread("msgLoop");
    		mMsgThread.start();
    		      	
	    	// Runs off the caller's thread because enabling Wi-Fi polls every 200 ms while the
	    	// state is 2 (WifiManager.WIFI_STATE_ENABLING).
	    	new Thread(new Runnable() {
				
				@Override
				public void run() {
			    	if (!wm.isWifiEnabled()) {
						// 如果wifi尚未开启，将它开启
						wm.setWifiEnabled(true);
						while(wm.getWifiState()==2) {
							System.out.println("WIFI_STATE_ENABLING");
							try {
								Thread.currentThread();
								Thread.sleep(200);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
			    	wm.startScan();
					// NET_TYPE_TCP selects the "tcp" client and anything else selects "udp".
					// locHandler is assigned here, on the background thread, so getLocHandler can
					// return null right after init returns.
					if(NetType.compareTo(NetWorkType.NET_TYPE_TCP) == 0){
			    		locHandler = new TCPClient("tcp", getMac(), IndoorLocation.getInstance(), new SocketCallBackImpl(IndoorLocation.getInstance()), false);
					}else{
			    		locHandler = new TCPClient("udp", getMac(), IndoorLocation.getInstance(), new SocketCallBackImpl(IndoorLocation.getInstance()), false);
					}
		        	wifiBroadcastReceiver.postWifiScanTimer(context);
				}
			}).start();
	    	
	    }
		
	}
	
	//init with no tcp params and  redefine here, direct init the Library
	public void init(Context context,IndoorLocCallback callback,float mapDir){
		// Offline init, which locates against local fingerprint files and always uses inertia. The
		// map direction is stored in mMapAngle.
		System.out.println("---init islocating=" + isLocating);
		if (!isLocating) {
			isLocating = true;
			mMapAngle = mapDir;
			isUseInertia = true;
			Constants.LOCATION_TYPE = LocationType.Off_line.ordinal();
			mUserCallback = callback;
			
			mFilter = new ComplementaryFilter();
			
			mContext = context;
			{
				File path = Environment.getExternalStorageDirectory();
				File file = new File(path.getAbsolutePath(), "RJIndoor.txt");
				try {
					Loggers.open(file);
				} catch (IOException e) {
					Log.d("IndoorLocation", "********");
					e.printStackTrace();
				}
				
				// The process exits when offlineValidCheck returns false, that is, when the
				// finger_data directory had to be created or no fingerprint entries were loaded.
				if(!offlineValidCheck()){  
	    			   System.err.println("读取离线定位文件错误！");  
	    			   System.exit(-1);
	    		   }
				
				wm = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
				locations = new ArrayList<PointScale>();
				mPoiList = new ArrayList<PointScale>();
				averPoiList = new ArrayList<PointScale>();
				locmapPoiList = new ArrayList<PointScale>();
				pointsList = new ArrayList<PointScale>();
				// gps
				GPSLocation = new GPSLocation(this, context);
				mPointMapAp = new ConcurrentHashMap<PointScale, List<ApFingerPrintInfo>>();
				wifiBroadcastReceiver = new WifiBroadcastReceiver(context, this);

				mapInfo = BuildingStigma.MI_UNKNOWN;
				
				// With several maps whose detection parameter k is already cached, floor detection
				// starts here. Otherwise the background thread below computes k after scanning.
				if(!Constants.isSingleMap && Constants.buildingNameToK.containsKey(Constants.offlineMapStr)){
					int k = Constants.buildingNameToK.get(Constants.offlineMapStr);
					wifiBroadcastReceiver.fidt.initFloorDetect(k);
				}

				registerWifi();
				Constants.indoorLocation = IndoorLocation.getInstance();
				// This re-applies the current mHandler, so isHandlerReady becomes true only if a
				// handler was set before this call.
				Constants.indoorLocation.setHandler(mHandler);			
			}
 
			mInertial = new InertialNavigation(context,mSetpListenerImpl);
			initRunables();

			mMsgThread = new MsgThread("msgLoop");
			mMsgThread.start();
			new Thread(new Runnable() {
				@Override
				public void run() {
					if (!wm.isWifiEnabled()) {
						// 如果wifi尚未开启，将它开启
						wm.setWifiEnabled(true);
						while (wm.getWifiState() == 2) {
							System.out.println("WIFI_STATE_ENABLING");
							try {
								Thread.currentThread();
								Thread.sleep(200);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
					wm.startScan();
					wifiBroadcastReceiver.postWifiScanTimer(context);
					// k comes from scan data and is cached per map name, so the next offline init
					// for that map takes the synchronous branch above. The handler is already live
					// because MsgThread.start waited for it.
					if(!Constants.isSingleMap && !Constants.buildingNameToK.containsKey(Constants.offlineMapStr)){
						int k = wifiBroadcastReceiver.fidt.getAppropriateK();
						Constants.buildingNameToK.put(Constants.offlineMapStr,k);
						mHandlerIner.obtainMessage(FLOORIDT_READY, k).sendToTarget();
					}
				}
			}).start();
		}
	}

	/**
	 * Returns true only when finger_data already existed and ReadFile filled floor2finger_map with
	 * at least one entry. A missing directory is created and the method returns false, and
	 * exceptions from ReadFile are swallowed.
	 */
	private boolean offlineValidCheck() {
		boolean isOk = false;
		
		fingerPath = Constants.sdcardPath+"finger_data";
		File file = new File(fingerPath);
		if(!file.exists()){
			try{
				file.mkdirs();
			}catch(Exception e){
				e.printStackTrace();  
			}  
		}else{
			try{
				new ReadFile(fingerPath);
			}catch(Exception e){
				e.printStackTrace();  
			}  
			
			if(ReadFile.floor2finger_map.size() >= 1){
    			if(ReadFile.floor2finger_map.size() == 1){
    				Constants.isSingleMap = true;
    				String tempStr = (String) ReadFile.floor2finger_map.keySet().iterator().next();
    				// The map name is the single key minus its last four characters.
    				Constants.offlineMapStr = tempStr.substring(0, tempStr.length()-4);
    			}else{
    				Constants.isSingleMap = false;
    				// With several files, whichever key comes first gives the floor to locate on, cut
    				// of ".xml" as above; floor detection then tells the floor.
    				String tempStr = (String) ReadFile.floor2finger_map.keySet().iterator().next();
    				Constants.offlineMapStr = tempStr.substring(0, tempStr.length()-4);
    			}
    			
    			// The properties that the offline engine's init returns are kept in
    			// Constants.offlinePropertes for other code to read.
    			offlineLocEngine =RJIndoorMap.getInstance();
        		Constants.offlinePropertes = offlineLocEngine.init();
        		
        		isOk = true;
    		}
    		
		}
		return isOk;
	}
	
    /**
     * Both init paths call this after creating InertialNavigation, but its body is empty.
     */
    public void initRunables(){
    }

	//停止使用定位服务
    // 反注册广播接收事件
    // 停止使用陀螺仪
	public void stop() {
		// This assumes init has run, because GPSLocation and wifiBroadcastReceiver are
		// dereferenced without null checks. Clearing isLocating first allows init to run again
		// afterwards.
		System.out.println("IndoorLocation.stop()");
		isLocating = false;
		
		//禁止wifi扫描的广播接受者
		unRegisterWifi();
		//禁止网络的广播接受者
		unregisterNetwordBroadcast();
		//停止陀螺仪
        if (mInertial != null) {
            mInertial.unRegisterSensor();
        }
		//停止GPS
	    GPSLocation.closeListener();
	    if(timerTask != null){
	    	timerTask.cancel();
	    }
	    if(mTimer != null){
	    	mTimer.cancel();
	    }
	    if(wifiBroadcastReceiver.getIdtTimer() != null){
	    	wifiBroadcastReceiver.getIdtTimer().cancel();
	    }
	    if(null != locations && !locations.isEmpty()){
	    	locations.clear();
	    }
	    if(udpclient!=null){
	    	udpclient.stop();
	    }
	    // Looper.quit ends the message loop and discards pending messages, so queued fixes are not
	    // delivered after stop.
	    if(mMsgThread != null){
	    	mMsgThread.quit();
	    }
	    if(mToast != null){
	    	mToast.cancel();
	    }
	}

	//注册wifi接收广播事件
	public void registerWifi() {
    	// The receiver is told each time a Wi-Fi scan completes.
    	mContext.registerReceiver(wifiBroadcastReceiver,
    			new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
	}
	/*
	 * wifi监听停止
	 * */
	//关闭定时
	public void unRegisterWifi() {
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered. Catching it lets stop proceed when registration never happened or was
		// already undone.
		try {  
			wifiBroadcastReceiver.recycleWifiScanTimer();
			mContext.unregisterReceiver(wifiBroadcastReceiver);  
		} catch (IllegalArgumentException e) {  
			e.printStackTrace();  
		 }  
	}
	
	public String getMac() {
		String curr_mac;
		WifiInfo info; 
		if(wm == null)
			info = null;
		else
			info = wm.getConnectionInfo();
		// This strips the colons, so "aa:bb:cc:dd:ee:ff" becomes "aabbccddeeff". The result is
		// null when there is no WifiManager or no connection info.
		curr_mac = (info == null?null:info.getMacAddress().replace(":", ""));
		return curr_mac;
	}
	
	public String getMacWithColon() {
		String curr_mac;
		WifiInfo info; 
		if(wm == null)
			info = null;
		else
			info = wm.getConnectionInfo();
		curr_mac = (info == null?null:info.getMacAddress());
		return curr_mac;
	}
	
	// 获取位置信息
	public PointScale getLocation() {
		// Returns the newest fix and also caches it in locResult, or returns null when no fix has
		// arrived since the last floor change or stop.
		PointScale p = null;
		synchronized (loc) {
			if (!locations.isEmpty()){
				locResult = locations.get(locations.size() - 1);
				p = locResult;
			}
		}
		return p;
	}

	// 获取方向角信息
    public float getDirection() {
    	// This is null unless inertia was enabled at init, so without inertia the direction is
    	// always 0.
    	if (mInertial == null) {
    		return 0;
    	} else {
    		return mInertial.getCurDirecon();
    	}
    }
    
    //清空精确位子的数据
	public void clearLists() {
		mPoiList.clear();
		averPoiList.clear();
		locmapPoiList.clear();
		pointsList.clear();
	}
	
	
	
    public Handler getHandler() {
		return mHandler;
	}

  
    public Location getCurrentLocation() {
        return GPSLocation.getLoc();	  
    }
    /**
     * A null handler leaves isHandlerReady unchanged, so once the flag is true it stays true.
     */
    public void setHandler (Handler hdlr) {
    	if(hdlr != null)
    		isHandlerReady = true;
    	mHandler = hdlr;
    }

	public void setMapInfo(MapInfo mapinfo) {
		System.out.println("IndoorLocation.setMapInfo()");
		mapInfo = mapinfo;
		if (wifiBroadcastReceiver != null) {
			// Keeps the receiver's result manager on the same map as this engine.
			wifiBroadcastReceiver.mResultManager.setMapinfo(mapinfo);
			
		}
		
	}
	
	public MapInfo getMapInfo() {
		return mapInfo;
	}
	
	/**
	 * Posts to the externally set mHandler, not the internal mHandlerIner, so setHandler must have
	 * been called with a handler first.
	 */
	public void sendMsg(int type, Object obj){
    	Message msg = getHandler().obtainMessage(type, obj);
		msg.sendToTarget();
	}
	
	/**
	 * This is true once the map info is anything other than MI_UNKNOWN, which is separate from the
	 * isLocating field.
	 */
	public boolean islocating(){
		return !getMapInfo().equals(BuildingStigma.MI_UNKNOWN);
	}

	//获取wifi连接信息ip
	public String getIP() {
		String ip;
		WifiInfo info; 
		if(wm == null)
			info = null;
		else
			info = wm.getConnectionInfo();
		ip = (info == null?null:intToIp(info.getIpAddress()));
		return ip;
	}
	
    private String intToIp(int i) {
        return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF)
                + "." + ((i >> 24) & 0xFF);
    }

    /**
     * A looper thread that owns mHandlerIner. Every engine message listed above is handled on this
     * thread, one at a time.
     */
    public class MsgThread extends Thread {
    	 private Looper mLooper;
    	  
    	  public MsgThread(String name) {
    	   super(name);
    	  }
    	  
    	  /** Returns once run() has made mHandlerIner, which the callers post to right after. */
    	  @Override
    	  public synchronized void start() {
    	   super.start();
    	   // The loop guards against spurious wakeups. If the wait is interrupted, start returns
    	   // early and mHandlerIner may still be null.
    	   while (mLooper == null) {
    	    try {
    	     wait();
    	    } catch (InterruptedException e) {
    	     return;
    	    }
    	   }
    	  }

    	  @Override
    	  public void run() {
    	   Looper.prepare();
    	   // mLooper is assigned once mHandlerIner is made, and start() waits for it, so quit and
    	   // the handler can be used as soon as start() returns.
    	   mHandlerIner = new Handler(Looper.myLooper()) {
    	    @Override
    	    public void handleMessage(Message msg) {  
    	    	switch(msg.what){
    	    	case ON_FLOOR_CHANGE:
    	    		Log.d(TAG, "ON_FLOOR_CHANGE");
    	    		// A floor change empties the history, because the old coordinates are scaled
    	    		// to another map. It also stops step tracking until the next coordinate fix.
    	    		setMapInfo((MapInfo)msg.obj);
    	    		//清楼层缓存
    	    		synchronized (loc) {
						if(locations != null)
							locations.clear();	
					}
    	    		mInertialNavState = EngineState.STOP;
    	    		
		        	mUserCallback.onFloorChange((MapInfo)msg.obj);
    	    		break;
    	    	case ON_XY_CHANGE:
    	    		Log.d(TAG, "ON_XY_CHANGE");
    	    		// The first fix after a STOP turns step tracking back on.
    	    		if(mInertialNavState.equals(EngineState.STOP)){
    	    			mInertialNavState = EngineState.RUNNING;
    	    		}
    	    		PointScale ret;
    	    		synchronized (loc) {
    	    			if (isUseInertia) {
    	    				// The filter combines the new fix with the newest stored one, and gets
    	    				// null when the history is empty.
    	    				ret = mFilter.iterateOneTime((PointScale)msg.obj, locations.size()==0?null:locations.get(locations.size()-1));
    	    			} else {
    	    				ret = (PointScale) msg.obj;
    	    			}
	        			updateLocs(locations, ret);
	        		}
    	    		
		        	// The callback is called outside the lock, so slow user code does not hold up
		        	// step updates.
		        	mUserCallback.onXYChange(ret.scaleX, ret.scaleY);
    	    		break;
    	    	case STOP_INERTIAL:
    	    		Log.d(TAG, "STOP_INERTIAL");
    	    		mInertialNavState = EngineState.STOP;
    	    		break;
    	    	case START_INERTIAL:
    	    		Log.d(TAG, "START_INERTIAL");
    	    		mInertialNavState = EngineState.RUNNING;
    	    		break;
    	    	case FLOORIDT_READY:
    	    		// The object is the Integer k posted by the offline init thread.
    	    		wifiBroadcastReceiver.fidt.initFloorDetect((int) msg.obj);
    	    		break;
    	    	case ON_GEOFENCE_CHANGE:
    	    		mUserCallback.onGeofenceChange((String)msg.obj);
    	    		break;
    	    	default:
    	    		break;
    	    	}
    	    } 
    	   }; 
    	   synchronized (this){
    	    mLooper = Looper.myLooper();
    	    notifyAll();
    	   }
    	   Looper.loop();
    	  }
    	  
    	  public void quit(){
    	   mLooper.quit();
    	  }
    	 
	    }
    
    
    /**
     * Turns each detected step into a new map position relative to the newest fix.
     */
    private StepListener mSetpListenerImpl = new StepListener() {
		
			public void passValue() {}
			public void onStep(float PaceLenth, float Direction) {
				// Steps are ignored while the state is STOP, which covers the time from start or a
				// floor change until the next coordinate fix.
				if(mInertialNavState.equals(EngineState.STOP)){
					Log.d(TAG,"onstep return");
					return;
				}
				if (isUseInertia) {
					if (mapInfo != null && !mapInfo.equals(BuildingStigma.MI_UNKNOWN)) {
						// The heading is made relative to the map. For example, with a 0.7 pace,
						// Direction 90 and mapDir 0 give dx=0.7 and dy≈0, a move along +x. With
						// Direction equal to mapDir, dx=0 and dy=-0.7, a move toward smaller y.
						float alpa = Direction - mapInfo.mapDir;
						float dx  = (float) (PaceLenth*Math.sin(alpa*Math.PI/180));
						float dy = (float) (-PaceLenth*Math.cos(alpa*Math.PI/180));
						Log.e("inertial", "dir="+Direction+" mapDir="+mapInfo.mapDir+" dx,dy="+dx+" "+dy);
						PointScale vp = new PointScale();
						synchronized (loc) {
							// With no fix yet there is nothing to move from, so the step is
							// dropped.
							if (locations.isEmpty()) {
								return;
							}
							// Metre offsets become map fractions when divided by the map's width
							// and height.
							vp.scaleX = locations.get(locations.size()-1).scaleX + dx/mapInfo.getWidth();
							vp.scaleY = locations.get(locations.size()-1).scaleY + dy/mapInfo.getHeight();

							// The position is clamped to the map bounds [0,1]. For example, 1.02
							// becomes 1 and -0.01 becomes 0.
							vp.scaleX = vp.scaleX>1?1:(vp.scaleX<0?0:vp.scaleX);
							vp.scaleY = vp.scaleY>1?1:(vp.scaleY<0?0:vp.scaleY);

							updateLocs(locations, vp);
						}
						if (mUserCallback != null) {
							mUserCallback.onXYChange(vp.scaleX, vp.scaleY);
						}
					} else {
						Log.d(TAG,mapInfo==null?"null":mapInfo.toString());
					}
					Log.d(TAG,String.valueOf(mapInfo));
				}
			}

			@Override
			public void onOrientationChange(float angle) {
				if (mUserCallback != null) {
					mUserCallback.onDirectionChange(angle);
				}
			}
    };
    
    enum EngineState{
    	RUNNING,
    	STOP,
    }
    
    /**
     * This starts as STOP, so no step moves the position before the first coordinate fix.
     */
    public EngineState mInertialNavState = EngineState.STOP;
    
    /**
     * The receiver is created once and reused, but every call registers it again.
     */
    private void registerNetworkBroadcast() {
    	if(connectionReceiver ==null)
    	{
        	connectionReceiver = new BroadcastReceiver() {
        		 @Override  
        		 public void onReceive(Context context, Intent intent) {  
        		  //获得ConnectivityManager对象  
        		  ConnectivityManager connectMgr = (ConnectivityManager) mContext  
        		    .getSystemService(Context.CONNECTIVITY_SERVICE);  
        		  //获取移动数据连接的信息  
        		  connectMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);  
        		  //获取WIFI连接的信息  
        		  connectMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);  

        		  NetworkInfo activeNetInfo = connectMgr.getActiveNetworkInfo();  
        		  // The network type is recorded from the first broadcast that has an active
        		  // network. After that, only connected networks update it.
        		  if(mNetworkType == 999 && activeNetInfo != null) {
        			  mNetworkType = activeNetInfo.getType();  
        		  }
        		  
        		  if (activeNetInfo != null  
        		    && !activeNetInfo.isConnected()) {   
        			 Log.d(TAG, "---unconnect");  
        		  } else if(activeNetInfo != null  
          		    && activeNetInfo.isConnected())  {
        			  	Log.d(TAG, "---reconnect");  
        			  	mNetworkType = activeNetInfo.getType();
        		  }
        		    
        		 }  
        		};
    	}
    	 // 定义一个IntentFilter对象，只接收CONNECTIVITY_ACTION 发送出来的Intent  
        IntentFilter intentFilter = new IntentFilter();  
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);  
        // 将BroadcastReceiver实例注册到指定的intentFilter  
        mContext.registerReceiver(connectionReceiver, intentFilter);  
    }
    
    private void unregisterNetwordBroadcast() {
    	if(null != connectionReceiver){
    		Log.d(TAG, "unregisterReceiver(connectionReceiver");
    		mContext.unregisterReceiver(connectionReceiver);  
    	}
    }
    
    /**
     * Keeps a sliding window of 30 entries: the 31st add drops the oldest, at index 0. A null list
     * is left alone.
     */
    protected  void updateLocs(List<PointScale> locs,PointScale curLoc){
    	if(locs != null){
    		locs.add(curLoc);
    		if (locs.size() > 30) {
    			locs.remove(0);
    		}
    	}
    }

	/**
	 * This is null until MsgThread.start has returned from init.
	 */
	public Handler getHandlerIner() {
		return mHandlerIner;
	}	
}
