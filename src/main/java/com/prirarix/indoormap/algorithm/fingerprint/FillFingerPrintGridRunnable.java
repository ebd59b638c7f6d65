/*
 * Divides a map into square cells whose side is twice gridWide and builds the list of cell centres
 * in the constructor. On run it loads WiFi records for those cells through
 * WifiLocData.extractFromDB, smooths them with GridSmoothing, writes them back and prints that
 * call's return value.
 */
package com.prirarix.indoormap.algorithm.fingerprint;

import com.prirarix.indoormap.algorithm.ApFingerPrintInfo;
import com.prirarix.indoormap.building.MapInfo;
import com.prirarix.indoormap.stuff.Grid;
import com.prirarix.indoormap.stuff.WifiLocData;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class FillFingerPrintGridRunnable implements Runnable {

	public float areaWide; // 地图实际宽
	public float areaLong; // 地图实际高
	public float gridWide; // 格子大小

	public int HGridNum; // 水平格子数
	public int VGridNum; // 垂直格子数
	public int tatolGridNum; // 总格子数

	private MapInfo mMapinfo;// 地图信息

	private List<Grid> ListGridLoc = new ArrayList<Grid>(); // 格子指纹信息

	private static String TAG = "FillFingerPrintGrid";

	/**
	 * 格子id和格子中心坐标（x,y,z）
	 * 
	 * @param areaLong
	 *            地图英长
	 * @param areaWide
	 *            地图宽度
	 * @param gridWide
	 *            格子宽度
	 * @param mapinfo
	 *            地图信息
	 */

	public FillFingerPrintGridRunnable(float areaLong, float areaWide,
			float gridWide, MapInfo mapinfo) {

		this.mMapinfo = mapinfo;
		this.areaLong = areaLong;
		this.areaWide = areaWide;
		this.gridWide = gridWide;
		// Counts truncate: areaLong 62.4 with gridWide 0.5 gives 62 cells, areaWide 24.0 gives 24,
		// 1488 in all.
		HGridNum = (int) (this.areaLong / (gridWide * 2)); // 长边格数
		VGridNum = (int) (this.areaWide / (gridWide * 2)); // 高边格数
		tatolGridNum = HGridNum * VGridNum;

		CalcuAllGrid();
	}

	/**
	 * Selects rows within distance of the centre on both axes, e.g. centre (1.5, 0.5) and distance
	 * 1 give x 0.5 to 2.5 and y -0.5 to 1.5.
	 */
	protected String GetSQLStr(float distance, Grid loc,
			String dbTableName) {
		String sql;
		sql = "select * from " + dbTableName + " where (x >= "
				+ (loc.x - distance) + " AND x<= " + (loc.x + distance)
				+ ") AND (y>= " + (loc.y - distance) + " AND y<= "
				+ (loc.y + distance) + " )";
		System.out.println(sql);
		return sql;
	}

	protected void CalcuAllGrid() {
		// Ids start at 1 and step along v first, so cell (h, v) gets h * VGridNum + v + 1; with
		// gridWide 0.5, h = 1 and v = 0 centre at x 0.5, y 1.5, z always 2.0.
		int id = 1;
		// 计算所有格子的中心坐标
		for (int h = 0; h < HGridNum; h++) {
			for (int v = 0; v < VGridNum; v++) {

				float y = h * gridWide * 2 + gridWide;
				float x = v * gridWide * 2 + gridWide;
				
				float z=(float) 2.0;
				
				ListGridLoc.add(new Grid(id, x, y,z));
				id++;
			}

		}
	}

	public void SmoothGrid() {
		// 格子-指纹计算
		
		
		GridSmoothing gs = new GridSmoothing(ListGridLoc, gridWide,
				mMapinfo);
		List<WifiLocData> list = WifiLocData.extractFromDB(ListGridLoc,
				mMapinfo);
		// A null record list ends the run without smoothing or writing.
		if (list == null) {
			return;
		} else {
			List<WifiLocData> smoothedlist = gs.smoothFpList(list);
			int ret = gs.fillSmoothedData2DB(smoothedlist);
			System.out.println(ret);
		}
		
	}

	// 按照rssi降序排列
	public static class ComparatorRssi implements Comparator<ApFingerPrintInfo> {
		@Override
		public int compare(ApFingerPrintInfo lhs, ApFingerPrintInfo rhs) {
			// Higher average RSSI sorts first: lhs -40 and rhs -60 return -20, placing -40 ahead.
			return rhs.getmWAveageRssi() - lhs.getmWAveageRssi();
		}
	}

	@Override
	public void run() {

		SmoothGrid();

	}

	public static class GridLocation {
		int id;
		public float x;
		public float y;
		public float z;

		public GridLocation(int id, float x, float y, float z) {
			this.id = id;
			this.x = x;
			this.y = y;
			this.z = z;
		}

		/**
		 * Leaves id at its default 0.
		 */
		public GridLocation(float x, float y, float z) {
			this.x = x;
			this.y = y;
			this.z = z;

		}
	};

}
