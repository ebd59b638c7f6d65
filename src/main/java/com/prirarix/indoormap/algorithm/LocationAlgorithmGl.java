/*
 * Estimates an indoor x,y position from a Wi-Fi scan by fingerprint matching. Each isBssidMatch
 * method filters the scanned access points by signal strength and loads the stored fingerprints
 * for the current floor, either from ReadFile's in-memory map or from a file with one XML document
 * per line. It scores every fingerprint with a signal distance, stores the scores as Grid entries
 * in the shared gridList and sorts them nearest first. locateXYZ then writes the inverse-distance
 * weighted average of the k best into the caller's Grid. gridList must be assigned before any
 * match call, and each call empties it again in its finally block.
 */
package com.prirarix.indoormap.algorithm;

import com.prirarix.indoormap.building.MapInfo;
import com.prirarix.indoormap.common.Constants;
import com.prirarix.indoormap.stuff.Grid;
import com.prirarix.indoormap.stuff.uploadWifiData;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

public class LocationAlgorithmGl { 

	private static final Logger logger = Logger.getLogger(LocationAlgorithm.class.getName().toLowerCase());
	private MapInfo mMapinfo;
	/**
	 * Number of nearest fingerprints blended by locateXYZ; with the default of 1 the result is
	 * exactly the best fingerprint's coordinates.
	 */
	public int k = 1;
	/**
	 * Scratch list shared by the match methods and locateXYZ. The constructor doesn't create it,
	 * so a caller must assign it first, and since every match call fills and then empties it, one
	 * instance serves one call at a time.
	 */
	public List<Grid> gridList;

	public LocationAlgorithmGl(MapInfo mapinfo) {
		this.mMapinfo = mapinfo;
	}
	
	/**
	 * Matches against the floor's in-memory fingerprints keyed as building + "_f" + floor +
	 * ".xml", always with plain Euclidean distance, and writes the position into yourloc. Returns
	 * true once at least one fingerprint was scored; a missing floor entry or any other exception
	 * is logged and yields false.
	 */
	public boolean isBssidMatchRestore(List<uploadWifiData> wifiResult, Grid yourloc) throws DocumentException {
		if (wifiResult == null) return false;

		ArrayList<BSSID> wifimacList = new ArrayList<BSSID>();
		HashMap<BSSID, Integer> inputmap = new HashMap<BSSID, Integer>();
		int j = 1;
		for (uploadWifiData apinfo : wifiResult) {
			
				// Only readings strictly between -75 and -15 dBm count; j starts at 1, so j <= 1
				// below means none passed.
				if (apinfo.getRSSI() > -75	&& apinfo.getRSSI() < -15 ) {
					wifimacList.add(BSSID.getBSSID(apinfo.apBssid));
					inputmap.put(BSSID.getBSSID(apinfo.apBssid), apinfo.getRSSI());
					++j;
				}
		}
		if (j <= 1)
			return false;

		boolean isUseDIFFtoEuclidean =  Constants.isUseDIFFtoEuclidean;
		// 此方法固定使用普通欧氏距离
		boolean nor = false;

		// 匹配则返回对应的xy
		if (wifimacList.size() < 3) {
			// At least three usable access points are required; fewer returns false without
			// touching any fingerprints.
			return false;
		}
		boolean retCode = false;
		try {
			MapInfo mapName = mMapinfo;
			String build_floor = mapName.getBuildingName() + "_f"
					+ mapName.floorNum + ".xml";

			List<FingerData> dblist = ReadFile.floor2finger_map.get(build_floor);
			if (dblist != null) {
				for (int ii = 0; ii < dblist.size(); ii++) {
					List<BssidChannelRssi> dbBcrline = dblist.get(ii)
							.getFingerList();
					Point pt = dblist.get(ii).getFingerPonit();
					double x = pt.getX();
					double y = pt.getY();
					ArrayList<BSSID> xml_mis_List = new ArrayList<BSSID>();
					HashMap<BSSID, Integer> xml_mis2rssi_map = new HashMap<BSSID, Integer>();
					for (BssidChannelRssi db_mis : dbBcrline) {
						if (db_mis.getBssid()!= null) {
							xml_mis_List.add(BSSID.getBSSID(db_mis.getBssid()));
							xml_mis2rssi_map.put(BSSID.getBSSID(db_mis.getBssid()),
									db_mis.getRssi());
						}// bssid null
					}// dbBcrline

					double eud;
					if (nor) {
						eud = EuclideanByDIFF(wifimacList,
								xml_mis2rssi_map, inputmap);
					} else {
						// The distance walks only the scanned BSSIDs, so access points present
						// only in the fingerprint don't affect the score.
						eud = Euclidean(wifimacList, xml_mis2rssi_map, inputmap);
					}

					Grid loc = new Grid(x, y, 0.0, eud);
					gridList.add(loc);

				}// dblist;
				if (gridList.size() != 0) {
					// retCode reflects only that fingerprints were scored; it is set before
					// locateXYZ runs.
					retCode = true;
				}

				ComparatorLocEud comparator = new ComparatorLocEud();
				// Ascending sort puts the smallest distance first, which locateXYZ relies on when
				// it takes the first k entries.
				Collections.sort(gridList, comparator);

				locateXYZ(yourloc);
			} else {
				throw new Exception("can't find " + build_floor
						+ " finger file");
			}
		} catch (Exception e) {
			logger.log(Level.WARN, "location Exception:{" + e.getMessage() + "}");
		} finally {
			try {
				// Emptying the shared list here keeps this call's scores out of the next call, on
				// success and failure alike.
				gridList.removeAll(gridList);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return retCode;
	}

	/**
	 * Root of the summed squared RSSI differences over the scanned BSSIDs, with -90 standing in
	 * for a BSSID absent from either map. Example: input A=-60, B=-70 against a fingerprint
	 * holding only A=-65 gives 25 + 400 = 425, so about 20.6.
	 */
	public static double Euclidean(ArrayList<BSSID> wifiscanList,
			HashMap<BSSID, Integer> dbRssiMap, HashMap<BSSID, Integer> inputRssiMap) {
		double eudis = 0;
		try {
			for (BSSID bssid : wifiscanList) {
				Integer dbRssi = (dbRssiMap.get(bssid) == null ? -90 : dbRssiMap
						.get(bssid));
				Integer inputRssi = (inputRssiMap.get(bssid) == null ? -90
						: inputRssiMap.get(bssid));

				eudis += Math.pow((dbRssi - inputRssi), 2);
			}

			if (eudis != 0) {
				eudis = Math.sqrt(eudis);
			}
		} catch (Exception e) {
			System.err.println(e);
		}

		return eudis;
	}

	/**
	 * Writes into loc the average of the first k sorted entries weighted by 1/distance and returns
	 * that same object. Example with k=2, distances 2 and 4 at x=0 and x=6: weights 0.5 and 0.25
	 * give 1.5 / 0.75 = 2. A near-zero distance among them returns that fingerprint's point
	 * directly, which also avoids dividing by zero.
	 */
	public Grid locateXYZ(Grid loc) {
		float sumeu = 0;
		float sumx = 0;
		float sumy = 0;
		for (int i = 0; i < k; i++) {
			if (i >= gridList.size()) {
				break;
			} else {
				Grid pdata = gridList.get(i);
				if ((isEqulsZero(pdata.Eudis))) {
					loc.x = pdata.x;
					loc.y = pdata.y;
					return loc;
				}
				
				sumeu += 1.0 / (pdata.Eudis);
				sumx += (1.0 / (pdata.Eudis)) * (pdata.x);
				sumy += (1.0 / (pdata.Eudis)) * (pdata.y);
			}
		}
		loc.x = sumx / sumeu;
		loc.y = sumy / sumeu;
		// Debug output lists up to six of the best-scoring fingerprints.
		if (Constants.isDebug) {
			System.out.println("******** x:" + loc.x + " y:" + loc.y);
			int i = 0;

			for (Grid pdata : gridList) {
				System.out.println("--x:" + pdata.x + " y:" + pdata.y
						+ " eudis=" + pdata.Eudis);
				++i;
				if (i >= 6) {
					break;
				}
			}

			System.out.println("");
		}
		return loc;
	}

	// 判断double是否近似为0
	private boolean isEqulsZero(double arg) {
		double num1 = 0.000001;
		double num2 = -0.000001;

		// The interval is open, so exactly plus or minus 0.000001 counts as nonzero.
		return arg > num2 && arg < num1;
	}

	/**
	 * Same flow as isBssidMatchRestore, but with a -80 dBm lower bound, fingerprints keyed with an
	 * "_up.xml" suffix, and the distance chosen by Constants.isUseDIFFtoEuclidean; it declares no
	 * checked exception.
	 */
	public boolean isBssidMatchForUpByDIFF(List<uploadWifiData> wifiResult, Grid yourloc){
	
		if (wifiResult == null) return false;
		
		ArrayList<BSSID> wifimacList = new ArrayList<BSSID>();
		HashMap<BSSID, Integer> inputmap = new HashMap<BSSID, Integer>();
		int j = 1;
		boolean isUseDIFFtoEuclidean =  Constants.isUseDIFFtoEuclidean;	
		for (uploadWifiData apinfo : wifiResult) {
			
				if (apinfo.getRSSI() > -80	&& apinfo.getRSSI() < -15 ) {
					wifimacList.add(BSSID.getBSSID(apinfo.apBssid));
					inputmap.put(BSSID.getBSSID(apinfo.apBssid), apinfo.getRSSI());
					++j;
				}
		}
		if (j <= 1)
			return false;

		// 匹配则返回对应的xy
		if (wifimacList.size() < 3) {
			return false;
		}
		boolean retCode = false;
		try {
			MapInfo mapName = mMapinfo;
			String build_floor = mapName.getBuildingName() + "_f"
					+ mapName.floorNum + "_up" + ".xml";

			List<FingerData> dblist = ReadFile.floor2finger_map.get(build_floor);
			if (dblist != null) {
				
				for (int ii = 0; ii < dblist.size(); ii++) {
					List<BssidChannelRssi> db_mList_line = dblist.get(ii).getFingerList();

					Point pt = dblist.get(ii).getFingerPonit();
					double x = pt.getX(); 
					double y = pt.getY();
					
					ArrayList<BSSID> xml_mis_List = new ArrayList<BSSID>();
					HashMap<BSSID, Integer> xml_mis2rssi_map = new HashMap<BSSID, Integer>();
					
					for (BssidChannelRssi db_mis : db_mList_line) {
						if (db_mis.getBssid()!= null) {
							xml_mis_List.add(BSSID.getBSSID(db_mis.getBssid()));
							xml_mis2rssi_map.put(BSSID.getBSSID(db_mis.getBssid()),
									db_mis.getRssi());
						}// bssid null
					}// dbBcrline

					double eud;
					if (isUseDIFFtoEuclidean) {
						eud = EuclideanByDIFF(wifimacList,
								xml_mis2rssi_map, inputmap);
					} else {
						eud = Euclidean(wifimacList, xml_mis2rssi_map, inputmap);
					}
					
					Grid loc = new Grid(x, y, 0.0, eud);
					gridList.add(loc);
					
				}//dblist;  

				if (gridList.size() != 0) {
					retCode = true;
				}

				ComparatorLocEud comparator = new ComparatorLocEud();
				Collections.sort(gridList, comparator);

				locateXYZ(yourloc);
	 
				if (Constants.isDebug){
					System.out.println("input:" + inputmap);
					System.out.println("ret:" + yourloc);
				}// isDebug
					
			} else {
				throw new Exception("can't find " + build_floor
						+ " finger file");
			}
		} catch (Exception e) {
			logger.log(Level.WARN, "location Exception:{" + e.getMessage() + "}");
		} finally {
			try {
				gridList.removeAll(gridList);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return retCode;
	}

	
	/**
	 * Reads fingerprints straight from the file at FingerPrintPath instead of the in-memory map
	 * and always scores with EuclideanByDIFF. Returns false if the file is missing, if the scan
	 * has fewer than three readings before or after filtering, if no line yields a fingerprint, or
	 * if anything throws.
	 */
	public boolean isBssidMatchByNormalization(List<uploadWifiData> wifiResult, Grid yourloc,
			String FingerPrintPath){

		File file = new File(FingerPrintPath);
		if (!file.exists()) {
			return false;
		}
		
		if (wifiResult == null || wifiResult.size() < 3) return false;
				
		ArrayList<BSSID> wifimacList = new ArrayList<BSSID>();
		HashMap<BSSID, Integer> inputmap = new HashMap<BSSID, Integer>();
		int j = 1;

		for (uploadWifiData apinfo : wifiResult) {
			
				// Keeps readings from -75 inclusive up to -20 exclusive.
				if (checkLocRssiThreshold(apinfo.getRSSI())){
					wifimacList.add(BSSID.getBSSID(apinfo.apBssid));
					inputmap.put(BSSID.getBSSID(apinfo.apBssid), apinfo.getRSSI());
					++j;
				}
		}
		
		if (j <= 1)
			return false;

		// 匹配则返回对应的xy
		if (wifimacList.size() < 3) {
			return false;
		}
		
		boolean retCode = false;

		BufferedReader Filereader = null;
		try {
			Filereader = new BufferedReader(new FileReader(file));
			// 禁止DOCTYPE，防止外部实体注入
			SAXReader xmlReader = new SAXReader();
			xmlReader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			String tempString = null;
			// Each line is parsed as its own XML document whose root holds coord as "x,y" and
			// wifidata as '#'-separated entries.
			while ((tempString = Filereader.readLine()) != null) {
				Document doc = xmlReader.read(new StringReader(tempString));
				Element root = doc.getRootElement();
				String coord = root.elementText("coord");
				String[] xy = coord.split(",");
				float x = Float.valueOf(xy[0]);
				float y = Float.valueOf(xy[1]);	
				String[] context = null;
				context = root.elementText("wifidata").split("#");
					
				ArrayList<BSSID> XMLBssidList = new ArrayList<BSSID>();
				HashMap<BSSID, Integer> XMLrssimap = new HashMap<BSSID, Integer>();
					
				for (String data : context) {
					String[] subdata = data.split(",");
						
					// Entries are comma-separated, with the BSSID in field 1 and the RSSI in field
					// 3. Entries with fewer than four fields are skipped, and a non-numeric RSSI
					// throws and fails the whole call.
					if (subdata.length >= 4){
						String bssid = subdata[1];
						int rssi = Integer.valueOf(subdata[3]);
						if (bssid != null){
							XMLrssimap.put(BSSID.getBSSID(bssid), rssi);
							XMLBssidList.add(BSSID.getBSSID(bssid));
						}// bssid null
					}//subdata.length >= 4
					
				}

				System.out.println("x="+x+" y="+y);
				double eud = EuclideanByDIFF(wifimacList, XMLrssimap,inputmap);

				Grid loc = new Grid(x, y, 0.0, eud);
				gridList.add(loc);
			}

			if (gridList.size() != 0) {
				retCode = true;
			}else{
				// Returning here still runs the finally block, so the list is cleared and the
				// reader closed.
				return retCode;
			}
			
			ComparatorLocEud comparator = new ComparatorLocEud();
			Collections.sort(gridList, comparator);

			locateXYZ(yourloc);
		} catch (Exception e) {
			retCode = false;
			e.printStackTrace();
		} finally {
			try {
				gridList.removeAll(gridList);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The reader is closed on every path, including the early return and exceptions.
			if (Filereader != null) {
				try {
					Filereader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return retCode;
	}
	
	public static boolean checkLocRssiThreshold(int rssi){
		return (rssi >= -75 && rssi < -20);
	}

	/**
	 * Min-max normalizes both RSSI vectors, with absent BSSIDs as -90, and returns the summed
	 * squared difference without a square root. If any fingerprint value equals -90, whether
	 * absent or really -90, the result is 999. Each BSSID's raw and normalized values are printed.
	 */
	public static double EuclideanByNormalization2(
			ArrayList<BSSID> wifiscanList, HashMap<BSSID, Integer> dbRssiMap,
			HashMap<BSSID, Integer> inputRssiMap) {

		double eudis = 0;
		try {

			List<Integer> dbList = new ArrayList<Integer>();
			List<Integer> inList = new ArrayList<Integer>();
			for (BSSID bssid : wifiscanList) {
				Integer dbRssi = (dbRssiMap.get(bssid) == null ? -90 : dbRssiMap
						.get(bssid));
				dbList.add(dbRssi);
				Integer inputRssi = (inputRssiMap.get(bssid) == null ? -90
						: inputRssiMap.get(bssid));
				inList.add(inputRssi);
			}

			List<Float> inNormList = normalizeList2(inList);
			List<Float> dbNormList = normalizeList2(dbList);
			
			if (dbList.contains(-90)) {
				return 999;
			}

			if (inNormList.size() == dbNormList.size()) {
				for (int i = 0; i < inNormList.size(); i++) {
					eudis += Math
							.pow((inNormList.get(i) - dbNormList.get(i)), 2);
				}
			}else{
				eudis  = 999;
			}

			for (int j = 0; j < wifiscanList.size(); j++) {
				BSSID bssid = wifiscanList.get(j);
				int dbRsid = dbList.get(j);
				int inputRssi = inList.get(j);
				System.out.println("bssid:"+bssid+" dbrssi:"+dbRsid+" "+dbNormList.get(j)+" inputRssi:"+inputRssi+" "+inNormList.get(j));
			}

			System.out.println("eud:"+eudis);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return eudis;
	}

	/**
	 * Scales each value to 0..1 by (v - min)/(max - min), so [-50,-70,-60] gives [1, 0, 0.5]. When
	 * all values are equal every result is 0, and an empty or null list returns null.
	 */
	private static List<Float> normalizeList2(List<Integer> inList) {
		
		if (inList == null || inList.size() < 1) return null;
		List<Float> retList = new ArrayList<Float>();

		int min = inList.get(0);
		int max = inList.get(0);
		for (int j = 0; j < inList.size ()-1;j++ ){
			min = Math.min(min, inList.get(j+1));
			max = Math.max(max, inList.get(j+1));
		}
		for (int i = 0; i < inList.size(); i++) {
			Float val = null;
			if (max != min){
				val = ((float) inList.get(i) - min)/(max - min);
			}else{
				val = 0.0f;
			}
			retList.add(val);
		}

		return retList;
		
	}
	
	/**
	 * Compares the pairwise differences within each vector instead of raw levels, so a constant
	 * offset between the scanning device and the survey cancels out; absent BSSIDs count as -100.
	 * Example: input [-50,-60,-70] and fingerprint [-55,-65,-75] both give differences [10,20,10],
	 * so the distance is 0.
	 */
	public static double EuclideanByDIFF(ArrayList<BSSID> wifiscanList,
			HashMap<BSSID, Integer> dbRssiMap,
			HashMap<BSSID, Integer> inputRssiMap) {

		double eudis = 0;
		try {

			List<Integer> dbList = new ArrayList<Integer>();
			List<Integer> inList = new ArrayList<Integer>();
			for (BSSID bssid : wifiscanList) {
				Integer dbRssi = (dbRssiMap.get(bssid) == null ? -100
						: dbRssiMap.get(bssid));
				dbList.add(dbRssi);
				Integer inputRssi = (inputRssiMap.get(bssid) == null ? -100
						: inputRssiMap.get(bssid));
				inList.add(inputRssi);
			}

			List<Integer> inNormList = normalizeListEudis(inList);
			List<Integer> dbNormList = normalizeListEudis(dbList);

			if (inNormList.size() == dbNormList.size()) {
				for (int i = 0; i < inNormList.size(); i++) {
					eudis += Math
							.pow((inNormList.get(i) - dbNormList.get(i)), 2);
				}
			}else{
				eudis  = 99999;
			}

			if (eudis != 0) {
				eudis = Math.sqrt(eudis);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return eudis;
	}

	/**
	 * Returns a[m] - a[n] for every pair m < n in that order, n(n-1)/2 values; a single value
	 * gives an empty list.
	 */
	private static List<Integer> normalizeListEudis(List<Integer> inList) {
		
		if (inList == null || inList.size() < 1) return null;

		List<Integer> retList = new ArrayList<Integer>();

		int lenth = inList.size();
		for (int m = 0; m < lenth-1; m++) {
			for (int n = m+1; n < lenth; n++) {
				int a = inList.get(m);
				int b = inList.get(n);
				int diff = a-b;
				retList.add(diff);
			}
		}
		return retList;
	}	

	/**
	 * For two or more values the loop fixes the scale to -90..-40, so -65 maps to 0.5. With one
	 * value, min equals max and the list comes back empty.
	 */
	private static List<Double> normalizeList(List<Integer> inList) {
		
		if (inList == null || inList.size() < 1) return null;

		List<Double> retList = new ArrayList<Double>();

		int min = inList.get(0);
		int max = inList.get(0);
		for (int j = 0; j < inList.size ()-1;j++ ){
			min = -90;
			max = -40;
		}
		
		if (max != min) {
			for (int i = 0; i < inList.size(); i++) {
				double val = ((float) inList.get(i) - min) / (max - min);
				retList.add(val);
			}
		}// 最大值最小值不能相等

		return retList;
	}
	
	/**
	 * Counts -90 entries among all but the last value and returns 4 plus 2 per such entry, or 0
	 * when there are none; for example, [-90,-90,-60] gives 8.
	 */
	private static int jugeEudis(List<Integer> inList) {
		int min = inList.get(0);
		int max = inList.get(0);
		
		int num = 0;
		for (int i = 0, j = 0; j < inList.size ()-1; i++,j++ ){
			if (inList.get(i) == -90) {
				++num;
			}
			min = Math.min(min, inList.get(j+1));
			max = Math.max(max, inList.get(j+1));
		}
				
		int eu = 4;
		
		if (num != 0) {
			eu += 2 * num;
		} else {
			eu = 0;
		}
		return eu;
	}

	/**
	 * Orders grids by ascending distance, treating distances within 0.000001 of each other as
	 * equal.
	 */
	static class ComparatorLocEud implements Comparator<Grid> {

		@Override
		public int compare(Grid arg0, Grid arg1) {
			return (Math.abs((arg1.Eudis - arg0.Eudis)) < 0.000001 ? 0
					: (arg0.Eudis > arg1.Eudis ? 1 : -1));
		}
	}

	/**
	 * Root-mean-square RSSI difference over string BSSIDs, with -80 for a missing reading.
	 * Example: differences of 3 and 4 give sqrt(25)/sqrt(2), about 3.54.
	 */
	public static double Euclidean2(ArrayList<String> wifiscanList,
			HashMap<String, Integer> dbRssiMap,
			HashMap<String, Integer> inputRssiMap) {

		int i = 0;
		double eudis = 0;
		try {
			for (String bssid : wifiscanList) {
				Integer dbRssi = (dbRssiMap.get(bssid) == null ? -80 : dbRssiMap
						.get(bssid));
				Integer inputRssi = (inputRssiMap.get(bssid) == null ? -80
						: inputRssiMap.get(bssid));

				eudis += Math.pow((dbRssi - inputRssi), 2);

				++i;
			}

			eudis = Math.sqrt(eudis) / Math.sqrt(i);
		} 

		 catch (Exception e) {
				System.err.println(e);
		}

		return eudis;
	}

}
