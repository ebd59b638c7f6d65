/*
 * Groups Wi-Fi fingerprint samples by map grid cell. Both static loaders read raw samples, either
 * rows of the wifiorigdata table for one building and floor or one XML document per line of a text
 * file, and snap each sample's coordinates to a cell. They then scan the result list for a
 * WifiLocData with an equal Grid. A match merges the sample's access points through addWifidata;
 * otherwise a new entry is appended, so each cell appears once in the returned list.
 */
package com.prirarix.indoormap.stuff;

import com.prirarix.indoormap.algorithm.ApFingerPrintInfo;
import com.prirarix.indoormap.algorithm.BSSID;
import com.prirarix.indoormap.building.MapInfo;
import com.prirarix.indoormap.tools.MySQLTool;
import com.prirarix.indoormap.tools.PropertyTools;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * @category (the data of this grid location using to matching)
 */
public class WifiLocData {

	private int MeasurementID = 0;
	/**
	 * Set only by the Grid constructor, which is the one both loaders use; objects built with the
	 * measurement constructor keep it null.
	 */
	private Grid grid;
	private PointScale scalePoint;
	/**
	 * Stored by reference and changed in place by addWifidata, so the list given to a constructor
	 * must be mutable.
	 */
	private List<ApFingerPrintInfo> wifidata;
	private long timestamp = 201411221212L;
	
	public WifiLocData(int MeasurementID,PointScale locPoint, List<ApFingerPrintInfo> wifidata, long time) {
		super();
		this.MeasurementID = MeasurementID;
		this.scalePoint = locPoint;
		this.wifidata = wifidata;
		this.timestamp = time;
	}
	
	public WifiLocData(Grid tmpLoc,List<ApFingerPrintInfo> apList){
		grid = tmpLoc;
		wifidata = apList;
	}
	
	public PointScale getLocPoint() {
		return scalePoint;
	}
	public List<ApFingerPrintInfo> getWifidata() {
		return wifidata;
	}
	public long getTimestamp() {
		return timestamp;
	}
	public int getMeasurementID() {
		return MeasurementID;
	}

	public Grid getGrid() {
		return grid;
	}

	/**
	 * Merges one reading into the list: an equal ApFingerPrintInfo absorbs the reading's RSSI via
	 * add, otherwise the reading is appended once the last element has been compared. The break
	 * right after the append keeps the iterator from being advanced after the list has changed.
	 */
	public void addWifidata(ApFingerPrintInfo data){
		if(wifidata.size()!=0){
			Iterator<ApFingerPrintInfo> iter = wifidata.iterator();
			while(iter.hasNext()){
				ApFingerPrintInfo obj = iter.next();
				if(obj.equals(data)){
					obj.add(data.getRSSI());
					break;
				}else if(!iter.hasNext()){
					wifidata.add(data);
					break;
				}
			}
		}else{
			wifidata.add(data);
		}
	} 

	@Override
	public String toString() {
		return "WifiLocData [MeasurementID=" + MeasurementID + ", grid="
				+ grid + ", locPoint=" + scalePoint + ", wifidata=" + wifidata
				+ ", timestamp=" + timestamp + "]";
	}
	
	public static List<WifiLocData> extractFromDB(List<Grid> ListGridLoc, MapInfo mapinfo ){
		List<WifiLocData> dataList = new LinkedList<WifiLocData>();
		// Cell size comes from the configuration; a missing GridWide key makes Float.valueOf throw
		// before any query runs.
		float gridWide = Float.valueOf(PropertyTools.getConfigs().getProperty("GridWide")); 
		String sql = "select * from wifiorigdata "
				+ " where (BuildingName=?"+" and z="+mapinfo.floorNum
				+") ";
		System.out.println("WifiLocData "+sql );
		Connection con = MySQLTool.getConnection();
		ResultSet rs = null;
		Statement stmt = null;
		try {
			PreparedStatement ps = con.prepareStatement(sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_UPDATABLE);
			stmt = ps;
			ps.setString(1, mapinfo.getBuildingName());
			rs = ps.executeQuery();
			rs.getMetaData();
			while(rs.next()){
				// Snaps a coordinate to a cell of size 2*gridWide: the stored value is scaled by
				// the map width, divided by the cell size, truncated, then mapped back and offset
				// by 1. With gridWide 1 and width 100, x 0.37 gives 18.5, then 18, then 37.
				float x = (int)(rs.getFloat("x")*mapinfo.width/(2f*gridWide));
				x = 2f*gridWide*x+1f;
				float y = (int)(rs.getFloat("y")*mapinfo.height/(2f*gridWide));
				y = 2f*gridWide*y+1f;
				float z = rs.getFloat("z");
				int rssi = rs.getInt("SignalStrength");
				String bssid = rs.getString("BSSID");
				ApFingerPrintInfo apFpInfo = new ApFingerPrintInfo(bssid, rssi);
				Grid grid = new Grid(x, y, z);
				// Linear search for an equal Grid: a new cell is appended only after the last
				// entry fails to match, and the break keeps the loop from running over the grown
				// list.
				if(dataList.size()==0){
					List<ApFingerPrintInfo> ApList = new ArrayList<ApFingerPrintInfo>();
					ApList.add(apFpInfo);
					dataList.add(new WifiLocData(grid, ApList));
				}else{
					for(int i=0;i<dataList.size();i++){
						WifiLocData locdata = dataList.get(i);
						if(locdata.getGrid().equals(grid)){
							locdata.addWifidata(apFpInfo);
							break;
						}else if(i==dataList.size()-1){//一遍数据都没有就加一个新的位置以及ap指纹信息
							List<ApFingerPrintInfo> ApList = new ArrayList<ApFingerPrintInfo>();
							ApList.add(apFpInfo);
							dataList.add(new WifiLocData(grid, ApList));
							break;
						}
					}
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}finally{
			try {
				// Only the result set and statement are closed; the connection is the shared one
				// cached by MySQLTool and stays open.
				if(rs!=null&&!rs.isClosed())rs.close();
				if(stmt!=null&&!stmt.isClosed())stmt.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return dataList;
	}
	
	
	public static List<WifiLocData> extractFromXML(List<Grid> ListGridLoc, MapInfo mapinfo ,String filePath ){
		List<WifiLocData> retList = new LinkedList<WifiLocData>();
		BufferedReader Filereader = null;
		try {
			float gridWide = Float.valueOf(PropertyTools.getConfigs().getProperty("GridWide"));
			File dataFile = new File(filePath);
			// Each line must hold a whole XML document with a coord element of the form x,y and a
			// wifidata element whose samples are separated by #.
			Filereader =  new BufferedReader(new FileReader(dataFile));
			String tempString =null;
			while((tempString=Filereader.readLine())!=null){
				Element root = DocumentHelper.parseText(tempString).getRootElement();
				String[] xy = root.elementText("coord").split(",");
				float x = (int)(Float.valueOf(xy[0]) * mapinfo.width/(2f*gridWide));
				float y = (int)(Float.valueOf(xy[1]) * mapinfo.height/(2f*gridWide));
				x = 2f*gridWide*x+1f;
				y = 2f*gridWide*y+1f;
				String sampleData = root.elementText("wifidata");
				String[] sampleList = sampleData.split("#");
				Grid grid = new Grid(x, y,mapinfo.floorNum);
				List<ApFingerPrintInfo> BSSIDList = new ArrayList<ApFingerPrintInfo>();
				for (String ss : sampleList) {
					if (ss == ""||ss.length()==0)
						continue;
					// Each sample is comma-separated: fields 1 to 3 build the BSSID, field 3 is
					// also passed as the integer argument, and field 0 is passed last.
					String[] sub = ss.split(",");
					ApFingerPrintInfo apFpInfo = new ApFingerPrintInfo(
							BSSID.getBSSID(sub[1], Integer.valueOf(sub[2]), Integer.valueOf(sub[3])),
									Integer.valueOf(sub[3]), sub[0]);
					BSSIDList.add(apFpInfo);
				}
				if(retList.size()==0){
					retList.add(new WifiLocData(grid, BSSIDList));
				}else{
					for(int i=0;i<retList.size();i++){
						WifiLocData locdata = retList.get(i);
						if(locdata.getGrid().equals(grid)){
							// An existing cell takes each AP through addWifidata; a new cell keeps
							// BSSIDList itself as its mutable list.
							for(ApFingerPrintInfo ap :BSSIDList){
								locdata.addWifidata(ap);
							}
							break;
						}else if(i==retList.size()-1){// add new data to List<fpInfo>
							retList.add(new WifiLocData(grid, BSSIDList));
							break;
						}
					}
				}
			}
			Filereader.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (DocumentException e) {
			e.printStackTrace();
		} catch (NullPointerException | IndexOutOfBoundsException e) {
			e.printStackTrace();
		}finally{
			try {
				if(Filereader!=null)Filereader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return retList;
	}
}
