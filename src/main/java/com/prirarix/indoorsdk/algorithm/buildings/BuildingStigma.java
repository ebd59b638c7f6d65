/*
 * Collects building-wide constants and a floor-matching helper for the indoor positioning code:
 * display names and lower-case spellings of buildings, the Buildings list of spellings, a
 * placeholder MapInfo for an unknown place, floor suffixes, and integer codes for match and update
 * events. It also holds public static, mutable BSSID arrays and lists shared by every caller, plus
 * FloorFeature records that pair a floor name with its characteristic access points and map.
 * isThisFloor tests one scan result against such an array through BSSID.equals.
 */
package com.prirarix.indoorsdk.algorithm.buildings;

import android.net.wifi.ScanResult;

import com.prirarix.indoorsdk.algorithm.entity.BSSID;
import com.prirarix.indoorsdk.algorithm.entity.MapInfo;

import java.util.ArrayList;

public class BuildingStigma
{

    public static final String Jingzhiliren = "精致丽人";
    public static final String chaopaishenghuo = "潮派生活";
    public static final String Cuiweiguangchang = "翠微广场";
    public static final String Jiayaomeizhuan = "佳肴美馔";
    public static final String WanXiangCheng = "万象城";
    public static final String ResearchCenter = "研发中心";
    public static final String Wangyanyibu = "网研一部";
    public static final String Wangyansanbu = "网研三部";
    public static final String Wangyanqibu = "网研七部";
    public static final String Wangyanshiyibu = "网研十一部";
    public static final String Yundongxiuxian = "运动休闲";
    public static final String Shoujishuma = "手机数码";
    public static final String Jiajujiazhuang = "家具家装";
    public static final String Shishangqianyan = "时尚前沿";
    public static final String Jiayongdianqi = "家用电器";
    public static final String Chaoliufushi = "潮流服饰";
    public static final String TaiHe = "五四北泰禾广场";
    public static final String Chengxuyibu = "程序一部";
    public static final String Taotiemeishi = "饕餮美食";
    public static final String Shishangshenghuo = "食尚生活";
    public static final String Taotieshidai = "饕餮食代";
    public static final String Chaoshangmingpin = "潮尚名品";
    public static final String BaoLong = "宝龙城市广场";
    public static final String SuNing = "苏宁广场";
    public static final String Cangshanwanda = "仓山万达";
    public static final String JinRongJieWanda = "金融街万达";
    public static final String WanXiangChengSpelling = "wanxiangcheng";

    public static final String RJRegion = "锐捷园区";
    public static final String RJBuilding20 = "锐捷20号楼";
    public static final String RJBuilding19 = "锐捷19号楼";
    public static final String RJBuilding26 = "锐捷26号楼";
    public static final String RJBuilding32 = "锐捷32号楼";

    public static final String RJRegionSpelling = "ruijieyuanqu";
    public static final String RJBuildind20Spelling = "prirarix20";
    public static final String RJBuildind19Spelling = "prirarix19";
    public static final String RJBuildind26Spelling = "prirarix26";
    public static final String RJBuildind32Spelling = "prirarix32";
    public static final String CuiweiguangchangSpelling = "cuiwei";

    public static final String CangshanwandaSpelling = "cangshanwanda";
    public static final String JinRongJieWandaSpelling = "jinrongjiewanda";
    public static final String TaiHeSpelling = "taihe";
    public static final String SuNingSpelling = "suning";
    public static final String BaoLongSpelling = "baolong";

    /**
     * Holds nine spellings in a fixed order; RJRegionSpelling, RJBuildind32Spelling and
     * CuiweiguangchangSpelling are declared above but are not in this array.
     */
    public static final String[] Buildings = new String[]
    { CangshanwandaSpelling, RJBuildind19Spelling, RJBuildind20Spelling, RJBuildind26Spelling, JinRongJieWandaSpelling, TaiHeSpelling,
            SuNingSpelling, BaoLongSpelling, WanXiangChengSpelling };

    /**
     * Built with the metadata constructor: every name field is UnkownPlace, and floorType is the
     * four-letter text null rather than a null reference. floorID stays 0 and MapInfo equality
     * compares only floorID, so any other map whose floorID is 0 equals this one.
     */
    public static final MapInfo MI_UNKNOWN = new MapInfo("UnkownPlace", "UnkownPlace", "UnkownPlace", 1, 1, 1, -135, 1, "null");

    /**
     * Each suffix starts with an underscore, which MapInfo.getBuildingName relies on to cut a map
     * name; taihe plus Floor1 gives taihe_1f, which maps back to taihe.
     */
    public static final String Floor1 = "_1f";
    public static final String Floor2 = "_2f";
    public static final String Floor3 = "_3f";
    public static final String Floor4 = "_4f";
    public static final String Floor5 = "_5f";
    public static final String Floor6 = "_6f";
    public static final String Floor1b = "_1b";
    public static final String UnkownPlace = "UnkownPlace";

    /**
     * Every code below has a different value (0 to 14 and 19 to 21), so they can serve as switch
     * cases, though the values are not in declaration order.
     */
    public final static int MATCH_BUILDING = 0;
    public final static int MATCH_FLOOR = 1;
    public final static int MATCH_NOTHING = 2;
    public final static int HTTP_TIME_OUT = 6;
    public final static int WIFI_NO_DATA = 5;
    public final static int UPDATE_XYZ = 3;
    public final static int UPDATE_MAPINO = 4;
    public final static int DOWNLOAD_FAIL = 8;
    public final static int MATCH_FOR_SEL = 7;
    public final static int CHANGE_MAP = 14;
    public final static int MATCH_POI = 9;
    public final static int GIS_FLOORS_DOWNLOAD_SUCC = 10;
    public final static int GIS_BUILDINGS_DOWNLOAD_SUCC = 11;
    public final static int GIS_SELFLOOR_SUCC = 12;
    public final static int UPDATE_COUNTER = 13;
    public static final int INDOORLOCATION_SUCC = 20;
    public static final int GIS_FLOORPOI_DOWNLOAD_SUCC = 19;
    public static final int UPDATE_DIRECTION = 21;

    // 翠微wifi映射关系
    public static BSSID[] mBSSIDCuiWei_1f = new BSSID[0];
    /**
     * Like the array above, these start with zero entries, so isThisFloor against any of them
     * returns false until a new array is assigned; the fields are static and not final, so an
     * assignment is seen by every user.
     */
    public static BSSID[] mBSSIDCuiWei_2f = new BSSID[0];
    public static BSSID[] mBSSIDCuiWei_3f = new BSSID[0];
    public static BSSID[] mBSSIDCuiWei_4f = new BSSID[0];

    public static ArrayList<BSSID[]> mBSSID_CuiWei = new ArrayList<BSSID[]>();

    public static ArrayList<FloorFeature> mBSSIDFeatures = new ArrayList<BuildingStigma.FloorFeature>();

    /**
     * count starts at 0 and is a public field that callers change directly; mFeatureBssid must not
     * be null, because toString loops over it.
     */
    public static class FloorFeature
    {
        public String mFloorName;
        public BSSID[] mFeatureBssid;
        public MapInfo mMapInfo;
        public int count;

        public FloorFeature(String floorName, BSSID[] bssid, MapInfo map)
        {
            super();
            mFloorName = floorName;
            mFeatureBssid = bssid;
            mMapInfo = map;
            count = 0;
        }

        @Override
        public String toString()
        {
            String ss = "";
            for (BSSID bssid : mFeatureBssid)
            {
                ss += bssid.toString();
            }
            return "floorname=" + mFloorName + " bssid=" + ss + " count=" + count + "\n";
        }
    }

    /**
     * Returns true as soon as any entry of buildingfloor equals the scanned access point, and
     * false for an empty array. The scan's BSSID text is wrapped anew by BSSID.getBSSID on each
     * pass; a null sr.BSSID gives null, which equals rejects, so the result is false.
     */
    public static boolean isThisFloor(ScanResult sr, BSSID[] buildingfloor)
    {
        boolean flag = false;
        for (BSSID bssid : buildingfloor)
        {
            if (bssid.equals(BSSID.getBSSID(sr.BSSID)))
            {
                flag = true;
                break;
            }
        }

        return flag;
    }

}
