/*
 * Command-line driver that builds synthetic WiFi fingerprint files for one map. It reads a map id
 * and a direction flag from standard input, then loads that map's access points from a fixed XML
 * list. It groups the access points by map id, creates one fingerprint per grid cell for each
 * group, and writes each group to its own XML file. The AutoFingerData instance holds both the
 * grid and the direction flag, so setUpOrDown must run before produceFingerData for the chosen
 * direction to take effect.
 */
package com.prirarix.indoormap.algorithm.autofinger;

import com.prirarix.indoormap.algorithm.FingerData;
import com.prirarix.indoormap.stuff.WifiLocData;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.dom4j.DocumentException;

public class AutoFinger {
	public static void main(String[] args) {
		List<ApInfo> apInfoList = new ArrayList<ApInfo>();
		List<FingerData> figList = new ArrayList<FingerData>();
		// Area 62.4 by 24 with a half-width of 0.5 gives cells 1.0 wide: 62 columns by 24 rows
		// before the row cut in CalcuAllGrid.
		AutoFingerData autoFinger = new AutoFingerData(62.4, 24, 0.5);
		BufferedReader strin = new BufferedReader(new InputStreamReader(System.in));
		System.out.println("输入参数(mapId true/false,true表示下行指纹，false表示上行指纹，默认下行):5 true");
		int mapIdInput = 0;
		String str = null;
		try {
			str = strin.readLine();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// With no input line (end of stream), mapIdInput stays 0 and the direction stays at its
		// default, down.
		if (str != null) {
			String[] st = str.split(" ");
			if (st.length != 2) {
				System.err.println("illegal input args");
				return;
			}
			// Negative or non-numeric mapIds and any second token other than exactly true or false
			// are rejected.
			try {
				mapIdInput = Integer.valueOf(st[0]);
			} catch (NumberFormatException e) {
				System.err.println("illegal input args..");
				return;
			}
			if (mapIdInput < 0
					|| (!st[1].equals("true") && !st[1].equals("false"))) {
				System.err.println("illegal input args..");
				return;
			}
			mapIdInput = Integer.valueOf(st[0]);
			autoFinger.setUpOrDown(Boolean.valueOf(st[1]));
		}

		try {
			// parse
			apInfoList = autoFinger.getApInfoFromXml("config/fuzhou_xingwangruijie/prirarix20_f3_upMacList.xml",mapIdInput);
			// An empty list is not null, so a map id with no access points carries on, forms no
			// groups and writes nothing.
			if (apInfoList == null)
				return;
		} catch (DocumentException e) {
			e.printStackTrace();
		}
		// sort by mapid
		List<List<ApInfo>> listApInfoList = autoFinger.sortByMapid(apInfoList);
		// create fingerdata for each mapapSet
		for (List<ApInfo> subApInfoList : listApInfoList) {
			figList = new ArrayList<FingerData>();
			List<WifiLocData> wifiLocList = new ArrayList<WifiLocData>();
			figList = autoFinger.produceFingerData(subApInfoList);
			wifiLocList = autoFinger.figListToWifiLocList(figList);
			// Each group from sortByMapid holds at least one access point, so get(0) always
			// exists.
			int mapId = subApInfoList.get(0).mapId;
			String pathString;
			// True (down) gives the plain file name; false (up) adds the _up suffix.
			if(autoFinger.isUpOrDown()){
				pathString = "finger_data/data_gw/prirarix_mapid_"+ mapId +".xml";
			}else{
				pathString = "finger_data/data_gw/prirarix_mapid_"+ mapId +"_up.xml";
			}
			int i = autoFinger.writeFingerDataToXML(wifiLocList, pathString);
			System.out.println(pathString + ":sum: " + Integer.valueOf(i));
		}
	}
}
