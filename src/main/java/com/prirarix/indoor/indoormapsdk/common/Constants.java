/*
 * Keeps process-wide static state for the indoor map: screen size and density, the base drawing
 * area, the current map, the POI scale list and a layer-navigation flag. Beside this state sit the
 * bundle key strings and the Chinese names of the facility categories. The dip/px converters only
 * scale once initScreenAttrs has run, and gettsPOIonMap only returns icons once initSPPOIBitmap
 * has loaded them from assets, so those init calls must come first. Everything is static, so every
 * caller in the process reads and overwrites the same values.
 */
package com.prirarix.indoor.indoormapsdk.common;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.widget.Toast;

import com.prirarix.indoor.indoormapsdk.layer.Layer;
import com.prirarix.indoorsdk.algorithm.entity.MapInfo;
import com.prirarix.webservice.gis.entity.PointScale;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class Constants {
	/**
	 * Only initScreenAttrs sets this to true; until then dip2px and px2dip return their input
	 * unscaled.
	 */
	private static boolean inited = false;
	/**
	 * Set by initBaseLayoutAttrs or setBaseInited and read through isBaseInited; only
	 * setBaseInited(false) clears it again.
	 */
	private static boolean baseInited = false;
	private static int ScreenWidth;
	private static int ScreenHeight;
	/**
	 * Written only through setScreenScale; initScreenAttrs leaves it at its default of 0.
	 */
	private static float ScreenScale;
	private static float ScreenDensity;
	public static int dropListLeftPosition;
	public static int dropListRightPosition;
	/**
	 * 商铺页面信息
	 */
	public static final String BUNDLE_POI_NEWS = "NEWS";
	public static final String BUNDLE_POI_CATEGORY = "Category";
	public static final String BUNDLE_POI_URL = "URL";
	public static final String BUNDLE_POI_PHONE = "PhoneNum";
	public static final String BUNDLE_POI_SHOPTYPE = "ShopType";
	public static final String BUNDLE_POI_ADDRESS = "Address";
	public static final String BUNDLE_POI_Y = "y";
	public static final String BUNDLE_POI_X = "x";
	public static final String BUNDLE_POI_Z = "z";
	public static final String BUNDLE_POI_NAMESPELL = "NameSpelling";
	public static final String BUNDLE_POI_SHOPNAME = "ShopName";
	public static final String BUNDLE_POI_ID = "poiid";
	public static final String BUNDLE_POI_HOT = "hot";
	public static final String BUNDLE_POI_SHOWFLOOR = "showfloor";
	public static final String BUNDLE_POI_DISPLEVEL = "DispLevel";

	/**
	 * 楼层页面信息
	 */
	public static final String BUNDLE_MALL_FLOORID = "floorid";
    /**
     * 特殊烽火的type
     */
	public static final String BUNDLE_SPPOI_TYPE = "type";
	/**
	 * 特殊烽火类型
	 */
	public static final String BUNDLE_TYPE_ATMC = "ATM";
	/**
	 * These names are compared by exact, case-sensitive equals in gettsPOIonMap, so a category
	 * spelled any other way gets no icon.
	 */
	public static final String BUNDLE_TYPE_TOILETC = "卫生间";
	public static final String BUNDLE_TYPE_LIFTC = "电梯";
	public static final String BUNDLE_TYPE_ESCALATORC = "扶梯";
	public static final String BUNDLE_TYPE_ENTRYNEXITC = "出入口";
	public static final String BUNDLE_TYPE_LADDERC = "楼梯";
	public static final String BUNDLE_TYPE_HELPC = "查询处";
	/**
	 * 所有类型的bottommenu的icon
	 */
	public static Bitmap ITEMICON;
	/**
	 * Like ITEMICON, this stays null until initSPPOIBitmap loads it, and it remains null if the
	 * asset cannot be read or decoded.
	 */
	public static Bitmap PHOTO;

	private static MapInfo currentMap; // 当前地图
	private static float baseLayoutWidth;
	private static float baseLayoutHeight;
	/**
	 * Starts as an empty list. setgPoiScaleList replaces the reference, and getgPoiScaleList hands
	 * out that same list, so a caller who edits it changes the shared state.
	 */
	private static ArrayList<PointScale> gPoiScaleList = new ArrayList<PointScale>();
	private static boolean isLayerNavigation = false;

	public static ArrayList<PointScale> getgPoiScaleList() {
		return gPoiScaleList;
	}

	public static void setgPoiScaleList(ArrayList<PointScale> gPoiScaleList) {
		Constants.gPoiScaleList = gPoiScaleList;
	}

	public static boolean isLayerNavigation() {
		return isLayerNavigation;
	}

	public static void setLayerNavigation(boolean isLayerNavigation) {
		Constants.isLayerNavigation = isLayerNavigation;
	}

	public static MapInfo getCurrentMap() {
		return currentMap;
	}

	public static void setCurrentMap(MapInfo currentMap) {
		Constants.currentMap = currentMap;
	}

	public static float getBaseLayoutWidth() {
		return baseLayoutWidth;
	}

	public static float getBaseLayoutHeight() {
		return baseLayoutHeight;
	}

	/**
	 * 初始化屏幕属性
	 * 
	 * @param width
	 * @param height
	 */
	public static void initScreenAttrs(int width, int height, float density) {
		// Density is the factor dip2px multiplies by, so a density of 2.0 turns 10dp into 20px.
		ScreenWidth = width;
		ScreenHeight = height;
		ScreenDensity = density;
		inited = true;
	}

	public static void initBaseLayoutAttrs(float width, float height) {
		baseLayoutWidth = width;
		baseLayoutHeight = height;
		// Logs the size to standard output before marking the base area as ready.
		System.out.printf("初始化基层绘图区：%f,%f\n", width, height);
		setBaseInited(true);
	}

	/**
	 * 获取屏幕宽度
	 * 
	 * @return
	 */
	public static int getScreenWidth() {
		return ScreenWidth;
	}

	/**
	 * 获取屏幕高度
	 * 
	 * @return
	 */
	public static int getScreenHeight() {
		return ScreenHeight;
	}

	/**
	 * 获取屏幕PPI参数
	 * 
	 * @return
	 */
	public static float getScreenDensity() {
		return ScreenDensity;
	}

	/**
	 * 将dip转为px
	 * 
	 * @param dpValue
	 * @return
	 */
	public static float dip2px(float dpValue) {
		// Rounds to the nearest whole pixel by adding 0.5 and truncating: 10dp at density 1.75 is
		// 17.5, which plus 0.5 truncates to 18.
		if (inited)
			return (int) (dpValue * ScreenDensity + 0.5f);
		else
			return dpValue;
	}

	/**
	 * 将px转为dip
	 * 
	 * @param pxValue
	 * @return
	 */
	public static float px2dip(float pxValue) {
		// As in dip2px, the result is rounded to a whole unit: 30px at density 2 gives 15.
		if (inited)
			return (int) (pxValue / ScreenDensity + 0.5f);
		else
			return pxValue;
	}

	public static RectF getScaledRect(RectF rect, float scale) {
		RectF result = new RectF();
		// Shrinks the rect about its own center by dividing both sides by scale. A 100x50 rect at
		// scale 2 becomes 50x25 with the same center, a scale below 1 enlarges it, and a scale of
		// 0 gives infinite bounds.
		float dw = rect.width() / scale / 2;
		float dh = rect.height() / scale / 2;
		result.set(rect.centerX() - dw, rect.centerY() - dh, rect.centerX() + dw, rect.centerY() + dh);
		return result;
	}

	public static boolean isBaseInited() {
		return baseInited;
	}

	public static void setBaseInited(boolean baseInited) {
		Constants.baseInited = baseInited;
	}

	public static void toast_text(Context c, String text) {
		// Toast.makeText needs a valid Context, and the toast has to be shown from a thread with a
		// Looper, normally the main thread.
		Toast.makeText(c, text, Toast.LENGTH_SHORT).show();

	}

	public static void toast_text_long(Context c, String text) {
		Toast.makeText(c, text, Toast.LENGTH_LONG).show();

	}

	public static void toast_debug(Context c, String text) {
		// The DEBUG: prefix sets test messages apart from user-facing toasts.
		Toast.makeText(c, "DEBUG:" + text, Toast.LENGTH_SHORT).show();
	}

	public enum Direction {
		UP, DOWN, LEFT, RIGHT
	};

	public static float getScreenScale() {
		return ScreenScale;
	}

	public static void setScreenScale(float screenScale) {
		ScreenScale = screenScale;
	}

	public static Bitmap SPWC;
	public static Bitmap SPLIFT;
	public static Bitmap SPESCALATOR;
	public static Bitmap SPATM;
	public static Bitmap SPEXIT;
	public static Bitmap SPSTAIR;
	public static Bitmap SPRECEPTION;

	public static void initSPPOIBitmap(Context ctx) {
		// Each icon is read synchronously from assets; an icon that fails to load is left null
		// without stopping the others.
		SPWC = getImageFromAssetsFile("public_icon_wc.png", ctx);
		SPLIFT = getImageFromAssetsFile("public_icon_elevator.png", ctx);
		SPESCALATOR = getImageFromAssetsFile("public_icon_escalator.png", ctx);
		SPATM = getImageFromAssetsFile("public_icon_atm.png", ctx);
		SPEXIT = getImageFromAssetsFile("public_icon_exit.png", ctx);
		SPSTAIR = getImageFromAssetsFile("public_icon_stairs.png", ctx);
		SPRECEPTION = getImageFromAssetsFile("public_icon_help.png", ctx);
		ITEMICON = getImageFromAssetsFile("itemicon.png", ctx);
		PHOTO = getImageFromAssetsFile("photo.png", ctx);
	}

	public static Bitmap gettsPOIonMap(String category) {
		// Tests category against the facility names in a fixed order and returns the matching
		// icon. Unknown categories return null, and a null category throws NullPointerException
		// from equals.
		if (category.equals(BUNDLE_TYPE_TOILETC)) {
			return SPWC;
		} else if (category.equals(BUNDLE_TYPE_LIFTC)) {
			return SPLIFT;
		} else if (category.equals(BUNDLE_TYPE_ESCALATORC)) {
			return SPESCALATOR;
		} else if (category.equals(BUNDLE_TYPE_ATMC)) {
			return SPATM;
		} else if (category.equals(BUNDLE_TYPE_ENTRYNEXITC)) {
			return SPEXIT;
		} else if (category.equals(BUNDLE_TYPE_LADDERC)) {
			return SPSTAIR;
		} else if (category.equals(BUNDLE_TYPE_HELPC)) {
			return SPRECEPTION;
		}
		return null;
	}

	public static Layer showedSPPoi;

	public static Bitmap getImageFromAssetsFile(String fileName, Context ctx) {
		Bitmap image = null;
		// Returns null when the asset cannot be opened, after printing the IOException, or when
		// BitmapFactory cannot decode the stream.
		AssetManager am = ctx.getResources().getAssets();
		try {
			InputStream is = am.open(fileName);
			image = BitmapFactory.decodeStream(is);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return image;

	}

	public static int LOCATION_TYPE;
	public static int mIndexstart = -1;
	public static int mIndexend = -1;
	/**
	 * The three codes are distinct (1, 2 and 3), so a receiver can tell the download results apart
	 * by value.
	 */
	public static final int GIS_FLOORS_DOWNLOAD_SUCC = 1;
	public static final int GIS_NAVILINE_DOWNLOAD_SUCC = 2;
	public static final int GIS_FLOORSNAVILINE_DOWNLOAD_SUCC = 3;

};
