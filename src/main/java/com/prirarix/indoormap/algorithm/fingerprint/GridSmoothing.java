/*
 * Smooths Wi-Fi fingerprints laid out on a grid by adding each grid point's per-AP level sums and
 * counts to those of its neighbours two grid steps away along y and x. Input comes either from a
 * MySQL table read row by row or from a list of WifiLocData. The unsmoothed lists sit in
 * GridListMap and the results go to a separate smoothdGridMap, so neighbours are always read from
 * unsmoothed data. The smoothed lists are then sorted strongest first and written to a
 * per-building table or to an XML file. One of the smoothing methods must run before
 * fillSmoothedData2DB, which reads smoothdGridMap.
 */
package com.prirarix.indoormap.algorithm.fingerprint;

import com.mysql.jdbc.ResultSetMetaData;
import com.prirarix.indoormap.algorithm.ApFingerPrintInfo;
import com.prirarix.indoormap.building.MapInfo;
import com.prirarix.indoormap.stuff.Grid;
import com.prirarix.indoormap.stuff.WifiLocData;
import com.prirarix.indoormap.tools.MySQLTool;
import com.prirarix.indoormap.tools.PropertyTools;
import com.prirarix.indoormap.tools.xml.XMLHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class GridSmoothing {
	private String TAG = "GridSmoothing"; 
	/**
	 * Per-grid working lists shared by every smoothing method and overwritten on each loop pass,
	 * so calls on one instance must not overlap.
	 */
	private List<ApFingerPrintInfo> mListMiddle;
	private List<ApFingerPrintInfo> mListBehind;
	private List<ApFingerPrintInfo> mListInfront;
	private List<ApFingerPrintInfo> mListRight;
	private List<ApFingerPrintInfo> mListLeft;
	private int mSmoothWinLen = 3;
	private MapInfo mMapinfo;
	private List<Grid> ListGridLoc;//确定所有平滑后的Grid位置
	/**
	 * Neighbours are looked up at 2*gridWide; with gridWide 1, the point (10,20) pairs with
	 * (10,18), (10,22), (8,20) and (12,20).
	 */
	private float gridWide;//grid之间的间隔
	private HashMap<Grid,List<ApFingerPrintInfo>> GridListMap;//不平滑之前的map
	/**
	 * Stays null until SmoothingGridDB2 or one of the smoothFpList methods builds it.
	 */
	private HashMap<Grid,List<ApFingerPrintInfo>> smoothdGridMap;//平滑之后的map,避免覆盖原始数据
	
	/**
	 * Starts with an empty GridListMap; smoothdGridMap is not created here.
	 */
	public GridSmoothing(List<Grid> ListGridLoc,float GridWide,MapInfo mapinfo){//Smoothing from DB
		mMapinfo=mapinfo;
		gridWide=GridWide;
		this.ListGridLoc=ListGridLoc;
		GridListMap=new HashMap<Grid,List<ApFingerPrintInfo>>();
		// The ColumnNum config property must parse as an integer, or Integer.valueOf throws and
		// construction fails.
		int ColumnNum=Integer.valueOf(PropertyTools.getConfigs().getProperty("ColumnNum"));
		String building=mMapinfo.getBuildingName();
	}
	
	/**
	 * Y-only smoothing with one database query per neighbour; it changes each middle list in place
	 * and stores it in GridListMap.
	 */
	public void SmoothingGridDB(){
		for(Grid grid:ListGridLoc){
			if(grid.x==71f&&grid.y==61f){
				
			}
			// Each call opens a new query, so a grid costs three queries; behind and in front are
			// y+2*gridWide and y-2*gridWide.
			mListMiddle=getListFromDB(grid);
			mListBehind=getListFromDB(new Grid(grid.x,grid.y+gridWide*2,grid.z));
			mListInfront=getListFromDB(new Grid(grid.x,grid.y-gridWide*2,grid.z));
			if(mListBehind==null||mListInfront==null||mListMiddle==null){
				continue;
			}
			Iterator<ApFingerPrintInfo> iter=mListInfront.iterator();
			ApFingerPrintInfo apinfo;
			ApFingerPrintInfo apinfo2;
			while(iter.hasNext()){
				apinfo=iter.next();
				// Sums add straight into the middle entry, e.g. middle -120/2, front -70/1 and
				// behind -65/1 give -255/4, keeping sum and count paired.
				if(mListMiddle.contains(apinfo)&&mListBehind.contains(apinfo)){//相交，平滑
					mListMiddle.get(mListMiddle.indexOf(apinfo)).mLevelSum+=apinfo.mLevelSum+mListBehind.get(mListBehind.indexOf(apinfo)).mLevelSum;
					mListMiddle.get(mListMiddle.indexOf(apinfo)).count+=apinfo.count+mListBehind.get(mListBehind.indexOf(apinfo)).count;//总次数加起来
				}
				// The new entry takes only the front and behind totals, because middle had no
				// reading for this AP.
				if(!mListMiddle.contains(apinfo)&&mListBehind.contains(apinfo)){//Behind有，Middle无，填Middle
					apinfo2=new ApFingerPrintInfo(apinfo.apBssid.getBSSID());
					apinfo2.set(apinfo.mLevelSum+mListBehind.get(mListBehind.indexOf(apinfo)).mLevelSum, apinfo.count+mListBehind.get(mListBehind.indexOf(apinfo)).count);
					mListMiddle.add(apinfo2);
				}
			}
			this.GridListMap.put(grid,mListMiddle);
		}
	}

	/**
	 * Loads the whole fingprint_grid table into GridListMap, then smooths each point along y and x
	 * into smoothdGridMap; an SQLException from the query propagates after the finally block
	 * closes the result set and statement.
	 */
	public void SmoothingGridDB2() throws SQLException{
		Connection con=MySQLTool.getConnection();
		Statement stmt=MySQLTool.getStatement(con);
		String sql="select * from fingprint_grid order by x,y";
		ResultSet rs=null;
		try {
		rs=stmt.executeQuery(sql);
		ResultSetMetaData meta = (ResultSetMetaData) rs.getMetaData();
		int columnNum=meta.getColumnCount();
		while (rs.next()) { 
			  float ix = rs.getFloat("x");
			  float iy = rs.getFloat("y");
			  float iz = rs.getFloat("z");
			  Grid locGrid=new Grid(ix,iy,iz);
			  List<ApFingerPrintInfo> list=new ArrayList<>();
			  int i=1;
			  // Columns ap_bssidN, ap_rssiN and countN are read for N=1,2,… until a null BSSID, or
			  // until a missing column throws and ends the row early, keeping the APs already
			  // read; the stored average times its count rebuilds the level sum, e.g. -60 with
			  // count 3 gives -180.
			  try {
				   while(rs.getString("ap_bssid"+i)!=null){
					 ApFingerPrintInfo apinfo= new ApFingerPrintInfo(rs.getString("ap_bssid"+i));
					   int rssi=rs.getInt("ap_rssi"+i);
					   int k=rs.getInt("count"+i);
					  apinfo.set(rssi*k,k);
					  list.add(apinfo);
					  i++;
				  }	
			} catch (Exception e) {
				System.out.println("SmoothingGridDB2 no such column");
			} 
			  // Points are keyed by a new Grid, so a later neighbour lookup matches only if Grid
			  // equality accepts the recomputed float coordinates.
			  GridListMap.put(locGrid, list);
		}
		} finally {
			if(rs != null) rs.close();
			stmt.close();
		}
		this.smoothdGridMap=new HashMap<>();
		/*
		 * 初始化，确定smoothdGridMap的key列表
		 * GridListMap已有Grid的所有位置和数据
		 * 拷贝ArrayList
		 * */
		ApFingerPrintInfo apinfo,apinfo2;
		Set<Grid> locSet=GridListMap.keySet();
		// Neighbours come from GridListMap, never from smoothdGridMap, so the result for a point
		// does not depend on HashMap iteration order.
		for(Grid grid:locSet){
			if(grid.x==9f&&grid.y==41f){
				System.out.print("tt");
			}
			mListMiddle=GridListMap.get(grid);
			mListBehind=GridListMap.get(new Grid(grid.x,grid.y+2*gridWide,grid.z));
			mListInfront=GridListMap.get(new Grid(grid.x,grid.y-2*gridWide,grid.z));
			mListLeft=GridListMap.get(new Grid(grid.x+2*gridWide,grid.y,grid.z));
			mListRight=GridListMap.get(new Grid(grid.x-2*gridWide,grid.y,grid.z));
			// The copy takes the additions, leaving the unsmoothed list intact for other points
			// that use it as a neighbour; the cast needs GridListMap values to be ArrayList or
			// null.
			List<ApFingerPrintInfo> newListMiddle=cloneArraylist((ArrayList<ApFingerPrintInfo>) mListMiddle);
			if(mListBehind!=null&&mListInfront!=null&&mListMiddle!=null){
				Iterator<ApFingerPrintInfo> iter=mListInfront.iterator();
				while(iter.hasNext()){
					apinfo=iter.next();
					if(mListMiddle.contains(apinfo)&&mListBehind.contains(apinfo)){//相交，平滑
						// The total from the front and behind readings is added onto the copied
						// middle entry; an AP found in all five lists collects the Y and X totals
						// on the same entry.
						int levelsum=apinfo.mLevelSum+mListBehind.get(mListBehind.indexOf(apinfo)).mLevelSum;
						int count=apinfo.count+mListBehind.get(mListBehind.indexOf(apinfo)).count;
						newListMiddle.get(newListMiddle.indexOf(apinfo)).mLevelSum+=levelsum;
						newListMiddle.get(newListMiddle.indexOf(apinfo)).count+=count;//总次数加起来
					}
					// Fills a gap only when both y neighbours have the AP, so the new entry
					// averages the two sides.
					if(!mListMiddle.contains(apinfo)&&mListBehind.contains(apinfo)
							&&mListInfront.contains(apinfo)){//Behind有，Middle无,Infront有填Middle,双向平滑
						apinfo2=new ApFingerPrintInfo(apinfo.apBssid.getBSSID());
						int levelsum=apinfo.mLevelSum+mListBehind.get(mListBehind.indexOf(apinfo)).mLevelSum;
						int count=apinfo.count+mListBehind.get(mListBehind.indexOf(apinfo)).count;
						apinfo2.set(levelsum, count);
						newListMiddle.add(apinfo2);
					}
				}
			}
			// This X pass smooths only APs of the unsmoothed mListMiddle, and adds an AP only
			// when newListMiddle, as changed by the Y pass, does not hold it yet.
			if(mListRight!=null&&mListLeft!=null&&mListMiddle!=null){
				Iterator<ApFingerPrintInfo> iter=mListLeft.iterator();
				while(iter.hasNext()){
					apinfo=iter.next();
					if(mListMiddle.contains(apinfo)&&mListRight.contains(apinfo)){//相交，平滑
						int levelsum=apinfo.mLevelSum+mListRight.get(mListRight.indexOf(apinfo)).mLevelSum;
						int count=apinfo.count+mListRight.get(mListRight.indexOf(apinfo)).count;
						newListMiddle.get(newListMiddle.indexOf(apinfo)).mLevelSum+=levelsum;
						newListMiddle.get(newListMiddle.indexOf(apinfo)).count+=count;//总次数加起来
					}
					if(!newListMiddle.contains(apinfo)&&mListLeft.contains(apinfo)
							&&mListRight.contains(apinfo)){//Left有，Middle无,Right有填Middle,双向平滑
						apinfo2=new ApFingerPrintInfo(apinfo.apBssid.getBSSID());
						int levelsum=mListLeft.get(mListLeft.indexOf(apinfo)).mLevelSum+mListRight.get(mListRight.indexOf(apinfo)).mLevelSum;
						int count=mListLeft.get(mListLeft.indexOf(apinfo)).count+mListRight.get(mListRight.indexOf(apinfo)).count;
						apinfo2.set(levelsum, count);
						newListMiddle.add(apinfo2);
					}
				}
			}
			// Sorting is left to the writers; here the list keeps the middle's order followed by
			// the added APs.
			smoothdGridMap.put(grid, newListMiddle);//一个Grid平滑处理完毕
		}
	}
	/**
	 * Same smoothing as SmoothingGridDB2, but the input is a list of WifiLocData instead of the
	 * database; gridArray is not read.
	 */
	public List<WifiLocData> smoothFpList(List<WifiLocData> wifilist,float[][][] gridArray){
		List<WifiLocData> retlist = new LinkedList<>();
		// Every input point becomes a key; a point appearing twice keeps the later list, as in
		// getMapFromWifiList.
		this.GridListMap=this.getMapFromWifiList(wifilist);//初始化所有待平滑点
		this.smoothdGridMap=new HashMap<>();//平滑后的表
		/*
		 * 初始化，确定smoothdGridMap的key列表
		 * GridListMap已有Grid的所有位置和数据
		 * 拷贝ArrayList
		 * */
		ApFingerPrintInfo apinfo,apinfo2;
		Set<Grid> locSet=GridListMap.keySet();
		for(Grid grid:locSet){
			mListMiddle=GridListMap.get(grid);
			mListBehind=GridListMap.get(new Grid(grid.x,grid.y+2*gridWide,grid.z));
			mListInfront=GridListMap.get(new Grid(grid.x,grid.y-2*gridWide,grid.z));
			mListLeft=GridListMap.get(new Grid(grid.x+2*gridWide,grid.y,grid.z));
			mListRight=GridListMap.get(new Grid(grid.x-2*gridWide,grid.y,grid.z));
			List<ApFingerPrintInfo> newListMiddle=cloneArraylist((ArrayList<ApFingerPrintInfo>) mListMiddle);
			if(mListBehind!=null&&mListInfront!=null&&mListMiddle!=null){//平滑Y
				Iterator<ApFingerPrintInfo> iter=mListInfront.iterator();
				while(iter.hasNext()){
					apinfo=iter.next();
					if(mListMiddle.contains(apinfo)&&mListBehind.contains(apinfo)){//相交，平滑
						int levelsum=apinfo.mLevelSum+mListBehind.get(mListBehind.indexOf(apinfo)).mLevelSum;
						int count=apinfo.count+mListBehind.get(mListBehind.indexOf(apinfo)).count;
						newListMiddle.get(newListMiddle.indexOf(apinfo)).mLevelSum+=levelsum;
						newListMiddle.get(newListMiddle.indexOf(apinfo)).count+=count;//总次数加起来
					}
					if(!mListMiddle.contains(apinfo)&&mListBehind.contains(apinfo)
							&&mListInfront.contains(apinfo)){//Behind有，Middle无,Infront有填Middle,双向平滑
						apinfo2=new ApFingerPrintInfo(apinfo.apBssid.getBSSID());
						int levelsum=apinfo.mLevelSum+mListBehind.get(mListBehind.indexOf(apinfo)).mLevelSum;
						int count=apinfo.count+mListBehind.get(mListBehind.indexOf(apinfo)).count;
						apinfo2.set(levelsum, count);
						newListMiddle.add(apinfo2);
					}
				}
			}
			if(mListRight!=null&&mListLeft!=null&&mListMiddle!=null){//平滑X
				Iterator<ApFingerPrintInfo> iter=mListLeft.iterator();
				while(iter.hasNext()){
					apinfo=iter.next();
					if(mListMiddle.contains(apinfo)&&mListRight.contains(apinfo)){//相交，平滑
						int levelsum=apinfo.mLevelSum+mListRight.get(mListRight.indexOf(apinfo)).mLevelSum;
						int count=apinfo.count+mListRight.get(mListRight.indexOf(apinfo)).count;
						newListMiddle.get(newListMiddle.indexOf(apinfo)).mLevelSum+=levelsum;
						newListMiddle.get(newListMiddle.indexOf(apinfo)).count+=count;//总次数加起来
					}
					if(!newListMiddle.contains(apinfo)&&mListLeft.contains(apinfo)
							&&mListRight.contains(apinfo)){//Left有，Middle无,Right有填Middle,双向平滑
						apinfo2=new ApFingerPrintInfo(apinfo.apBssid.getBSSID());
						int levelsum=mListLeft.get(mListLeft.indexOf(apinfo)).mLevelSum+mListRight.get(mListRight.indexOf(apinfo)).mLevelSum;
						int count=mListLeft.get(mListLeft.indexOf(apinfo)).count+mListRight.get(mListRight.indexOf(apinfo)).count;
						apinfo2.set(levelsum, count);
						newListMiddle.add(apinfo2);
					}
				}
			}
			smoothdGridMap.put(grid, newListMiddle);//一个Grid平滑处理完毕
			// The sort also reorders the list held in smoothdGridMap, since both refer to the same
			// list.
			Collections.sort(newListMiddle,new ComparatorRssi2());
			retlist.add(new WifiLocData(grid, newListMiddle));
		}
		// The returned order follows HashMap iteration, which has no defined order; sortGrid puts
		// it in x, then y order.
		return retlist;
	}
	/*
	 * 二维
	 * */
	public List<WifiLocData> smoothFpList(List<WifiLocData> wifilist){
		// Two-argument-free variant with the same Y then X smoothing, returning one sorted
		// WifiLocData per input point.
		List<WifiLocData> retlist = new LinkedList<>();
		GridListMap=getMapFromWifiList(wifilist);//初始化所有待平滑点
		this.smoothdGridMap=new HashMap<>();//平滑后的表
		/*
		 * 初始化，确定smoothdGridMap的key列表
		 * GridListMap已有Grid的所有位置和数据
		 * 拷贝ArrayList
		 * */
		ApFingerPrintInfo apinfo,apinfo2;
		Set<Grid> locSet=GridListMap.keySet();
		for(Grid grid:locSet){
			mListMiddle=GridListMap.get(grid);
			mListBehind=GridListMap.get(new Grid(grid.x,grid.y+2*gridWide,grid.z));
			mListInfront=GridListMap.get(new Grid(grid.x,grid.y-2*gridWide,grid.z));
			mListLeft=GridListMap.get(new Grid(grid.x+2*gridWide,grid.y,grid.z));
			mListRight=GridListMap.get(new Grid(grid.x-2*gridWide,grid.y,grid.z));
			// Input lists must be ArrayList instances, or this cast throws ClassCastException.
			List<ApFingerPrintInfo> newListMiddle=cloneArraylist((ArrayList<ApFingerPrintInfo>) mListMiddle);
			if(mListBehind!=null&&mListInfront!=null&&mListMiddle!=null){//平滑Y
				Iterator<ApFingerPrintInfo> iter=mListInfront.iterator();
				while(iter.hasNext()){
					apinfo=iter.next();
					if(mListMiddle.contains(apinfo)&&mListBehind.contains(apinfo)){//相交，平滑
						int levelsum=apinfo.mLevelSum+mListBehind.get(mListBehind.indexOf(apinfo)).mLevelSum;
						int count=apinfo.count+mListBehind.get(mListBehind.indexOf(apinfo)).count;
						newListMiddle.get(newListMiddle.indexOf(apinfo)).mLevelSum+=levelsum;
						newListMiddle.get(newListMiddle.indexOf(apinfo)).count+=count;//总次数加起来
					}
					if(!mListMiddle.contains(apinfo)&&mListBehind.contains(apinfo)
							&&mListInfront.contains(apinfo)){//Behind有，Middle无,Infront有填Middle,双向平滑
						apinfo2=new ApFingerPrintInfo(apinfo.apBssid.getBSSID());
						int levelsum=apinfo.mLevelSum+mListBehind.get(mListBehind.indexOf(apinfo)).mLevelSum;
						int count=apinfo.count+mListBehind.get(mListBehind.indexOf(apinfo)).count;
						apinfo2.set(levelsum, count);
						newListMiddle.add(apinfo2);
					}
				}
			}
			if(mListRight!=null&&mListLeft!=null&&mListMiddle!=null){//平滑X
				Iterator<ApFingerPrintInfo> iter=mListLeft.iterator();
				while(iter.hasNext()){
					apinfo=iter.next();
					if(mListMiddle.contains(apinfo)&&mListRight.contains(apinfo)){//相交，平滑
						int levelsum=apinfo.mLevelSum+mListRight.get(mListRight.indexOf(apinfo)).mLevelSum;
						int count=apinfo.count+mListRight.get(mListRight.indexOf(apinfo)).count;
						newListMiddle.get(newListMiddle.indexOf(apinfo)).mLevelSum+=levelsum;
						newListMiddle.get(newListMiddle.indexOf(apinfo)).count+=count;//总次数加起来
					}
					if(!newListMiddle.contains(apinfo)&&mListLeft.contains(apinfo)
							&&mListRight.contains(apinfo)){//Left有，Middle无,Right有填Middle,双向平滑
						apinfo2=new ApFingerPrintInfo(apinfo.apBssid.getBSSID());
						int levelsum=mListLeft.get(mListLeft.indexOf(apinfo)).mLevelSum+mListRight.get(mListRight.indexOf(apinfo)).mLevelSum;
						int count=mListLeft.get(mListLeft.indexOf(apinfo)).count+mListRight.get(mListRight.indexOf(apinfo)).count;
						apinfo2.set(levelsum, count);
						newListMiddle.add(apinfo2);
					}
				}
			}
			smoothdGridMap.put(grid, newListMiddle);//一个Grid平滑处理完毕
			Collections.sort(newListMiddle,new ComparatorRssi2());
			retlist.add(new WifiLocData(grid, newListMiddle));
		}
		return retlist;
	}
	/**
	 * Orders APs by getdbmAveageRssi from highest to lowest, so the strongest AP comes first.
	 */
	public static class ComparatorRssi2 implements Comparator<ApFingerPrintInfo> {  
		@Override
		public int compare(ApFingerPrintInfo lhs, ApFingerPrintInfo rhs) {
			return rhs.getdbmAveageRssi() - lhs.getdbmAveageRssi();
		}  
    }  
	/**
	 * Maps each grid to its AP list, reusing the list objects themselves; later entries for an
	 * equal Grid replace earlier ones.
	 */
	private HashMap<Grid, List<ApFingerPrintInfo>> getMapFromWifiList(List<WifiLocData> wifilist){
		HashMap<Grid, List<ApFingerPrintInfo>> retMap=new HashMap<>();
		for(WifiLocData wifidata:wifilist){
			retMap.put(wifidata.getGrid(), wifidata.getWifidata());
		}
		return retMap;
	}
	/**
	 * Reads one grid point's APs from fingprint_grid; any failure is printed and the APs read so
	 * far are returned, so the result is never null.
	 */
	private List<ApFingerPrintInfo> getListFromDB(Grid grid){//from DB
		ResultSet rs = null;  
		Statement stmt = null;  
		String sql;
		ApFingerPrintInfo apinfo;
		List<ApFingerPrintInfo> list=new ArrayList<>();
		try {  
			Connection con=MySQLTool.getConnection();
			stmt= MySQLTool.getStatement(con);
			// Coordinates are concatenated into the SQL text, and the filter is on x and y only,
			// so rows at any z match and all their APs join one list.
			sql="select * from fingprint_grid where (x = " + grid.x + " AND y = " + grid.y + " )";
			rs = stmt.executeQuery(sql);
			while (rs.next()) { 
			  int i=1;
			  try {
				while(rs.getString("ap_bssid"+i)!=null){
				  int rssi=rs.getInt("ap_rssi"+i);
				  int k=rs.getInt("count"+i);
				  apinfo=new ApFingerPrintInfo(rs.getString("ap_bssid"+i));
				  // The stored average times its count gives the level sum, matching how
				  // SmoothingGridDB2 loads rows.
				  apinfo.set(rssi*k,k );
				  list.add(apinfo);//新建AP列表
				  i++;
			   }
			  } catch (Exception e) {
				  System.out.println("Smoothing fp-table do not have column");
			}
			} 
		} catch(Exception e) { 
			e.printStackTrace(); 
		}finally {
			try {  
				if(rs != null) rs.close();  
				if(stmt != null) stmt.close();   
				} catch(Exception e) {  
					e.printStackTrace();   
				}  
			}
			return list;
	}
	
	/**
	 * Deep copy: each entry is rebuilt with the same BSSID, sum and count, so later additions do
	 * not reach the source list; null in gives null out.
	 */
	private List<ApFingerPrintInfo> cloneArraylist(ArrayList<ApFingerPrintInfo> oldlist){
		if(oldlist==null){
			return null;
		}
		List<ApFingerPrintInfo> newlist=new ArrayList<>();
		ApFingerPrintInfo apinfo;
		for(ApFingerPrintInfo oldapinfo:oldlist){
			apinfo=new ApFingerPrintInfo(oldapinfo.apBssid);
			apinfo.set(oldapinfo.mLevelSum, oldapinfo.count);
			newlist.add(apinfo);
		}
		return newlist;
	}
	/**
	 * Replaces one floor's rows in the table named after the building with the contents of
	 * smoothdGridMap, and returns how many grid inserts succeeded; listinput is not read.
	 */
	public int fillSmoothedData2DB(List<WifiLocData> listinput){
		String building=mMapinfo.getBuildingName();
		// The delete runs first, so the floor holds only this run's rows afterwards.
		String sql="delete from "+ building+" where z="+mMapinfo.floorNum;
		System.out.println(sql);
		MySQLTool.executeUpdate(sql);
		
		int ret=0;
		Set<Grid> locSet=smoothdGridMap.keySet();
		for(Grid grid:locSet){
			for(ApFingerPrintInfo apinfo:smoothdGridMap.get(grid)){
				apinfo.getdbmAveageRssi();
			}
			//先排序
			Collections.sort(smoothdGridMap.get(grid),new ComparatorRssi2());
			// Each grid's list is sorted strongest first before the insert, so the column order
			// follows signal strength.
			if(MySQLTool.insert(building, smoothdGridMap.get(grid), grid, mMapinfo.floorNum)) 
				ret++;;
		}
		return ret;
	}
	/**
	 * Writes one XML element per WifiLocData and returns how many writes succeeded; a
	 * FileNotFoundException is printed and that point is skipped.
	 */
	public int fillSmoothData2XML(List<WifiLocData> listinput,String Path){
		String path=Path;
		//将采集的信号保存到目标文件中
		File file = XMLHelper.creatXMLFile(path);
		WifiLocData wifiloc;
		List<ApFingerPrintInfo> data;
		String scandata;
		int count=0;
		for(int measureID=0;measureID<listinput.size();measureID++){//每个离散点写入
			wifiloc=listinput.get(measureID);
			data=wifiloc.getWifidata();
			scandata="";
			for(int j=0;j<data.size();j++){//每个AP写入
				// Each AP adds "#SSID,BSSID,frequency,averageRssi", so two APs give
				// "#s1,b1,f1,r1#s2,b2,f2,r2".
				scandata+="#"+data.get(j).getSSID()+","+data.get(j).apBssid.getBSSID()+","+data.get(j).apBssid.getFrequency()+","+data.get(j).getdbmAveageRssi();
			}
			try {
				// The position is written as "x,y", without z.
				XMLHelper.writeXMLElement(file, wifiloc.getMeasurementID()+"",wifiloc.getGrid().x+","+wifiloc.getGrid().y, wifiloc.getTimestamp()+"",scandata);
				count++;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		return count;
	}
	/**
	 * Sorts in place by x, then y, both ascending.
	 */
	public void sortGrid(List<WifiLocData> smoothedlist) {
		Collections.sort(smoothedlist,new ComparatorGridXY());
	}
//grid根据x、y排序
	static class ComparatorGridXY implements Comparator<WifiLocData> {  
		@Override
		public int compare(WifiLocData lhs, WifiLocData rhs) {
			int ret;
			// Points within 1e-6 on both axes count as equal, but the ordering tests below use
			// exact float comparisons.
			if(Math.abs(lhs.getGrid().x-rhs.getGrid().x)<0.000001&&
					Math.abs(lhs.getGrid().y-rhs.getGrid().y)<0.000001){
				ret=0;
			}else if(lhs.getGrid().x>rhs.getGrid().x||
					lhs.getGrid().x==rhs.getGrid().x&&lhs.getGrid().y>rhs.getGrid().y){
				ret=1;
			}else{
				ret=-1;
			}
			return ret;
		}  
    } 
}
