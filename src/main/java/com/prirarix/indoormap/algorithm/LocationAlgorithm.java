/*
 * Estimates an indoor position by matching an observed set of Wi-Fi readings (access-point
 * identifier plus RSSI) against stored fingerprint points for the current building floor. The
 * points come from a database table, from per-floor fingerprint lists held in ReadFile's static
 * maps, or from a file with one XML record per line. Readings are first filtered by signal
 * strength, then each fingerprint point gets a score from one of several distance or cosine
 * metrics. The scored points are ordered smallest score first by ComparatorLocEud, and locateXYZ
 * writes an inverse-score-weighted x/y into the caller's Grid. The instance field grid_List is
 * scratch space shared by the isBssidMatch* methods and the one-argument locateXYZ and is emptied
 * in their finally blocks, so one instance must not run two such matches at once.
 */
package com.prirarix.indoormap.algorithm;

import com.prirarix.indoormap.building.MapInfo;
import com.prirarix.indoormap.common.Constants;
import com.prirarix.indoormap.main.RJIndoorMap;
import com.prirarix.indoormap.stuff.Grid;
import com.prirarix.indoormap.stuff.uploadWifiData;
import com.prirarix.indoormap.tools.PropertyTools;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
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
import java.util.Properties;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.w3c.dom.DOMException;
import org.xml.sax.SAXException;

public class LocationAlgorithm {
	
	private static final Logger logger = Logger.getLogger(LocationAlgorithm.class
			.getName().toLowerCase());

	private static final String TAG = "LocationAlgorithm";
	
	/**
	 * Network names accepted by the no-argument filerResultByBSSID; filerBySSIDandFrequency keeps
	 * only the third of them.
	 */
	static final String NET_SSID1 = "BYOD-WEB-PRIRARIX";
	static final String NET_SSID2 = "RG1T19_V4V6_iphone";
	static final String NET_SSID3 = "BYOD-Guest-PRIRARIX";
	static final String NET_SSID4 = "BYOD-802.1X-PRIRARIX";
	
	
	/**
	 * Minimum level kept by filerBySSIDandFrequency. It is static, so every new LocationAlgorithm
	 * overwrites it for all instances.
	 */
	static int RssiThreshold;
	/**
	 * Lower bound for accepting a reading when locating. EuclideanByDIFF also treats a stored RSSI
	 * below it as absent (-100).
	 */
	static int LocRssiThreshold;
	/**
	 * Minimum number of accepted readings the RadioMac-based matches need before they try to
	 * locate.
	 */
	int ApNum;
	/**
	 * Number of best fingerprint points averaged by locateXYZ(Grid) and kept by checkKList. It
	 * starts at 1 and is replaced from the "Kapproach" property.
	 */
	static int k = 1;

	/**
	 * Scratch list of scored points for the BSSID-based matches. Each of those methods fills it,
	 * sorts it, reads it in locateXYZ(Grid) and empties it in finally.
	 */
	public List<Grid> grid_List = new ArrayList<Grid>();
	private Properties mProperties;
	private Connection con;
	private MapInfo mMapinfo;

	/**
	 * Leaves mMapinfo null, so any method that builds a table name or a fingerprint key from the
	 * map info needs the other constructor.
	 */
	public LocationAlgorithm() {
	}

	public LocationAlgorithm(MapInfo mapinfo) {
		mProperties = PropertyTools.getInstance().getPropertis();

		try {
			RssiThreshold = Constants.RssiThreshold_Sample;
			LocRssiThreshold = Constants.RssiThreshold_Loc;
			ApNum = Constants.AlgAPCount;
			// A missing or non-numeric "Kapproach" throws NumberFormatException here
			// (Integer.valueOf(null) does too). The catch then overwrites the three values already
			// taken from Constants with -80, -75 and 3, while k keeps its previous value.
			k = Integer.valueOf(mProperties.getProperty("Kapproach"));
		} catch (NumberFormatException e) {
			logger.error("LocationAlgorithm get properties erro ", e);
			RssiThreshold = -80;
			LocRssiThreshold = -75;
			ApNum = 3;
		}
		this.mMapinfo = mapinfo;
	}
	
	/**
	 * The lower bound is inclusive and the upper bound -20 is exclusive. With LocRssiThreshold at
	 * -75, a reading of -75 passes, while -76 and -20 fail.
	 */
	public static boolean checkLocRssiThreshold(int rssi){
		return rssi >= LocRssiThreshold && rssi < -20;
	}

	/**
	 * Removes, in place, every result whose SSID is not NET_SSID3, whose frequency is above 3000
	 * MHz, or whose level is under RssiThreshold. The rejects are gathered first and removed
	 * afterwards, so the list is not changed while it is being iterated.
	 */
	public static void filerBySSIDandFrequency(List<ScanResult> wifiScanResult) {
		ArrayList<ScanResult> ApListTmp = new ArrayList<ScanResult>();

		Iterator<ScanResult> iter = wifiScanResult.iterator();
		while (iter.hasNext()) {
			ScanResult sr = iter.next();
			if (!sr.SSID.equals(NET_SSID3) || sr.frequency > 3000
					|| sr.level < RssiThreshold) {
				ApListTmp.add(sr);
			}
		}
		wifiScanResult.removeAll(ApListTmp);
	}

	/**
	 * Returns a new list of results at or below 3000 MHz whose SSID is in SSIDs. A result is
	 * dropped when matchBSSID pairs it with one already kept, so the first of each group wins and
	 * scan order is preserved.
	 */
	public static List<ScanResult> filerResultByBSSID(
			List<ScanResult> wifiScanResult, String[] SSIDs) {
		List<ScanResult> apList = new ArrayList<ScanResult>();
		Iterator<ScanResult> iter = wifiScanResult.iterator();
		while (iter.hasNext()) {
			ScanResult scanResult = iter.next();

			if (scanResult.frequency > 3000) {
				continue;
			}
			boolean ValidSSID = false;
			for (String ssid : SSIDs) {
				if (scanResult.SSID.equals(ssid)) {
					ValidSSID = true;
					break;
				}
			}
			if (ValidSSID) {
				// Needed because the inner loop cannot run over an empty list, so without it
				// nothing would ever be added.
				if (apList.size() == 0) {
					apList.add(scanResult);
					continue;
				}
				for (Iterator<ScanResult> it = apList.iterator(); it.hasNext();) {
					ScanResult sr = it.next();
					if (matchBSSID(scanResult.BSSID, sr.BSSID)) {
						break;
					} else if (apList.indexOf(sr) == apList.size() - 1) {
						apList.add(scanResult);
						break;
					}
				}
			}
		}
		return apList;
	}

	/**
	 * Same de-duplication as the overload above, with the four fixed names. Here frequency must be
	 * strictly below 3000, so a 3000 MHz result is excluded, whereas the other overload keeps it.
	 */
	public static List<ScanResult> filerResultByBSSID(
			List<ScanResult> wifiScanResult) {
		List<ScanResult> apList = new ArrayList<ScanResult>();
		
		
		Iterator<ScanResult> iter = wifiScanResult.iterator();
		while (iter.hasNext()) {
			ScanResult scanResult = iter.next();
			
			if ((scanResult.SSID.equals(NET_SSID1)
					|| scanResult.SSID.equals(NET_SSID2)
					|| scanResult.SSID.equals(NET_SSID3) || scanResult.SSID
					.equals(NET_SSID4))
			&& scanResult.frequency < 3000) {
				if (apList.size() == 0) {
					apList.add(scanResult);
					continue;
				}
				for (Iterator<ScanResult> it = apList.iterator(); it.hasNext();) {
					ScanResult sr = it.next();
					if (matchBSSID(scanResult.BSSID, sr.BSSID)) {
						break;
					} else if (apList.indexOf(sr) == apList.size() - 1) {
						apList.add(scanResult);
						break;
					}
				}
			}

		}
		return apList;
	}

	/**
	 * Two identifiers match if the 14 characters from index 3 agree, or if the first 16 agree. For
	 * 17-character "aa:bb:cc:dd:ee:f0" and "aa:bb:cc:dd:ee:f1", the second test passes.
	 * regionMatches returns false when a region runs past either string, so shorter strings never
	 * match.
	 */
	private static boolean matchBSSID(String bssid1, String bssid2) {
		return bssid2.regionMatches(3, bssid1, 3, 14)
				|| bssid2.regionMatches(0, bssid1, 0, 16);
	}

	/**
	 * Works from a shallow clone so that removals from the live list do not disturb the outer
	 * loop. For each entry it removes later live entries with the same identifier core and a level
	 * within 3 dB, then sorts the survivors strongest first.
	 */
	public static void filterWifibyMac(ArrayList<ScanResult> wifiScanResult) {
		if (wifiScanResult != null) {
			ArrayList<ScanResult> ApListTmp = (ArrayList<ScanResult>) wifiScanResult
					.clone();
			for (ScanResult result : ApListTmp) {

				if (ApListTmp.indexOf(result) == ApListTmp.size() - 1) {
					break;
				}
				// Core is the identifier without its first two and last three characters.
				// "aa:bb:cc:dd:ee:ff" gives ":bb:cc:dd:ee", so entries differing only in those
				// characters count as the same radio.
				String tmpBSSID = result.BSSID.substring(2,
						result.BSSID.length() - 3);
				// An entry already removed as a near-duplicate is skipped, so it cannot in turn
				// remove others.
				if (wifiScanResult.indexOf(result) != -1) {
					try {
						// subList is a view, so iter.remove below deletes directly from
						// wifiScanResult.
						List<ScanResult> subList = wifiScanResult
								.subList(wifiScanResult.indexOf(result) + 1,
										wifiScanResult.size());
						Iterator<ScanResult> iter = subList.iterator();
						while (iter.hasNext()) {
							ScanResult sr = iter.next();
							if (sr.BSSID.substring(2, sr.BSSID.length() - 3)
									.equals(tmpBSSID)
									&& Math.abs(sr.level - result.level) <= 3) {
								iter.remove();
							}
						}
					} catch (IndexOutOfBoundsException e) {
						e.printStackTrace();
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					}
				}
			}

			class ComparatorWifiLevel implements Comparator<ScanResult> {

				public int compare(ScanResult arg0, ScanResult arg1) {
					int Level0 = arg0.level;
					int Level1 = arg1.level;
					// Descending by level: compare(-50, -70) gives -20, so -50 sorts first.
					return Level1 - Level0;
				}
			}
			ComparatorWifiLevel comparator = new ComparatorWifiLevel();
			Collections.sort(wifiScanResult, comparator);

		}
	}

	/**
	 * Database path. Accepted readings form inputmap; each row of the table named after the
	 * building with z equal to the floor supplies up to 20 ap_bssid/ap_rssi pairs, and each row is
	 * scored with Euclidean. The best k rows are then averaged. false means no rows or an
	 * exception, and the caller should then ignore yourloc.
	 */
	@SuppressWarnings("unused")
	public boolean isBssidMatch(List<uploadWifiData> wifiResult, Grid yourloc) {
		boolean ret = false;

		if (wifiResult != null) {
			ResultSet rs = null;
			ArrayList<BSSID> wifimacList = new ArrayList<BSSID>();
			HashMap<BSSID, Integer> inputmap = new HashMap<BSSID, Integer>();
			int j = 1;
			for (Iterator<uploadWifiData> iterator = wifiResult.iterator(); iterator
					.hasNext();) {
				final uploadWifiData apinfo = iterator.next();
				if (checkLocRssiThreshold(apinfo.getRSSI())) {
					wifimacList.add(BSSID.getBSSID(apinfo.apBssid));
					inputmap.put(BSSID.getBSSID(apinfo.apBssid), apinfo.getRSSI());
					j++;
				}
			}
			// Set before the query; the later steps can only turn it back to false.
			ret = true;
			String sql = "select * from " + mMapinfo.getBuildingName()
					+ " where z=" + mMapinfo.floorNum;
			Statement stmt = null;
			try {
				stmt = RJIndoorMap.getStatment(RJIndoorMap.getConnection());
				rs = RJIndoorMap.SQLquery(sql, stmt);
				while (rs.next()) {
					ArrayList<BSSID> DBmacList = new ArrayList<BSSID>();
					String bssid;
					int i = 1;
					HashMap<BSSID, Integer> rssimap = new HashMap<BSSID, Integer>();
					LinkedList ll = new LinkedList();
					// Reading stops at the first null identifier column or after column 20.
					while (i < 21 && rs.getString("ap_bssid" + i) != null) {
						bssid = rs.getString("ap_bssid" + i);
						int rssi = rs.getInt("ap_rssi" + i);
						if (bssid != null) {
							rssimap.put(BSSID.getBSSID(bssid), rssi);
							DBmacList.add(BSSID.getBSSID(bssid));
						}
						i++;
					}

					// Euclidean walks only the input identifiers, so APs stored in the row but not
					// heard add nothing to the score.
					double eud = Euclidean(wifimacList, rssimap, inputmap);
					Grid loc = new Grid(rs.getFloat("x"), rs.getFloat("y"),
							rs.getFloat("z"), eud);
					grid_List.add(loc);
				}

				// With no rows, ret becomes false but locateXYZ still runs, and dividing 0 by 0
				// leaves NaN in yourloc.
				if (grid_List.size() == 0) {
					ret = false;
				}
				ComparatorLocEud comparator = new ComparatorLocEud();
				Collections.sort(grid_List, comparator);
				locateXYZ(yourloc);
			} catch (Exception e) {
				System.err.println(e.getMessage());
				ret = false;
			} finally {
				try {
					RJIndoorMap.closeResultSet(rs);
					RJIndoorMap.closeStatement(stmt);
					// Emptied in finally so the next call starts from an empty shared list even
					// after an exception.
					grid_List.removeAll(grid_List);
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
		return ret;
	}

	/**
	 * Same scoring over ReadFile.floor2finger_map, keyed by building name, floor suffix and
	 * ".xml". Readings are accepted only strictly between -80 and -15, a fixed range not tied to
	 * LocRssiThreshold. The metric is chosen by Constants.UserSideAlgoType, and any exception
	 * inside is logged and turned into false.
	 */
	public boolean isBssidMatch_gl(List<uploadWifiData> wifiResult, Grid yourloc)
			throws DocumentException {
		boolean ret = false;

		if (wifiResult != null) {
			ArrayList<BSSID> wifimacList = new ArrayList<BSSID>();
			HashMap<BSSID, Integer> inputmap = new HashMap<BSSID, Integer>();
			int j = 1;
			for (Iterator<uploadWifiData> iterator = wifiResult.iterator(); iterator
					.hasNext();) {
				final uploadWifiData apinfo = iterator.next();
				if (apinfo.getRSSI() > -80 && apinfo.getRSSI() < -15) {
					wifimacList.add(BSSID.getBSSID(apinfo.apBssid));
					inputmap.put(BSSID.getBSSID(apinfo.apBssid), apinfo.getRSSI());
					j++;
				}
			}
			ret = true;
			int algoType = Constants.UserSideAlgoType;
			// Returning here happens before grid_List is touched, so no cleanup is needed.
			if (wifimacList.size() < 3)
				return false;
			try {
				String floor;
				// Floor 2 gives "_f2". Floor -1 gives "_b1", and floor 0 also falls here as "_b0".
				if (mMapinfo.floorNum > 0) {
					floor = "_f" + mMapinfo.floorNum;
				} else {
					floor = "_b" + (-mMapinfo.floorNum);
				}
				String build_floor = mMapinfo.getBuildingName() + floor
						+ ".xml";
				List<FingerData> dblist = ReadFile.floor2finger_map
						.get(build_floor);
				if (dblist == null) {
					throw new Exception("can't find " + build_floor
							+ " finger file");
				}
				for (int ii = 0; ii < dblist.size(); ii++) {
					List<BssidChannelRssi> db_mList_line = dblist.get(ii)
							.getFingerList();

					Point pt = dblist.get(ii).getFingerPonit();
					double x = pt.getX();
					double y = pt.getY();
					ArrayList<BSSID> xml_mis_List = new ArrayList();
					HashMap<BSSID, Integer> xml_mis2rssi_map = new HashMap();
					for (final BssidChannelRssi db_mis : db_mList_line) {
						if (db_mis.getBssid() != null) {
							xml_mis_List.add(BSSID.getBSSID(db_mis.getBssid()));
							xml_mis2rssi_map.put(
									BSSID.getBSSID(db_mis.getBssid()),
									db_mis.getRssi());
						}
					}
					if (Constants.isDebug)
						System.out.println("x=" + x + " y=" + y);
					
					Grid loc = new Grid((float) x, (float) y, 0);
					Double eud = 0.0;
					// 2 is weighted difference, 3 is pairwise-difference distance, 4 is raw
					// cosine, 5 is cosine times weighted difference, 6 is normalised cosine, and
					// any other value uses plain Euclidean. Every metric is read as
					// smaller-is-better.
					switch (algoType) {
					case 2:
						eud = EuclideanByWeight(wifimacList, xml_mis2rssi_map,
								inputmap);
						break;
					case 3:
						eud = EuclideanByDIFF(wifimacList, xml_mis2rssi_map,
								inputmap);
						break;
					case 4:
						eud = getCosine(wifimacList, xml_mis2rssi_map, inputmap);
						break;
					case 5:
						eud = EuclideanByCosineWeight(wifimacList,
								xml_mis2rssi_map, inputmap);
						break;
					case 6:
						eud = getNormaliztionCosine(wifimacList,
								xml_mis2rssi_map, inputmap, loc);
						break;
					default:
						eud = Euclidean(wifimacList, xml_mis2rssi_map, inputmap);
						break;
					}
					// Only getNormaliztionCosine returns null, when fewer than three input APs
					// appear in the fingerprint or no cosine can be formed. Such a point is left
					// out of the candidates.
					if (eud == null)
						continue;
					loc.Eudis = eud;

					grid_List.add(loc);

				}
				if (grid_List.size() == 0) {
					ret = false;
				}
				ComparatorLocEud comparator = new ComparatorLocEud();
				Collections.sort(grid_List, comparator);
				locateXYZ(yourloc);
			} catch (Exception e) {
				logger.log(org.apache.log4j.Level.WARN, "location Exception:{"
						+ getCallStatck(e) + "}");
				ret = false;
			} finally {
				try {
					grid_List.removeAll(grid_List);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return ret;
	}

	/**
	 * Uses the "_up" fingerprint file with "_f" for every floor, so floor -1 becomes
	 * "<building>_f-1_up.xml". Readings must lie strictly between LocRssiThreshold and -15.
	 * Constants.isUseDIFFtoEuclidean selects EuclideanByDIFF instead of Euclidean.
	 */
	public boolean isBssidMatchForUpByDIFF(List<uploadWifiData> wifiResult,
			Grid yourloc) {
		boolean ret = false;

		if (wifiResult != null) {
			ArrayList<BSSID> wifimacList = new ArrayList<BSSID>();
			HashMap<BSSID, Integer> inputmap = new HashMap<BSSID, Integer>();
			int j = 1;
			for (Iterator<uploadWifiData> iterator = wifiResult.iterator(); iterator
					.hasNext();) {
				final uploadWifiData apinfo = iterator.next();
				if (apinfo.getRSSI() > LocRssiThreshold
						&& apinfo.getRSSI() < -15) {
					wifimacList.add(BSSID.getBSSID(apinfo.apBssid));
					inputmap.put(BSSID.getBSSID(apinfo.apBssid), apinfo.getRSSI());
					j++;
				}
			}
			ret = true;
			boolean nor = Constants.isUseDIFFtoEuclidean;
			if (wifimacList.size() < 3)
				return false;
			try {
				String build_floor = mMapinfo.getBuildingName() + "_f"
						+ mMapinfo.floorNum + "_up" + ".xml";
				List<FingerData> dblist = ReadFile.floor2finger_map
						.get(build_floor);
				if (dblist == null) {
					throw new Exception("can't find " + build_floor
							+ " finger file");
				}
				for (int ii = 0; ii < dblist.size(); ii++) {
					List<BssidChannelRssi> db_mList_line = dblist.get(ii)
							.getFingerList();

					Point pt = dblist.get(ii).getFingerPonit();
					double x = pt.getX();
					double y = pt.getY();
					ArrayList<BSSID> xml_mis_List = new ArrayList();
					HashMap<BSSID, Integer> xml_mis2rssi_map = new HashMap();
					for (final BssidChannelRssi db_mis : db_mList_line) {
						if (db_mis.getBssid() != null) {
							xml_mis_List.add(BSSID.getBSSID(db_mis.getBssid()));
							xml_mis2rssi_map.put(
									BSSID.getBSSID(db_mis.getBssid()),
									db_mis.getRssi());
						}
					}
					double eud;
					if (nor) {
						eud = EuclideanByDIFF(wifimacList, xml_mis2rssi_map,
								inputmap);
					} else {
						eud = Euclidean(wifimacList, xml_mis2rssi_map, inputmap);
					}
					Grid loc = new Grid(x, y, 0, eud);
					grid_List.add(loc);
				}
				if (grid_List.size() == 0) {
					ret = false;
				}
				ComparatorLocEud comparator = new ComparatorLocEud();
				Collections.sort(grid_List, comparator);
				locateXYZ(yourloc);
				if (Constants.isDebug) {
					System.out.println("input:" + inputmap);
					System.out.println("ret:" + yourloc);
				}
			} catch (Exception e) {
				logger.log(org.apache.log4j.Level.WARN, "location Exception:{"
						+ e.getMessage() + "}");
				ret = false;
			} finally {
				try {
					grid_List.removeAll(grid_List);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return ret;
	}

	/**
	 * RadioMac-keyed match on the "_up" file, scored by Constants.NetSideAlgoType. Outside debug,
	 * only the k best points are kept through checkKList and averaged. In debug, every point is
	 * sorted and averaged. The local grid_List hides the field, so this method never touches the
	 * shared list.
	 */
	public boolean isRadioMacMatch(List<uploadWifiData> wifiResult, Grid yourloc) {
		boolean retBol = false;

		if (wifiResult != null) {
			ArrayList<RadioMac> wifimacList = new ArrayList<RadioMac>();
			HashMap<RadioMac, Integer> inputmap = new HashMap<RadioMac, Integer>();
			for (Iterator<uploadWifiData> iterator = wifiResult.iterator(); iterator
					.hasNext();) {
				final uploadWifiData wifidata = iterator.next();
				if (wifidata.getRSSI() > LocRssiThreshold
						&& wifidata.getRSSI() < -15) {
					RadioMac rm = new RadioMac(wifidata.apBssid, 0,
							wifidata.getRSSI());
					wifimacList.add(rm);

					inputmap.put(rm, wifidata.getRSSI());
				}
			}
			retBol = true;
			final int algoType = Constants.NetSideAlgoType;
			// Needs at least ApNum accepted readings (3 when the properties fail to parse).
			if (wifimacList.size() < ApNum) {
				return false;
			}
			if (Constants.isDebug)
				System.out.println(" input=" + wifimacList.toString());
			List<Grid> grid_List = new ArrayList<Grid>();
			List<Grid> mOpitmalKList = new LinkedList<Grid>();
			String build_floor;
			try {
				String floor;
				if (mMapinfo.floorNum > 0) {
					floor = "_f" + mMapinfo.floorNum;
				} else {
					floor = "_b" + (-mMapinfo.floorNum);
				}
				build_floor = mMapinfo.getBuildingName() + floor + "_up"
						+ ".xml";

				List<FingerData> dblist = ReadFile.floor2finger_map
						.get(build_floor);
				if (dblist == null) {
					throw new Exception("can't find " + build_floor
							+ " finger file");
				}
				for (int ii = 0; ii < dblist.size(); ii++) {
					List<BssidChannelRssi> db_mList_line = dblist.get(ii)
							.getFingerList();

					Point pt = dblist.get(ii).getFingerPonit();
					double x = pt.getX();
					double y = pt.getY();
					ArrayList<RadioMac> xml_mis_List = new ArrayList<RadioMac>();
					HashMap<RadioMac, Integer> xml_mis2rssi_map = new HashMap<RadioMac, Integer>();
					for (final BssidChannelRssi db_mis : db_mList_line) {
						if (db_mis.getBssid() != null) {
							BSSID radiomac = BSSID.getBSSID(
									db_mis.getBssid(), 0, db_mis.getRssi());
							xml_mis_List.add(radiomac);
							xml_mis2rssi_map.put(radiomac, db_mis.getRssi());
						}
					}
					Grid loc = new Grid((float) x, (float) y, 0);
					Double eud = 0.0;
					switch (algoType) {
					case 2:
						eud = EuclideanByWeight(wifimacList, xml_mis2rssi_map,
								inputmap);
						break;
					case 3:
						eud = EuclideanByDIFF(wifimacList, xml_mis2rssi_map,
								inputmap);
						break;
					case 4:
						eud = getCosine(wifimacList, xml_mis2rssi_map, inputmap);
						break;
					case 5:
						eud = EuclideanByCosineWeight(wifimacList,
								xml_mis2rssi_map, inputmap);
						break;
					case 6:
						eud = getNormaliztionCosine(wifimacList,
								xml_mis2rssi_map, inputmap, loc);
						break;
					default:
						eud = Euclidean(wifimacList, xml_mis2rssi_map, inputmap);
						break;
					}
					if (eud == null)
						continue;
					loc.Eudis = eud;
					// checkKList keeps memory bounded to k points instead of holding and sorting
					// the whole floor.
					if (!Constants.isDebug)
						checkKList(mOpitmalKList, loc);
					else {
						grid_List.add(loc);
						if (grid_List.size() == 0) {
							throw new Exception("finger grid size is zero");
						}
					}
				}

				Grid locator;
				// locateXYZ(Grid, List) weights every entry it is given, so k limits the average
				// only through checkKList; in debug all points contribute.
				if (!Constants.isDebug)
					locator = locateXYZ(yourloc, mOpitmalKList);
				else {
					ComparatorLocEud comparator = new ComparatorLocEud();
					Collections.sort(grid_List, comparator);
					locator = locateXYZ(yourloc, grid_List);
				}
				// null means there were no candidates or the weight sum was zero. yourloc then
				// keeps its previous values.
				if (locator == null)
					retBol = false;
			} catch (Exception e) {
				logger.log(org.apache.log4j.Level.WARN, "location Exception:{"
						+ getCallStatck(e) + "}");
				retBol = false;
			} finally {
				try {
					grid_List.removeAll(grid_List);
				} catch (Exception e) {
					e.printStackTrace();
					logger.log(org.apache.log4j.Level.FATAL,
							"grid remove Exception:{" + e.getMessage() + "}");
				}
			}
		}
		return retBol;
	}

	// Keeps the k grids with the smallest distance seen so far
	private void checkKList(List<Grid> mOpitmalKList, Grid loc) {
		
		// When the list is full, a linear scan finds the current worst entry (largest Eudis). The
		// new point replaces it if its score is no larger; scores within 1e-7 count as equal, so a
		// tie also replaces. With k = 3 holding scores 2, 5 and 4, a new 3 evicts the 5.
		if (mOpitmalKList.size() >= k) {
			Grid TmpGrid = null;

			ComparatorLocEud compar = new ComparatorLocEud();
			for (Iterator<Grid> it = mOpitmalKList.iterator(); it.hasNext();) {
				Grid curGrid = it.next();
				if (TmpGrid == null) {
					TmpGrid = curGrid;
				} else if (compar.compare(curGrid, TmpGrid) > 0) {
					TmpGrid = curGrid;
				}
			}

			if (compar.compare(loc, TmpGrid) <= 0) {
				mOpitmalKList.remove(TmpGrid);
				mOpitmalKList.add(loc);
			}

		} else {
			mOpitmalKList.add(loc);
		}
	}

	/**
	 * A last fix older than five seconds makes getUserNearbyArea return null, and the whole floor
	 * is searched. Otherwise only cells around the last fix are scored.
	 */
	public boolean isRadioMacMatch(List<uploadWifiData> wifiResult,
			Grid youLastLoc, long lastTime, Grid yourloc) {
		List<Grid> AreaList = getUserNearbyArea(youLastLoc, lastTime);
		if (AreaList == null)
			return isRadioMacMatch(wifiResult, yourloc);
		else
			return matchInNearby(wifiResult, AreaList, yourloc);
	}

	/**
	 * Scores only the given cells, looking each one up in ReadFile.floor2FingerMap_map by Grid
	 * key. A cell with no fingerprint gets Eudis -1 on the caller's own Grid object and is not
	 * scored. NetSideAlgoType 6 has no case here and falls to Euclidean.
	 */
	public boolean matchInNearby(List<uploadWifiData> wifiResult,
			List<Grid> AreaList, Grid yourloc) {
		boolean ret = false;

		if (wifiResult != null) {
			ArrayList<RadioMac> wifimacList = new ArrayList<RadioMac>();
			HashMap<RadioMac, Integer> inputmap = new HashMap<RadioMac, Integer>();
			for (Iterator<uploadWifiData> iterator = wifiResult.iterator(); iterator
					.hasNext();) {
				final uploadWifiData wifidata = iterator.next();
				if (wifidata.getRSSI() > LocRssiThreshold
						&& wifidata.getRSSI() < -15) {
					RadioMac rm = new RadioMac(wifidata.apBssid, 0,
							wifidata.getRSSI());
					wifimacList.add(rm);

					inputmap.put(rm, wifidata.getRSSI());
				}
			}
			ret = true;
			final int algoType = Constants.NetSideAlgoType;

			if (wifimacList.size() < ApNum) {
				return false;
			}
			List<Grid> grid_List = new ArrayList<Grid>();
			String build_floor;
			try {
				// Unlike isRadioMacMatch, floor 0 maps to "_b0" here and negative floors to "_b"
				// plus the absolute value.
				build_floor = mMapinfo.getBuildingName()
						+ (mMapinfo.floorNum <= 0 ? "_b" + (-mMapinfo.floorNum)
								: "_f" + mMapinfo.floorNum) + "_up" + ".xml";
				HashMap<Grid, List<BssidChannelRssi>> FPmap = ReadFile.floor2FingerMap_map
						.get(build_floor);
				if (FPmap == null) {
					throw new Exception("can't find " + build_floor
							+ " finger file");
				}
				for (Iterator<Grid> iterator = AreaList.iterator(); iterator
						.hasNext();) {
					Grid grid = iterator.next();
					List<BssidChannelRssi> FPdataList = FPmap.get(grid);
					if (FPdataList == null) {
						grid.setEudis(-1.0);
						continue;
					}
					ArrayList<RadioMac> RadioMacList = new ArrayList<RadioMac>();
					HashMap<RadioMac, Integer> RadioMac2Rssi_Map = new HashMap<RadioMac, Integer>();
					for (final BssidChannelRssi db_mis : FPdataList) {
						if (db_mis.getBssid() != null) {
							RadioMac radiomac = new RadioMac(
									db_mis.getBssid(), 0, db_mis.getRssi());
							RadioMacList.add(radiomac);
							RadioMac2Rssi_Map.put(radiomac, db_mis.getRssi());
						}
					}
					if (Constants.isDebug)
						System.out.println("x=" + grid.x + " y=" + grid.y);
					double eud = 0;
					switch (algoType) {
					case 2:
						eud = EuclideanByWeight(wifimacList,
								RadioMac2Rssi_Map, inputmap);
						break;
					case 3:
						eud = EuclideanByDIFF(wifimacList, RadioMac2Rssi_Map,
								inputmap);
						break;
					case 4:
						eud = getCosine(wifimacList, RadioMac2Rssi_Map,
								inputmap);
						break;
					case 5:
						eud = EuclideanByCosineWeight(wifimacList,
								RadioMac2Rssi_Map, inputmap);
						break;
					default:
						eud = Euclidean(wifimacList, RadioMac2Rssi_Map,
								inputmap);
						break;
					}
					Grid loc = new Grid(grid.x, grid.y, 0, eud);
					grid_List.add(loc);
				}

				ComparatorLocEud comparator = new ComparatorLocEud();
				// This sorts the caller's AreaList. The average below is taken over grid_List,
				// which holds every scored cell in AreaList order.
				Collections.sort(AreaList, comparator);
				Grid locator = locateXYZ(yourloc, grid_List);
				if (locator == null)
					ret = false;

				if (Constants.isDebug) {
					System.out.println("input:" + inputmap);
					System.out.println("ret:" + yourloc);
				}

			} catch (Exception e) {
				logger.log(org.apache.log4j.Level.WARN, "location Exception:{"
						+ e.getMessage() + "}");
				ret = false;
			} finally {
				try {
					grid_List.removeAll(grid_List);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}
		return ret;
	}

	/**
	 * Builds a 20 by 20 block of unit cells centred on the last fix, offset by half a unit. For a
	 * fix at (23.5, 28.5), the base rounds to (14, 19), giving centres from 14.5 to 33.5 in x and
	 * from 19.5 to 38.5 in y, 400 cells.
	 */
	private List<Grid> getUserNearbyArea(Grid lastLoc, long lastTime) {
		final int LENGTH = 10;
		final int GRID_LEN = 1;
		List<Grid> retList;
		if (System.currentTimeMillis() - lastTime > 5 * 1000)
			retList = null;
		else {
			retList = new ArrayList<Grid>();
			Grid BaseGrid = new Grid(Math.round(lastLoc.x - LENGTH),
					Math.round(lastLoc.y - LENGTH), 0);
			// The bound 20 equals twice LENGTH divided by GRID_LEN; changing one without the
			// others shifts the block off centre.
			for (float i = 0; i < 20; i += 1) {
				for (float j = 0; j < 20; j += 1) {
					float x = BaseGrid.x + GRID_LEN * i + 0.5f;
					float y = BaseGrid.y + GRID_LEN * j + 0.5f;
					// Cells with a negative coordinate are dropped. A fix at (3, 3) has base (-7,
					// -7) and keeps 13 by 13 = 169 cells.
					if (x < 0 || y < 0)
						continue;
					Grid g = new Grid(x, y, 0);
					retList.add(g);
				}
			}
		}
		return retList;
	}

	/**
	 * Reads the file line by line, each line a whole XML document. <coord> holds "x,y", and
	 * <wifidata> holds records separated by '#', whose second comma field is the identifier and
	 * fourth is the RSSI. One malformed line aborts the whole match with false, while an empty
	 * file still returns true with x and y from 0/0.
	 */
	@SuppressWarnings("unused")
	public boolean isBssidMatch(List<uploadWifiData> wifiResult,
			Grid yourloc, String FingerPrintPath) {
		boolean ret = false;

		File file = new File(FingerPrintPath);
		if (!file.exists()) {
			return ret;
		}
		if (wifiResult != null) {
			Element root = null;
			// The raw list must have three readings, and after filtering at least three must still
			// pass checkLocRssiThreshold.
			if (wifiResult.size() < 3)
				return false;
			ArrayList<BSSID> wifimacList = new ArrayList<BSSID>();
			HashMap<BSSID, Integer> inputmap = new HashMap<BSSID, Integer>();
			int j = 1;
			for (Iterator<uploadWifiData> iterator = wifiResult.iterator(); iterator
					.hasNext();) {
				final uploadWifiData apinfo = iterator.next();
				if (checkLocRssiThreshold(apinfo.getRSSI())) {
					wifimacList.add(BSSID.getBSSID(apinfo.apBssid));
					inputmap.put(BSSID.getBSSID(apinfo.apBssid), apinfo.getRSSI());
					j++;
				}
			}

			if (wifimacList.size() < 3)
				return false;
			BufferedReader reader = null;
			try {
				reader = new BufferedReader(new FileReader(file));
				String tempString = null;
				while ((tempString = reader.readLine()) != null) {

					Document document = DocumentHelper.parseText(tempString);
					root = document.getRootElement();

					String[] xy = root.elementText("coord").split(",");
					float x = Float.valueOf(xy[0]);
					float y = Float.valueOf(xy[1]);
					String[] context = root.elementText("wifidata").split("#");
					String bssid;
					ArrayList<BSSID> XMLBssidList = new ArrayList<BSSID>();
					HashMap<BSSID, Integer> XMLrssimap = new HashMap<BSSID, Integer>();
					LinkedList ll = new LinkedList();
					int i = 1;
					for (String data : context) {
						String[] subdata = data.split(",");
						// Records with fewer than four fields are skipped rather than failing the
						// line.
						if (subdata.length < 4)
							continue;
						bssid = subdata[1];
						int rssi = Integer.valueOf(subdata[3]);
						if (bssid != null) {
							XMLrssimap.put(BSSID.getBSSID(bssid), rssi);
							XMLBssidList.add(BSSID.getBSSID(bssid));
						}
						i++;
					}

					double eud = Euclidean(wifimacList, XMLrssimap, inputmap);
					Grid loc = new Grid(x, y, 0, eud);
					grid_List.add(loc);
				}
				ret = true;
				ComparatorLocEud comparator = new ComparatorLocEud();
				Collections.sort(grid_List, comparator);

				System.out.println("input:" + inputmap);
				locateXYZ(yourloc);
				System.out.println("ret:" + yourloc);
			} catch (Exception e) {
				e.printStackTrace();
				ret = false;
			} finally {
				grid_List.removeAll(grid_List);
				if (reader != null) {
					try {
						reader.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return ret;
	}

	/**
	 * Same file format as the overload above, scored with EuclideanByDIFF. When the file yields no
	 * points it returns false from inside the try, and finally still closes the reader and clears
	 * the list.
	 */
	@SuppressWarnings("unused")
	public boolean isBssidMatchByNormalization(List<uploadWifiData> wifiResult,
			Grid yourloc, String FingerPrintPath) {
		boolean ret = false;

		File file = new File(FingerPrintPath);
		if (!file.exists()) {
			return ret;
		}
		if (wifiResult != null) {
			Element root = null;
			if (wifiResult.size() < 3)
				return false;
			ArrayList<BSSID> wifimacList = new ArrayList<BSSID>();
			HashMap<BSSID, Integer> inputmap = new HashMap<BSSID, Integer>();
			int j = 1;
			for (Iterator<uploadWifiData> iterator = wifiResult.iterator(); iterator
					.hasNext();) {
				final uploadWifiData apinfo = iterator.next();
				if (checkLocRssiThreshold(apinfo.getRSSI())) {
					wifimacList.add(BSSID.getBSSID(apinfo.apBssid));
					inputmap.put(BSSID.getBSSID(apinfo.apBssid), apinfo.getRSSI());
					j++;
				}
			}

			if (wifimacList.size() < 3)
				return false;

			BufferedReader reader = null;
			try {
				reader = new BufferedReader(new FileReader(file));
				String tempString = null;
				while ((tempString = reader.readLine()) != null) {

					Document document = DocumentHelper.parseText(tempString);
					root = document.getRootElement();

					String[] xy = root.elementText("coord").split(",");
					float x = Float.valueOf(xy[0]);
					float y = Float.valueOf(xy[1]);
					String[] context = root.elementText("wifidata").split("#");
					String bssid;
					ArrayList<BSSID> XMLBssidList = new ArrayList<BSSID>();
					HashMap<BSSID, Integer> XMLrssimap = new HashMap<BSSID, Integer>();
					LinkedList ll = new LinkedList();
					int i = 1;
					for (String data : context) {
						String[] subdata = data.split(",");
						if (subdata.length < 4)
							continue;
						bssid = subdata[1];
						int rssi = Integer.valueOf(subdata[3]);
						if (bssid != null) {
							XMLrssimap.put(BSSID.getBSSID(bssid), rssi);
							XMLBssidList.add(BSSID.getBSSID(bssid));
						}
						i++;
					}

					System.out.println("x=" + x + " y=" + y);
					double eud = EuclideanByDIFF(wifimacList, XMLrssimap,
							inputmap);
					Grid loc = new Grid(x, y, 0, eud);
					grid_List.add(loc);
				}

				if (grid_List.size() == 0) {
					return false;
				}
				ret = true;
				ComparatorLocEud comparator = new ComparatorLocEud();
				Collections.sort(grid_List, comparator);

				String s = "size: " + wifiResult.size();
				locateXYZ(yourloc);
			} catch (Exception e) {
				e.printStackTrace();
				ret = false;
			} finally {
				grid_List.removeAll(grid_List);
				if (reader != null) {
					try {
						reader.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return ret;
	}


	/**
	 * Converts each RSSI to milliwatts, with a missing value read as -90 dBm, that is 1e-9 mW.
	 * Both lists go through normalizeList2, and the result is the sum of squared differences with
	 * no square root; unequal lengths give 999. An empty scan list makes normalizeList2 return
	 * null, the exception is caught, and 0.0 is returned.
	 */
	public static double EuclideanByNormalization2(
			ArrayList<BSSID> wifiscanList, HashMap<BSSID, Integer> dbRssiMap,
			HashMap<BSSID, Integer> inputRssiMap) {
		double eudis = 0.0;
		try {
			List<Float> dbList = new ArrayList();
			List<Float> inList = new ArrayList();
			for (BSSID bssid : wifiscanList) {
				Integer dbRssi = dbRssiMap.get(bssid) == null ? -90 : dbRssiMap
						.get(bssid);
				dbList.add((float) getMilliWalt(dbRssi));
				Integer inputRssi = inputRssiMap.get(bssid) == null ? -90
						: inputRssiMap.get(bssid);
				inList.add((float) getMilliWalt(inputRssi));
			}
			List inNormList = normalizeList2(inList);
			List dbNormList = normalizeList2(dbList);
			if (dbList.contains(-90))
				return 999.0D;
			if (inNormList.size() == dbNormList.size()) {
				for (int i = 0; i < inNormList.size(); i++)
					eudis += Math.pow(
							((Float) inNormList.get(i)).floatValue()
									- ((Float) dbNormList.get(i)).floatValue(),
							2.0D);
			} else {
				eudis = 999.0D;
			}
			return eudis;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return eudis;
	}

	/**
	 * Returns null for a null or empty list. The result depends on the AlgPreProcessData held by
	 * the RJIndoorMap singleton.
	 */
	private static List<Float> normalizeList2(List<Float> inList) {
		if ((inList == null) || (inList.size() < 1)) {
			return null;
		}
		List retList = new ArrayList();
		AlgPreProcessData preCalcu = RJIndoorMap.getInstance().getPreCalcu();

		float inputSum = preCalcu.getWeightsSum((Float[]) inList
				.toArray(new Float[inList.size()]));
		float min = inList.get(0);
		float max = inList.get(0);
		for (int j = 0; j + 1 < inList.size(); j++) {
			min = Math.min(min, inList.get(j + 1));
			max = Math.max(max, inList.get(j + 1));
		}

		for (int i = 0; i < inList.size(); i++) {
			if (max != min) {
				Float val = Float.valueOf((inList.get(i) - min) / (max - min));
			} else {
				Float val = Float.valueOf(1.0F / inList.size());
			}
			// Each element of the returned list is getWeightedRssi of that input value divided by
			// getWeightsSum of the whole input.
			Float val = Float.valueOf(preCalcu.getWeightedRssi(inList.get(i))
					/ inputSum);

			retList.add(val);
		}

		for (int i = 0; i < inList.size(); i++) {
			float f = preCalcu.getWeightedRssi(inList.get(i)) / inputSum;
		}

		return (List<Float>) retList;
	}

	/**
	 * Plain Euclidean distance keyed by BssidChannelRssi, reading a missing value on either side
	 * as -90.
	 */
	@SuppressWarnings("null")
	public static double Euclidean3(ArrayList<BssidChannelRssi> wifiscanList2,
			HashMap<BssidChannelRssi, Integer> dbRssiMap,
			HashMap<BssidChannelRssi, Integer> inputRssiMap) {
		double eudis = 0.0;
		try {
			Integer dbRssi;
			Integer inputRssi;
			for(BssidChannelRssi key : wifiscanList2) {
				dbRssi = dbRssiMap.get(key) == null ? -90 : dbRssiMap.get(key);
				inputRssi = inputRssiMap.get(key) == null ? -90
						: inputRssiMap.get(key);
				eudis = eudis + Math.pow(dbRssi - inputRssi, 2);
			}
			
			if (eudis != 0)
				eudis = Math.sqrt(eudis);
			return eudis;
		} catch (Exception e) {
			System.err.println(e);
		}
		return eudis;
	}

	/**
	 * Identifiers cached in mMapinfo's no-exist list skip the query. Otherwise every floor row is
	 * scanned; a hit throws to leave both loops at once, and an identifier found in no row is
	 * added to that cache so later calls skip the database.
	 */
	private boolean isBssidExist(BSSID Bssid, String mapName, int floornum) {
		for (BSSID mbssid : mMapinfo.getNoExistBssidList()) {
			if (Bssid.equals(mbssid)) {
				return false;
			}
		}
		ResultSet rs = null;
		String sql = "select * from " + mapName + " where z=" + floornum;
		Statement stmt = null;
		try {
			stmt = RJIndoorMap.getStatment(RJIndoorMap.getConnection());
			rs = RJIndoorMap.SQLquery(sql, stmt);

			while (rs.next()) {
				int i = 1;
				while (i < 21
						&& rs.getString("ap_bssid" + i) != null) {
					String bssid = rs.getString("ap_bssid" + i);

					if (bssid != null && Bssid.equals(BSSID.getBSSID(bssid))) {
						throw new Exception();
					}
					i++;
				}
			}
			mMapinfo.getNoExistBssidList().add(Bssid);
		} catch (Exception e) {
			return false;
		} finally {
			try {
				if (rs != null)
					RJIndoorMap.closeResultSet(rs);
				if (stmt != null)
					RJIndoorMap.closeStatement(stmt);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * Counts input identifiers that are absent from DBmacList or sit at an index not below the
	 * input count. It fails as soon as that count exceeds half the input size: with 4 inputs, two
	 * misses pass and the third fails.
	 */
	private boolean isMatch(ArrayList<BSSID> DBmacList,
			ArrayList<BSSID> wifimacList) {
		boolean ret = true;
		int errorNum = 0;
		int i;
		int size = wifimacList.size();
		for (BSSID bssid : wifimacList) {
			i = DBmacList.indexOf(bssid);
			if (i == -1 || i >= size) {
				errorNum++;
				if ((float) errorNum > size / 2f) {
					ret = false;
					break;
				}
			}
		}
		return ret;
	}

	/**
	 * Requires wifiResult to hold at least N entries. With N = 2 and identifiers A and B, it
	 * yields "select * from fingprint_grid where (ap_bssid1 in ('A','B')) AND(ap_bssid2 in
	 * ('A','B'))". N = 0 leaves a bare "where ".
	 */
	public String getSqlMathRow(List<ScanResult> wifiResult, int N) {
		StringBuffer sb = new StringBuffer();
		sb.append("select * from fingprint_grid where ");
		for (int i = 0; i < N; i++) {
			sb.append("(");
			sb.append("ap_bssid" + (i + 1) + " in (");
			for (int j = 0; j < N; j++) {
				sb.append("'" + wifiResult.get(j).BSSID + "'");
				if (j != N - 1) {
					sb.append(",");
				}
				if (j == N - 1) {
					sb.append(")");
				}
			}
			sb.append(")");
			if (i != N - 1) {
				sb.append(" AND");
			}
		}

		return new String(sb.toString());
	}

	/**
	 * For two results it yields "... where ap_bssid1 != 'null' AND ap_bssid2 != 'null' ",
	 * comparing against the literal text 'null'. An empty list leaves a bare "where ".
	 */
	public String getSqlBiggerCollumn(List<ScanResult> wifiResult) {
		StringBuffer sb = new StringBuffer();
		int size = wifiResult.size();
		sb.append("select * from fingprint_grid where ");
		for (int i = 1; i <= size; i++) {
			sb.append("ap_bssid" + i + " != 'null' ");
			if (i == size)
				break;
			sb.append("AND ");
		}
		return new String(sb.toString());
	}

	/**
	 * Square root of the summed squared differences over the input keys, with a missing value on
	 * either side read as -100. For input {A:-60, B:-70} and stored {A:-65}, the result is sqrt(25
	 * + 900) ≈ 30.41. Keys present only in the stored map add nothing.
	 */
	public <K> double Euclidean(ArrayList<K> wifiscanList,
			HashMap<K, Integer> dbRssiMap, HashMap<K, Integer> inputRssiMap) {
		double eudis = 0.0;

		try {

			Integer dbRssi = null;
			Integer inputRssi = null;
			for (K bssid : wifiscanList) {
				dbRssi = dbRssiMap.get(bssid) == null ? -100 : dbRssiMap
						.get(bssid);
				inputRssi = inputRssiMap.get(bssid) == null ? -100
						: inputRssiMap.get(bssid);
				eudis = eudis + Math.pow(dbRssi - inputRssi, 2);
			}
			if (eudis != 0)
				eudis = Math.sqrt(eudis);
		} catch (Exception e) {
			System.err.println(e);
		}
		if (Constants.isDebug)
			;
		return eudis;
	}

	/**
	 * Parses with external general and parameter entities and external DTD loading switched off;
	 * if a feature cannot be set, parsing still goes ahead. It returns the distinct radio1mac
	 * values, in document order, of the <items> children whose mapid equals mapId.
	 */
	protected List<String> getRadiosListFromApmacListOfxml(String filePath,
			int mapId) throws DocumentException {
		Element root;
		Element itemsNode;
		Element element;
		List<String> radio1List = new ArrayList<String>();
		SAXReader reader = new SAXReader();
		try {
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (SAXException e) {
			e.printStackTrace();
		}
		Document document = reader.read(new File(filePath));
		root = document.getRootElement();
		itemsNode = root.element("items");

		Iterator it = itemsNode.elementIterator();
		int hasMapId = 0;
		while (it.hasNext()) {
			element = (Element) it.next();
			String mapid = element.attributeValue("mapid");
			// A missing or non-numeric mapid attribute throws NumberFormatException out of this
			// method.
			if (mapId == Integer.valueOf(mapid)) {
				hasMapId++;
				String radio1mac = element.attributeValue("radio1mac");
				if (!radio1List.contains(radio1mac)) {
					radio1List.add(radio1mac);
				}
			}
		}

		if (hasMapId == 0) {
			System.out.println("xml file has no such mapid.");
		} else {
			System.out.println("such mapid has " + hasMapId + " aps.");
		}
		return radio1List;
	}

	/**
	 * Same as Euclidean but limited to BSSID keys and reading a missing value as -90.
	 */
	public static double Euclidean_bak(ArrayList<BSSID> wifiscanList,
			HashMap<BSSID, Integer> dbRssiMap,
			HashMap<BSSID, Integer> inputRssiMap) {
		double eudis = 0.0;
		try {
			for (BSSID bssid : wifiscanList) {
				Integer dbRssi = dbRssiMap.get(bssid) == null ? -90 : dbRssiMap
						.get(bssid);
				Integer inputRssi = inputRssiMap.get(bssid) == null ? -90
						: inputRssiMap.get(bssid);

				eudis = eudis + Math.pow(dbRssi - inputRssi, 2);

			}
			if (eudis != 0)
				eudis = Math.sqrt(eudis);
			return eudis;
		} catch (Exception e) {
			System.err.println(e);
		}
		return eudis;
	}

	/**
	 * Same as EuclideanByDIFF except that a missing input value is read as -100 instead of staying
	 * null.
	 */
	public static double EuclideanByDIFF_bak(ArrayList<BSSID> wifiscanList,
			HashMap<BSSID, Integer> dbRssiMap,
			HashMap<BSSID, Integer> inputRssiMap) {
		double eudis = 0.0;
		try {
			List<Integer> dbList = new ArrayList<Integer>();
			List<Integer> inList = new ArrayList<Integer>();
			for (BSSID bssid : wifiscanList) {
				Integer dbRssi = dbRssiMap.get(bssid) == null ? -100
						: dbRssiMap.get(bssid) < LocRssiThreshold ? -100 : dbRssiMap.get(bssid);
				dbList.add(dbRssi);
				Integer inputRssi = inputRssiMap.get(bssid) == null ? -100
						: inputRssiMap.get(bssid);
				inList.add(inputRssi);


				if (Constants.isDebug)
					;
			}
			List inNormList = normalizeList_gl(inList);
			List dbNormList = normalizeList_gl(dbList);
			if (inNormList.size() == dbNormList.size()) {
				for (int i = 0; i < inNormList.size(); i++) {
					eudis = eudis
							+ Math.pow(((Integer) inNormList.get(i))
									- ((Integer) dbNormList.get(i)), 2);
				}
			} else {
				eudis = 99999.0;
			}
			if (eudis != 0)
				eudis = Math.sqrt(eudis);
			return eudis;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return eudis;
	}

	/**
	 * Compares the shapes of the two signal vectors rather than their levels. Each list is turned
	 * into all pairwise differences by normalizeList_gl, and the Euclidean distance between those
	 * is returned, so a constant offset cancels. Input A -50, B -60 against stored A -70, B -80
	 * gives differences [10] and [10], distance 0.
	 */
	public static <K, V> double EuclideanByDIFF(ArrayList<K> wifiscanList,
			HashMap<K, V> dbRssiMap, HashMap<K, V> inputRssiMap) {
		double eudis = 0.0;
		try {
			List<Integer> dbList = new ArrayList<Integer>();
			List<Integer> inList = new ArrayList<Integer>();
			for (K radiomac : wifiscanList) {
				// A stored value below LocRssiThreshold is treated the same as an absent one,
				// -100, so weak fingerprint entries do not count as matches.
				Integer dbRssi = (Integer) (dbRssiMap.get(radiomac) == null ? -100
						: ((Integer) dbRssiMap.get(radiomac))
								.intValue() < LocRssiThreshold ? -100
						: (Integer) dbRssiMap.get(radiomac));
				dbList.add(dbRssi);
				// Taken as is, because every caller puts each listed key into inputRssiMap.
				Integer inputRssi = (Integer) inputRssiMap.get(radiomac);

				inList.add(inputRssi);


				if (Constants.isDebug)
				;
			}
			List inNormList = normalizeList_gl(inList);
			List dbNormList = normalizeList_gl(dbList);
			// Both lists have the same length by construction, so the 99999 branch only guards
			// against change. One key yields no pairs and scores 0, which is why callers require
			// at least three readings.
			if (inNormList.size() == dbNormList.size()) {
				for (int i = 0; i < inNormList.size(); i++) {
					eudis = eudis
							+ Math.pow(((Integer) inNormList.get(i))
									- ((Integer) dbNormList.get(i)), 2);
				}
			} else {
				eudis = 99999.0;
			}
			if (eudis != 0)
				eudis = Math.sqrt(eudis);
			return eudis;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return eudis;
	}

	/**
	 * Returns 2 minus the cosine of the two normalizeList2 vectors, so a cosine of 1 scores 1 and
	 * lower similarity scores higher. Because the score is never near 0 for cosines up to 1,
	 * locateXYZ always averages rather than snapping. It returns null when fewer than three input
	 * keys are stored.
	 */
	private <K, V> Double getNormaliztionCosine(ArrayList<K> wifiscanList,
			HashMap<K, V> dbRssiMap, HashMap<K, V> wifiscanRssiMap, Grid loc) {
		try {
			List<Float> dbList = new ArrayList<Float>();
			List<Float> inList = new ArrayList<Float>();
			Integer dbRssi = null;
			Integer inputRssi = null;
			int c = 0;
			for (K bssid : wifiscanList) {
				dbRssi = (Integer) (dbRssiMap.get(bssid) == null ? -100
						: ((Integer) dbRssiMap.get(bssid)).intValue());
				dbList.add(Float.valueOf(dbRssi.intValue()));
				inputRssi = (Integer) (wifiscanRssiMap.get(bssid) == null ? -100
						: ((Integer) wifiscanRssiMap.get(bssid)).intValue());
				inList.add(Float.valueOf(inputRssi.intValue()));
				if (dbRssi == -100)
					c++;
			}
			if (wifiscanList.size() - c < 3)
				return null;
			List<Float> inNormList = normalizeList2(inList);
			List<Float> dbNormList = normalizeList2(dbList);
			// The lists are stored on the Grid only for the debug printing in locateXYZ(Grid,
			// List).
			if (Constants.isDebug) {
				loc.setNormInputList((ArrayList) inNormList);
				loc.setRSSIList((ArrayList) dbList);
				loc.setNormRSSIList((ArrayList) dbNormList);
			}
			Double cos = cosine(inNormList, dbNormList);
			if (cos == null) {
				logger.log(org.apache.log4j.Level.TRACE,
						"cosine return null");
				if (Constants.isDebug)
					System.out.println("cosine return null");
				return null;
			}
			return 2 - cos;
		} catch (Exception e) {
			logger.log(org.apache.log4j.Level.FATAL,
					" get NormalicaationCosin err" + e.getMessage());
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Dot product divided by the product of the norms. It is null for unequal or empty lists, and
	 * an all-zero vector makes the division 0/0, giving NaN.
	 */
	private Double cosine(List<Float> inputlist, List<Float> dblist) {
		if ((inputlist.size() != dblist.size()) || (inputlist.size() < 1)) {
			return null;
		}
		double cos = 0.0D;
		double moduInput = 0.0D;
		double moduDB = 0.0D;
		for (int i = 0; i < inputlist.size(); i++) {
			float input = inputlist.get(i).floatValue();
			float db = dblist.get(i).floatValue();

			moduInput += Math.pow(input, 2.0D);
			moduDB += Math.pow(db, 2.0D);
			cos += inputlist.get(i).floatValue() * dblist.get(i).floatValue();
		}

		return Double.valueOf(cos / (Math.sqrt(moduDB) * Math.sqrt(moduInput)));
	}

	/**
	 * 1 minus the cosine of the raw RSSI vectors, with a missing stored value read as -100.
	 * Because all RSSIs are negative, the cosine stays near 1: [-50, -60] against [-60, -50] gives
	 * 6000 / 6100 ≈ 0.984, a score of about 0.016.
	 */
	@SuppressWarnings("unchecked")
	public <K, V> double getCosine(ArrayList<K> wifiscanList,
			HashMap<K, V> dbRssiMap, HashMap<K, V> inputRssiMap) {
		double moduInput = 0.0;
		double moduDB = 0.0;
		double product = 0;
		for (K mac : wifiscanList) {
			Integer dbRssi = (dbRssiMap.get(mac) == null ? -100
					: (Integer) dbRssiMap.get(mac));
			Integer inputRssi = (Integer) inputRssiMap.get(mac);

			moduInput += Math.pow(inputRssi.doubleValue(), 2);
			moduDB += Math.pow(dbRssi.doubleValue(), 2);
			product += dbRssi * inputRssi.intValue();
		}
		double cosine = product / (Math.sqrt(moduDB) * Math.sqrt(moduInput));
		return 1 - cosine;
	}

	/**
	 * Product of (1 - cosine) of the raw vectors and the weighted squared-difference sum used by
	 * EuclideanByWeight. Identical vectors score 0 on both factors.
	 */
	public <K, V> double EuclideanByCosineWeight(
			ArrayList<K> wifiscanList, HashMap<K, V> dbRssiMap,
			HashMap<K, V> inputRssiMap) {
		double weight = 0.0;
		double moduInput = 0.0;
		double moduDB = 0.0;
		double product = 0.0;
		RJIndoorMap Mapinstance = RJIndoorMap.getInstance();
		AlgPreProcessData preCalcu = Mapinstance.getPreCalcu();
		List dbList = new ArrayList();
		List inList = new ArrayList();
		for (K mac : wifiscanList) {
			Integer dbRssi = dbRssiMap.get(mac) == null ? -100
					: (Integer) dbRssiMap.get(mac);
			Integer inputRssi = (Integer) inputRssiMap.get(mac);

			dbList.add(dbRssi);
			inList.add(inputRssi);
			moduInput += Math.pow(inputRssi, 2);
			moduDB += Math.pow(dbRssi, 2);
			product += dbRssi * inputRssi;
		}
		double cosine = product / (Math.sqrt(moduDB) * Math.sqrt(moduInput));

		float inputSum = preCalcu.getWeightsSum((Integer[]) inList
				.toArray(new Integer[inList.size()]));
		for (int i = 0; i < inList.size(); i++) {
			float inputWei = preCalcu.getWeightedRssi(((Integer) inList.get(i))
					.intValue()) / inputSum;
			weight += Math.pow(
					(((Integer) inList.get(i)).intValue() - ((Integer) dbList
							.get(i)).intValue()) * inputWei, 2.0D);
		}
		if (Constants.isDebug) {
			System.out.println("inputMac=" + wifiscanList);
			System.out.println("dbrssi=" + dbList);
			System.out.println("inrssi=" + inList);
			System.out.println("cosine=" + cosine + " weight=" + weight);
		}
		return weight * (1.0D - cosine);
	}

	/**
	 * Sums ((input - stored) × w)² with no square root. Each w is getWeightedRssi of that input
	 * value over getWeightsSum of all inputs, so stronger-weighted APs dominate. A missing stored
	 * value reads as -100.
	 */
	public <K, V> double EuclideanByWeight(ArrayList<K> wifiscanList,
			HashMap<K, V> dbRssiMap, HashMap<K, V> inputRssiMap) {
		double weight = 0.0;
		RJIndoorMap Mapinstance = RJIndoorMap.getInstance();
		AlgPreProcessData preCalcu = Mapinstance.getPreCalcu();
		List dbList = new ArrayList();
		List inList = new ArrayList();
		for (K mac : wifiscanList) {
			Integer dbRssi = dbRssiMap.get(mac) == null ? -100
					: (Integer) dbRssiMap.get(mac);
			Integer inputRssi = (Integer) inputRssiMap.get(mac);

			dbList.add(dbRssi);
			inList.add(inputRssi);
		}

		float inputSum = preCalcu.getWeightsSum((Integer[]) inList
				.toArray(new Integer[inList.size()]));
		for (int i = 0; i < inList.size(); i++) {
			float inputWei = preCalcu.getWeightedRssi(((Integer) inList.get(i))
					.intValue()) / inputSum;
			weight += Math.pow(
					(((Integer) inList.get(i)).intValue() - ((Integer) dbList
							.get(i)).intValue()) * inputWei, 2.0D);
		}
		if (Constants.isDebug) {
			System.out.println("inputMac=" + wifiscanList);
			System.out.println("dbrssi=" + dbList);
			System.out.println("inrssi=" + inList);
			System.out.println("weight=" + weight);
		}
		return weight;
	}



	
	/**
	 * Returns every a[m] - a[n] for m < n, which is n(n-1)/2 values: [-50, -60, -70] gives [10,
	 * 20, 10]. The result is null for a null or empty list and empty for a single value.
	 */
	private static List<Integer> normalizeList_gl(List<Integer> inList) {
		List retList;
		if ((inList == null) || (inList.size() < 1)) {
			retList = null;
		} else {
			retList = new ArrayList();
			int lenth = inList.size();
			for (int m = 0; m < lenth - 1; m++)
				for (int n = m + 1; n < lenth; n++) {
					int a = ((Integer) inList.get(m)).intValue();
					int b = ((Integer) inList.get(n)).intValue();
					int diff = a - b;
					retList.add(Integer.valueOf(diff));
				}
		}

		return retList;
	}

	/**
	 * With two or more values, min and max end up fixed at -90 and -40, so -65 maps to 0.5. A
	 * single value leaves min equal to max, and an empty list is returned.
	 */
	private static List<Double> normalizeList(List<Integer> inList) {
		if ((inList == null) || (inList.size() < 1)) {
			return null;
		}
		List retList = new ArrayList();
		int min = ((Integer) inList.get(0)).intValue();
		int max = ((Integer) inList.get(0)) ;
		for (int j = 0; j + 1 < inList.size(); j++) {
			min = -90;
			max = -40;
		}
		if (max != min) {
			for (int i = 0; i < inList.size(); i++) {
				double val = ((float) ((Integer) inList.get(i)).intValue() - min)
						/ (max - min);
				retList.add(Double.valueOf(val));
			}

		}

		return retList;
	}

	/**
	 * Counts -90 entries among all but the last element, then returns 0 if none were found or 4
	 * plus 2 per hit. [-90, -60, -90] checks the first two entries, finds one, and returns 6. An
	 * empty list throws at get(0).
	 */
	private static int jugeEudis(List<Integer> inList) {
		int min = ((Integer) inList.get(0)).intValue();
		int max = ((Integer) inList.get(0)).intValue();
		int num = 0;
		int i = 0;
		for (int j = 0; j + 1 < inList.size(); j++) {
			if (((Integer) inList.get(i)).intValue() == -90) {
				num++;
			}
			i++;
			min = Math.min(min, ((Integer) inList.get(j + 1)).intValue());
			max = Math.max(max, ((Integer) inList.get(j + 1)).intValue());
		}

		int eu = 4;
		if (num != 0)
			eu += num * 2;
		else
			eu = 0;

		return eu;
	}

	/**
	 * Root-mean-square difference, sqrt(sum) / sqrt(count), reading a missing value as -80.
	 * Differences of 3 and 4 over two keys give 5 / 1.414 ≈ 3.54. An empty list gives 0/0, which
	 * is NaN.
	 */
	public static double Euclidean2(ArrayList<String> wifiscanList,
			HashMap<String, Integer> dbRssiMap,
			HashMap<String, Integer> inputRssiMap) {
		double eudis = 0.0;
		int i = 0;
		try {
			for (String bssid : wifiscanList) {
				Integer dbRssi = dbRssiMap.get(bssid) == null ? -80 : dbRssiMap
						.get(bssid);
				Integer inputRssi = inputRssiMap.get(bssid) == null ? -80
						: inputRssiMap.get(bssid);

				eudis = eudis + Math.pow(dbRssi - inputRssi, 2);

				i++;
			}
			eudis = Math.sqrt(eudis) / Math.sqrt(i);
			return eudis;
		} catch (Exception e) {
			System.err.println(e);
		}
		return eudis;
	}



	/**
	 * Reads the first k entries of the sorted grid_List, or fewer if the list is shorter. An entry
	 * scoring within 1e-6 of zero is returned outright as an exact hit. Otherwise x and y are
	 * weighted by 1/score: scores 2 at (0, 0) and 4 at (6, 0) give x = 1.5 / 0.75 = 2. An empty
	 * list yields NaN, and z is never written.
	 */
	public Grid locateXYZ(Grid loc) {
		float sumeu = 0.0F;
		float sumx = 0.0F;
		float sumy = 0.0F;
		for (int i = 0; i < k; i++) {
			if (i < grid_List.size()) {
				final Grid pdata = grid_List.get(i);
				if(isEqulsZero(pdata.Eudis)){
					loc.x = (pdata.x);
					loc.y = (pdata.y);
					return loc;
				}else{
					sumeu = (float) (sumeu + (1.0D / pdata.Eudis));
					sumx = (float) (sumx + (1.0D / pdata.Eudis) * pdata.x);
					sumy = (float) (sumy + (1.0D / pdata.Eudis) * pdata.y);
				}
			}
		}
		
		loc.x = sumx / sumeu;
		loc.y = sumy / sumeu;
		if (Constants.isDebug) {
			System.out.println("******** x:" + loc.x + " y:" + loc.y);
			int i = 0;
			for (final Grid pdata : grid_List) {
				System.out.println("--x:" + pdata.x + " y:" + pdata.y
						+ " eudis=" + pdata.Eudis);
				if (++i >= 6)
					break;
			}
			System.out.println();
		}
		return loc;
	}

	/**
	 * Weights every entry of areaList by 1/score, with no k limit, stopping at the first entry
	 * marked -1. It returns null for a null or empty list or a zero weight sum. Assigning null to
	 * loc changes only the local reference, so the caller's Grid keeps its old values.
	 */
	private Grid locateXYZ(Grid loc, List<Grid> areaList) {
		if(areaList==null || areaList.size()==0){
			loc = null;
			return loc;
		}
		float sumeu = 0.0F;
		float sumx = 0.0F;
		float sumy = 0.0F;
		for (int i = 0; i < areaList.size(); i++) {
			try {
					Grid pdata = areaList.get(i);
				
				if (Constants.isDebug) {
					System.out.println("" + pdata.mNormInputList);
					System.out.println("" + pdata.mRSSIList);
					System.out.println("" + pdata.mNormDBList);
					System.out.println("x,y=" + pdata.x + " " + pdata.y
							+ " eud/cos =" + pdata.Eudis);
				}
				if(isEqulsZero(pdata.Eudis)){
					if (Constants.isDebug) {                                                                                                                                       
						System.out.println("algorithm euis is 0 x="+pdata.x+" y="+pdata.y );                                            
					}
					loc.x = (pdata.x);
					loc.y = (pdata.y);
					return loc;
				}else if(pdata.Eudis == -1){
					break;
				}else{
					sumeu = (float) (sumeu + (1.0D / pdata.Eudis));
					sumx = (float) (sumx + (1.0D / pdata.Eudis) * pdata.x);
					sumy = (float) (sumy + (1.0D / pdata.Eudis) * pdata.y);
				}
			}catch (IndexOutOfBoundsException e) {
				logger.log(org.apache.log4j.Level.ERROR,
						"locateXYZ IndexOutOfBoundsException Exception:{"+e.getMessage()+
						" index="+i+"}");
				e.printStackTrace();
				break;
			}
		}
		if(sumeu == 0){
			loc = null;
			return loc;
		}else{
			loc.x = sumx / sumeu;
			loc.y = sumy / sumeu;
			if (Constants.isDebug) {
				System.out.println("******** x:" + loc.x + " y:" + loc.y);
				int i = 0;
				for (final Grid pdata : grid_List) {
					System.out.println("--x:" + pdata.x + " y:" + pdata.y
							+ " eudis=" + pdata.Eudis);
					if (++i >= 6)
						break;
				}
				System.out.println();
			}
			return loc;
		}
	}
	
	/**
	 * Treats any value strictly within one millionth of zero as zero, on either side.
	 */
	private boolean isEqulsZero(double arg){
		return arg>-0.000001&&arg<0.000001;
	}

	/**
	 * kcout starts at 0 each call, so kcout % k is 0 and only grid_List[0] is overwritten when
	 * eudis < tmp, storing 1/eudis as its score. An empty grid_List throws
	 * IndexOutOfBoundsException, and k = 0 throws ArithmeticException.
	 */
	public void Kapproch(double eudis, double tmp, ResultSet rs) {
		int kcout = 0;
		if (eudis < tmp) {
			try {
				kcout = kcout % k;
				grid_List.get(kcout).setX(rs.getFloat("x"));
				grid_List.get(kcout).setY(rs.getFloat("y"));
				grid_List.get(kcout).setZ(rs.getFloat("z"));
				grid_List.get(kcout).setEudis(1.0d / eudis);
				int i = kcout + 1;
			} catch (SQLException e) {
				System.out.println(e);
			}
		}
	}


	/**
	 * Keeps the first occurrence of each identifier by equals, in order, then replaces the list's
	 * contents in place so the caller's reference sees the result.
	 */
	private static void removeRedundantBssid(ArrayList<BSSID> Bssids) {
		ArrayList<BSSID> tmpList = new ArrayList<BSSID>();
		for (BSSID s : Bssids) {
			if (tmpList.isEmpty()) {
				tmpList.add(s);
			} else {
				if (!tmpList.contains(s)) {
					tmpList.add(s);
				}
			}
		}
		Bssids.removeAll(Bssids);
		Bssids.addAll(tmpList);
	}

	/**
	 * Finds the value by building a new RadioMac key, so the lookup relies on RadioMac's equals
	 * and hashCode. It prints null when the key is absent.
	 */
	public static <T, V> void printFfffRssi(HashMap<T, V> ff) {
		V dbRssi = ff.get(new RadioMac("ffff"));
		System.out.println(dbRssi);
	}

	/**
	 * Converts dBm to milliwatts as 10^(dBm/10): -60 gives 1e-6, -90 gives 1e-9, and 0 gives 1.
	 */
	public static double getMilliWalt(float dbm) {
		return Math.pow(10.0D, dbm / 10.0F);
	}

	/**
	 * Sum of squared differences with no square root: [0.2, 0.5] against [0.1, 0.5] gives 0.01.
	 * Lists of unequal length give 999.
	 */
	public static double distanct(List<Float> inNormList, List<Float> dbNormList) {
		double eudis = 0;
		if (inNormList.size() == dbNormList.size()) {

			for (int i = 0; i < inNormList.size(); i++) {
				eudis = eudis
						+ Math.pow(inNormList.get(i) - dbNormList.get(i), 2);
			}
		} else {
			eudis = 999;
		}

		return eudis;
	}
	

    
	
	
    /**
     * Manual driver. It loads properties, builds ReadFile from a fingerprint directory, then runs
     * a nearby match on a single cell and the DIFF match on three sample readings; the results are
     * printed only in debug mode.
     */
    public static void main(String[] args) {

		HashMap hm = new HashMap();
		hm.put(new RadioMac("ffff"), 5);
		printFfffRssi(hm);

		List<uploadWifiData> wifiResult = new ArrayList<uploadWifiData>(2);
		wifiResult.add(new uploadWifiData("00d0f82233d6", -66, null));
		wifiResult.add(new uploadWifiData("00696c0b510a", -54, null));
		wifiResult.add(new uploadWifiData("00696c0b5060", -59, null));

        Grid yourloc = new Grid();
        List<Grid> GridList = new ArrayList<Grid>();
        GridList.add(yourloc);
        try {
			GridList.removeAll(GridList);
			GridList.removeAll(GridList);
		} catch (ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
		}
        
        PropertyTools.getInstance();
        PropertyTools.getConfigs();
		
		try {
			
			new ReadFile("finger_data/finger_location/");
        
		

			new Grid();
			MapInfo map = new MapInfo(null, null, "prirarix20", 0, 0, 3,
					(float) 0, 0, null, null);
	        LocationAlgorithm LocAlgorithm = new LocationAlgorithm(map);
	        Grid lastloc = new Grid( 23.5f, 28.5f, 0);
	        long lastTime = System.currentTimeMillis();
	        LocAlgorithm.getUserNearbyArea(lastloc, lastTime);
	        List<Grid> tmp = new ArrayList<Grid>();
	        tmp.add(new Grid(57.5f, 4.5f, 0));
	        LocAlgorithm.matchInNearby(wifiResult, tmp, yourloc);
	        LocAlgorithm.isBssidMatchForUpByDIFF(wifiResult, yourloc);
        } catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (DOMException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (DocumentException e) {
			e.printStackTrace();
		}
        
    }
    
	/**
	 * Formats the exception's toString followed by one tab-indented "at" line per stack frame, for
	 * the WARN location logs.
	 */
	public static String getCallStatck(Throwable ex) {
		StackTraceElement[] stackElements = ex.getStackTrace();
		StringBuffer s = new StringBuffer();
		if (stackElements != null) {
			s.append(ex.toString() + "\n");
			for (StackTraceElement traceElement : stackElements)
				s.append("\tat " + traceElement + "\n");
		}
		return s.toString();
	}
	
	static class ComparatorLocEud implements Comparator<Grid>
	{
		public ComparatorLocEud(){}
        /**
         * Ascending by Eudis, so the best match sorts first. Scores closer than 1e-7 compare as 0:
         * 0.30000001 against 0.3 is 0, while 0.31 against 0.3 is 1.
         */
        public int compare(Grid loc1,Grid loc2){
                return Math.abs(loc2.Eudis - loc1.Eudis) < 1.0e-7 ? 0 : ((loc1.Eudis>loc2.Eudis)?1:-1);
        }
	}
}
