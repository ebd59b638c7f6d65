/*
 * Creates synthetic WiFi fingerprints for a rectangular floor area. The constructor divides the
 * area into square cells and records their centres. For each access point, getGridToMisMap uses a
 * RadioTransferModel curve to turn the distance from each cell into an RSSI, dropping cells that
 * are out of the model's range or below a threshold. produceFingerData gathers one slot per access
 * point for each cell, figListToWifiLocList drops the empty slots, and writeFingerDataToXML writes
 * each cell that has readings. The upOrDown flag picks the downlink or uplink curve and threshold
 * for every later call.
 */
package com.prirarix.indoormap.algorithm.autofinger;

import com.prirarix.indoormap.algorithm.ApFingerPrintInfo;
import com.prirarix.indoormap.algorithm.BssidChannelRssi;
import com.prirarix.indoormap.algorithm.FingerData;
import com.prirarix.indoormap.algorithm.Point;
import com.prirarix.indoormap.stuff.Grid;
import com.prirarix.indoormap.stuff.WifiLocData;
import com.prirarix.indoormap.tools.xml.XMLHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

public class AutoFingerData {
	private double areaLong = 62.4;
	private double areaWide = 24;
	/**
	 * Half the side of one cell; cell centres sit at odd multiples of this value.
	 */
	private double gridWide = 0.5;
	private int HGridNum = 0;
	private int VGridNum = 0;
	private List<Grid> girdList = new ArrayList<Grid>();
	/**
	 * Holds, per cell, the RSSI from the most recent access point that reached it; each
	 * getGridToMisMap call overwrites it.
	 */
	private HashMap<Grid, Integer> gridToRssiMap = new HashMap<Grid, Integer>();
	/**
	 * Cells whose modelled RSSI falls below these dBm levels are left out: -75 for downlink, -90
	 * for uplink.
	 */
	private int rssiDownThreshold = -75;
	private int rssiUpThreshold = -90;
	private boolean upOrDown = true;//true-down; false-up
	
	public AutoFingerData(double arealong, double areawide, double gridwide) {
		this.areaLong = arealong;
		this.areaWide = areawide;
		this.gridWide = gridwide;
		// Integer truncation: 62.4 / 1.0 gives 62 columns, so a strip narrower than one cell at
		// the far edge has no cells.
		this.HGridNum = (int) (areaLong / (2 * gridWide));
		this.VGridNum = (int) (areaWide / (2 * gridWide));
		int tatolGridNum = HGridNum * VGridNum;
		System.out.println("tatolGridNum:" + HGridNum + "_" + VGridNum + "_"
				+ tatolGridNum);
		// calcu all grid
		this.CalcuAllGrid();
	}
    //calcu all grid
	protected void CalcuAllGrid() {
		// Ids start at 1 and advance only for kept cells, so they stay consecutive after the row
		// cut.
		int h, v, id = 1;
		for (h = 0; h < HGridNum; h++) {
			for (v = 0; v < VGridNum; v++) {
				// Centre of cell (h, v); with gridWide 0.5, h = 3 gives x = 3.5.
				double x = h * 2 * gridWide + gridWide;
				double y = v * 2 * gridWide + gridWide;
				//gap 
				if(y >= 12.5){
					continue;
				}
				float z = 2.0f;
				girdList.add(new Grid(id, (float) x, (float) y, z));
				id++;
			}
		}
	}
	
	public HashMap<Grid, BssidChannelRssi> getGridToMisMap(ApInfo apinfo){
		HashMap<Grid, BssidChannelRssi> gridToMisMap = new HashMap<Grid, BssidChannelRssi>(); 
			for(Grid grid :girdList){
				Point gridPoint = new Point(grid.getX(), grid.getY());
				// The horizontal distance is combined with a fixed offset of 2, so an access point
				// 3 away gives sqrt(9 + 4) ≈ 3.61.
				double distance2 = Math.abs(gridPoint.Distance(apinfo.apPoint));
				double distance = Math.sqrt((distance2 * distance2 + 2*2));
				if(distance <= 1){
					distance = 1;
				}
			    int rssi;
				if(upOrDown){
					rssi = new RadioTransferModel().calculateDownFingerRssiByDistance(distance);
					// 0 is the model's out-of-range marker (beyond 25 for downlink), not a real
					// reading.
					if(rssi == 0){
						//out of model range
						continue; 
					}
					if(rssi < rssiDownThreshold){
						continue;
					}
				}else{
					rssi = new RadioTransferModel().calculateUpFingerRssiByDistance(distance);
					if(rssi == 0){
						//out of model range
						continue; 
					}
					if(rssi < rssiUpThreshold){
						continue;
					}
				}
				BssidChannelRssi mis = new BssidChannelRssi(apinfo.apName,apinfo.radio1Mac, apinfo.mapId, rssi);
				gridToRssiMap.put(grid, rssi);
				gridToMisMap.put(grid, mis);
			}
		return gridToMisMap;
	}
	
	public List<FingerData> produceFingerData(List<ApInfo> apInfoList){
		System.out.println("producingFingerData...");
		List<FingerData> fingerDataList = new ArrayList<FingerData>();
		HashMap<Grid, List<BssidChannelRssi>> gridToMisListMap = new HashMap<Grid, List<BssidChannelRssi>>();
		// Each cell calls getGridToMisMap once per access point, and each call walks the whole
		// grid, so the work grows with cells squared times access points.
		for(Grid grid : girdList){
			List<BssidChannelRssi> misList = new ArrayList<BssidChannelRssi>();
			//for every ap
			for(ApInfo apInfo : apInfoList){
				HashMap<Grid,BssidChannelRssi> gridToMisMap = getGridToMisMap(apInfo);
				BssidChannelRssi mis = null;
				if(gridToMisMap.containsKey(grid)){
					mis = gridToMisMap.get(grid);
				}
				// A null is added when the access point misses the cell, so every misList has one
				// slot per access point, in apInfoList order.
				misList.add(mis); 
			}
			gridToMisListMap.put(grid, misList);
			Point point = new Point(grid.getX(),grid.getY());
			// The timestamp is the current time as 14 yyyyMMddHHmmss digits read as a long; it is
			// taken per cell, so nearby cells can differ by a second.
			SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss"); 
			FingerData fg_data = new FingerData(1,point,Long.valueOf(df.format(new Date())),misList);
			fingerDataList.add(fg_data);
		}
		return fingerDataList;
	}
	
	public List<WifiLocData> figListToWifiLocList(List<FingerData> figList){
		List<WifiLocData> wifiLocList = new ArrayList<WifiLocData>();
		for(FingerData figData :figList){
			Point pt = figData.getFingerPonit();
			List<BssidChannelRssi> misList = figData.getFingerList();
			List<ApFingerPrintInfo> wifidataList = new ArrayList<ApFingerPrintInfo>();
			for(BssidChannelRssi mis : misList){
				if(mis!=null){
					// Null slots are dropped here, so cells that no access point reaches get an
					// empty list; the frequency is fixed at 2447 for every reading.
					ApFingerPrintInfo apFingerInfo = new ApFingerPrintInfo(mis.getBssid(),mis.getRssi(),mis.getSsid(),2447);
					wifidataList.add(apFingerInfo);
				}
			}
			WifiLocData wifiLocData = new WifiLocData(new Grid((float)pt.getX(),(float)pt.getY(),2),wifidataList);
			wifiLocList.add(wifiLocData);
		}
		return wifiLocList;
	}
	
	

	public int writeFingerDataToXML(List<WifiLocData> listinput, String Path){
		System.out.println("writingFingerDataToXML.");
		String path = Path;
		int count = 0;
		File file = XMLHelper.creatXMLFile(path);
		for (WifiLocData wifiloc : listinput) {
			List<ApFingerPrintInfo> data = wifiloc.getWifidata();
			String scandata = "";
			// Each reading appends "#,bssid,frequency,rssi", so the text starts with '#' and
			// splitting on '#' gives an empty first piece.
			for (int i = 0; i < data.size(); i++) {
					if(data.get(i)!=null){
						scandata += '#' + "," + data.get(i).apBssid.getBSSID() + "," + data.get(i).apBssid.getFrequency() + "," + data.get(i).getdbmAveageRssi();
					}
			}
			// If nothing was appended, scandata still refers to the "" literal and the cell is
			// skipped; any appended text is a new string, so the cell is written.
			if (scandata != "") {
				try {
					XMLHelper.writeXMLElement(file, wifiloc
							.getMeasurementID() + "", wifiloc.getGrid().x + ","
							+ wifiloc.getGrid().y, wifiloc.getTimestamp() + "",
							scandata);
					// Counts only cells actually written, leaving out empty cells and writes that
					// threw FileNotFoundException.
					count++;
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}
		}
		return count;
	}
	public List<ApInfo> getApInfoFromXml(String filePath,int mapId) throws DocumentException{
		List<ApInfo> apInfoList = new ArrayList<ApInfo>();
		SAXReader reader = new SAXReader();
		Document document = reader.read(new File(filePath));
		Element rootElm = document.getRootElement();
		Element itemsNode = rootElm.element("items");
		int hasMapId = 0;
		for (Iterator it = itemsNode.elementIterator(); it.hasNext();) {
			Element element = (Element) it.next();
			String mapid = element.attributeValue("mapid");
			// Items with a different map id are skipped; a missing or non-numeric mapid attribute
			// throws NumberFormatException out of the method.
			if(mapId != Integer.valueOf(mapid)){
				continue;
			}
			hasMapId++;
			String apMac = element.attributeValue("value");
			String ip = element.attributeValue("ip");
		    String name = element.attributeValue("name");
			String xcoord = element.attributeValue("xcord");
			String ycoord = element.attributeValue("ycord");
			String radio1mac = element.attributeValue("radio1mac");
			String radio2mac = element.attributeValue("radio2mac");
			Point pt = new Point(Double.valueOf(xcoord), Double.valueOf(ycoord));
			//apinfo封装
			ApInfo apInfo = new ApInfo(apMac, ip, name, pt.ToScale(areaLong, areaWide),Integer.valueOf(mapid), radio1mac, radio2mac);
			apInfoList.add(apInfo);
	}
		if(hasMapId == 0){
			System.out.println("xml file has no such mapid.");
		}else{
			System.out.println("such mapid has " + hasMapId + " aps.");
		}
		return apInfoList;
	}
	
	/**
	 * Groups keep the order in which map ids first appear, and each group keeps the input order of
	 * its access points; an empty input gives an empty list.
	 */
	public List<List<ApInfo>> sortByMapid(List<ApInfo> apinfoList){
		List<List<ApInfo>> listApInfoList = new ArrayList<List<ApInfo>>();
		List<Integer> mapIdList = new ArrayList<Integer>();
		for(ApInfo apInfo : apinfoList){
			int mapid = apInfo.mapId;
			if(!mapIdList.contains(mapid)){
				mapIdList.add(mapid);
			}
		}
		for(int mapid : mapIdList){
			int mapId = mapid;
			List<ApInfo> subApInfoList = new ArrayList<ApInfo>();
			for(ApInfo apInfo : apinfoList){
				if(mapId == apInfo.mapId){
					subApInfoList.add(apInfo);
				}
			}
			listApInfoList.add(subApInfoList);
		}
		return listApInfoList;
	}

	public void setUpOrDown(boolean upOrDown) {
		this.upOrDown = upOrDown;
	}

	public boolean isUpOrDown() {
		return upOrDown;
	}
}
