/*
 * Gathers named constants for malls and their spellings, floor suffixes, zone names and message
 * codes, plus two helpers that match one scan result against a floor's BSSIDs. isThisFloor answers
 * whether the scan's BSSID is in a feature list, and getProbaInFloor sums the probabilities a
 * feature array gives that BSSID. mBSSIDFeatures is a static list shared by every user of the
 * class.
 */
package com.prirarix.indoormap.common;

import com.prirarix.indoormap.algorithm.BSSID;
import com.prirarix.indoormap.algorithm.ScanResult;
import com.prirarix.indoormap.building.MapInfo;

import java.util.ArrayList;

public class BuildingStigma {
	public static final int HTTP_TIME_OUT = 6;
	// 商场
	public static final String RJBuilding19 = "远航19号楼";
	public static final String RJBuildind20 = "远航20号楼";
	public static final String RJBuildind20Spelling = "prirarix20";
	public static final String RJBuildind19Spelling = "prirarix19";
	public static final String JinRongJieWanda = "金融街万达";
	public static final String JinRongJieWandaSpelling = "jinrongjiewanda";
	public static final String WanXiangCheng = "万象城";
	public static final String WanXiangChengSpelling = "wanxiangcheng";
	public static final String SuNing = "苏宁广场";
	public static final String SuNingSpelling = "suning";
	public static final String TaiHe = "五四北泰禾广场";
	public static final String TaiHeSpelling = "taihe";
	public static final String Cangshanwanda = "仓山万达";
	public static final String CangshanwandaSpelling = "cangshanwanda";
	public static final String BaoLong = "宝龙城市广场";
	public static final String BaoLongSpelling = "baolong";
	public static final String RJBuildind26 = "远航26号楼";
	public static final String RJBuildind26Spelling = "prirarix26";
	public static final String Cuiweiguangchang = "翠微广场";
	public static final String CuiweiguangchangSpelling = "cuiwei";

	/**
	 * Holds five of the spellings above; wanxiangcheng, suning, taihe, baolong and jinrongjiewanda
	 * are not in it.
	 */
	public static final String[] Buildings = { CangshanwandaSpelling, RJBuildind19Spelling, RJBuildind20Spelling,
			CuiweiguangchangSpelling, RJBuildind26Spelling };
	// 楼层标识
	public static final String Floor1 = "_1f";
	public static final String Floor1b = "_1b";
	public static final String Floor2 = "_2f";
	public static final String Floor3 = "_3f";
	public static final String Floor4 = "_4f";
	public static final String Floor5 = "_5f";
	public static final String Floor6 = "_6f";
	// 楼层分区名称
	public static final String Jingzhiliren = "精致丽人";
	public static final String Chaoliufushi = "潮流服饰";
	public static final String Shishangqianyan = "时尚前沿";
	public static final String Yundongxiuxian = "运动休闲";
	public static final String Shoujishuma = "手机数码";
	public static final String Jiayaomeizhuan = "佳肴美馔";
	public static final String Taotieshidai = "饕餮食代";
	public static final String Taotiemeishi = "饕餮美食";
	public static final String chaopaishenghuo = "潮派生活";
	public static final String Shishangshenghuo = "食尚生活";
	public static final String Chaoshangmingpin = "潮尚名品";
	public static final String Jiajujiazhuang = "家具家装";
	public static final String Jiayongdianqi = "家用电器";
	public static final String Wangyansanbu = "网研三部";
	public static final String Wangyanqibu = "网研七部";
	public static final String Wangyanyibu = "网研一部";
	public static final String Wangyanshiyibu = "网研十一部";
	public static final String Chengxuyibu = "程序一部";
	public static final int UPDATE_XYZ = 3;
	public static final int UPDATE_MAPINO = 4;
	public static final int WIFI_NO_DATA = 5;
	public static final String UnkownPlace = "UnkownPlace";
	// 特征楼层判别
	public static final int MATCH_BUILDING = 0;
	public static final int MATCH_FLOOR = 1;
	public static final int MATCH_NOTHING = 2;

	/**
	 * Ties a floor name and its MapInfo to the BSSIDs that mark that floor; the fields have
	 * package access, so only code in this package can read or change them, and count starts at 0.
	 */
	public static class FloorFeature {
		String mFloorName;
		MapInfo mMapInfo;
		BSSID[] mFeatureBssid;
		int count;

		public FloorFeature(String floorname, BSSID[] bssids, MapInfo mapinfo) {
			this.mFloorName = floorname;
			this.mFeatureBssid = bssids;
			this.mMapInfo = mapinfo;
			this.count = 0;
		}

		@Override
		public String toString() {
			String ss = "";
			// BSSID strings are joined with no separator between them.
			for (BSSID bssid : mFeatureBssid) {
				ss += bssid.toString();
			}
			return "floorname=" + mFloorName + " bssid=" + ss + " count=" + count + "\n";
		}
	}

	/**
	 * One static list shared by all callers; it starts empty.
	 */
	public static ArrayList<FloorFeature> mBSSIDFeatures = new ArrayList<FloorFeature>();

	/**
	 * Linear scan that stops at the first equal entry; an empty array gives false. The scan's
	 * BSSID string goes through BSSID.getBSSID on each pass and is compared with BSSID.equals, not
	 * as a raw string.
	 */
	public static boolean isThisFloor(ScanResult sr, BSSID[] buildingfloor) {
		boolean find = false;
		for (BSSID bssid : buildingfloor)
			if (bssid.equals(BSSID.getBSSID(sr.BSSID))) {
				find = true;
				break;
			}
		return find;
	}
	
	/**
	 * Each feature adds its probability only if its BSSID equals the scan's, so features A:0.6 and
	 * B:0.3 give 0.6 for a scan of A and 0 for any other BSSID; an empty array gives 0.
	 */
	public static float getProbaInFloor(ScanResult sr, BssidProbability[] bssidFeature) {
		float Probability = 0;
		for (BssidProbability bs : bssidFeature) {
			Probability += bs.getBssidProbability(BSSID.getBSSID(sr.BSSID));
		}
		return Probability;
	}

}
