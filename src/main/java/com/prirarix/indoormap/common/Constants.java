/*
 * Collects configuration keys and defaults, runtime settings kept in mutable static fields, bundle
 * keys, a shop-type table with lookups both ways, a timestamp-to-digits converter, and a
 * reflective lookup of MapInfo values by name. The database host, user and key come from system
 * properties read once when the class initializes, each falling back to a built-in default.
 * getMapinfo builds a field name from its arguments and reads that static field of BuildingStigma
 * by reflection, so the naming of those fields and this code must stay in step.
 */
package com.prirarix.indoormap.common;

import com.prirarix.indoormap.building.MapInfo;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Constants {

	public static final String Pound_sign = "#";
	public static final String comma = ",";

	/**
	 * These values are non-final statics, so any code can reassign them at run time.
	 */
	public static class Protocol {
		public static String DATA = "data";
		public static String QUIT = "quit";
	}

	public static final String Point = "point";
	public static final String coord = "coord";
	public static final String pid = "pid";
	public static final String EMPTY = "";
	public static final String timestamp = "timestamp";
	public static final String wifidata = "wifidata";
	// 字符常量
	public static final String MYSQL = "mysql://";
	public static final String JDBC = "jdbc:";
	public final static String CONFIG_ALG_APCOUNT = "AlgAPCount";
	public final static String CONFIG_THRESH_LOC = "LocRssiThreshold";
	public final static String CONFIG_THRESH_SAMPLE = "RssiThreshold";
	public final static String CONFIG_LS_FPDB_NAME = "FgrPrintDBName";
	public final static String CONIFG_lS_FPDB_IP = "FgrPrintDBIP";
	public final static String CONFIG_LS_FPDB_KEY = "FgrPrintDBPassWord";
	public final static String CONFIG_LS_FPDB_USER = "FgrPrintDBUser";
	public final static String CONFIG_LS_FPDB_PORAT = "FgrPrintDBPort";
	public final static String CONFIG_LS_FPSMOOTH_LENTH = "UpPingerSmoothLenth";
	public final static String CONFIG_LS_NET_ALGO_TYPE = "NetSideAlgoType";
	public static final String CONFIG_LS_USER_ALGO_TYPE = "UserSideAlgoType";
	// 默认常量
	public static final String CONFIG_LS_FPDB_NAME_DEFAULT = "TEST";
	public static final String CONIFG_lS_FPDB_IP_DEFAULT = "203.0.113.10";
	public static final String CONFIG_LS_FPDB_KEY_DEFAULT = "YOUR_DB_PASSWORD";
	public static final String CONFIG_LS_FPDB_USER_DEFAULT = "root";
	public static final String CONFIG_LS_FPDB_PORAT_DEFAULT = "3306";
	public static final String CONFIG_LS_FPSMOOTH_LENTH_DEFAULT = "4";
	public static final String CONFIG_LS_DIFF_CACUL = "isUseDIFFtoEuclidean";
	public static final String GUESS = "您是不是要找：";
	public static final String NODESCRIPTION = "没有更多信息";

	public static final String NEARBY = "在您附近：";
	public static final String OTHERPOSITION = "其他位置：";

	public static final String File_rjwalker = "fptest.xml";
	public static final String File_FingerPrint = "RJfingerprint.xml";

	public static final String XMLPath = "";

	// 测试参数
	public static int count;
	public static long collectionStartTime;
	/**
	 * System.getProperty runs once, at class initialization; setting the property after that has
	 * no effect unless the field itself is reassigned.
	 */
	public static String ALIYUN_IP = System.getProperty("ALIYUN_IP", "203.0.113.10");
	public static String PORT = "3306";
	public static String SERVER_NAME = "TEST";
	public static String USER_NAME = System.getProperty("USER_NAME", "root");
	public static String USER_KEY = System.getProperty("USER_KEY", "YOUR_DB_PASSWORD");
	public static int LOOK_BACK_UPON_TIME = 5000;// 5s
	public static boolean isDebug = false;
	public static int NetSideAlgoType = 0;
	public static int UserSideAlgoType = 0;
	/**
	 * The threshold used for locating (-75) sits above the one used for sampling (-90).
	 */
	public static int RssiThreshold_Loc = -75;
	public static int RssiThreshold_Sample = -90;
	public static int AlgAPCount = 3;
	public static boolean isUseDIFFtoEuclidean;
	public static String SmoothLenth = "4";
	public static final boolean saveCrashFile = false;
	public static int Vivolume = 0;

	public static final String LJ_IP = "192.168.23.16";
	public static final String LX_IP = "192.168.23.15";

	// 商家类型
	public static class ShopType {
		public String TypeString;
		public int TypeInt;

		public ShopType(String string, int in) {
			this.TypeString = string;
			this.TypeInt = in;
		}

		/**
		 * Returns the code of the first entry whose name equals SString; an unknown name gives 0,
		 * the same code as unknow, and a null SString throws NullPointerException.
		 */
		public static int getType(String SString) {
			for (int i = 0; i < SHOPTYPE.length; i++) {
				if (SString.equals(SHOPTYPE[i].TypeString)) {
					return SHOPTYPE[i].TypeInt;
				}
			}
			return 0;
		}

		/**
		 * Returns the name of the first entry with code i, so 2 gives live and never cloth, since
		 * both carry 2; a code with no entry gives null.
		 */
		public static String getType(int i) {
			for (int j = 0; j < SHOPTYPE.length; j++) {
				if (i == SHOPTYPE[j].TypeInt) {
					return SHOPTYPE[j].TypeString;
				}
			}
			return null;
		}
	}

	// 商家类型表
	public static ShopType[] SHOPTYPE = { new ShopType("unknow", 0), new ShopType("food", 1),
			new ShopType("live", 2), new ShopType("cloth", 2) };

	// 将时间戳转换为yyyyMMddHHmmssSSS格式的数字
	public static Long timeFormatConvert(Long time) {
		// A new formatter on each call, so concurrent callers never share one SimpleDateFormat;
		// the pattern yields 17 digits, which fit in a long, and the fields follow the JVM default
		// time zone.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmssSSS");
		// A null time fails here with NullPointerException when it is unboxed.
		Date curDate = new Date(time);
		String tmptime = formatter.format(curDate);
		// Parsing the digit string makes a later time compare larger, within one time zone and
		// while the year has four digits.
		return Long.valueOf(tmptime);
	}

	public final static String BUNDLE_SPPOI_X = "x";
	public final static String BUNDLE_SPPOI_Y = "y";
	public final static String BUNDLE_SPPOI_Z = "z";
	public final static String BUNDLE_SPPOI_NAME = "name";
	public final static String BUNDLE_SPPOI_TYPE = "type";
	public final static String BUNDLE_SPPOI_DISTANCE = "distance";
	public final static String BUNDLE_SPPOI_DISPLEVEL = "DispLevel";
	public final static String BUNDLE_SPPOI_PICNAME = "ScenePicName";
	public final static String BUNDLE_POI_X = "x";
	public final static String BUNDLE_POI_Y = "y";
	public final static String BUNDLE_POI_Z = "z";
	public final static String BUNDLE_POI_CATEGORY = "Category";
	public final static String BUNDLE_POI_SHOPTYPE = "ShopType";
	public final static String BUNDLE_POI_SHOPNAME = "ShopName";
	public final static String BUNDLE_POI_NEWS = "NEWS";
	public final static String BUNDLE_POI_DISPLEVEL = "DispLevel";
	public final static String BUNDLE_POI_ADDRESS = "Address";
	public final static String BUNDLE_POI_PHONE = "PhoneNum";
	public final static String BUNDLE_POI_URL = "URL";
	public final static String BUNDLE_POI_NAMESPELL = "NameSpelling";
	public final static String BUNDLE_SHOPNAME = "shopname";
	public final static String BUNDLE_MALL_NAME = "name";
	public final static String BUNDLE_MALL_FLOOR = "floor";
	public final static String BUNDLE_MALL_LATITUDE = "latitude";
	public final static String BUNDLE_MALL_LONGITUDE = "longitude";
	public final static String BUNDLE_MALL_SPELL = "spelling";
	public final static String BUNDLE_TYPE_TOILET = "Toilet";
	public final static String BUNDLE_TYPE_ATM = "ATM";
	public final static String BUNDLE_TYPE_HELP = "Reception";
	public final static String BUNDLE_TYPE_ENTRYNEXIT = "EntrynExit";
	public final static String BUNDLE_TYPE_SCENE = "ScenePic";
	public final static String BUNDLE_TYPE_ESCALATOR = "Escalator";
	public final static String BUNDLE_TYPE_LIFT = "Lift";
	public final static String BUNDLE_TYPE_LADDER = "Stair";

    /**
     * 根据地图名称和楼层信息在BuildingStigma类中找到对应的静态MapInfo实例变量信息
     *
     * @param value 地图名称
     * @param flag 楼层，正数为地上，负数为地下
     * @return 对应的MapInfo
     * @throws Exception
     */
    public static MapInfo getMapinfo(String value, Integer flag) throws Exception {
        MapInfo mapinfo = null;
        Field field = null;
        // The class is found by its string name, so renaming or moving BuildingStigma fails only
        // at run time, with ClassNotFoundException.
        Class<?> demo = Class
                .forName("com.prirarix.indoormap.common.BuildingStigma");
        // The field read is "MI_" + value + "_" + |flag| + "f" or "b". With value "prirarix19", flag
        // 2 reads MI_prirarix19_2f and flag -1 reads MI_prirarix19_1b. flag must be non-null and
        // non-zero: zero leaves field null and the get below throws NullPointerException.
        if (flag > 0) {
            field = demo.getDeclaredField("MI_" + value + "_" + flag
                    + "f");
        } else if (flag < 0) {
            field = demo.getDeclaredField("MI_" + value + "_" + (-flag)
                    + "b");
        }

        // A null instance works only because a static field ignores it. getDeclaredField sees only
        // fields declared in BuildingStigma itself, and an unknown name throws
        // NoSuchFieldException. With no setAccessible call, reading a non-public field throws
        // IllegalAccessException, and a value that is not a MapInfo fails the cast.
        mapinfo = (MapInfo) field.get(mapinfo);
        return mapinfo;
    }

    /**
     * 根据地图名称在BuildingStigma类中找到对应的静态MapInfo实例变量信息
     *
     * @param value 地图名称
     * @return 对应的MapInfo
     * @throws Exception
     */
    public static MapInfo getMapinfo(String value) throws Exception {
        MapInfo mapinfo = null;
        Field field = null;
        Class<?> demo = Class
                .forName("com.prirarix.indoormap.common.BuildingStigma");
        // Same lookup with no floor part added, so value "prirarix19_1f" reads MI_prirarix19_1f.
        field = demo.getDeclaredField("MI_" + value);
        // Reads the static field with a null instance, as above; an unknown name throws
        // NoSuchFieldException.
        mapinfo = (MapInfo) field.get(mapinfo);
        return mapinfo;
    }
}
