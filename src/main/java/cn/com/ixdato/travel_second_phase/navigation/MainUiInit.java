/*
 * Builds and drives an indoor map view. createMapView attaches a map container to a root layout,
 * sizes POI text from the screen metrics and adds the base SVG layer. changeMap then swaps in a
 * floor's SVG and rebuilds POI and route marker layers on it. State is shared through a static
 * instance of the class and through the static Constants holder, which carries screen attributes,
 * the current map, the stored route points and the floor-change indices. judgeNaviLineIscurrentMap
 * stores the route that changeMap draws, and removeNavigationLayer removes the tracked markers and
 * empties that route.
 */
package cn.com.ixdato.travel_second_phase.navigation;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.larvalabs.svgandroid.SVG;
import com.larvalabs.svgandroid.SVGParser;
import com.prirarix.indoor.indoormapsdk.common.Constants;
import com.prirarix.indoor.indoormapsdk.common.Draw_Priority;
import com.prirarix.indoor.indoormapsdk.custom.MapRelativeLayout;
import com.prirarix.indoor.indoormapsdk.custom.SizeChangeListener;
import com.prirarix.indoor.indoormapsdk.layer.BaseLayer;
import com.prirarix.indoor.indoormapsdk.layer.EvenListner;
import com.prirarix.indoor.indoormapsdk.layer.Layer;
import com.prirarix.indoor.indoormapsdk.layer.POILayer;
import com.prirarix.indoorsdk.algorithm.entity.MapInfo;
import com.prirarix.webservice.gis.entity.POI;
import com.prirarix.webservice.gis.entity.PointScale;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.util.EncodingUtils;

/**
 * Reached through a static instance; initInstance replaces it, so every field set on the old one
 * (layouts, layers, POI bundles) is dropped.
 */
public class MainUiInit {// 地图初始化管理类.
	private static final String TAG = MainUiInit.class.getSimpleName();
	private static MainUiInit mMainUIInit;
	// 基础地图数据
	private Layer starticon;
	/**
	 * Latest start and end route markers; setMidicontoLayer overwrites them on each call, and they
	 * are also kept in mNavLayerList for removal.
	 */
	private Layer endicon;
	private Layer lineicon;
	private Context mContext;
	private RelativeLayout mRootlayout;
	private MapRelativeLayout mMainLayout;
	private BaseLayer mBaseLayer;
	private SVG mCurrentSvg;
	private MapInfo mMapinfo;
	private RelativeLayout.LayoutParams para;
	private RelativeLayout.LayoutParams mFullScreenPara;
	/**
	 * Static and overwritten by createMapView with 5, 8 or 12 according to screen density.
	 */
	private static int textSizeOfPoi = 24; // 设置poi字体大小.

	/**
	 * One paint shared by every POI text, bitmap and route marker layer; createMapView sets its
	 * size and color.
	 */
	private Paint poiPaint = new Paint(Paint.ANTI_ALIAS_FLAG);// 初始化PAINT.

	// 当前楼层poi数据
	private List<Bundle> mPoiList = new ArrayList<Bundle>();
	// 选中点
	private Dialog mDialog;
	/**
	 * Markers at the two points where a cross-floor route changes floor; they are null until
	 * setMidicontoLayer creates them, so the listener setters do nothing before that.
	 */
	private Layer mMiddleStartpoi;
	private Layer mMiddleEndpoi;
	// 导航路线layer
	private List<Layer> mNavLayerList = new ArrayList<Layer>();
	public Context getmContext() {
		return mContext;
	}

	public void setmContext(Context mContext) {
		this.mContext = mContext;
	}

	public BaseLayer getmBaseLayer() {
		return mBaseLayer;
	}

	public void setmBaseLayer(BaseLayer mBaseLayer) {
		this.mBaseLayer = mBaseLayer;
	}

	public MapRelativeLayout getmMainLayout() {
		return mMainLayout;
	}

	public void setmMainLayout(MapRelativeLayout mMainLayout) {
		this.mMainLayout = mMainLayout;
	}

	public Paint getPoiPaint() {
		return poiPaint;
	}

	public void setPoiPaint(Paint poiPaint) {
		this.poiPaint = poiPaint;
	}

	public Dialog getmDialog() {
		return mDialog;
	}

	public void setmDialog(Dialog mDialog) {
		this.mDialog = mDialog;
	}

	public SVG getmCurrentSvg() {
		return mCurrentSvg;
	}

	public void setmCurrentSvg(SVG mCurrentSvg) {
		this.mCurrentSvg = mCurrentSvg;
	}

	public MapInfo getmMapinfo() {
		return mMapinfo;
	}

	public void setmMapinfo(MapInfo mMapinfo) {
		this.mMapinfo = mMapinfo;
	}

	public Layer getmMiddleStartpoi() {
		return mMiddleStartpoi;
	}

	public void setmMiddleStartpoi(Layer mMiddleStartpoi) {
		this.mMiddleStartpoi = mMiddleStartpoi;
	}

	public Layer getmMiddleEndpoi() {
		return mMiddleEndpoi;
	}

	public void setmMiddleEndpoi(Layer mMiddleEndpoi) {
		this.mMiddleEndpoi = mMiddleEndpoi;
	}

	/**
	 * Unlike getInstance, always builds a new instance, even when one exists.
	 */
	public static void initInstance() {
		mMainUIInit = new MainUiInit();
	}

	public static MainUiInit getInstance() {
		if (mMainUIInit == null)
			mMainUIInit = new MainUiInit();
		return mMainUIInit;
	}

	private MainUiInit() {

	}

	/**
	 * 概述：初始化地图参数.
	 */
	public void createMapView(Context c, RelativeLayout rootlayout,
			BaseLayer baselayer, int width, int height, float density) {
		// Context and root layout must be stored before initMaplayout, which uses both to build
		// and attach the container.
		this.mContext = c;
		this.mRootlayout = rootlayout;
		initMaplayout();
		// The scale relates the shorter screen side to 720: a 1080x1920 screen gives 720/1080 ≈
		// 0.667, and a 480x800 one gives 1.5.
		Constants.initScreenAttrs(width, height, density);
		// 设置初始化宽高、设置缩放比.
		if (width < height)
			Constants.setScreenScale(720f / width);
		else
			Constants.setScreenScale(720f / height);

		
		// 按屏幕密度选择poi字体大小.
		float mDensity = Constants.getScreenDensity();
		// Density at or below 1 gives 5, up to 2 gives 8, above gives 12; the paint size is then
		// size*2/scale/density, so density 3 at scale 0.667 gives 24/0.667/3 ≈ 12.
		if (mDensity <= 1.0) {
			textSizeOfPoi = 5;
		} else if (mDensity > 1.0 && mDensity <= 2.0) {
			textSizeOfPoi = 8;
		} else {
			textSizeOfPoi = 12;
		}
		// 设置文字尺寸  setTextSize()
		poiPaint.setTextSize(textSizeOfPoi * 2 / Constants.getScreenScale()/ mDensity);
		poiPaint.setColor(Color.BLACK);
		// The root's size at this moment is recorded; the listener set in setBaseLayerToview
		// records it again whenever the container is resized.
		Constants.initBaseLayoutAttrs(mRootlayout.getWidth(),
				mRootlayout.getHeight());
		Constants.initSPPOIBitmap(c);
		
		// The base layer is centered on the base layout, and its padding is 32 divided by the
		// scale, so 48 at scale 0.667.
		baselayer.setMidXYAndPadding(Constants.getBaseLayoutWidth() / 2f,
				Constants.getBaseLayoutHeight() / 2f,
				(int) (32f / Constants.getScreenScale()));

		baselayer.setOnMapClickListener(new EvenListner.OnMapClickListener() {

			@Override
			public void onMapLongClick(PointScale p) {
				Log.d(TAG, "long click" + p.toString());
			}

			@Override
			public void onMapClick(PointScale ps) {
				Log.d(TAG, ps.toString());
				// Each tap adds a new icon at the tapped fraction times the map size, on order 4;
				// it is not added to mNavLayerList, so removeNavigationLayer leaves it on the map.
				Layer icon = new Layer(Draw_Priority.MIDDLE);
				icon.setOnClickListener(new EvenListner.OnLayerClickListener() {

					@Override
					public boolean onClick(Layer layer) {
						return false;
					}
				});
				Bitmap bitmap = Constants.getImageFromAssetsFile("public_icon_stairs.png", mContext);
				if (bitmap != null)
					icon.setBmpContentMid(bitmap, ps.scaleX
							* mBaseLayer.getMapWidth(), ps.scaleY
							* mBaseLayer.getMapHeight(), poiPaint);
				icon.setOrder(4);
				mBaseLayer.AddLayer(icon);
			}
		});
		setBaseLayerToview(c, baselayer);
	}

	/**
	 * 初始化主地图布局文件
	 */
	private void initMaplayout() {
		// Builds the container only when absent; removeMapView sets the field back to null so the
		// next createMapView rebuilds it.
		if(mMainLayout == null)
		{
			mMainLayout = new MapRelativeLayout(mContext);
			RelativeLayout.LayoutParams para = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
			para.addRule(RelativeLayout.CENTER_IN_PARENT,-1);
			
			// This listener only logs; setBaseLayerToview sets another one that also updates the
			// layout attributes.
			mMainLayout.setSizeChangeListener(new SizeChangeListener() {

				@Override
				public void sizeChanged(int w, int h, int oldw, int oldh) {
					Log.d("mainLayoutSize", "new :" + w + "," + h + " old:" + oldw + "," + oldh);
				}

			});
			mRootlayout.addView(mMainLayout,para);
		}
	}
	
	
	/**
	 * Detaches the container and empties the stored route; the base layer field and POI bundles
	 * are kept.
	 */
	public void removeMapView() {
		if(mMainLayout != null)
		{
			mRootlayout.removeView(mMainLayout);
			mMainLayout = null;
		}
		ArrayList<PointScale> poiscalelist = new ArrayList<PointScale>();
		Constants.setgPoiScaleList(poiscalelist);

	}
	
	

	/**
	 * 概述：设置主地图显示，加入监听事件.
	 * 
	 * @param context
	 * @param baselayer
	 */
	private void setBaseLayerToview(Context context, BaseLayer baselayer) {
		mFullScreenPara = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		mFullScreenPara.topMargin = 0;
		mFullScreenPara.leftMargin = 0;

		// When the Constants base setup is not complete, a toast is shown and the method returns
		// before the base layer is stored or attached.
		if (!Constants.isBaseInited()) {
			Constants.toast_text(context, "初始化异常");
			return;
		}
		mBaseLayer = baselayer;
		mBaseLayer.setLayoutParams(mFullScreenPara);
		mBaseLayer.setVisibility(View.VISIBLE);
		mMainLayout.addView(mBaseLayer, mFullScreenPara);
		
		mMainLayout.setSizeChangeListener(new SizeChangeListener() {

			@Override
			public void sizeChanged(int w, int h, int oldw, int oldh) {
				// Resizing re-records the layout size and recenters the base layer vertically.
				Constants.initBaseLayoutAttrs(w, h);
				if (mBaseLayer != null) {
					mBaseLayer.ResetMidY();
				}
				Log.d("mainLayoutSize", "new :" + w + "," + h + " old:" + oldw
						+ "," + oldh);
			}

		});
		return;
	}

	/**
	 * 从raw资源读取并解析SVG.
	 * 
	 * @param ctx
	 */
	public SVG changeSvgFromString(int svgname, Context ctx) {
		// The raw resource is read as UTF-8 text by getFromRaw and parsed as SVG.
		String s = getFromRaw(svgname, ctx);
		SVG msvg = SVGParser.getSVGFromString(s + "");
		return msvg;
	}

	public String getFromRaw(int svgname, Context ctx) {
		String result = "";
		InputStream in = null;
		try {
			in = ctx.getResources().openRawResource(svgname);
			// Reads until end of stream; on any exception the stack trace is printed and an empty
			// string is returned.
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) != -1;) {
				out.write(buffer, 0, n);
			}
			result = EncodingUtils.getString(out.toByteArray(), "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closing in finally releases the stream whether the read succeeded or threw.
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	/**
	 * 概述：切换SVG地图，移动焦点给他处，缩放比例恢复，加入当前layer。
	 * 
	 * @param poilist
	 * @param mapinfo
	 */
	public boolean changeMap(ArrayList<POI> poilist, MapInfo mapinfo) {
		// Without a map or its SVG the method returns false before touching the POI list, the
		// current map or the base layer.
		if (mapinfo == null || mapinfo.getSvg() == null) {
			Toast.makeText(mContext, "没有相应的地图", 500).show();
			return false;
		}
		// 设置poi点信息.
		mPoiList = new ArrayList<Bundle>();
		// setPoilistToMap returns early on a null or empty list, leaving the empty list just
		// assigned, so no POI layers are added below.
		setPoilistToMap(poilist);
		// 设置全局变量属性.
		Constants.setCurrentMap(mapinfo);
		// 切换svg地图.
		mBaseLayer.changeBaseSvg(mapinfo.getSvg());
		// the scale -ratio
		mBaseLayer
				.setUnstableRange(mBaseLayer.getMapWidth() / mapinfo.getWidth()
						* 3f);
		// Focus returns to the map center at rate 2.5; drawNaviFlowtitle at the end may move it
		// again when a route is stored.
		mBaseLayer.setFocusRate(0.5f, 0.5f, 2.5f);

		// 切换后重新把layer加入地图中
		for (int i = 0; i < mPoiList.size(); i++) {
			// mPoiList holds one Bundle per entry of poilist, in the same order, so index i
			// addresses the same POI in both lists.
			POILayer poilayer = new POILayer(Draw_Priority.MIDDLE,
					poilist.get(i));
			poilayer.setOnClickListener(poilistener);
			Bundle b = mPoiList.get(i);
			poilayer.setIndex(i);

			// Categories that have a special bitmap are drawn as that bitmap; all others are drawn
			// as their shop name at the same scaled position.
			Bitmap teshuPoi = Constants.gettsPOIonMap(b.getString("Category"));
			// 判断园区标识，
			if (teshuPoi == null)
				poilayer.setDrawStringMid(b.getString("ShopName"), b.getFloat("x")
						* mBaseLayer.getMapWidth(), b.getFloat("y")
						* mBaseLayer.getMapHeight(), poiPaint);
			else
				poilayer.setBmpContentMid(teshuPoi, b.getFloat("x")
						* mBaseLayer.getMapWidth(), b.getFloat("y")
						* mBaseLayer.getMapHeight(), poiPaint);
			// Orders start at 4 and rise with the index; the show rate comes from
			// setDispLevelByCat through the Bundle.
			poilayer.setOrder(i + 4);
			// 设置每个标识显示的层级.
			poilayer.setShow_rate(b.getFloat("DispLevel"));
			mBaseLayer.AddLayer(poilayer);
		}
		// 导航——路线显示
		if (Constants.getgPoiScaleList().size() > 1) {
			// Route markers are drawn only when at least two route points are stored.
			setMidicontoLayer();
		}
		//设置焦点
		drawNaviFlowtitle(Constants.getgPoiScaleList());
		
		return true;
	}
	//判断导航路线，是否在当前地图上.
	public boolean judgeNaviLineIscurrentMap(ArrayList<PointScale> list,
			int SfController, PointScale fpoiscale, int EfController,
			PointScale tpoiscale) {

		//默认在当前地图
		boolean ischange = true;
		// If any input is null or a controller is -1, nothing is stored and true is returned.
		if (list != null && SfController != -1 && EfController != -1
				&& fpoiscale != null && tpoiscale != null) {
			Constants.setgPoiScaleList(list);
			//判断同层跨层
			if (fpoiscale.getFloor() != tpoiscale.getFloor()) {
				Constants.setLayerNavigation(true);
			} else {
				Constants.setLayerNavigation(false);
			}
			//记录跨层切换点的下标
			if (Constants.isLayerNavigation()) {
				// Only the last floor change is recorded: floors [1,1,2,2] give start 1 and end 2,
				// and a later change would overwrite them.
				for (int i = 0; i < list.size() - 1; i++) {
					if (list.get(i).getFloor() != list.get(i + 1)
							.getFloor()) {
						Constants.mIndexstart = i;
						Constants.mIndexend = i + 1;
					}
				}
			} else {
				Constants.mIndexstart = -1;
				Constants.mIndexend = -1;
			}

			// 判断是否在当前地图
			try {
				// The route counts as on the current map when its start point's floor matches; if
				// this lookup throws, ischange stays true.
				if (Constants.getCurrentMap().getFloorNum() != fpoiscale
						.getFloor()) {
					ischange = false;
				} else
					ischange = true;
			} catch (Exception e) {
				
			}
		}
		return ischange;
	}
	//开启寻路移动焦点
	private void drawNaviFlowtitle(ArrayList<PointScale> list) {
		if (list != null && list.size() > 1) {
			// On a cross-floor route viewed on the floor after the change, focus goes to point
			// mIndexstart+1, the first point on that floor; otherwise it goes to the first route
			// point, at rate 2.
			if (Constants.mIndexend != -1
					&& Constants.isLayerNavigation()
					&& Constants.getCurrentMap().getFloorNum() == list
							.get(Constants.mIndexend).getFloor()) {
				PointScale mPoiScale = list.get(Constants.mIndexstart + 1);
				mBaseLayer.setFocusRate(mPoiScale.getScaleX(),
						mPoiScale.getScaleY(), 2);
			} else {
				PointScale mPoiScale = list.get(0);
				mBaseLayer.setFocusRate(mPoiScale.getScaleX(),
						mPoiScale.getScaleY(), 2);
			}

		}
	}
	

	/**
	 * 概述：移除layer和poifromFloor.
	 */
	public void removeNavigationLayer() {
		// Any exception while removing is printed and the loop stops; the stored route is still
		// emptied below.
		try {
			for (int i = 0; i < mNavLayerList.size(); i++) {
				mBaseLayer.removeLayer(mNavLayerList.get(i));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// With the route emptied, the next changeMap draws no route markers and does not move the
		// focus.
		Constants.setgPoiScaleList(new ArrayList<PointScale>());
		mBaseLayer.invalidate();
	}

	private EvenListner.OnLayerClickListener poilistener = new EvenListner.OnLayerClickListener() {

		@Override
		public boolean onClick(Layer layer) {
			// The cast holds because changeMap registers this listener only on POILayer instances.
			POILayer mPoilayer = (POILayer) layer;
			POI mpoi = mPoilayer.getPOI();
			if (mpoi != null) {
				Log.d("poi", mpoi.toString() + "");
			}
			return false;
		}
	};

	/**
	 * 概述：加入导航路线layer.
	 */
	private void setMidicontoLayer() {
		// Each point's role comes from its index: index 0 gets the start icon, the last index the
		// end icon, and the rest the line icon, each only when on the current floor; with 5 points
		// this gives start, three lines, end, and with 2 points no line icons.
		int count = Constants.getgPoiScaleList().size();
		// 加入导航layer——起点、线、终点、中间层起点终点
		Bitmap startBitmap = Constants.getImageFromAssetsFile(
				"place_icon_start.png", mContext);
		Bitmap lineBitmap = Constants.getImageFromAssetsFile("line_arr.png",
				mContext);
		Bitmap endBitmap = Constants.getImageFromAssetsFile(
				"place_icon_end.png", mContext);
		Bitmap mindBitmap = Constants.getImageFromAssetsFile("icon_middle.png",
				mContext);

		for (int i = 0; i < count; i++) {
			if (i == 0
					&& Constants.getCurrentMap().getFloorNum() == Constants
							.getgPoiScaleList().get(0).getFloor()) {
				starticon = new Layer(Draw_Priority.MIDDLE);
				starticon.setSearchBmpContentMid(startBitmap,
						Constants.getgPoiScaleList().get(0).getScaleX()
								* mBaseLayer.getMapWidth(), Constants
								.getgPoiScaleList().get(0).getScaleY()
								* mBaseLayer.getMapHeight(), poiPaint);
				mBaseLayer.AddLayer(starticon);
				mNavLayerList.add(starticon);
			} else if ((i > 0 && i < count - 1)
					&& Constants.getCurrentMap().getFloorNum() == Constants
							.getgPoiScaleList().get(i).getFloor()) {
				Layer lineicon = new Layer(Draw_Priority.MIDDLE);
				lineicon.setLineBmpContentMid(
						lineBitmap,
						Constants.getgPoiScaleList().get(i).getScaleX()
								* mBaseLayer.getMapWidth(), Constants
								.getgPoiScaleList().get(i).getScaleY()
								* mBaseLayer.getMapHeight(), poiPaint);
				mBaseLayer.AddLayer(lineicon);
				mNavLayerList.add(lineicon);
			} else if (i == count - 1
					&& Constants.getCurrentMap().getFloorNum() == Constants
							.getgPoiScaleList().get(count -1).getFloor()) {
				endicon = new Layer(Draw_Priority.MIDDLE);
				endicon.setSearchBmpContentMid(endBitmap,
						Constants.getgPoiScaleList().get(count - 1).getScaleX()
								* mBaseLayer.getMapWidth(), Constants
								.getgPoiScaleList().get(count -1).getScaleY()
								* mBaseLayer.getMapHeight(), poiPaint);
				mBaseLayer.AddLayer(endicon);
				mNavLayerList.add(endicon);
			}
		}

		// 同层中间层起点
		if (Constants.mIndexstart != -1 && Constants.isLayerNavigation()
				&& Constants.getCurrentMap().getFloorNum() == Constants
						.getgPoiScaleList().get(Constants.mIndexstart).getFloor()) {
			// The point just before the floor change gets the middle icon when its floor is the
			// one shown.
			mMiddleStartpoi = new Layer(Draw_Priority.MIDDLE);
			mMiddleStartpoi.setSearchBmpContentMid(mindBitmap, Constants
					.getgPoiScaleList().get(Constants.mIndexstart).getScaleX()
					* mBaseLayer.getMapWidth(), Constants.getgPoiScaleList()
					.get(Constants.mIndexstart).getScaleY()
					* mBaseLayer.getMapHeight(), poiPaint);
			mBaseLayer.AddLayer(mMiddleStartpoi);
			mNavLayerList.add(mMiddleStartpoi);
		}
		// 同层中间层终点
		if (Constants.mIndexend != -1 && Constants.isLayerNavigation()
				&& Constants.getCurrentMap().getFloorNum() == Constants
						.getgPoiScaleList().get(Constants.mIndexend).getFloor()) {

			// The point just after the floor change gets the same middle icon when its floor is
			// the one shown.
			mMiddleEndpoi = new Layer(Draw_Priority.MIDDLE);
			mMiddleEndpoi
					.setSearchBmpContentMid(mindBitmap, Constants
							.getgPoiScaleList().get(Constants.mIndexend)
							.getScaleX()
							* mBaseLayer.getMapWidth(), Constants
							.getgPoiScaleList().get(Constants.mIndexend)
							.getScaleY()
							* mBaseLayer.getMapHeight(), poiPaint);
			mBaseLayer.AddLayer(mMiddleEndpoi);
			mNavLayerList.add(mMiddleEndpoi);
		}

	}


	/**
	 * Only takes effect after setMidicontoLayer has created the marker; a later call to it makes a
	 * new layer that needs the listener set again.
	 */
	public void setMiddleSpoiListener(EvenListner.OnLayerClickListener listener) {
		if (mMiddleStartpoi != null) {
			mMiddleStartpoi.setOnClickListener(listener);
		}
	}

	public void setMiddleEpoiListener(EvenListner.OnLayerClickListener listener) {
		if (mMiddleEndpoi != null) {
			mMiddleEndpoi.setOnClickListener(listener);
		}
	}

	/**
	 * 概述：设置传递进来的poilist.
	 * 
	 * @param mFloorPOIList
	 */
	public void setPoilistToMap(ArrayList<POI> mFloorPOIList) {
		// A null or empty list leaves mPoiList as it was.
		if (mFloorPOIList == null || mFloorPOIList.size() == 0)
			return;
		mPoiList = new ArrayList<Bundle>();
		for (int i = 0; i < mFloorPOIList.size(); i++) {
			Bundle poi = new Bundle();
			poi.putInt("poiid", mFloorPOIList.get(i).getPOIID());
			poi.putString("Category", mFloorPOIList.get(i).getCategory());
			poi.putString("ShopName", mFloorPOIList.get(i).getName());
			poi.putString("type", mFloorPOIList.get(i).getType());
			poi.putString("Address", mFloorPOIList.get(i).getAddress());
			poi.putString("PhoneNum", mFloorPOIList.get(i).getPhoneNum());
			poi.putString("URL", mFloorPOIList.get(i).getURL());
			poi.putString("NEWS", mFloorPOIList.get(i).getNews());
			poi.putFloat("x", mFloorPOIList.get(i).getX());
			poi.putFloat("y", mFloorPOIList.get(i).getY());
			// The floor number is parsed from the floor name by setFlooridByFloorname.
			poi.putInt("z", setFlooridByFloorname(mFloorPOIList.get(i)
					.getFloorName()));
			poi.putFloat("DispLevel",
					setDispLevelByCat(mFloorPOIList.get(i).getType()));

			poi.putInt("showfloor", mFloorPOIList.get(i).getDisplevel());
			// 当前poi所在层id
			poi.putInt("floorid", mFloorPOIList.get(i).getFloorID());
			mPoiList.add(poi);
		}
	}

	// 设置每个标识显示的层级.
	static public float setDispLevelByCat(String type) {
		// Null or unlisted types get 0.5; the listed types map to 1, 1.5 or 2.
		float displevel = 0.5f;
		if (type != null) {
			if (type.equals("办公室")) {
				displevel = 1f;
			} else if (type.equals("商铺")) {
				displevel = 1.5f;
			} else if (type.equals("公共设施")) {
				displevel = 1.5f;
			} else if (type.equals("食品")) {
				displevel = 1.5f;
			} else if (type.equals("储藏室")) {
				displevel = 2f;
			} else if (type.equals("休息室")) {
				displevel = 1f;
			} else if (type.equals("楼梯")) {
				displevel = 1f;
			}
		}
		return displevel;
	}

	/**
	 * Splits on "b" when present, otherwise on "f", and reads the number after it, negated for
	 * "b": "f3" gives 3, "b2" gives -2, and null or empty gives -1.
	 */
	private int setFlooridByFloorname(String fname) {
		int id = -1;
		if (!TextUtils.isEmpty(fname)) {
			String split = "f";
			if (fname.contains("b")) {
				split = "b";
			}
			String[] sp = fname.split(split);
			int offset = Integer.parseInt(sp[1]);
			if (split.equals("b")) {
				offset = -offset;
			}

			id = offset;
		}
		return id;
	}
}
