/*
 * Builds and drives an indoor map view on Android. A single shared instance puts a map container
 * into a host layout and attaches a base layer. When a floor map is switched in, it swaps the base
 * SVG, adds a label or icon layer for each point of interest, and draws route markers. Much of the
 * shared state lives in Constants: screen scale and density, base layout size, the current map,
 * the route point list and the floor-change indices. createMapView must run before changeMap,
 * which uses the base layer stored there; judgeNaviLineIscurrentMap stores the route that
 * changeMap marks, and compares against the map stored by the last changeMap.
 */
package com.prirarix.indoor.indoormapsdk.algorithm;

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

public class MainUiInit {

    private static final String TAG = MainUiInit.class.getSimpleName();
    private SVG mCurrentSvg;
    private MapInfo mMapinfo;
    private BaseLayer mBaseLayer;
    private MapRelativeLayout mMainLayout;
    private Context mContext;
    /**
     * Eagerly created with a private constructor, so every caller of getInstance shares one object
     * and all of its fields.
     */
    private static MainUiInit mMainUIInit = new MainUiInit();
    private RelativeLayout mRootlayout;
    /**
     * Passed to every POI label and route marker layer created here; createMapView sets its text
     * size from the screen scale and density.
     */
    private Paint poiPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RelativeLayout.LayoutParams para;
    private RelativeLayout.LayoutParams mFullScreenPara;
    private Dialog mDialog;
    /**
     * Static and reassigned by each createMapView call from the density band, so the most recent
     * call decides its value.
     */
    private static int textSizeOfPoi = 24;
    /**
     * Floor-change markers of a cross-floor route, recreated by changeMap when the current floor
     * holds such a point. They are kept so click listeners can be attached afterwards, and
     * otherwise keep the layer from an earlier map.
     */
    private Layer mMiddleStartpoi;
    private Layer mMiddleEndpoi;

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

    private MainUiInit() {
    }

    /**
     * 获取初始化单例
     */
    public static MainUiInit getInstance() {
        return mMainUIInit;
    }

    /**
     * 创建地图视图
     *
     * @param mContext       上下文
     * @param mRootlayout    根容器
     * @param baselayer      基础图层
     * @param screenWidth    屏幕宽
     * @param screenHeight   屏幕 高
     * @param screenDensity  屏幕密度
     */
    public void createMapView(final Context mContext,
                              final RelativeLayout mRootlayout, final BaseLayer baselayer,
                              int screenWidth, int screenHeight, float screenDensity) {
        // Both fields must be assigned before initMaplayout, which builds the container with
        // mContext and adds it to mRootlayout.
        this.mContext = mContext;
        this.mRootlayout = mRootlayout;
        // 初始化视图
        initMaplayout();
        // 初始化屏幕基本属性
        Constants.initScreenAttrs(screenWidth, screenHeight, screenDensity);
        // 初始化屏幕缩放比例,按较短边统一到720像素
        if (screenWidth < screenHeight) {
            // For a 1080 x 1920 screen the shorter edge is 1080, so the scale is 720 / 1080 ≈
            // 0.6667.
            Constants.setScreenScale(720.0f / screenWidth);
        } else {
            Constants.setScreenScale(720.0f / screenHeight);
        }
        screenDensity = Constants.getScreenDensity();

        // Density picks a base size of 5, 8 or 12. With density 3.0 and scale 0.6667, setTextSize
        // gets 12 * 2 / 0.6667 / 3 = 12; the int product is divided by floats, so nothing is
        // truncated.
        if (screenDensity <= 1.0) {
            textSizeOfPoi = 5;
        } else if (screenDensity > 1.0 && screenDensity <= 2.0) {
            textSizeOfPoi = 8;
        } else {
            textSizeOfPoi = 12;
        }
        // 初始化poi字体大小
        poiPaint.setTextSize(textSizeOfPoi * 2 / Constants.getScreenScale()
                / screenDensity);
        poiPaint.setColor(Color.BLACK);
        // 获取视图大小
        Constants.initBaseLayoutAttrs(mRootlayout.getWidth(),
                mRootlayout.getHeight());

        // The stored base layout size is the root's current width and height, which can be zero if
        // the root has not been laid out yet. The listener installed in setBaseLayerToview updates
        // it on resize. The base layer's midpoint is half that size, and its padding is 32 divided
        // by the scale, e.g. (int) (32 / 0.6667) = 48.
        Constants.initSPPOIBitmap(mContext);
        // 设置偏移量
        baselayer.setMidXYAndPadding(
                Constants.getBaseLayoutWidth() / 2.0f,
                Constants.getBaseLayoutHeight() / 2.0f,
                (int) (32 / Constants.getScreenScale()));
        // Both click handlers only log the tapped point.
        baselayer.setOnMapClickListener(new EvenListner.OnMapClickListener() {
            @Override
            public void onMapLongClick(PointScale pointscale) {
                Log.d(TAG, "long click" + pointscale.toString());
            }

            @Override
            public void onMapClick(PointScale pointscale) {
                Log.d(TAG, pointscale.toString());
            }
        });
        // Attaches the base layer only if Constants reports base initialization, and replaces the
        // logging size listener set in initMaplayout.
        setBaseLayerToview(mContext, baselayer);
    }

    /**
     * Creates a full-size, centred MapRelativeLayout and adds it to the root. Its size listener
     * only logs until setBaseLayerToview replaces it.
     */
    private void initMaplayout() {
        mMainLayout = new MapRelativeLayout(mContext);
        RelativeLayout.LayoutParams para = new RelativeLayout.LayoutParams(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.MATCH_PARENT);
        para.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        mMainLayout.setSizeChangeListener(new SizeChangeListener() {

            @Override
            public void sizeChanged(int neww, int newh, int oldw, int oldh) {
                Log.d("mainLayoutSize", "new :" + neww + "," + newh + " old:"
                        + oldw + "," + oldh);
            }
        });

        mRootlayout.addView(mMainLayout, para);

    }

    // 移除view
    public void removeMapView() {
        // A second call, or one made before createMapView, skips the removal.
        if (mMainLayout != null) {
            mRootlayout.removeView(mMainLayout);
            mMainLayout = null;
        }
        // An empty route list makes later changeMap calls draw no route markers, because those
        // need more than one point.
        ArrayList<PointScale> poiscalelist = new ArrayList<PointScale>();
        Constants.setgPoiScaleList(poiscalelist);
    }

    /**
     * 设置basemap
     */
    private void setBaseLayerToview(Context mContext, BaseLayer baselayer) {
        mFullScreenPara = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        mFullScreenPara.topMargin = 0;
        mFullScreenPara.leftMargin = 0;
        // Without base initialization only a toast is shown: mBaseLayer keeps its previous value
        // and nothing is added to the main layout.
        if (!Constants.isBaseInited()) {
            Constants.toast_text(mContext, "初始化异常");
        } else {
            mBaseLayer = baselayer;
            mBaseLayer.setLayoutParams(mFullScreenPara);
            mBaseLayer.setVisibility(View.VISIBLE);
            mMainLayout.addView(mBaseLayer, mFullScreenPara);
            // On each resize the stored base layout size is refreshed and the base layer's
            // midpoint is reset from it.
            mMainLayout.setSizeChangeListener(new SizeChangeListener() {

                @Override
                public void sizeChanged(int neww, int newh, int oldw, int oldh) {
                    Constants.initBaseLayoutAttrs(neww, newh);
                    if (mBaseLayer != null) {
                        mBaseLayer.ResetMidY();// 当视图大小变化重新设置初始化坐标点
                    }
                    Log.d("mainLayoutSize", "new :" + neww + "," + newh
                            + " old:" + oldw + "," + oldh);
                }
            });

        }

    }

    /**
     * 根据id读取svg
     */
    public SVG changeSvgFromString(int id, Context context) {
        // getFromRaw returns an empty string when reading fails, and that string is handed to the
        // parser as is.
        String string = "" + getFromRaw(id, context);
        return SVGParser.getSVGFromString(string);
    }

    /**
     * 获取到svg文件并转换为字符串
     */
    public String getFromRaw(int id, Context context) {
        // Reads the whole raw resource until end of stream and decodes it as
        // UTF-8. Returns an empty string if opening or reading throws.
        String Result = "";
        try {
            InputStream in = context.getResources().openRawResource(id);
            try {
                //获取文件的字节数
                int lenght = in.available();
                // available() is only an initial capacity hint of at least 32 bytes; the loop
                // reads until end of stream whatever it reports.
                ByteArrayOutputStream out = new ByteArrayOutputStream(Math.max(lenght, 32));
                //创建byte数组
                byte[] buffer = new byte[8192];
                //将文件中的资源读取到byte数组中
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                Result = EncodingUtils.getString(out.toByteArray(), "utf-8");
            } finally {
                // Closing in finally releases the stream even when reading or decoding throws.
                in.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Result;
    }

    /**
     * 设置到当前地图
     */
    public boolean changeMap(ArrayList<POI> poilist, MapInfo maplist) {
        // Returns false with a toast when maplist or its SVG is null. Otherwise the POI bundles
        // are rebuilt first, because the loop below pairs each POI with the bundle at the same
        // index. mBaseLayer must already be set by createMapView.
        boolean isChangeMapSuccsess = false;
        if (maplist != null && maplist.getSvg() != null) {
            setPoilistToMap(poilist);
            Constants.setCurrentMap(maplist);

            // The unstable range is the base layer's map width over the map info's width, times 3,
            // e.g. 2000 / 1000 * 3 = 6.
            mBaseLayer.changeBaseSvg(maplist.getSvg());
            // 重新设置视图范围

            mBaseLayer.setUnstableRange((mBaseLayer.getMapWidth() / maplist
                    .getWidth()) * 3);
            // Starts focused on the map centre with a rate of 2.5; drawNaviFlowtitle may refocus
            // on the route at the end.
            mBaseLayer.setFocusRate(0.5f, 0.5f, 2.5f);
            // 更新poi
            for (int i = 0; i < mPoiList.size() && poilist != null && i < poilist.size(); i++) {
                // Runs to the shorter of the bundle list and poilist. A null or empty poilist adds
                // nothing, and setPoilistToMap then keeps the old bundles.
                POILayer poilayer = new POILayer(Draw_Priority.MIDDLE,
                        poilist.get(i));
                poilayer.setOnClickListener(poilistener);

                Bundle poi = mPoiList.get(i);
                poilayer.setIndex(i);
                // Categories with a special bitmap in Constants are drawn as that icon, the rest
                // as the shop name. Positions are fractions of map size, e.g. x 0.25 on a
                // 2000-wide map gives 500.
                Bitmap teshuPoi = Constants.gettsPOIonMap(poi.getString("Category"));
                if (teshuPoi == null) {
                    poilayer.setDrawStringMid(poi.getString("ShopName"), poi.getFloat("x") * mBaseLayer.getMapWidth(), poi.getFloat("y") * mBaseLayer.getMapHeight(), poiPaint);
                } else {
                    poilayer.setBmpContentMid(teshuPoi, poi.getFloat("x") * mBaseLayer.getMapWidth(),
                            poi.getFloat("y") * mBaseLayer.getMapHeight(), poiPaint);
                }
                // Draw order starts at 4 and rises with the index; the show rate is the display
                // level stored in the bundle.
                poilayer.setOrder(i + 4);
                poilayer.setShow_rate(poi.getFloat("DispLevel"));
                mBaseLayer.AddLayer(poilayer);

            }
            // 画绘制指示线图标
            if (Constants.getgPoiScaleList().size() > 1) {
                // Markers need at least two route points.
                setMidicontoLayer();
            }

            // Called even without a route; it does nothing with fewer than two points.
            drawNaviFlowtitle(Constants.getgPoiScaleList());
            isChangeMapSuccsess = true;
        } else {
            Toast.makeText(mContext, "没有相应的地图", 500).show();
        }
        return isChangeMapSuccsess;
    }

    /**
     * 判断导航起点是否在当前地图
     */
    public boolean judgeNaviLineIscurrentMap(ArrayList<PointScale> poiscalelist,
                                             int m_NaviStart, PointScale m_NaviStartPoi, int m_NaviEnd,
                                             PointScale m_NaviEndPoi) {
        // Returns true when any argument is null or an index is -1, and otherwise only when the
        // current map's floor equals the start point's floor. Valid input also stores the route in
        // Constants and records whether start and end lie on different floors.
        boolean cannotFind = true;
        if (poiscalelist != null && m_NaviStart != -1 && m_NaviEnd != -1
                && m_NaviStartPoi != null && m_NaviEndPoi != null) {
            Constants.setgPoiScaleList(poiscalelist);
            if (m_NaviStartPoi.getFloor() != m_NaviEndPoi.getFloor()) {
                Constants.setLayerNavigation(true);
            } else {
                Constants.setLayerNavigation(false);
            }

            if (Constants.isLayerNavigation()) {
                // Each adjacent pair on different floors overwrites the indices, so the last floor
                // change wins: floors [1, 1, 2, 2] give start 1 and end 2.
                for (int i = 0; i < poiscalelist.size() - 1; i++) {
                    if (poiscalelist.get(i).getFloor() != poiscalelist
                            .get(i + 1).getFloor()) {
                        Constants.mIndexstart = i;
                        Constants.mIndexend = i + 1;
                    }
                }

            } else {
                // Same-floor routes clear both indices, which turns off the floor-change markers
                // and focus.
                Constants.mIndexstart = -1;
                Constants.mIndexend = -1;
            }

            // Reads the map last stored by Constants.setCurrentMap, so the comparison uses the
            // floor from the most recent changeMap.
            cannotFind = Constants.getCurrentMap().getFloorNum() == m_NaviStartPoi
                    .getFloor() ? true : false;
        }
        return cannotFind;
    }

    /**
     * 将视图聚焦到导航路线
     *
     * @param poiscalelist
     */
    private void drawNaviFlowtitle(ArrayList<PointScale> poiscalelist) {
        // With fewer than two points the focus from changeMap stays. On a cross-floor route whose
        // post-change point is on the current floor, focus moves to that point at rate 2.0;
        // otherwise it moves to the first route point. mIndexstart + 1 equals mIndexend as set by
        // judgeNaviLineIscurrentMap.
        if (poiscalelist != null && poiscalelist.size() > 1) {
            if (Constants.mIndexend != -1 && Constants.isLayerNavigation()
                    && Constants.getCurrentMap().getFloorNum() == poiscalelist
                    .get(Constants.mIndexend).getFloor()) {
                PointScale mPoiScale = poiscalelist
                        .get(Constants.mIndexstart + 1);
                mBaseLayer.setFocusRate(mPoiScale.getScaleX(),
                        mPoiScale.getScaleY(), 2.0f);
            } else {
                PointScale mPoiScale = poiscalelist.get(0);
                mBaseLayer.setFocusRate(mPoiScale.getScaleX(),
                        mPoiScale.getScaleY(), 2.0f);
            }
        }

    }

    /**
     * 画标识
     */
    private void setMidicontoLayer() {

        // Only points on the current map's floor get markers: the start icon for the first, the
        // arrow for interior points and the end icon for the last. Callers guarantee at least two
        // points, so the first and last cases never fall on the same index.
        int index = Constants.getgPoiScaleList().size();

        Bitmap bms = Constants.getImageFromAssetsFile("place_icon_start.png",
                mContext);
        Bitmap bml = Constants.getImageFromAssetsFile("line_arr.png", mContext);
        Bitmap bme = Constants.getImageFromAssetsFile("place_icon_end.png",
                mContext);
        Bitmap bmmid = Constants.getImageFromAssetsFile("icon_middle.png",
                mContext);
        for (int i = 0; i < index; i++) {

            if (i == 0
                    && Constants.getCurrentMap().getFloorNum() == Constants
                    .getgPoiScaleList().get(0).getFloor()) {
                Layer iconlayer = new Layer(Draw_Priority.MIDDLE);

                float scaleX = Constants.getgPoiScaleList().get(0).getScaleX();
                float scaleY = Constants.getgPoiScaleList().get(0).getScaleY();

                iconlayer.setSearchBmpContentMid(bms, scaleX
                        * mBaseLayer.getMapWidth(), scaleY
                        * mBaseLayer.getMapHeight(), poiPaint);

                mBaseLayer.AddLayer(iconlayer);

            } else if (i > 0
                    && i < index - 1
                    && Constants.getCurrentMap().getFloorNum() == Constants
                    .getgPoiScaleList().get(i).getFloor()) {
                Layer iconlayer = new Layer(Draw_Priority.MIDDLE);

                float scaleX = Constants.getgPoiScaleList().get(i).getScaleX();
                float scaleY = Constants.getgPoiScaleList().get(i).getScaleY();
                iconlayer.setLineBmpContentMid(bml,
                        scaleX * mBaseLayer.getMapWidth(), scaleY
                                * mBaseLayer.getMapHeight(), poiPaint);
                mBaseLayer.AddLayer(iconlayer);

            }

            if (i == index - 1
                    && Constants.getCurrentMap().getFloorNum() == Constants
                    .getgPoiScaleList().get(index - 1).getFloor()) {
                Layer iconlayer = new Layer(Draw_Priority.MIDDLE);

                float scaleX = Constants.getgPoiScaleList().get(index - 1)
                        .getScaleX();
                float scaleY = Constants.getgPoiScaleList().get(index - 1)
                        .getScaleY();
                iconlayer.setSearchBmpContentMid(bme, scaleX
                        * mBaseLayer.getMapWidth(), scaleY
                        * mBaseLayer.getMapHeight(), poiPaint);
                mBaseLayer.AddLayer(iconlayer);

            }

        }

        // Both floor-change markers use the same bitmap and are kept in fields for later listener
        // attachment. Each is added only when its point lies on the current floor.
        if (Constants.mIndexstart != -1 && Constants.isLayerNavigation()
                && Constants.getCurrentMap().getFloorNum() == Constants
                .getgPoiScaleList().get(Constants.mIndexstart).getFloor()) {
            mMiddleStartpoi = new Layer(Draw_Priority.MIDDLE);
            float scaleX = Constants.getgPoiScaleList()
                    .get(Constants.mIndexstart).getScaleX();
            float scaleY = Constants.getgPoiScaleList()
                    .get(Constants.mIndexstart).getScaleY();

            mMiddleStartpoi.setSearchBmpContentMid(bmmid, scaleX
                    * mBaseLayer.getMapWidth(), scaleY
                    * mBaseLayer.getMapHeight(), poiPaint);

            mBaseLayer.AddLayer(mMiddleStartpoi);

        }

        if (Constants.mIndexend != -1 && Constants.isLayerNavigation()
                && Constants.getCurrentMap().getFloorNum() == Constants
                .getgPoiScaleList().get(Constants.mIndexend).getFloor()) {
            mMiddleEndpoi = new Layer(Draw_Priority.MIDDLE);
            float scaleX = Constants.getgPoiScaleList()
                    .get(Constants.mIndexend).getScaleX();
            float scaleY = Constants.getgPoiScaleList()
                    .get(Constants.mIndexend).getScaleY();

            mMiddleEndpoi.setSearchBmpContentMid(bmmid, scaleX
                    * mBaseLayer.getMapWidth(), scaleY
                    * mBaseLayer.getMapHeight(), poiPaint);

            mBaseLayer.AddLayer(mMiddleEndpoi);
        }

    }

    /**
     * @param buildOnMapListener
     */
    public void setMiddleSpoiListener(EvenListner.OnLayerClickListener buildOnMapListener) {
        // Takes effect only after changeMap has created the start floor-change marker; otherwise
        // the listener is dropped.
        if (mMiddleStartpoi != null) {
            mMiddleStartpoi.setOnClickListener(buildOnMapListener);

        }
    }

    /**
     * @param buildOnMapListener
     */
    public void setMiddleEpoiListener(EvenListner.OnLayerClickListener buildOnMapListener) {
        // Likewise needs the end floor-change marker from changeMap.
        if (mMiddleEndpoi != null) {
            mMiddleEndpoi.setOnClickListener(buildOnMapListener);

        }
    }

    /**
     * Per-POI bundles in the order of the list given to setPoilistToMap; changeMap reads name,
     * category, position and display level from them by index.
     */
    private List<Bundle> mPoiList = new ArrayList<Bundle>();

    public void setPoilistToMap(ArrayList<POI> mFloorPOIList) {
        // A null or empty list leaves the previous bundles in place.
        if (mFloorPOIList != null && mFloorPOIList.size() != 0) {
            mPoiList = new ArrayList<Bundle>();
            for (int i = 0; i < mFloorPOIList.size(); i++) {

                Bundle poi = new Bundle();
                poi.putInt("poiid", mFloorPOIList.get(i).getPOIID());
                poi.putString("Category", mFloorPOIList.get(i).getCategory());
                poi.putString("ShopName", mFloorPOIList.get(i)
                        .getName());

                poi.putString("type", mFloorPOIList.get(i).getType());
                poi.putString("Address", mFloorPOIList.get(i)
                        .getAddress());
                poi.putString("PhoneNum", mFloorPOIList.get(i)
                        .getPhoneNum());
                poi.putString("URL", mFloorPOIList.get(i).getURL());
                poi.putString("NEWS", mFloorPOIList.get(i).getNews());
                poi.putFloat("x", mFloorPOIList.get(i).getX());
                poi.putFloat("y", mFloorPOIList.get(i).getY());
                // The floor number is parsed from the floor name, and the display level is derived
                // from the POI's type rather than its category.
                poi.putInt("z",
                        setFlooridByFloorname(mFloorPOIList.get(i)
                                .getFloorName()));
                poi.putFloat("DispLevel",
                        setDispLevelByCat(mFloorPOIList.get(i).getType()));
                poi.putInt("showfloor", mFloorPOIList.get(i).getDisplevel());
                poi.putInt("floorid", mFloorPOIList.get(i).getFloorID());
                mPoiList.add(poi);

            }

        }
    }

    /**
     * Null or unlisted names give 0.5. Three listed names map to 1, three to 1.5 and one to 2.0.
     */
    public static float setDispLevelByCat(String category) {
        float DispLevel = 0.5f;

        if (category != null) {
            if (category.equals("办公室")) {
                DispLevel = 1f;
            } else if (category.equals("商铺")) {
                DispLevel = 1.5f;
            } else if (category.equals("公共设施")) {
                DispLevel = 1.5f;

            } else if (category.equals("食品")) {
                DispLevel = 1.5f;

            } else if (category.equals("储藏室")) {
                DispLevel = 2.0f;
            } else if (category.equals("休息室")) {
                DispLevel = 1f;
            } else if (category.equals("楼梯")) {
                DispLevel = 1f;
            }

        }
        return DispLevel;
    }

    // POI监听事件
    private EvenListner.OnLayerClickListener poilistener = new EvenListner.OnLayerClickListener() {

        @Override
        public boolean onClick(Layer currentLayer) {
            // The cast holds because changeMap attaches this listener only to POILayer instances;
            // the POI is only logged.
            POILayer POIlayerOnBaseMap = (POILayer) currentLayer;
            POI poi = POIlayerOnBaseMap.getPOI();

            if (poi!=null){
            Log.d("poi", poi.toString() + "");
            }

            return false;
        }

    };

    /**
     * An empty or null name gives -1. A name containing "b" is split on "b" and negated, so "b2"
     * gives -2. Otherwise it is split on "f", so "f12" gives 12.
     */
    private int setFlooridByFloorname(String floorname) {
        int floorid = -1;

        if (TextUtils.isEmpty(floorname)) {
            return floorid;
        }

        String mark = "f";
        if (floorname.contains("b")) {
            mark = "b";
        }
        String[] order = floorname.split(mark);
        floorid = Integer.parseInt(order[1]);
        if (mark.equals("b")) {
            floorid = -floorid;
        }

        return floorid;
    }

}
