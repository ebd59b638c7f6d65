/*
 * Parses one JSON request string into its protocol, mac, map, position, wifi scan and floor, which
 * the getters then expose. A QUIT request carries only protocol and mac. A static helper builds
 * the reply object with the location, time and an XML URL.
 */
package com.prirarix.indoormap.stuff;

import com.prirarix.indoormap.algorithm.ApFingerPrintInfo;
import com.prirarix.indoormap.common.Constants;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonTools {
	JSONObject jsonData;
	String protocol,mac,mapName;
	PointScale poi;
	ArrayList<ApFingerPrintInfo> wifiInfoList = new ArrayList<ApFingerPrintInfo>();
	Integer floorNum;
	/**
	 * A parse error is printed and swallowed, so every field after the failing key stays null.
	 */
	public JsonTools(String Jsondata){
		try {
			jsonData = new JSONObject(Jsondata);
			protocol = jsonData.getString("protocol");
		   
		    mac = jsonData.getString("mac");
		    if(!protocol.equals(Constants.Protocol.QUIT)){
		        	mapName = jsonData.getString("map");
		        	JSONArray xy = jsonData.getJSONArray("poi");
		        	float x = (float) xy.getDouble(0);
		            float y = (float) xy.getDouble(1);
		        	poi = new PointScale(x, y);
		        	JSONObject wifiScanJson = jsonData.getJSONObject("wifi");
		        	// entries come in pairs: bssidN / rssiN
		        	for( int i=1;i<(wifiScanJson.length()/2)+1;i++ ){
	        			String bssid = wifiScanJson.getString("bssid"+i);
	        			int rssi = wifiScanJson.getInt("rssi"+i);
	        			ApFingerPrintInfo  apinfo = new ApFingerPrintInfo(bssid,rssi);
	        			this.wifiInfoList.add(apinfo);
		        	}
		        	floorNum = jsonData.getInt("floor");
		        }
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public JSONObject getJsonData(){
	   	return this.jsonData;
	}
	
	public String getMac(){
		return this.mac; 
	}
	 public String getMapName(){
	    return this.mapName;
	}
	
	public PointScale getPoi(){
		return this.poi;
	}
	
	public ArrayList<ApFingerPrintInfo> getWifiApInfoList(){
		return this.wifiInfoList;
	}
	
	/**
	 * When yourloc reports an infinite or NaN value, (0, 0) is sent instead. The reply has the
	 * keys loc as [x, y], time and xmlurl.
	 */
	public static  JSONObject  createJSONObject(Grid yourloc,long timeminus,String xmlURL){
		JSONObject jsonData = new JSONObject();
		try {
			PointScale poi ;
			if(!yourloc.isInfinite()&&!yourloc.isNaN() ){
				poi = new PointScale(yourloc.x, yourloc.y);
			}else{
				poi = new PointScale(0f, 0f);
			}
    		JSONArray xy = new JSONArray();
    		xy.put(poi.scaleX);
    		xy.put(poi.scaleY);
    		jsonData.put("loc", xy);
    		jsonData.put("time",timeminus);
    		jsonData.put("xmlurl",xmlURL);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return jsonData;
	}
	public String getProtocol() {
		return protocol;
	}
	
	public Integer getFloorNum() {
		return floorNum;
	}
}
