/*
 * Provides an abstract base Activity for indoor map screens: it loads a floor's SVG map and points
 * of interest, draws the user arrow, and turns each location update into route-following guidance.
 * Location messages (what 111) arrive on the static mHandler. On the first one, or when the floor
 * changes, getFloorInfoRunable fetches the floor on a worker thread, initMap parses it, and
 * initWait sends -3, which builds the map view, the arrow, the route and the floor's navigation
 * points. putPlacename plans a route into the shared Constants.gPoiScaleList and precomputes a
 * turn for each node. getDerction snaps each update onto the nearest route segment, and the
 * handler compares mj with temj so the arrow does not fall back to an earlier segment.
 */
package cn.com.ixdato.travel_second_phase.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.ixdato.travel.R;
import cn.com.ixdato.travel.TravelApplicationHelper;
import cn.com.ixdato.travel.service.Urls;
import cn.com.ixdato.travel.widgets.LoadingProgressDialog;
import cn.com.ixdato.travel_second_phase.model.BaseListModel2;
import cn.com.ixdato.travel_second_phase.model.NavigationPoint;
import cn.com.ixdato.travel_second_phase.navigation.AirPortActivity;
import cn.com.ixdato.travel_second_phase.navigation.MainUiInit;
import cn.com.ixdato.travel_second_phase.navigation.simulate.PointUtil;
import cn.com.ixdato.travel_second_phase.utils.Comment;
import cn.com.ixdato.travel_second_phase.utils.ImageLoadUtil;
import cn.com.ixdato.travel_second_phase.utils.MyLog;
import cn.com.ixdato.travel_second_phase.utils.MyhttpClient;
import cn.com.ixdato.travel_second_phase.utils.NavigationService;
import cn.com.ixdato.travel_second_phase.utils.ToastUtil;

import com.syledex.map.core.model.Point;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.larvalabs.svgandroid.SVG;
import com.larvalabs.svgandroid.SVGParser;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.prirarix.indoor.indoormapsdk.common.Draw_Priority;
import com.prirarix.indoor.indoormapsdk.custom.MapRelativeLayout;
import com.prirarix.indoor.indoormapsdk.layer.BaseLayer;
import com.prirarix.indoor.indoormapsdk.layer.Layer;
import com.prirarix.indoorsdk.algorithm.entity.MapInfo;
import com.prirarix.indoorsdk.algorithm.socket.SocketCallBackImpl;
import com.prirarix.indoorsdk.common.Constants;
import com.prirarix.sdkdemo.constant.Const;
import com.prirarix.webservice.gis.entity.Floor;
import com.prirarix.webservice.gis.entity.POI;
import com.prirarix.webservice.gis.entity.PointScale;
import com.prirarix.webservice.gis.entity.UserLoc;
import com.umeng.analytics.MobclickAgent;
import com.pelralor.download.PlayUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.Header;

/**
 * Subclasses supply the view lookup, UI setup, data and listeners through the four abstract
 * methods; this class assumes a layout with ids mainlayout and navigatImg, and a non-null compass
 * once rotation starts.
 */
public abstract class MapActivity extends Activity {
	private static String TAG = "MapActivity定位状态返回";
	protected final TravelApplicationHelper helper = TravelApplicationHelper
			.getInstance();
	/**
	 * Once test() sets this, every location message has its coordinates replaced by
	 * mPointUtil.getPoint(), so the route is walked by simulated points rather than real ones.
	 */
	PointUtil    mPointUtil;
	protected BaseLayer baseLayer;
	/**
	 * Starts as the zoom rate of the first BaseLayer built in the -3 message; zoomout lowers it by
	 * one per call and keeps it at 1 or above.
	 */
	float rate;
	private MapInfo mMapInfo;
	private String mapStr;
	private SVG svgMap;
	private ArrayList<POI> poilist;
	protected SensorManager SM;
	public MapRelativeLayout mMapRlLayout;

	/**
	 * Static, so the most recently created activity's handler is the one that receives messages;
	 * it is built in onCreate, so its handleMessage runs on the main thread.
	 */
	public static Handler mHandler;// 加载地图等
	protected UserLoc myUserLoc;
	UserLoc othermyUserLoc = new UserLoc();
	protected Layer userArrow;// 屏幕上的用户箭头
	
	/***************界面视图*********************/
	public View ll_jiantou;
	public TextView tv_jiantou,tv_floord;

	/***************定位相关****************************/
	private final int DEVIATE=(-1),FORWARD=1, HALF_DEVIATE = -2, RIGHT=3,LEFT=2;// 方向参数
	/**
	 * One entry per route point, filled by putPlacename; the first and last entries are 0, and
	 * entry i holds the turn made at point i.
	 */
	private int[] drection;// 路径各节点的转向
	MediaPlayer leftPlay;
	MediaPlayer rightPlay;
	/**
	 * userX and userY hold the position after snapping to the route; realX and realY keep the
	 * unsnapped position from the latest update, and route planning starts from them.
	 */
	protected float userX,userY,realX,realY;// 导航的用户坐标,myUserLoc.getX()用户坐标,真实坐标
	protected float currentDegree = 0f;//当前指南针偏转角度，指南针用
	private final float RL=0.48f,RX=0.24f;
	public float userArrowDegree=0f;
	/**
	 * Lets the map centre on the user only on the first arrow drawn after the map exists.
	 */
	public boolean isFirst=true;
	protected Floor mFloor;
	private int width, height;
	private Dialog mdialog;
	private float density;
	private InputMethodManager manager;
	public ImageView iv_jiantou;
	/**********************************************************************************************************/
	
	
	//语音播放，提示
	private PlayUtils mPlayUtils;
	/**
	 * Index of the route point that ends the segment nearest the user, set by getDerction; set to
	 * -1 on the back key so pending updates skip guidance.
	 */
	protected int mj = 0;
	/**
	 * temj, temx and temy hold the segment index and position last accepted, so a later update
	 * that lands on an earlier segment can be rejected.
	 */
	private int temj=0;
	protected float temx;
	protected float temy;
	private int index = 0;
	
	public int curen_num;
	protected ImageView navigatImg;
	/***************定位相关****************************/

	protected abstract void setListener();

	protected abstract void initUI();

	protected abstract void initData();

	protected abstract void findViewById();

	/**
	 * Builds the handler that serialises map loading (-3), map redraws (2), hiding the guidance
	 * image (3) and location updates (111), all on the main thread.
	 */
	private void initHandler() {
		// 存储定位的handler
		// ****************************************导航
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (mHandler != null) {
					switch (msg.what) {
					case -3:
					{
						// The layer created here only supplies its initial zoom rate; its rotation
						// callback ties map rotation to the compass and arrow through setDegree.
						baseLayer = new BaseLayer(MapActivity.this) {
							@Override
							protected void onRotate(float degree) {
								super.onRotate(degree);
								MyLog.i("paramAnonymous2Float = " + degree);
								// Converts the map rotation into one relative to the building,
								// kept in 0–360. Example: degree 30 with buildDegree 90 gives
								// offset -60, normalised to 300, so setDegree receives -300.
								float offset = degree - MapActivity.this.buildDegree;
								float normalized = offset < 0 ? offset + 360f : offset;
								MapActivity.this.setDegree(-normalized);
							}

							@Override
							protected void onScale(float scale) {
								super.onScale(scale);
								if (scale == 10f) {
									MyLog.i("rate = " + scale + "baseLayer reate = "
											+ MapActivity.this.baseLayer.getZoomRate());
								}
							}
						};
						rate = baseLayer.getZoomRate();
						mMapRlLayout = (MapRelativeLayout) findViewById(R.id.mainlayout);
						if (mMapRlLayout != null) 
						{
							MainUiInit.getInstance().createMapView(MapActivity.this, mMapRlLayout,
									baseLayer, width, height, density);
						}
						else 
						{
							ToastUtil.show(MapActivity.this, "mMapRlLayout 为空");
						}
						// The layer built above is only used to read the initial zoom rate. From
						// here on, baseLayer is whatever MainUiInit holds, so the arrow must be
						// created after this line, and after changeMap gives the map its size.
						baseLayer = MainUiInit.getInstance().getmBaseLayer();
						// Giving the map its POIs and MapInfo before initUserArrow matters because
						// the arrow's position is the user's coordinates times the map's width and
						// height.
						MainUiInit.getInstance().changeMap(poilist, mMapInfo);
						initUserArrow();
						// A destination chosen before the map finished loading is planned now;
						// otherwise the route waits for the next request.
						if (destination != null) {
							mHandler.post(putPlacename);
						}
						if (mFloor != null) {
							send_All_NavigationPoint(mFloor.getFloorID());
						}
						dismissDialog();
					}
						break;
					// Redraws the current floor with its POIs; putPlacename and closeNA send this
					// after changing the route.
					case 2:
							if (mMapInfo != null)
							{
							MainUiInit.getInstance().changeMap(poilist, mMapInfo);
							}
							
							break;
					// Sent ten seconds after a navigation point image is shown, to hide it again.
					case 3:
						navigatImg.setVisibility(View.GONE);
						break;
					case 111:// 本地定位信息接收
						// The message object must be a UserLoc; this replaces the stored location,
						// so every later step uses the new update.
						myUserLoc= (UserLoc) msg.obj;
						if (mPointUtil!=null) 
						{
							Point point=mPointUtil.getPoint();
							if (point!=null) 
							{
								myUserLoc.setX((float)point.x);
								myUserLoc.setY((float)point.y);
							}
						}
						// Tags the location with the device identifier used by the GIS service.
						myUserLoc.setMac(Const.mac);
						userX=myUserLoc.getX();
						userY=myUserLoc.getY();
						realX=myUserLoc.getX();
						realY=myUserLoc.getY();
						// After the back key sets mj to -1, guidance is skipped. getDerction may
						// also move userX and userY onto the route, so it must run before the
						// comparison with temj below.
						if (mj >= 0) 
						{
							// getDerction returns DEVIATE, FORWARD, LEFT or RIGHT, each with its
							// own case; 0 and HALF_DEVIATE fall to default and leave the arrow
							// image and text as they were.
							switch (getDerction(NavigationService.instance.getFlood(myUserLoc.getFloorId()))) {
							case DEVIATE:{
								MyLog.i("MapActivity.this","偏离");	
							}
								break;
							case FORWARD:{ MyLog.i("MapActivity.this","前进");
							
							ImageLoadUtil.load_img_big("drawable://"+R.drawable.znxy, iv_jiantou);
							tv_jiantou.setText("前方直行");
							
							}
								break;
							case LEFT:{ 	MyLog.i("MapActivity.this","左转");
								if (tv_jiantou!=null) 
								{

									ImageLoadUtil.load_img_big("drawable://"+R.drawable.zht, iv_jiantou);
									tv_jiantou.setText("前方左转");
								}
							}
								break;
							case RIGHT:{
								if (tv_jiantou!=null) 
								{
									ImageLoadUtil.load_img_big("drawable://"+R.drawable.yht, iv_jiantou);
									tv_jiantou.setText("前方右转");
								}
							MyLog.i("MapActivity.this","右转");}
								break;
							
							default:
								break;
							}
							
						}
						MyLog.i("userX"+userX+"userY"+userY);
						// Keeps progress monotonic. If the new segment index is lower than the
						// last accepted one, the last accepted position is restored. Example: temj
						// 3 and mj 2 put mj back to 3 and the user back at temx, temy.
						if (mj<temj) 
						{
							mj=temj;
							userX=temx;
							userY=temy;
						}
						else 
						{
							// On the same segment, pathPoint is by now the route's last point, so
							// whichever position is closer to the end of the route is kept.
							if (mj==temj && mj>0) 
							{
								Point temPoint=new Point(temx,temy);
								Point userPoint=new Point(userX,userY);
								if (Comment.distance(temPoint,(Point) pathPoint)>Comment.distance(userPoint,(Point) pathPoint)) 
								{
									temj=mj;
									temx=userX;
									temy=userY;
								}
								else 
								{
									mj=temj;
									userX=temx;
									userY=temy;
								}
							}
							else 
							{
								// A later segment, or segment 0, is accepted outright and becomes
								// the new reference.
								temj=mj;
								temx=userX;
								temy=userY;
							}
						}
						myUserLoc.setX(userX);
						myUserLoc.setY(userY);
						initUserArrow();
						// A value of 0 or below is treated as having no position, and nothing is
						// drawn.
						if (userArrow!=null && baseLayer!=null && myUserLoc.getX()>0) 
						{
							userArrow.setBmpContentMid(BitmapFactory.decodeResource(getResources(), R.drawable.userarrow),
									myUserLoc.getX()*baseLayer.getMapWidth(), myUserLoc.getY()*baseLayer.getMapHeight(), null);
							userArrow.setRotate(userArrowDegree);
							if (isFirst) 
							{
								baseLayer.setCenter(myUserLoc.getX()*baseLayer.getMapWidth(), myUserLoc.getY()*baseLayer.getMapHeight());
								isFirst=false;
							}
							
							baseLayer.invalidate();
						}
						
						// Keeps the floor picker on the airport screen in step with the floor
						// reported by the update; the first floor with a matching ID is selected.
						if (AirPortActivity.instatnce!=null) 
						{
							
							for (int i = 0; i < NavigationService.instance.listFloor.size(); i++) {
								if (myUserLoc.getFloorId()==NavigationService.instance.listFloor.get(i).getFloorID()) 
								{
									AirPortActivity.instatnce.spinner_coupons.setSelection(i);
									break;
								}
							}
						}
						
						
						// The first update loads the floor's map on a worker thread; the cleared
						// route is planned again once the -3 message rebuilds the map.
						if (mFloor==null) 
						{
							//切换平面图
							mFloor = NavigationService.instance.getFlood(myUserLoc.getFloorId());
							Constants.gPoiScaleList=null;
							showDialog();
							new Thread(getFloorInfoRunable).start();
						}
						else if (mFloor.getFloorID()!=myUserLoc.getFloorId()) 
						{
							// On a floor change the old map view and layer are dropped before
							// reloading, so nothing draws on the old floor while the new one
							// loads.
							MyLog.i("mFloor.getFloorID()"+mFloor.getFloorID()+"   myUserLoc.getFloorId()"+myUserLoc.getFloorId());
							//切换平面图
							mFloor = NavigationService.instance.getFlood(myUserLoc.getFloorId());
							baseLayer=null;
							Constants.gPoiScaleList=null;
							MainUiInit.getInstance().removeMapView();
							showDialog();
							new Thread(getFloorInfoRunable).start();
						}

						if (AirPortActivity.instatnce!=null) 
						{
							AirPortActivity.instatnce.changeFloodNum();
						}
						if (tv_floord!=null) {
							tv_floord.setText("您目前所在楼层:"+mFloor.getFloorType());
						}
					
						break;
					default:
						break;
					}
				}
			}
		};
		
		// *******************************************************导航
	}
	
	
	public float buildDegree = 0;
	
	/**
	 * Centres the map on the last known user position and, if a destination is set, plans the
	 * route again from that position.
	 */
	public void setCenter()
	{
		if (baseLayer!=null) {
			if (NavigationService.instance.myUserLoc==null) {
				Toast.makeText(MapActivity.this, "无法获取定位",
						Toast.LENGTH_SHORT).show();
			}
			else {
				MyLog.i(myUserLoc.getX() + "   "
						+ myUserLoc.getY());
				baseLayer.setCenter(myUserLoc.getX()* baseLayer.getMapWidth(),
						myUserLoc.getY()
								* baseLayer.getMapHeight());
				baseLayer.invalidate();
				if (destination!=null) {
					mHandler.post(putPlacename);
				}
					
				
			}
		}
	}
	
	/**
	 * Passes factor 1.2 to the layer on each call; rate is not changed here.
	 */
	public void zoomin()
	{
		if (baseLayer!=null) 
		{
			baseLayer.setZoom(1.2f);
			MyLog.i("zoomin rate = " + rate + "   "
					+ baseLayer.getZoomRate());
			baseLayer.invalidate();
		}
	}
	
	public void zoomout()
	{
		if (baseLayer!=null) 
		{
			// rate is decremented even when the layer is already at zoom rate 1 or below and
			// setZoom is skipped; the clamp below stops it going under 1.
			rate = rate - 1f;
			if (baseLayer.getZoomRate() > 1) {
				baseLayer.setZoom(0.8f);
			}
			MyLog.i("zoomout rate = " + rate + "   "
					+ baseLayer.getZoomRate());
			if (rate < 1) {
				rate = 1;
			}
			baseLayer.invalidate();
		}
	}


	/**
	 * Fetches the navigation points for a floor. The list is replaced only when at least one row
	 * comes back, so an empty reply or a failed request keeps the previous floor's list.
	 */
	private void send_All_NavigationPoint(int floodID)
	{
		RequestParams paramsLatest = new RequestParams();
		paramsLatest.put("entityQuery.floorId", String.valueOf(floodID));

		MyhttpClient.post(MapActivity.this,"/api/getNavigationPoint.shtml", paramsLatest, new AsyncHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers,
										  byte[] responseBody, Throwable error) {
						super.onFailure(statusCode, headers, responseBody, error);
					}

					/*
					 * @see
					 * com.loopj.android.http.AsyncHttpResponseHandler#onSuccess(int, org.apache.http.Header[], byte[])
					 */
					@Override
					public void onSuccess(int statusCode, Header[] headers,
										  byte[] responseBody) {
						super.onSuccess(statusCode, headers, responseBody);
						try {
							// The body is read as UTF-8 and parsed with Gson into a generic list
							// model through a TypeToken; a syntax error is logged and the current
							// list is kept.
							String result = new String(responseBody, "UTF-8");
							MyLog.i("获取导航关键点",result);
							BaseListModel2<NavigationPoint> model = new Gson()
									.fromJson(
											result,
											new TypeToken<BaseListModel2<NavigationPoint>>() {
											}.getType());
							if (model.rows.size()>0) 
							{
								listNavigationPoint=model.rows;
							}
							
						} catch (UnsupportedEncodingException e) {
							
							e.printStackTrace();
						} catch(JsonSyntaxException e) 
				    	{
				    		
					    		MyLog.i("json解析错误",e.toString());
				    	}
					}
				});

	}
	
	// 导航关键点
	private  ArrayList<NavigationPoint> listNavigationPoint;
	
	
	/**
	 * Requests one navigation point by id. Repeating the id held in temid sends nothing, so each
	 * id is requested once until another id is asked for.
	 */
	private void send_NavigationPoint(String id)
	{
		RequestParams paramsLatest = new RequestParams();
		if (!temid.equals(id)) {
			temid=id;
		paramsLatest.put("entityQuery.id", id);
		MyhttpClient.post(MapActivity.this,"/api/getNavigationPoint.shtml", paramsLatest, new AsyncHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers,
										  byte[] responseBody, Throwable error) {
						super.onFailure(statusCode, headers, responseBody, error);
						ToastUtil.show(MapActivity.this, MapActivity.this.getResources().getString(R.string.network_error));
					}

					/*
					 * @see
					 * com.loopj.android.http.AsyncHttpResponseHandler#onSuccess(int, org.apache.http.Header[], byte[])
					 */
					@Override
					public void onSuccess(int statusCode, Header[] headers,
										  byte[] responseBody) {
						super.onSuccess(statusCode, headers, responseBody);
						try {
							String result = new String(responseBody, "UTF-8");
							MyLog.i("获取导航关键点",result);
							// The image and voice file names are set directly on a new bean; the
							// parsed response only goes to the log.
							NavigationPoint	bean = new NavigationPoint();
							
							//测试状态如下
							bean.image = "1437372228111.jpg";
							bean.voice = "1437372228115.wma";
							//测试状态如下
							
							ImageLoadUtil.load_img_big(Urls.IMG_URL+ bean.image, navigatImg);
							navigatImg.setVisibility(View.VISIBLE);
							mPlayUtils.starPlay(Urls.IMG_URL + bean.voice);
							// Hides the image ten seconds later by sending message 3 to the
							// handler.
							mHandler.postDelayed(new Runnable() {
									
									@Override
									public void run() {
										mHandler.sendEmptyMessage(3);
									}
								}, 10000);
						} catch (UnsupportedEncodingException e) {
							
							e.printStackTrace();
						} catch(JsonSyntaxException e) 
				    	{
				    		
					    		MyLog.i("json解析错误",e.toString());
				    	}
					}

				});
		}
		

	}
	
	/**
	 * Exceptions from dismiss are caught and ignored, as the dialog's window may be gone by then.
	 */
	protected void dismissDialog() {
		try {
			if (mdialog != null && mdialog.isShowing()) {
				mdialog.dismiss();
			}
		} catch (Exception e) {
		}
	}

	

	/**
	 * Set by getDerction: it ends up as the route's last point, and the handler measures distances
	 * to it.
	 */
	Object pathPoint;

	/**
	 * Finds the route segment nearest the user, records its end index in mj, and returns a
	 * guidance code. Returns 0 when there is no route. With a single-point route the loop never
	 * runs, the distance stays 10000, and DEVIATE is returned.
	 */
	protected int getDerction(Floor mFloor1) {
		if (Constants.gPoiScaleList != null && Constants.gPoiScaleList.size()!=0) 
		{
			Point Userpoint= new Point(myUserLoc.getX(), myUserLoc.getY());
			// 获取当前定位点和规划路径上距离最近的一点
			PointScale firstScale = Constants.gPoiScaleList.get(0);
			pathPoint= new Point(firstScale.getScaleX(), firstScale.getScaleY());
			// A starting value larger than any map distance, so the first segment always becomes
			// the nearest so far.
			double mdistance=10000;
			Object lastpath= new Point(0, 0);
			Point currPath= new Point(0, 0);
			//找到离定位点最近的一点
			PointScale second,third;
			// Math.min keeps these indexes valid on routes with fewer than three points: with one
			// point, both read index 0. They are only logged.
			second= Constants.gPoiScaleList.get(Math.min(1, Constants.gPoiScaleList.size()-1));
			third=Constants.gPoiScaleList.get(Math.min(2, Constants.gPoiScaleList.size()-1));
			
			MyLog.i("xy1= "+second.getScaleX()+"  "+second.getScaleY());
			MyLog.i("xy2= "+third.getScaleX()+"  "+third.getScaleY());
			
			int lowerIndex=mj-2;
			int upperIndex=mj+2;
			// Every point after the first is scanned. Each point is paired with the one before it, which
			// forms the segment tested against the user.
			for (int i = 1; i < Constants.gPoiScaleList.size(); i++) {
				PointScale firstScale1 = Constants.gPoiScaleList.get(i);
				Point point = new Point(firstScale1.getScaleX(), firstScale1.getScaleY());
				double lineDistance = Comment.pointToLine((Point) pathPoint, point, Userpoint);
				if (lineDistance < mdistance) {
					mdistance = lineDistance;
					lastpath=pathPoint;
					currPath=point;
					// On ties the earlier segment is kept, since only a strictly smaller value
					// replaces it.
					mj=i;
				}
				// Moves the segment start forward, so on the next pass the pair is points i and
				// i+1.
				pathPoint = point;
			}
			//如果距离过远就偏离路径了
			MyLog.i("userPoint  + localObject4   " + (mdistance*100) );
			// The same limits as RL and RX: over 0.48 counts as off the route, over 0.24 as partly
			// off, and in both cases userX and userY stay at the raw position.
			if (mdistance > 0.48f) {
				return DEVIATE;
			}
			else if (mdistance > 0.24f) {
				return HALF_DEVIATE;
			}
			else 
			{
				//求出垂点
				Point point1= Comment.pointminLine((Point) lastpath, currPath, Userpoint);
				// Within 0.24 the user is moved to the point that Comment.pointminLine returns on
				// the nearest segment.
				userX=(float)point1.x;
				userY=(float)point1.y;
				
				if (mj==Constants.gPoiScaleList.size()) 
				{
                  return FORWARD;
				}
				
			  //判断是否在结点附近，是的话显示相应的图片
	             int pointCount=listNavigationPoint==null?0:listNavigationPoint.size();
	             // A navigation point within 0.01 of the snapped position shows its image and
	             // plays its voice once; setting its tag stops it from firing again on later
	             // updates.
	             for (int i = 0; i < pointCount; i++) {
					NavigationPoint mNavigationPoint= listNavigationPoint.get(i);
					if (!mNavigationPoint.tag && Comment.distance(new Point(mNavigationPoint.lngx, mNavigationPoint.laty) , new Point(userX, userY))<0.01)
					{
						mNavigationPoint.tag=true;
						ImageLoadUtil.load_img_big(Urls.IMG_URL+ mNavigationPoint.image, navigatImg);
						navigatImg.setVisibility(View.VISIBLE);
						mPlayUtils.starPlay(Urls.IMG_URL + mNavigationPoint.voice);
						mHandler.postDelayed(new Runnable() {
								
								@Override
								public void run() {
									mHandler.sendEmptyMessage(3);
								}
							}, 10000);
					}
				}
	            
	           MyLog.i("userX = " + Comment.distance((Point)lastpath, new Point(userX, userY)));
	           // More than 0.01 from both ends of the segment means the user is between nodes, so
	           // go straight. Near a node, the turn stored for the segment's end point is used.
	           if (Comment.distance((Point)lastpath, new Point(userX, userY))>0.01
	        		   && Comment.distance(currPath, new Point(userX, userY))>0.01) {
	        	   return FORWARD;
	           }
				
				return drection == null ? 0 : drection[mj];
			}
		}
		else 
		{
			return 0;
		}
	}
	
	
	
	
	/**
	 * Asks the GIS service for the current location of this device's identifier and shows the
	 * result as a toast either way; returns null when there is none.
	 */
	protected UserLoc getLoaclUser() 
	{
		UserLoc x = Constants.gGisService.getUserNowLoc(Const.mac);
		if (x == null) {
			MyLog.i("Const.mac " + Const.mac + "   x = " + x);
			ToastUtil.show(this, "Const.mac " + Const.mac + "   x = " + x);
			return null;
		} else {
			MyLog.i("Const.mac :" + Const.mac + "   x = " + x.getX()
					+ " y = " + x.getY());
			ToastUtil.show(this, "Const.mac :" + Const.mac + "   x = " + x.getX()
					+ " y = " + x.getY());
			return x;
		}
	}
	
// 初始化底图
	protected void initMap(ArrayList<POI> pois, String mapString, Floor mFloor) {

		// Sets up the voice player and guidance image that getDerction uses when a navigation
		// point is reached.
		this.mPlayUtils=new PlayUtils();
		navigatImg=(ImageView) findViewById(R.id.navigatImg);

		ImageLoadUtil.init_imageLoader(this);
		this.mFloor = mFloor;
		// If parsing or building MapInfo throws, the loading dialog is dismissed and no -3 message
		// is sent, so the map stays unbuilt.
		try {
			svgMap = SVGParser.getSVGFromString(mapString);
			MyLog.i("svgMap"+svgMap);
			// The floor's number from its name ("f2" is 2), as the engine numbers floors; the route's
			// points carry the same numbers.
			mMapInfo = new MapInfo(SocketCallBackImpl.setFlooridByFloorname(mFloor.getFloorName()), 
					mFloor.getFloorID(),
					 svgMap, mFloor.getWidth(), mFloor.getHeight());
			
			// The message is sent from a new thread, but the map is built in the handler on the
			// main thread.
			new Thread(initWait).start();
		}
		catch(Exception e){
			e.printStackTrace();
			dismissDialog();
		}
	}

	/**
	 * Only sends the -3 message that builds the map view; run by initMap on a new thread.
	 */
	private Runnable initWait=new Runnable() {
		
		@Override
		public void run() {
			Message message = mHandler.obtainMessage(-3);
			mHandler.sendMessage(message);
		}
	};

	private Layer testArrow;

	/**
	 * When false, initUserArrow does nothing, so no user arrow is added.
	 */
	public boolean na_statuc=true;
	/**
	 * 初始化界面箭头
	 */
	public void initUserArrow() {
		// Each call builds a new Layer at the user's position scaled by the map size and adds it
		// to baseLayer; userArrow refers to the newest one.
		if (myUserLoc!=null && baseLayer!=null && na_statuc)
		{
			userArrow = new Layer(Draw_Priority.USERICON);
			userArrow.setBmpContentMid(BitmapFactory.decodeResource(getResources(), R.drawable.userarrow),
					myUserLoc.getX()*baseLayer.getMapWidth(), myUserLoc.getY()*baseLayer.getMapHeight(), null);
			MyLog.i("myUserLoc.getY()"+myUserLoc.getY()+"  myUserLoc.getX()"+myUserLoc.getX());
			userArrow.setRotate(0);
			userArrow.setScaleWithMap(false);
			userArrow.setVisiable(true);
			baseLayer.AddLayer(userArrow);
			baseLayer.invalidate();
		}
	}


	/**
	 * 初始化界面箭头
	 * @param x
	 * @param y
     */
	public void initUserArrowTest(float x,float y) {
		// Places a marker at x and y, given in the same map-size units as user positions, and
		// centres the map on it; without a layer it only logs.
		if (baseLayer!=null)
		{
			testArrow = new Layer(Draw_Priority.USERICON);
			testArrow.setBmpContentMid(BitmapFactory.decodeResource(getResources(), R.drawable.fog_m),
					x*baseLayer.getMapWidth(), y*baseLayer.getMapHeight(), null);
			testArrow.setRotate(0);
			testArrow.setScaleWithMap(false);
			testArrow.setVisiable(true);
			baseLayer.AddLayer(testArrow);
			baseLayer.setCenter(baseLayer.getMapWidth()*x, baseLayer.getMapHeight()*y);
		}
		else 
		{
			MyLog.i("myUserLoc为空");
		}
	}
	
	/**
	 * The single target that route planning uses; closeNA sets it back to null.
	 */
	protected NavigationPoint destination;
	
	/**
	 * Sets the target and plans the route at once on the handler thread.
	 */
	protected void navigation_serch(int floodID, float x, float y) {
		if (destination==null) 
		{
			destination = new NavigationPoint();
		}
		destination.floorId= floodID;
		destination.lngx=x;
		destination.laty=y;
		mHandler.post(putPlacename);
	}
	
	/**
	 * Stores the target without planning; the route is planned later, when the map loads, when
	 * setCenter is called, or when the user agrees in the prompt.
	 */
	public void set_navigation_serch(int floodID, float x, float y) {
		if (destination==null) 
		{
			destination = new NavigationPoint();
		}
		destination.floorId= floodID;
		destination.lngx=x;
		destination.laty=y;
	}

	/**
	 * Runs on a worker thread: it finds the building's rotation, resets the map rotation, then
	 * fetches the floor's SVG and POIs and passes them to initMap.
	 */
	private  Runnable getFloorInfoRunable = new Runnable() {
		
		@Override
		public void run() {
			if (Constants.gGisService != null) {
				 
				if (mFloor != null) {

					// 旋转建筑物
					for (int i = 0; i < NavigationService.instance.blist.size(); i++) {
						// buildDegree comes from the first building whose ID matches the floor's;
						// if none matches, it keeps its previous value.
						if (NavigationService.instance.blist.get(i)
								.getBuildingID() == mFloor.getBuildingID()) {
							buildDegree = NavigationService.instance.blist.get(i)
									.getDirection();
							break;
						}
					}
					//旋转建筑物
					
					if (baseLayer!=null) {
						baseLayer.setRotate(0);//z轴
					}
					
					// Both the map string and the POI list are needed; if either is missing, the
					// floor is not drawn.
					mapStr = Constants.gGisService.getMapByFloorId(mFloor
							.getFloorID());
					poilist = Constants.gGisService.searchPOIbyFloor(mFloor
							.getFloorID());
					if (mapStr != null && poilist != null) {
						//切换平面图
						initMap(poilist, mapStr, mFloor);
					}
					else {
						// mFloor is reset through the handler, so it changes on the same thread
						// that reads it when handling location messages.
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								// The next fix loads the floor again.
								mFloor = null;
								dismissDialog();
							}
						});
					}

				}
			} else {
				ToastUtil.show(MapActivity.this, "下载图片失败");
				dismissDialog();
			}
		}

	};
	
	
	
	
	
	/**
	 * Empty, so the platform's back navigation does nothing here; onKeyDown handles the back key
	 * instead.
	 */
	@Override
	public void onBackPressed() {
	}
	
	
	/**
	 * Points at the newest created activity and is cleared in onDestroy only if it still refers to
	 * that activity.
	 */
	public static MapActivity instance;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance=this;
		// The handler must exist before anything below posts to it.
		initHandler();

		MainUiInit.initInstance();
		// The dialog stays up until the -3 message finishes building the map or a load fails.
		showDialog();
		leftPlay=MediaPlayer.create(this,  R.raw.left);
		rightPlay=MediaPlayer.create(this, R.raw.right);
		
		// Prompt for leaving the route: agreeing plans the route again from the current position,
		// and refusing sets isRefuse.
		shareDialog=new AlertDialog.Builder(this)
		.setTitle("提示")// 设置标题
		.setPositiveButton("同意", new DialogInterface.OnClickListener() {// 同意按钮
	         @Override
	         public void onClick(DialogInterface dialog, int which) {// 响应事件
	         	mHandler.post(putPlacename);
	         	shareDialog.dismiss();
	         }
		 })
		 .setNegativeButton("拒绝", new DialogInterface.OnClickListener() {       // 拒绝按钮
	         @Override
	         public void onClick(DialogInterface dialog, int which) {   // 响应事件
	         	shareDialog.dismiss();
	         	isRefuse=true;
	         }
	      })
	      .create();													   // 创建对话框
		shareDialog.setMessage("已偏离导航路径是否重新导航");
		 
		 
		 // If the service already has a location, it is handled at once as message 111, which
		 // starts loading that floor.
		 if (NavigationService.instance!=null && NavigationService.instance.myUserLoc!=null) {
			 Message locMes=Message.obtain();
			 locMes.obj=NavigationService.instance.myUserLoc;
			 locMes.what=111;
			 mHandler.sendMessage(locMes);
		 }
	}
	
	/**
	 * Set when the user declines replanning; cleared each time a route is planned.
	 */
	private boolean isRefuse=false;
	private AlertDialog shareDialog;
	
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the map view, the shared route, and every pending message and callback on the
		// handler before the media players are released.
		clearDate();
		if (leftPlay!=null) {
			leftPlay.release();
			leftPlay=null;
		}
		if (rightPlay!=null) {
			rightPlay.release();
			rightPlay=null;
		}
		// Avoids clearing a newer activity's reference when an older one is destroyed later.
		if (instance==this) {
			instance=null;
		}
	}
	
	/**
	 * Removes the map view, drops the shared route, resets progress, and empties the handler
	 * queue, so no queued load or location update runs afterwards.
	 */
	public void clearDate()
	{
		MainUiInit.getInstance().removeMapView();
		Constants.gPoiScaleList=null;
    	mj=0;
    	mHandler.removeMessages(111);
    	mHandler.removeCallbacksAndMessages(null);
	}
	/**
     *为返回键设置菜单回退此页面事件
     */
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Only the back key is consumed here. Other keys reach the default handling.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
    	// mj is set to -1 before finishing, so any location message still in the queue skips
    	// guidance.
    	mj=-1;
    	finish();
    	return true;
    }
    return super.onKeyDown(keyCode, event);
    }
	
	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}
	
	Thread myThread;
    
	/**
	 * The dialog is created once and reused; exceptions from show are ignored, for example when
	 * the window is no longer valid.
	 */
	protected void showDialog() {
		if (mdialog == null) {
			mdialog = new LoadingProgressDialog(this);
		}
		try {
			mdialog.show();
		} catch (Exception e) {
		}
	}
 
	/**
	 * Copies the current route into a PointUtil whose points then stand in for real locations;
	 * later calls reset it instead. Constants.gPoiScaleList must be set first.
	 */
	public void test() 
	{
	if (mPointUtil==null) 
	{
		mPointUtil=new PointUtil();
		ArrayList<PointScale> pathPoints= new ArrayList<PointScale>();
		// The copy keeps the simulator's list apart from the shared list that later planning
		// replaces.
		for (int i = 0; i < Constants.gPoiScaleList.size(); i++) {
			pathPoints.add(Constants.gPoiScaleList.get(i));
		}
		mPointUtil.setPathPoints(pathPoints);
	}
	else {
		mPointUtil.reset();
		
	}
	
	}
	
	/**
	 * Plans a route from the unsnapped position to destination, keeps only the points on the start
	 * floor, redraws the map, and computes the turn at every node.
	 */
	private Runnable putPlacename=new Runnable() {
		
		@Override
		public void run() {
			if (myUserLoc!=null) 
			{
				// Runs only when both the activity and the service have a location; destination
				// must already be set.
				if (NavigationService.instance.myUserLoc!=null) 
				{
					//开始路径规划
					
					
					Constants.gPoiScaleList = Constants.gGisService.getNavigatePath(myUserLoc.getFloorId(),
							realX, realY, destination.floorId, destination.lngx, destination.laty);
					if (NavigationService.instance!=null) 
					{
						NavigationService.instance.getNa();
					}
					// getNavigatePath may return null, which is treated as an empty route.
					int pathCount = Constants.gPoiScaleList == null ? 
							0 : Constants.gPoiScaleList.size();
					if (ll_jiantou!=null) 
					{
						ll_jiantou.setVisibility(View.VISIBLE);
					}
					int temmFlood=0;
					if (pathCount>0) 
					{
						temmFlood=Constants.gPoiScaleList.get(0).getFloor();
					}
					// 只保留与起点同一楼层的路径点
					int series=0;
					// Removes points on other floors in place. series counts the removals, so i
					// minus series is the current index. Example: floors 1,2,1 remove the middle
					// point, leaving two.
					for (int i = 0; i < pathCount; i++)
					{
						if (Constants.gPoiScaleList.get(i-series).getFloor()!=temmFlood)
						{
							Constants.gPoiScaleList.remove(i-series);
							series++;
						}
					}
					
				
					
					
					// Starting a new route clears any earlier refusal to replan.
					isRefuse=false;
					MyLog.i("导航起点", myUserLoc.getX()+"   "+myUserLoc.getY());
					// With no route left, navigation is closed and the guidance view is hidden.
					if (Constants.gPoiScaleList == null||Constants.gPoiScaleList.size()==0) 
					{
						ToastUtil.show(MapActivity.this, "获取路径失败");
						closeNA();
						return;
					}
					//切换地图
					
					drection = new int[Constants.gPoiScaleList.size()];
					// Progress restarts at the route's first segment, so older segment indexes
					// cannot block the new route.
					mj=0;
					temj=0;
					 Point prevVector;
					 Point nextVector;
					 // Passes the route with its start and end, each with its floor, to MainUiInit
					 // before the map redraw below.
					 MainUiInit.getInstance().judgeNaviLineIscurrentMap(Constants.gPoiScaleList, myUserLoc.getFloorId(), new PointScale(realX, realY), destination.floorId, new PointScale(destination.lngx, destination.laty));
					 Message message=mHandler.obtainMessage();
					 message.what=2;
					 mHandler.sendMessage(message);
					 
					drection[0] =0;
					// Each interior point compares the vector from the previous point with the
					// vector to the next one; the first and last points have no turn.
					for (int i = 1; i < Constants.gPoiScaleList.size() - 1; i++) {
						// 计算向量
						
						prevVector = new Point(
								Constants.gPoiScaleList.get(i)
										.getScaleX()
										- Constants.gPoiScaleList.get(i - 1)
												.getScaleX(),
								Constants.gPoiScaleList.get(i)
										.getScaleY()
										- Constants.gPoiScaleList.get(i - 1)
												.getScaleY());
						nextVector = new Point(
								Constants.gPoiScaleList
										.get(i + 1)
										.getScaleX()
										- Constants.gPoiScaleList.get(i)
												.getScaleX(),
								Constants.gPoiScaleList
										.get(i + 1)
										.getScaleY()
										- Constants.gPoiScaleList.get(i)
												.getScaleY());
						// The sign of getVector decides the turn: positive gives RIGHT, zero gives
						// 0, and negative gives LEFT.
						if (Comment.getVector(prevVector, nextVector)>0) 
						{
							drection[i]=RIGHT;
						}
						else if (Comment.getVector(prevVector, nextVector)==0) 
						{
							drection[i]=0;
						}
						else 
						{
							drection[i]=LEFT;
						}
					}
					drection[drection.length - 1] = 0;
				}
				else 
				{
					Toast.makeText(MapActivity.this, "无法获取定位", Toast.LENGTH_SHORT).show();
				}
				
			}
			 
		}
	};
	
	/**
	 * Ends navigation: clears the target, hides the guidance row, removes the route layer, and
	 * redraws the map. ll_jiantou must not be null here.
	 */
	public void closeNA()
	{
		destination=null;
		ll_jiantou.setVisibility(View.GONE);
		MainUiInit.getInstance().removeNavigationLayer();
		mHandler.sendEmptyMessage(2);
	}
	
	/**
	 * The last id requested by send_NavigationPoint, so a repeated id is skipped.
	 */
	String temid="";
	
	
	/**
	 * Rotates the compass image and sets the user arrow's angle. Example: degree -300 with
	 * buildDegree 90 animates the compass to 300 and gives the arrow -390.
	 */
	protected void setDegree(final float degree) {

		MyLog.i("currentDegree = " + currentDegree);
		// Rotation is about the image's centre and starts from the angle the previous call ended
		// on.
		RotateAnimation ra = new RotateAnimation(currentDegree, -degree,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		// Uses the platform's short animation time, and fillAfter keeps the compass at its final
		// angle once the animation ends.
		ra.setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime));
		ra.setFillAfter(true);
		userArrowDegree=degree-buildDegree;
		if (userArrow!=null) {
			userArrow.setRotate(userArrowDegree);
			
		}
		// compass must be set by a subclass before any map rotation arrives, because it is used
		// without a null check.
		compass.startAnimation(ra);
		currentDegree = -degree;
	}
	
	
	
	
	
	
	/**
	 * The compass image rotated by setDegree; subclasses assign it, usually in their view lookup.
	 */
	protected ImageView compass;
}
