/*
 * Android service that runs indoor positioning and shares the user's position. onCreate calls
 * initData, which starts a login through AbstractAsyncSender; a non-null response is stored in
 * Constants.gGisService and starts getBuildings on a new thread. getBuildings indexes every floor
 * under the service lock, then posts GIS_SIGN_SUCC to the main-thread handler, which starts
 * IndoorLocation with mCallback. Each position fix updates myUserLoc, uploads it at most every 30
 * seconds while logged in, and forwards it to MapActivity while its na_statuc flag is set. The
 * static instance field exposes the service once onCreate finishes.
 */
package cn.com.ixdato.travel_second_phase.utils;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import cn.com.ixdato.travel.TravelApplicationHelper;
import cn.com.ixdato.travel_second_phase.base.MapActivity;
import cn.com.ixdato.travel_second_phase.navigation.simulate.PointUtil;

import com.google.gson.JsonSyntaxException;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.prirarix.indoorsdk.algorithm.IndoorLocCallback;
import com.prirarix.indoorsdk.algorithm.IndoorLocation;
import com.prirarix.indoorsdk.algorithm.entity.MapInfo;
import com.prirarix.indoorsdk.common.Constants;
import com.prirarix.indoorsdk.common.LocationType;
import com.prirarix.indoorsdk.common.NetWorkType;
import com.prirarix.sdkdemo.constant.Const;
import com.prirarix.webservice.gis.entity.Building;
import com.prirarix.webservice.gis.entity.Floor;
import com.prirarix.webservice.gis.entity.PointScale;
import com.prirarix.webservice.gis.entity.UserLoc;
import com.prirarix.webservice.gis.service.gis;
import com.prirarix.webservice.gis.serviceimpl.GisImpl;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;

//室内导航
public class NavigationService extends Service {
	private IndoorLocation locEngine;
	public static final int GIS_SIGN_SUCC = 0;
	public static final int GIS_SIGN_FAIL = 1;

	/* 软件引擎登录服务器，获取网关 地址 */
	private gis mGis;
	private PointUtil mPointUtil;
	/* 软件引擎登录异步类 */
	private AbstractAsyncSender gisAsyncSender;
	public static NavigationService instance;


	/**
	 * Maps floor id to Floor. getBuildings fills it and getFlood reads it, both holding the
	 * service lock.
	 */
	private HashMap<Integer, Floor> id_num;
	/* 保存建筑及楼层信息 */
	public ArrayList<Building> blist;
	public ArrayList<Floor> listFloor;
	public UserLoc myUserLoc;

	/**
	 * Starts at 0, so the first fix after login is uploaded at once.
	 */
	private long updateTime = 0L;

	/**
	 * Runs on the main looper, so work posted from the login and building threads executes on the
	 * main thread. Only GIS_SIGN_SUCC does anything; the what values 1 and 3 sent from mCallback
	 * fall to default.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message inputMessage) {
			Object obj = inputMessage.obj;
			switch (inputMessage.what) {
				case GIS_SIGN_SUCC:
					/* 引擎SDK初始化 */
					locEngine = IndoorLocation.getInstance();
					// Reached only after getBuildings has filled the floor index, so positioning
					// starts with floors available for getNAType and getFlood.
					locEngine.init(NavigationService.this, Const.lsIp, Const.lsPort,
							LocationType.Net_side.ordinal(), NetWorkType.NET_TYPE_UDP,
							mCallback);
					break;

				default:
					break;
			}
		}
	};
	private IndoorLocCallback mCallback = new IndoorLocCallback() {
		@Override
		public void onXYChange(float newX, float newY) {
			Log.d("TAG", "onXYChange x,y=" + newX + " " + newY);

			Message msg = mHandler.obtainMessage(3, new PointScale(newX,
					newY));

			// The floor id comes from the engine's current map info, not from the callback
			// arguments.
			int floodID = locEngine.getMapInfo().floorID;
			if (myUserLoc == null) {
				myUserLoc = new UserLoc();
			}

			myUserLoc.setFloorId(floodID);
			myUserLoc.setX(newX);
			myUserLoc.setY(newY);
			updateXY();

			// Fixes are forwarded with what 111 only while MapActivity exists and its na_statuc
			// flag is true; getNa sets that flag.
			if (MapActivity.instance!=null&&MapActivity.instance.na_statuc){
				Message locMes = Message.obtain();
				locMes.obj=myUserLoc;
				locMes.what=111;
				MapActivity.mHandler.sendMessage(locMes);
			}


			msg.sendToTarget();

		}

		@Override
		public void onFloorChange(MapInfo mapinfo) {

			Log.d("TAG", "onFloorChange " + mapinfo.getFloorNum());

			mHandler.obtainMessage(1, mapinfo).sendToTarget();
		}

		@Override
		public void onDirectionChange(float newAngel) {

		}

		@Override
		public void onGeofenceChange(String geofenName) {

		}

	};
	protected final TravelApplicationHelper helper = TravelApplicationHelper.getInstance();
	private void updateXY() {
		// The upload runs only when logged in and more than 30000 ms have passed. With fixes at 0
		// s, 20 s and 31 s after an upload, the 20 s fix is skipped and the 31 s fix is sent.
		// While logged out, updateTime is not advanced.
		if (helper.isLogin()&&(System.currentTimeMillis() - updateTime) > 1000 * 30) {
			send_save_share(myUserLoc.getX(), myUserLoc.getY(), myUserLoc.getFloorId());
			updateTime = System.currentTimeMillis();
		}
	}

	private void send_save_share(float x, float y, int floodId) {
		RequestParams params = new RequestParams();
		// x, y and the floor id are sent as strings under the entityQuery.lngx, entityQuery.laty
		// and entityQuery.floorId parameters.
		params.put("entityQuery.lngx", String.valueOf(x));
		params.put("entityQuery.laty", String.valueOf(y));
		params.put("entityQuery.floorId", String.valueOf(floodId));

		MyhttpClient.post(NavigationService.this, "/api/updateXY.shtml",
				params, new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,
										  Throwable arg3) {
						super.onFailure(arg0, arg1, arg2, arg3);

					}

					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						super.onSuccess(arg0, arg1, arg2);
						try {
							// The response body is only decoded as UTF-8 and logged.
							String reponse = new String(arg2, "UTF-8");
							MyLog.i("更新XY", reponse);

						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						} catch (JsonSyntaxException e) {
							MyLog.i("json解析错误", e.toString());
						}
					}

				});
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		MyLog.i("navigation Start");
		initData();
		sendStatue();

		// instance is assigned after initData has started the asynchronous login, so it is still
		// null while that login begins.
		instance=this;
	}


	int i=0;
	float newX=0.69f;
	float newY=0.4f;
	private Thread statueThread;
	private void sendStatue() {
		// Loops in one-second sleeps until interrupted; the InterruptedException return is the
		// only way out, which onDestroy triggers.
		statueThread = new Thread(new Runnable() {
			@Override
			public void run() {
				while (true) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		});
		statueThread.start();
	}

	@Override
	public void onDestroy() {
		if (statueThread != null) {
			statueThread.interrupt();
		}
		super.onDestroy();
	}
	public void changFlood(){
		// Toggles i between 0 and 4. getNAType also uses i as its loop counter, leaving it equal
		// to listFloor.size() after each call.
		if (i==0){
			i=4;
		}else {
			i=0;
		}
	}

	/**
	 * Feeds a fix every second at the fixed newX/newY on floor 5875, through the same steps as
	 * onXYChange.
	 */
	private void test() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				while (true) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					Log.d("TAG", "onXYChange x,y=" + newX + " " + newY);


					Message msg = mHandler.obtainMessage(3, new PointScale(newX,
							newY));

					int floodID = 5875;
					if (myUserLoc == null) {
						myUserLoc = new UserLoc();
					}

					myUserLoc.setFloorId(floodID);
					myUserLoc.setX(newX);
					myUserLoc.setY(newY);
					updateXY();

					if (MapActivity.instance != null && MapActivity.instance.na_statuc) {
						Message locMes = Message.obtain();
						locMes.obj = myUserLoc;
						locMes.what = 111;
						MapActivity.mHandler.sendMessage(locMes);
					}

					msg.sendToTarget();
				}
			}
		}).start();
	}

	public void getNa() {
		if (MapActivity.instance != null)
			MapActivity.instance.na_statuc = true;

		// Besides enabling forwarding, immediately sends the last known location, if any, so
		// MapActivity need not wait for the next fix.
		if (null != MapActivity.instance && null != myUserLoc) {
			Message locMes = Message.obtain();
			locMes.obj = myUserLoc;
			locMes.what = 111;
			MapActivity.mHandler.sendMessage(locMes);
		}
	}

	protected void initData() {
		id_num = new HashMap<Integer, Floor>();
		listFloor = new ArrayList<Floor>();
	onLoginButtonClick();
	}

	/* 登录指纹引擎服务器 */
	public void onLoginButtonClick() {
		// Logs in with the engine host and port, the GIS host and port, and the account from
		// Const.
		gisAsyncSender = new AbstractAsyncSender(this, Const.lsIp, Const.lsPort,
				Const.serviceGisIp, Const.gisPort, Const.username, Const.passoword) {
			@Override
			protected void dealwithResposeNull() {
				// A duration of 1 is Toast.LENGTH_LONG.
				Toast.makeText(
						NavigationService.this,
						"登陆失败,请检查配置和网络", 1).show();
			}

			@Override
			protected void dealwithResponse(gis response) {
				mGis = response;
				// Stored globally because getBuildings reads the service from Constants, not from
				// mGis.
				Constants.gGisService = mGis;

				new Thread(getBuildings).start();
			}
		};
		gisAsyncSender.execute(new GisImpl[0]);
	}

	private Runnable getBuildings = new Runnable() {

		@Override
		public void run() {
			try {
				// The password is sent MD5-hashed through GisImpl.convertToMd5.
				blist = Constants.gGisService.getBuildingsByUserKey(
						Const.username,
						GisImpl.convertToMd5(Const.passoword));
				if (blist != null && blist.size() > 0) {
					// Holds the same lock as the synchronized getFlood and getNAType, so they
					// never see a half-rebuilt index. Clearing first keeps a retry from
					// duplicating floors; a repeated floor id overwrites in id_num but appears
					// twice in listFloor.
					synchronized (NavigationService.this) {
					id_num.clear();
					listFloor.clear();
					for (int i = 0; i < blist.size(); i++) {
						for (int j = 0; j < (blist.get(i).getFloorList())
								.size(); j++) {
							id_num.put(blist.get(i).getFloorList().get(j)
									.getFloorID(), blist.get(i).getFloorList()
									.get(j));
							listFloor.add(blist.get(i).getFloorList().get(j));
						}
					}
					}
					mHandler.sendEmptyMessage(GIS_SIGN_SUCC);

				} else {
					try {
						// An empty result is retried on a fresh thread after 5 s, and this thread
						// then ends; the exception path below waits 50 s instead.
						Thread.sleep(5000);
						new Thread(getBuildings).start();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				MyLog.i("blist e ="+e );

				try {
					Thread.sleep(50000);
					new Thread(getBuildings).start();
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}

			}
		}
	};

	/**
	 * Returns null for an unknown id, or before the buildings have loaded.
	 */
	public synchronized Floor getFlood(int floodID){
		return id_num.get(floodID);
	}

	final long dailyTime=1000;

	public synchronized int getNAType() {
		int res=0;
		if (myUserLoc != null) {

			// Every floor is checked and the last match wins: building 4710 gives 1, any other
			// building gives 2, and no location or no matching floor leaves 0.
			for (i = 0; i < listFloor.size(); i++) {
				if (listFloor.get(i).getFloorID() == myUserLoc.getFloorId()) {
					Floor mFloor = listFloor.get(i);
					if (mFloor.getBuildingID() == 4710) {
						res=1;
					} else {
						res=2;
					}
				}
			}
		}
		return res;
	}
}
