/*
 * Builds a Wi‑Fi fingerprint library on a regular grid. The constructor divides the area into
 * square cells of side 2·gridWide and records each cell centre in ListGridLoc, gridArray and
 * array2Grid, which the smoothing methods then share. run() takes the sample list given to the
 * constructor and may spread the coordinates of repeated samples in place. It then snaps each
 * sample to its cell centre, merging readings that fall in one cell, and lets GridSmoothing
 * smooth, sort and write them as XML to fingerPath. Static helpers parse line-per-record XML
 * sample files and adjust sample coordinates.
 */
package com.prirarix.indoormap.algorithm.fingerprint;

import com.prirarix.indoormap.algorithm.ApFingerPrintInfo;
import com.prirarix.indoormap.algorithm.BSSID;
import com.prirarix.indoormap.building.MapInfo;
import com.prirarix.indoormap.stuff.Grid;
import com.prirarix.indoormap.stuff.PointScale;
import com.prirarix.indoormap.stuff.WifiLocData;
import com.prirarix.indoormap.tools.PropertyTools;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

public class FillXMLFingerPrintRunnable implements Runnable{

	/**
	 * Cell count along areaLong, truncated: areaLong 10 with gridWide 0.5 gives 10/1 = 10 cells,
	 * and a strip narrower than a full cell is dropped.
	 */
	public int HGridNum;
	public int VGridNum;
	public int tatolGridNum;
	public float[][][] gridArray;
	private String walkerPath;
	private List<Grid> ListGridLoc = new ArrayList<Grid>();
	private List<WifiLocData> inputlist = null;
	/**
	 * Keys are the float[] rows of gridArray, and Java arrays hash by identity, so a lookup only
	 * finds an entry when given that exact array object, never a fresh {x,y} array.
	 */
	public HashMap<float[], Grid> array2Grid = new HashMap<float[], Grid>();//key:(x,y) -> grid
	private MapInfo mMapinfo;
	public float areaLong;
	public float areaWide;
	/**
	 * Half the side of a cell, so cell centres sit at odd multiples of this value.
	 */
	public float gridWide;
	private String fingerPath; //指纹库路径	
	private boolean upFing;

	public FillXMLFingerPrintRunnable(float areaLong, float areaWide, float gridWide, MapInfo mapinfo,List<WifiLocData> inputlist,String fingerPath,boolean upfinger) {

		mMapinfo = mapinfo;
		this.areaLong = areaLong;
		this.areaWide = areaWide;
		this.gridWide = gridWide;
		this.inputlist = inputlist;
		this.fingerPath = fingerPath;
		this.upFing = upfinger;              // 是否调整XY坐标
	
		HGridNum = (int)(this.areaLong/(gridWide*2));
		VGridNum = (int)(this.areaWide/(gridWide*2));
		tatolGridNum = HGridNum * VGridNum;
		int columnNum = Integer.valueOf(PropertyTools.getConfigs().getProperty("ColumnNum"));
		gridArray = new float[VGridNum][HGridNum][2];
		// Must come after gridArray is allocated, because CalcuAllGrid writes into it.
		CalcuAllGrid();
	}

	/**
	 * 拼凑按坐标范围查询指纹库的SQL语句
	 * @param distance
	 * @param loc
	 * @param dbTableName
	 * @return
	 */
	protected String GetSQLStr(float distance, Grid loc, String dbTableName){
        // Selects rows whose x and y both lie in the closed square of half-side distance around
        // loc; for loc (3,4) and distance 1 that is x 2..4 and y 3..5.
        String strSQL = "select * from "+dbTableName +" where (x >= ";
        strSQL += (loc.x - distance);
        strSQL += " AND x<= " + (loc.x + distance) + ") AND (y>= " + (loc.y - distance);
        strSQL += " AND y<= " + (loc.y + distance) + " )";
        System.out.println(strSQL);
        return strSQL;
    }

	/**
	 * 存放所有格子所对应的中心点的坐标点
	 */
	protected void CalcuAllGrid(){

		float x, y, z;//z is floor height
		int gridID = 1;
		float[][] tmpGrid = new float[VGridNum][HGridNum];
		int[][] tmpGrid_Update = new int[VGridNum][HGridNum];
		float[][][] gridLoation = new float[VGridNum][HGridNum][2];
		// The outer loop is i and the inner loop is j, so the id is i*VGridNum + j + 1; with
		// gridWide 0.5, i=1 and j=2 give centre x 2.5, y 1.5.
		for(int i = 0; i < HGridNum; i ++){
			for(int j = 0; j < VGridNum; j++){
				y = (float)i*gridWide*2+gridWide;
				x = (float)j*gridWide*2+gridWide;
				z = 2;//2 m
				gridArray[j][i][0] = x;//(j,i)->(x,y)
				gridArray[j][i][1] = y;
				ListGridLoc.add(new Grid(gridID, x, y, z));
				// A second Grid with the same values goes into the map, so changing a list entry
				// does not change the map entry.
				array2Grid.put(gridArray[j][i], new Grid(gridID, x, y, z));
				gridID++;
			}
		}
	}

	public void  SmoothGrid(){
		GridSmoothing gs = new GridSmoothing(ListGridLoc, gridWide, mMapinfo);
		
		String filePath = walkerPath;
		
		// Samples are read from walkerPath against the cell list; a null result skips smoothing
		// and only prints an error.
		List<WifiLocData> inputlist = WifiLocData.extractFromXML(ListGridLoc, mMapinfo, filePath);
		
		List<WifiLocData> smoothedlist = null;
		String outPutFilePath = fingerPath;
		if(inputlist!= null){
			smoothedlist = gs.smoothFpList(inputlist, gridArray);
			gs.sortGrid(smoothedlist);
			gs.fillSmoothData2XML(smoothedlist, outPutFilePath);	
		}else{
			System.out.println("err : FillXMLFingerPrintRunnable.SmoothGrid()");
		}

	}
	
	public void  SmoothGrid2(){
		GridSmoothing gs = new GridSmoothing(ListGridLoc, gridWide, mMapinfo);
		// Needs at least two samples; coordinates are spread only when the first two share a
		// measurement ID and upFing is true.
		if(inputlist.get(0).getMeasurementID() == inputlist.get(1).getMeasurementID())
			 adjustHttpFPXY(inputlist, upFing);
		// This local list shadows the field; null here means gridWifiList caught an exception.
		List<WifiLocData> inputlist = gridWifiList(mMapinfo, this.inputlist, gridWide);
		List<WifiLocData> smoothedlist = null;
		String outPutFilePath = fingerPath;
		if(inputlist!= null){
			smoothedlist = gs.smoothFpList(inputlist);
			gs.sortGrid(smoothedlist);
			gs.fillSmoothData2XML(smoothedlist, outPutFilePath);	
		}else{
			System.out.println("err : FillXMLFingerPrintRunnable.SmoothGrid()");
		}

	}
	
	/**
	 * Returns 1 when the last two samples differ in measurement ID or their x values differ by
	 * 1e-6 or more, otherwise 0; needs at least two samples.
	 */
	int CheckAdjustMode(){
		WifiLocData tempData1  = null,tempData2=null;
		tempData1 = inputlist.get(inputlist.size()-1);
		tempData2 = inputlist.get(inputlist.size()-2);
		if( tempData1.getMeasurementID() != tempData2.getMeasurementID() ||
				!(Math.abs(tempData1.getLocPoint().scaleX-tempData2.getLocPoint().scaleX) <1.e-6))
			return 1;
		else 
			return 0;
		
	}

	@Override
	public void run() {
		 SmoothGrid2();
	}
	
	
 /**
  * 从指定路径的XML文档提取指纹信息：
  * <XML>	<pid></pid>	<coord></coord>	<wifidata timestamp=""></wifidata></XML>
  * @param filePath
  * @return
  */
 public static List<WifiLocData> extractFgprintFromXML(String filePath){
		// Parse errors are caught and printed, and the entries read before the failure are still
		// returned.
		List<WifiLocData> retList = new LinkedList<WifiLocData>();
		BufferedReader Filereader = null;
		try{
			// 禁止DOCTYPE，防止外部实体注入
			SAXReader reader = new SAXReader();
			reader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			Filereader = new BufferedReader(new FileReader(new File(filePath)));
			String tempString=null;
			while(true){
				tempString = Filereader.readLine();
				if(tempString == null) break;
				// Each line of the file has to be a whole XML document on its own.
				Document doc = reader.read(new StringReader(tempString));
				Element root = doc.getRootElement();
				int pid = Integer.valueOf(root.elementText("pid"));
				String[] xy = root.elementText("coord").split(",");
				float x = Float.valueOf(xy[0]);
				float y = Float.valueOf(xy[1]);
				long timestamp = Long.valueOf(root.element("wifidata").attributeValue("timestamp"));
				String sampleData = root.elementText("wifidata");
				// Each '#'-separated record needs at least four comma fields: fields 1–3 build the
				// BSSID, field 3 is also the second argument and field 0 the third.
				String [] sampleList = sampleData.split("#");
				List<ApFingerPrintInfo> BSSIDList=new ArrayList<ApFingerPrintInfo>();
				for(String ss:sampleList){
					// Empty records, such as the one before a leading '#', are skipped.
					if(ss=="" || ss.length()==0)
						continue;
					String[] sub = ss.split(",");
					ApFingerPrintInfo apFpInfo=new ApFingerPrintInfo(BSSID.getBSSID(sub[1],Integer.valueOf(sub[2]),(Integer.valueOf(sub[3]))),
							Integer.valueOf(sub[3]),sub[0]);
					BSSIDList.add(apFpInfo);
				}
				retList.add(new WifiLocData(pid, new PointScale(x,y), BSSIDList,timestamp));
			}
			Filereader.close();
		}catch(FileNotFoundException e){
			e.printStackTrace();
		}catch(IOException e){
			e.printStackTrace();
		}catch(DocumentException e){
			e.printStackTrace();
		}catch(SAXException e){
			e.printStackTrace();
		}catch(NullPointerException | IndexOutOfBoundsException e){
			e.printStackTrace();
		}finally{
			if(Filereader != null){
				try{
					// Runs even after the close in the try block; closing a BufferedReader a
					// second time has no effect.
					Filereader.close();
				}catch(IOException e){
					e.printStackTrace();
				}
			}
		}
		return retList;
	}
 
 /**
  * Groups consecutive samples by measurement ID. When the ID changes, the group is spread toward
  * the first point of the next group by changing the PointScale objects from getLocPoint. The last
  * group has no successor and stays as it is, and the same list is returned.
  */
 public static List<WifiLocData> adjustFgprintXY(List<WifiLocData> inputList,boolean upFinger){
	 if(upFinger==true)
	 {
		 Integer pid = null;
		 List<PointScale> points =new ArrayList<>();
	 for(int i=0;i<inputList.size();i++){
		WifiLocData tmpData = inputList.get(i); 		
		Integer id   = tmpData.getMeasurementID();
		PointScale  ps = tmpData.getLocPoint();
		if(pid == null){
			points.add(ps);
			pid = id;
		}
		else if(pid.equals(id)){
			points.add(ps);
			pid = id;
		}
		else{
			int count = points.size();
            // Per-step offsets: four points at (0,0) followed by a point at (4,8) give xx 1 and yy
            // 2, so the points become (0,0), (1,2), (2,4) and (3,6).
            double xx = (ps.scaleX-points.get(0).scaleX)/count ;
            double yy = (ps.scaleY-points.get(0).scaleY)/count;
            for(int j = 0; j < count; j++){      //当 measurementID又开始下一轮的时候，对数组中的点按增量逐个调整
                PointScale scale = points.get(j);
                scale.scaleX = (float)(scale.scaleX+(j*xx));
                scale = points.get(j);
                scale.scaleY = (float)(scale.scaleY+(j*yy));
            }
            points = new ArrayList<>();
            points.add(ps);//开始下一轮的时候依然要添加当前数据
            pid = id;
		}
     }
	 return inputList;
	 }
	 else
		 return inputList;
 }

 
 /**
  * Same spreading as adjustFgprintXY, but a group is a run of samples whose coordinates are
  * exactly equal under Float.equals, not a shared measurement ID.
  */
 public static List<WifiLocData> adjustHttpFPXY(List<WifiLocData> inputList,boolean upFinger){
	 
	 if(upFinger==true)
	 {
		 Float firstX = null,firstY = null,nextX,nextY;
		 List<PointScale> points =new ArrayList<>();
	 for(int i=0;i<inputList.size();i++){
		WifiLocData tmpData = inputList.get(i); 		
		nextX   = tmpData.getLocPoint().scaleX;
		nextY   = tmpData.getLocPoint().scaleY;
		PointScale  ps = tmpData.getLocPoint();
		if(firstX == null){
			points.add(ps);
			firstX = nextX;
			firstY = nextY;
		}
		else if((firstX.equals(nextX))&&(firstY.equals(nextY))){
			points.add(ps);
			firstX = nextX;
			firstY = nextY;
		}
		else{
			// 坐标变化时，对之前同一坐标的点按增量逐个调整，当前点不加入下一轮
			int count 	 = points.size();
            // The step is the distance from the group's first point to the point that broke the
            // run, divided by the group size.
            double xx = (ps.scaleX-points.get(0).scaleX)/count ;
            double yy = (ps.scaleY-points.get(0).scaleY)/count;
            System.out.println("(adjust is run)"+"deltaX is"+xx+"(deltaY is)"+yy);
            for(int j = 0; j < count; j++){
                PointScale scale = points.get(j);
                scale.scaleX = (float)(scale.scaleX+(j*xx));
                scale = points.get(j);
                scale.scaleY = (float)(scale.scaleY+(j*yy));
            }
            points = new ArrayList<>();
                // With firstX null, the next sample starts a fresh group.
                firstX = null;
                continue;
		}
     }
	 return inputList;
	 }
	 else
		 return inputList;
 }
 
	/**
	 * 将输入数据归并到所在格子的中心点，同一格子的wifi数据合并在一起
	 * @param mapinfo
	 * @param inputList
	 * @param gridWide2
	 * @return
	 */
	public static List<WifiLocData> gridWifiList(MapInfo mapinfo, List<WifiLocData> inputList, float gridWide2){
		List<WifiLocData> retList = new LinkedList<WifiLocData>();
		try{
			for(WifiLocData data:inputList){
				// The cell index is truncated toward zero after scaling by the map size; scaleX
				// 0.3, width 20 and gridWide 0.5 give 6/1 = 6, so the centre x is 6.5. Products
				// between -1 and 0 also land in cell 0.
				float x = (int)(data.getLocPoint().scaleX*mapinfo.width/(2*gridWide2));
				float y = (int)(data.getLocPoint().scaleY*mapinfo.height/(2*gridWide2));
				x = 2*gridWide2* x + 1*gridWide2;
				y = 2*gridWide2* y + 1*gridWide2;
				
				// The floor number is used as z.
				Grid grid = new Grid(x, y, mapinfo.floorNum);
				List<ApFingerPrintInfo> BSSIDList = data.getWifidata();
				//	判断是否是新的grid出现			
				if(retList.size() == 0){
					retList.add(new WifiLocData(grid, BSSIDList));
				}else{
					// Linear search using Grid.equals: a sample in a known cell appends its
					// readings to that entry, otherwise a new entry goes at the end, so two
					// samples in one cell give one entry holding both sets of readings.
					for(int i = 0; i < retList.size(); i++){
						WifiLocData locdata = retList.get(i);
						if(locdata.getGrid().equals(grid)) {
							for(ApFingerPrintInfo ap:BSSIDList){
								locdata.addWifidata(ap);
							}
							break;
						}
						else if(i==retList.size()-1)
							{retList.add(new WifiLocData(grid, BSSIDList));
							break;}
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
			return null;
		}
		
		return retList;
	}

 	/**
 	 * A plain coordinate holder; the three-argument constructor leaves id at 0.
 	 */
 	public static class GridLocation{
		public float x;
		public float y;
		public float z;
		int id;
		public GridLocation(int id, float x, float y, float z){
			this.id = id;
			this.x = x;this.y = y;this.z = z;
		}
		public GridLocation(float x, float y, float z){
			this.x = x;
			this.y = y;
			this.z = z;
		}
	}

	public static class ComparatorRssi implements Comparator<ApFingerPrintInfo>{
		@Override
		public int compare(ApFingerPrintInfo lhs, ApFingerPrintInfo rhs) {
			// Sorts descending: compare(-40, -70) returns -70 - (-40) = -30, so the stronger -40
			// reading comes first.
			return rhs.getmWAveageRssi()-lhs.getmWAveageRssi();
		}
	}
	
};
