/*
 * Smooths per-grid Wi-Fi fingerprints with a weighted 3×3 neighbourhood template and can write the
 * results to XML. smoothFpList sorts the caller's list by grid coordinate and indexes it as Grid
 * to AP list. It then scans a row-major array of cell keys, resolving each cell and its eight
 * neighbours to Grids through a key-to-Grid map. For each AP in the centre cell's data it pools
 * count and level sum from the neighbours carrying that AP, writing into a copy so the source data
 * stays unsmoothed. fillSmoothData2XML writes each resulting element as one XML record.
 */
package com.prirarix.indoormap.algorithm.fingerprint;

import com.prirarix.indoormap.algorithm.ApFingerPrintInfo;
import com.prirarix.indoormap.building.MapInfo;
import com.prirarix.indoormap.stuff.Grid;
import com.prirarix.indoormap.stuff.WifiLocData;
import com.prirarix.indoormap.tools.xml.XMLHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * Implementation of the weight Avg smoothing method For fingerprint data. 使用权重 均值滤波 模板算法
 * 
 *
 */
public class GridSmoothing2 {
	private MapInfo mMapinfo;
	private float gridWide;
	private List<Grid> GridList;
	/**
	 * Rebuilt on each smoothFpList call; its lists are the caller's own and smoothing only reads
	 * them.
	 */
	private HashMap<Grid, List<ApFingerPrintInfo>> grid2Apfg_map;
	/**
	 * Holds the same list objects returned in the results, so the RSSI sort applied after the put
	 * shows here too.
	 */
	private HashMap<Grid, List<ApFingerPrintInfo>> smoothd_grid2Apfg_map;
	private float[][][] gridSmooArray;
	/**
	 * float[] keys hash by identity, so lookups succeed only with the same array instances the
	 * cell array holds.
	 */
	private HashMap<float[], Grid> array2GriyMap;

	/**
	 * @param gridList
	 *            格子列表
	 * @param GridWide
	 *            格子宽度
	 * @param mapinfo
	 *            地图对象信息
	 */
	public GridSmoothing2(List<Grid> gridList, float GridWide, MapInfo mapinfo) {
		this.mMapinfo = mapinfo;
		this.gridWide = GridWide;
		this.GridList = gridList;
		this.grid2Apfg_map = new HashMap<Grid, List<ApFingerPrintInfo>>();
	}

	/**
	 * 对外部传入的待平滑数据，按 Grid 邻域数组和映射表进行加权平滑
	 * 
	 * @param wifilist
	 * @param gridArray_s
	 * @param array2Griy_s
	 * @return
	 */
	public List<WifiLocData> smoothFpList(List<WifiLocData> wifilist,
			float[][][] gridArray_s, HashMap<float[], Grid> array2Griy_s) {
		this.array2GriyMap = array2Griy_s;
		this.gridSmooArray = gridArray_s;

		// The sort reorders the caller's list in place; output order comes from the row-major cell
		// scan below, not from it.
		ApFingerPrintInfo apinfo;
		// 返回点的数据格式为 WifiLocData（Grid grid, List<ApFingerPrintInfo>
		// wifiList）
		List<WifiLocData> returnList = new LinkedList<WifiLocData>();
		// 先进行的默认格子坐标排序
		sortGrid(wifilist);

		// 得到以grid 和相应wifAPlist 为数据形式的Map
		grid2Apfg_map = getMapFromWifiList(wifilist);
		// 用于存储 平滑之后的新数据
		smoothd_grid2Apfg_map = new HashMap<Grid, List<ApFingerPrintInfo>>();

		// 按照行扫描
		for (int i = 0; i <= gridArray_s.length - 1; i++) {
			for (int j = 0; j <= gridArray_s[i].length - 1; j++) {// 循环一整行
				// 获取3*3邻域格子
				Grid[][] grids_smoo = new Grid[3][3];
				for (int y = 0; y < 3; y++) {
					for (int x = 0; x < 3; x++) {
						int xx;
						int yy;

						// Clamping turns -1 into the centre's own index and one past the end into
						// the last index; at cell (0,0) the north and west slots both resolve to
						// the centre, which the cross template then counts three times.
						xx = j + x - 1;
						yy = i + y - 1;
						// 索引边界处理
						xx = xx < 0 ? j + x : xx;
						yy = yy < 0 ? i + y : yy;
						xx = xx > gridArray_s[i].length - 1 ? gridArray_s[i].length - 1
								: xx;
						yy = yy > gridArray_s.length - 1 ? gridArray_s.length - 1
								: yy;
						grids_smoo[y][x] = array2Griy_s.get(gridArray_s[yy][xx]);
					}
				}
				// A centre Grid without fingerprint data gives no output element.
				List<ApFingerPrintInfo> apInfoListMiddle = grid2Apfg_map
						.get(grids_smoo[1][1]);
				// 如果表中该格子没有wifi数据，则跳过进行遍历下一个grid
				if (null != apInfoListMiddle) {

					// The cast requires an ArrayList. Updating a copy keeps grid2Apfg_map
					// unsmoothed, so later cells pool original values, not ones smoothed at an
					// earlier cell.
					List<ApFingerPrintInfo> newListMiddle = cloneArraylist((ArrayList<ApFingerPrintInfo>) apInfoListMiddle);
					// The 3-wide template is the cross {0,1,0},{1,1,1},{0,1,0}, so diagonal
					// neighbours weigh zero.
					MidFilterWindow midFilter = new MidFilterWindow(3);
					int[][] win = midFilter.midWin;
					// 中间列表新的平滑之后的AP数据
					int mLevelSum_sum;
					int count_sum;

					int woo;
					int count_temp;
					int mLevel_temp;

					// Count and level sum become weighted sums over neighbours holding an equal AP
					// entry, without dividing by the weight total. Example: centre count 2 with
					// level sum -120 and north count 3 with -210, other neighbours lacking the AP,
					// gives count 5 and level sum -330.
					for (int k = 0; k < newListMiddle.size(); k++) {
						// 该中心格子的k-ap数据
						apinfo = newListMiddle.get(k);
						mLevelSum_sum = 0;
						count_sum = 0;
						// 遍历平滑邻域中的每个格子
						for (int yy = 0; yy < 3; yy++) {
							for (int xx = 0; xx < 3; xx++) {
								woo = win[yy][xx];
								List<ApFingerPrintInfo> apInfoList = grid2Apfg_map
										.get(grids_smoo[yy][xx]);
								// apInfoList无需克隆
								if (apInfoList != null
										&& apInfoList.contains(apinfo)) {
									count_temp = woo
											* apInfoList.get(apInfoList
													.indexOf(apinfo)).count;
									mLevel_temp = woo
											* apInfoList.get(apInfoList
													.indexOf(apinfo)).mLevelSum;
									mLevelSum_sum += mLevel_temp;
									count_sum += count_temp;
								}
							}
						}
						// 更新newListMiddle
						newListMiddle.get(newListMiddle.indexOf(apinfo)).mLevelSum = mLevelSum_sum;
						newListMiddle.get(newListMiddle.indexOf(apinfo)).count = count_sum;
					}// k

					smoothd_grid2Apfg_map.put(grids_smoo[1][1], newListMiddle);

					// 本次平滑完毕，默认按照强度排序
					Collections.sort(newListMiddle, new ComparatorRssi2());
					returnList.add(new WifiLocData(grids_smoo[1][1],
							newListMiddle));
				}
			}
		}
		return returnList;
	}

	/**
	 * 存储形式转换 (取出原始数据内部保持不变，存储结构转换) List<WifiLocData>=======》Map<Grid,List
	 * <ApFingerPrintInfo>>
	 * 
	 * @param wifilist
	 * @return
	 */
	private HashMap<Grid, List<ApFingerPrintInfo>> getMapFromWifiList(
			List<WifiLocData> wifilist) {
		// Each Grid maps to the element's own list, not a copy; for equal Grids the later element
		// wins.
		HashMap<Grid, List<ApFingerPrintInfo>> retMap = new HashMap<Grid, List<ApFingerPrintInfo>>();
		for (WifiLocData wifidata : wifilist) {
			retMap.put(wifidata.getGrid(), wifidata.getWifidata());
		}
		return retMap;
	}

	/**
	 * 克隆列表中的每个 ApFingerPrintInfo
	 * @param oldlist List<ApFingerPrintInfo>
	 *            原始列表
	 * @return 返回克隆之新列表，内容先等于原始列表；原始列表为null时返回null
	 */
	private List<ApFingerPrintInfo> cloneArraylist(
			ArrayList<ApFingerPrintInfo> oldlist) {
		if (null == oldlist)
			return null;

		ArrayList<ApFingerPrintInfo> newlist = new ArrayList<ApFingerPrintInfo>();
		{
			// Each copy shares apBssid but is a new object, so the counter writes in smoothFpList
			// leave the originals unchanged.
			for (ApFingerPrintInfo apinfo : oldlist) {
				ApFingerPrintInfo fApFingerPrintInfo = new ApFingerPrintInfo(
						apinfo.apBssid);
				fApFingerPrintInfo.set(apinfo.mLevelSum, apinfo.count);
				newlist.add(fApFingerPrintInfo);
			}
		}
		return newlist;
	}

	/**
	 * 将一组List<WifiLocData>的平滑数据 中心grid和AP信号数据 存放在xml中，返回成功写入的条数
	 * 
	 * @param listinput
	 * @param Path
	 * @return
	 */
	public int fillSmoothData2XML(List<WifiLocData> listinput, String Path) {
		// A record whose write throws FileNotFoundException is logged and not counted; the loop
		// goes on.
		int count = 0;
		File file = XMLHelper.creatXMLFile(Path);
		for (WifiLocData wifiloc : listinput) {
			List<ApFingerPrintInfo> data = wifiloc.getWifidata();

			// Each AP appends #SSID,BSSID,frequency,averageRssi; an empty AP list gives an empty
			// string.
			String scandata = "";
			for (int i = 0; i < data.size(); i++) {
				scandata += "#" + data.get(i).getSSID() + ","
						+ data.get(i).apBssid.getBSSID() + ","
						+ data.get(i).apBssid.getFrequency() + ","
						+ data.get(i).getdbmAveageRssi();
			}
			try {
				XMLHelper.writeXMLElement(file, wifiloc.getMeasurementID()+"",
						wifiloc.getGrid().x + "," + wifiloc.getGrid().y,
						wifiloc.getTimestamp()+"", scandata);

				count++;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		return count;
	}

	/**
	 * grid 排序
	 */
	public void sortGrid(List<WifiLocData> smoothedlist) {
		Collections.sort(smoothedlist, new ComparatorGridXY());
	}

	/**
	 * 排序方法,按格子坐标先x后y升序排列
	 * 
	 */
	static class ComparatorGridXY implements Comparator<WifiLocData> {

		@Override
		public int compare(WifiLocData lhs, WifiLocData rhs) {
			// x within 1e-6 counts as equal, and with y also within 1e-6 the result is 0;
			// otherwise exact comparisons decide: (1,2) against (1,5) gives -1 on y, and (1,5)
			// against (2,0) gives -1 on x.
			return (Math.abs(lhs.getGrid().x - rhs.getGrid().x) < 0.000001) ? (Math
					.abs(lhs.getGrid().y - rhs.getGrid().y) < 0.000001) ? 0
					: ((lhs.getGrid().x > rhs.getGrid().x || lhs.getGrid().x == rhs
							.getGrid().x && lhs.getGrid().y > rhs.getGrid().y) ? 1
							: -1)
					: (lhs.getGrid().x > rhs.getGrid().x ? 1 : -1);
		}
	}

	/**
	 * 默认的排序方法,按rssi强度排序之(默认从大到小降序排列)
	 * 
	 */
	public static class ComparatorRssi2 implements Comparator<ApFingerPrintInfo> {

		@Override
		public int compare(ApFingerPrintInfo lhs, ApFingerPrintInfo rhs) {
			// Subtracting lhs from rhs puts the stronger average first: lhs -40 and rhs -70 give
			// -30, so lhs sorts ahead.
			return rhs.getdbmAveageRssi() - lhs.getdbmAveageRssi();
		}
	}

	// getter and setter 方法

	public List<Grid> getGridList() {
		return GridList;
	}

	public void setGridList(List<Grid> gridList) {
		this.GridList = gridList;
	}

	public float getGridWide() {
		return gridWide;
	}

	public void setGridWide(float gridWide) {
		this.gridWide = gridWide;
	}

	public HashMap<Grid, List<ApFingerPrintInfo>> getGrid2Apfg_map() {
		return grid2Apfg_map;
	}

	public void setGrid2Apfg_map(
			HashMap<Grid, List<ApFingerPrintInfo>> grid2Apfg_map) {
		this.grid2Apfg_map = grid2Apfg_map;
	}

	public HashMap<Grid, List<ApFingerPrintInfo>> getSmoothd_grid2Apfg_map() {
		return smoothd_grid2Apfg_map;
	}

	public void setSmoothd_grid2Apfg_map(
			HashMap<Grid, List<ApFingerPrintInfo>> smoothd_grid2Apfg_map) {
		this.smoothd_grid2Apfg_map = smoothd_grid2Apfg_map;
	}

	public MapInfo getmMapinfo() {
		return mMapinfo;
	}

	public void setmMapinfo(MapInfo mMapinfo) {
		this.mMapinfo = mMapinfo;
	}

	public float[][][] getGridArray_s() {
		return gridSmooArray;
	}

	public void setGridArray_s(float[][][] gridArray_s) {
		this.gridSmooArray = gridArray_s;
	}

	public HashMap<float[], Grid> getArray2Griy_s() {
		return array2GriyMap;
	}

	public void setArray2Griy_s(HashMap<float[], Grid> array2Griy_s) {
		this.array2GriyMap = array2Griy_s;
	}

}
