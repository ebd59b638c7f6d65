/*
 * Identifies which floor a Wi-Fi scan came from, using per-floor fingerprints held in
 * ReadFile.floor2finger_map, whose keys are file names ending in a floor tag such as "_f3.txt".
 * There are two independent paths. In the first, initFloorDetect() averages each access point's
 * RSSI per floor into rawCalMap, and detectFloor(List) lets each scanned access point vote for the
 * floor with the closest average. In the second, differInK clusters all fingerprints with k-means
 * and keeps the clusters that occur on one floor only; with output enabled it stores their centers
 * in the static output map and the column order in buildingBssidList, which detectFloorByK then
 * reads. Floor numbers index arrays of FLOORTOTALNUM slots, so they must lie in 0 to 10.
 */
package com.prirarix.indoormap.algorithm;

import com.prirarix.indoormap.building.MapInfo;
import com.prirarix.indoormap.main.RJIndoorMap;
import com.prirarix.indoormap.stuff.uploadWifiData;
import com.prirarix.indoormap.tools.kmeans.Kmeans;
import com.prirarix.indoormap.tools.kmeans.KmeansData;
import com.prirarix.indoormap.tools.kmeans.KmeansParam;
import com.prirarix.webservice.gis.entity.Building;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class FloorIdentification implements Floordetection {

	/**
	 * Size of every per-floor array here (votes, distances, cluster sets), so a floor tag such as
	 * "f11" falls outside them.
	 */
	public static final int FLOORTOTALNUM = 11;// 楼层
	/**
	 * Maps a floor name such as "f3" to "bssid_avgRssi" strings; it is filled by
	 * initFloorDetect(), and detectFloor(List) throws NullPointerException if it was never built.
	 */
	private HashMap<String, ArrayList<String>> rawCalMap;

	String seperator = "\r\n";
	/**
	 * Shared by both logging methods; each one opens, writes, flushes and closes it within a
	 * single call.
	 */
	FileOutputStream fos;
	private MapInfo mapInfo;
	/**
	 * Column order of every fingerprint and scan vector: each BSSID in first-seen order over the
	 * fingerprint map, rebuilt by every differInK call.
	 */
	private List<String> buildingBssidList;
	/**
	 * Static, so shared by all instances: maps "f" plus a floor number to the centers of clusters
	 * found only on that floor, and is replaced by differInK when its output flag is set.
	 */
	public static HashMap<String, double[][]> output;

	public FloorIdentification() {
	}

	/**
	 * A null map is only reported, leaving mapInfo null as the no-argument constructor also does,
	 * so getBulidingFloors then throws NullPointerException.
	 */
	public FloorIdentification(MapInfo map) {
		if (null == map) {
			System.out.println("FloorIdentification inputmap error or invalid");
		} else {
			mapInfo = map;
		}
	}

	public int getBulidingFloors() {
		return mapInfo.floorNum;
	}

	/**
	 * Tries each cluster count from the number of floor files up to, but not including, the square
	 * root of the fingerprint total, and prints the one whose floor-exclusive clusters hold the
	 * most fingerprints; with 2 floor files and 100 fingerprints it tries k = 2 to 9.
	 */
	public static void main(String[] args) {
		int FPTotalNum = 0;
		int maxDiff = 0;
		int k = 0;
		FloorIdentification fidt = new FloorIdentification();
		// A failed read is only printed, and the search then runs on whatever floor2finger_map
		// already holds.
		try {
			new ReadFile("D:/finger_data");
		} catch (Exception e) {
			e.printStackTrace();
		}
		int floorTotalNum = ReadFile.floor2finger_map.size();
		// 计算指纹总量
		Iterator<String> ite = ReadFile.floor2finger_map.keySet().iterator();
		while (ite.hasNext()) {
			List<FingerData> list = ReadFile.floor2finger_map.get(ite.next());
			FPTotalNum += list.size();
		}
		// Skipped when there are fewer fingerprints than floor files; k stays 0 if no trial gives
		// a positive count.
		if (FPTotalNum >= floorTotalNum) {
			for (int i = floorTotalNum; i < Math.sqrt(FPTotalNum); i++) {
				int tempDiff = fidt.differInK(i, false);
				if (maxDiff < tempDiff) {
					maxDiff = tempDiff;
					k = i;
				}
			}
			System.out.println("最合适的K值为：" + k);
			System.out.println(maxDiff);
		}
	}

	/**
	 * Same search as main without loading or printing; returns -1 when fingerprints are fewer than
	 * floor files, and 0 when no tried k gives a positive count, which includes the case where the
	 * floor count already reaches the square root.
	 */
	public int getAppropriateK() {
		int FPTotalNum = 0;
		int maxDiff = 0;
		int k = 0;
		int floorTotalNum = ReadFile.floor2finger_map.size();
		// 计算指纹总量
		Iterator<String> ite = ReadFile.floor2finger_map.keySet().iterator();
		while (ite.hasNext()) {
			List<FingerData> list = ReadFile.floor2finger_map.get(ite.next());
			FPTotalNum += list.size();
		}
		if (FPTotalNum >= floorTotalNum) {
			// Each trial reruns k-means on the whole data set and rebuilds buildingBssidList, but
			// leaves output untouched.
			for (int i = floorTotalNum; i < Math.sqrt(FPTotalNum); i++) {
				int tempDiff = differInK(i, false);
				if (maxDiff < tempDiff) {
					maxDiff = tempDiff;
					k = i;
				}
			}
			return k;
		}
		return -1;
	}

	/**
	 * Returns null for any input and reads none of its parameters.
	 */
	@Override
	public String detectFloor(Building b, List<uploadWifiData> wifiResult,
			boolean isNetSide, RJIndoorMap locEngine) {
		return null;
	}

	// 选取与各层特征向量距离之和最小的楼层
	public int detectFloorByK(List<uploadWifiData> wifiResult) {
		HashMap<String, Double> bssidToRssi = new HashMap<String, Double>();
		Set<String> floorSet = output.keySet();
		int n = buildingBssidList.size();
		int result = -1;
		double minDistance = 0;
		double[] scanVector = new double[n];
		// One slot per floor number 0 to 10; a slot left at 0 means that floor had no centers and
		// is ignored below.
		double[] floorToDistance = {0, 0, 0, 0, 0, 0, 0, 0,0,0,0};
		int i;
		for (i = 0; i < n; i++) {
			for (uploadWifiData data : wifiResult) {
				bssidToRssi.put(data.getApBssid(), (double) data.getRSSI());
			}
			if (bssidToRssi.containsKey(buildingBssidList.get(i))) {
				scanVector[i] = bssidToRssi.get(buildingBssidList.get(i));
			} else {
				scanVector[i] = -100;// wifi的最小信号值为-100
			}
		}
		Iterator<String> fit = floorSet.iterator();
		while (fit.hasNext()) {
			String floorName = fit.next();
			// Drops the leading letter, so "f3" becomes slot 3.
			int floorNum = Integer.valueOf(floorName.substring(1));
			double[][] temp = output.get(floorName);
			int len = temp.length;
			for (i = 0; i < len; i++) {
				floorToDistance[floorNum] += Euclidean(scanVector, temp[i]);
			}
		}
		for (i = 0; i < floorToDistance.length; i++) {
			// A zero minDistance means no candidate yet, so the first positive sum is taken
			// outright; later sums replace it only when strictly smaller, so ties keep the lower
			// floor.
			if (minDistance == 0 && floorToDistance[i] > 0) {
				minDistance = floorToDistance[i];
				result = i;
			} else if (floorToDistance[i] > 0 && minDistance > floorToDistance[i]) {
				minDistance = floorToDistance[i];
				result = i;
			}
			if (floorToDistance[i] > 0) {
				System.out.println(i+"楼的得分为："+floorToDistance[i]);
			}
		}
		return result;
	}

	// 计算欧几里得距离
	private double Euclidean(double[] a, double[] b) {
		double edn;
		double temp = 0.0;
		if (a.length == b.length) {
			for (int i = 0; i < a.length; i++) {
				temp += (a[i] - b[i]) * (a[i] - b[i]);
			}
			edn = Math.sqrt(temp);
			return edn;
		} else {
			return -1;
		}
	}

	// 判断哪层获得票最多
	public int detectFloor(List<uploadWifiData> wifiResult) {
		Set<String> floorNames = rawCalMap.keySet();
		Iterator<String> floorIterator = floorNames.iterator();
		ArrayList<String> rssiSort = new ArrayList<String>();// [bssid_Rssi差值_floorname]
		int scanSize = wifiResult.size();// 扫描信号的数量
		int floorSize = floorNames.size();// 楼层数量
		String floorName;
		int[] floorVote = new int[FLOORTOTALNUM];
		int i;
		// Fills rssiSort floor-major, so the entry for floor j and scanned access point i sits at
		// j * scanSize + i; the vote loop below depends on this layout.
		while (floorIterator.hasNext()) {
			floorName = floorIterator.next();
			ArrayList<String> FPlist = rawCalMap.get(floorName);
			for (uploadWifiData data : wifiResult) {
				String scanBssid = data.getApBssid();
				String bssid_value_f = "";
				boolean flag = false;
				// initFloorDetect() builds each floor list from map keys, so each BSSID appears
				// once and at most one entry matches.
				for (i = 0; i < FPlist.size(); i++) {
					String[] temp = FPlist.get(i).split("_");// temp[0]bssid
																// temp[1]avgRssi
					String tempBssid = temp[0];
					float tempavgRssi = Float.valueOf(temp[1]);
					if (scanBssid.equals(tempBssid)) {
						flag = true;
						bssid_value_f = scanBssid + "_"
								+ String.valueOf(Math.abs(data.getRSSI() - tempavgRssi))
								+ "_" + floorName;
					}
				}
				// A floor without this access point uses the gap to 0, which is |RSSI|, e.g. 60
				// for a -60 reading, the same as comparing against an average of 0.
				if (!flag) {
					bssid_value_f = scanBssid + "_"
							+ String.valueOf(Math.abs(data.getRSSI() - 0.0F)) + "_"
							+ floorName;
				}
				rssiSort.add(bssid_value_f);
			}
		}
		// Starts from the first floor's entry and keeps the smaller gap against each other floor;
		// a reading of -60 against averages of -58 on f2 and -70 on f3 gives gaps of 2 and 10, so
		// f2 gets the vote.
		for (i = 0; i < scanSize; i++) {// 对每一个信号投票
			String tempMax = rssiSort.get(i);
			int sameNum = 0;// 用来统计相同数量
			for (int j = 1; j < floorSize; j++) {// 遍历多少次
				float a = Float.valueOf(tempMax.split("_")[1]);
				float b = Float.valueOf((rssiSort.get(j * scanSize + i))
						.split("_")[1]);
				if (a > b) {// 如果a>b则取差值更小者
					tempMax = rssiSort.get(j * scanSize + i);
				} else if (a == b) {
					sameNum++;
				}
			}
			// sameNum counts ties with the current best entry, and when every other floor ties,
			// this access point casts no vote.
			if (sameNum != floorSize - 1) {
				// The vote index is the number after the leading letter of the floor name, so
				// names must run from "f0" to "f10".
				floorVote[Integer.valueOf(tempMax.split("_")[2].substring(1))]++;
			}
		}
		int result = 0;
		int temp = 0;
		for (i = 0; i < floorVote.length; i++) {
			if (floorVote[i] > temp) {
				temp = floorVote[i];
				result = i;
			}
		}
		// Records the winner plus the vote counts of floors 2 and 3 only.
		String floorPrint = result+"floor" + " " + floorVote[2]+" : "+floorVote[3];
		// Appends the full gap list and the result to a fixed log path; an IOException is only
		// printed, and the detected floor is still returned.
		File log = new File("/storage/sdcard0/finger_data/log.txt");
		System.out.println("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!Test");
		try {
			if (!log.exists()) {
				log.createNewFile();
				System.out.println("日志文件创建成功");
			}
			if (log.exists()) {
				fos = new FileOutputStream(log, true);
				fos.write(rssiSort.toString().getBytes());
				fos.write(seperator.getBytes());
				fos.write(floorPrint.getBytes());
				fos.write(seperator.getBytes());
				fos.write(seperator.getBytes());

				fos.flush();
				fos.close();
			} else {
				System.out.println("日志文件创建失败");
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Casts logobj to a floor-name-to-matrix map such as output, so any other type throws
	 * ClassCastException. It writes each name, a line break and the matrix from
	 * Arrays.deepToString, with a single line break after the last matrix only; isappend chooses
	 * between appending to and overwriting the log.
	 */
	public void writeDebugLog(Object logobj, boolean isappend) {
		@SuppressWarnings("unchecked")
		HashMap<String, double[][]> out = (HashMap<String, double[][]>) logobj;
		File log = new File("/storage/sdcard0/finger_data/log.txt");
		try {
			if (!log.exists()) {
				log.createNewFile();
				System.out.println("日志文件创建成功");
			}
			if (log.exists()) {
				fos = new FileOutputStream(log, isappend);
				Iterator<String> it = out.keySet().iterator();
				while (it.hasNext()) {
					String floorname = it.next();
					fos.write(floorname.toString().getBytes());
					fos.write(seperator.getBytes());
					fos.write(Arrays.deepToString(out.get(floorname)).getBytes());
				}
				fos.write(seperator.getBytes());
				fos.flush();
				fos.close();
			} else {
				System.out.println("日志文件创建失败");
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Clusters all fingerprints into 11 groups, storing in output as f2 the centers of clusters
	 * found only among sample rows below 193, and as f3 those found only from row 193 on; row
	 * order follows floor2finger_map iteration.
	 */
	private void initKmeans() {
		output = new HashMap<String, double[][]>();
		buildingBssidList = new ArrayList<String>();
		int m = 0;// 样本总量
		int k = 11;// 簇的数量，楼层总数量
		int[] floorIdt = new int[FLOORTOTALNUM];// 每层的样本数量
		Iterator<String> fIt = null;
		Set<String> f = ReadFile.floor2finger_map.keySet();
		HashMap<String, Double> bssidToRssi = new HashMap<String, Double>();
		fIt = f.iterator();
		while (fIt.hasNext()) {
			String fStr = fIt.next();
			List<FingerData> fingerList = ReadFile.floor2finger_map.get(fStr);
			// Same floor tag parse as initFloorDetect, so "x_f3.txt" gives 3.
			int fNum = Integer.valueOf(fStr.split("_")[1].split("\\.")[0]
					.substring(1));
			m += fingerList.size();
			floorIdt[fNum] = fingerList.size();
			for (int i = 0; i < fingerList.size(); i++) {
				List<BssidChannelRssi> tempList = fingerList.get(i)
						.getFingerList();
				for (int j = 0; j < tempList.size(); j++) {
					if (!buildingBssidList.contains(tempList.get(j).getBssid())) {
						buildingBssidList.add(tempList.get(j).getBssid());
					}
				}
			}
		}
		// One row per fingerprint and one column per BSSID in buildingBssidList order; rows follow
		// map iteration order, so a row index maps back to its floor file.
		double[][] kVector = new double[m][buildingBssidList.size()];
		int n = buildingBssidList.size();

		int count = 0;
		fIt = f.iterator();
		while (fIt.hasNext()) {
			String fStr = fIt.next();
			List<FingerData> fingerList = ReadFile.floor2finger_map.get(fStr);
			for (int i = 0; i < fingerList.size(); i++) {
				bssidToRssi.clear();
				List<BssidChannelRssi> tempList = fingerList.get(i)
						.getFingerList();
				for (int j = 0; j < tempList.size(); j++) {
					bssidToRssi.put(tempList.get(j).getBssid(), (double) tempList
							.get(j).getRssi().intValue());
				}
				for (int j = 0; j < n; j++) {
					if (bssidToRssi.containsKey(buildingBssidList.get(j))) {
						kVector[count][j] = bssidToRssi.get(buildingBssidList.get(j));
					} else {
						kVector[count][j] = -100;// wifi的最小信号值为-100
					}
				}
				count++;
			}
		}
		KmeansData kdata = new KmeansData(kVector, m, n);
		KmeansParam param = new KmeansParam();
		param.initCenterMehtod = 0;
		List<Integer> f2Array = new ArrayList<Integer>();
		List<Integer> f3Array = new ArrayList<Integer>();
		Kmeans.doKmeans(k, kdata, param);
		for (int i = 0; i < kdata.labels.length; i++) {
			if (i < 193 && !f2Array.contains(kdata.labels[i])) {
				f2Array.add(kdata.labels[i]);
			}
			if (i > 192 && !f3Array.contains(kdata.labels[i])) {
				f3Array.add(kdata.labels[i]);
			}
		}
		int diff = 0;
		int diffCount = 0;
		// Four rows each, filled from row 0; rows with no exclusive cluster stay all zeros.
		double[][] tempf2 = new double[4][n];
		double[][] tempf3 = new double[4][n];
		for (int i = 0; i < f2Array.size(); i++) {
			if (!f3Array.contains(f2Array.get(i))) {
				// diff totals the members of clusters that belong to only one of the two groups.
				diff += kdata.centerCounts[f2Array.get(i)];
				tempf2[diffCount] = kdata.centers[f2Array.get(i)];
				diffCount++;
			}
		}
		output.put("f2", tempf2);
		diffCount = 0;
		for (int i = 0; i < f3Array.size(); i++) {
			if (!f2Array.contains(f3Array.get(i))) {
				diff += kdata.centerCounts[f3Array.get(i)];
				tempf3[diffCount] = kdata.centers[f3Array.get(i)];
				diffCount++;
			}
		}
		output.put("f3", tempf3);
		System.out.println(f2Array.toString());
		System.out.println(f3Array.toString());
		System.out.println(diff);
	}

	/**
	 * Clusters all fingerprints into k groups and returns how many fingerprints fall in clusters
	 * that appear on exactly one floor, the score that main and getAppropriateK maximize; with
	 * isOutPut set it also replaces output with each floor's exclusive cluster centers.
	 */
	private int differInK(int k, boolean isOutPut) {
		buildingBssidList = new ArrayList<String>();
		int m = 0;// 样本总量
		int a = 0;
		// Row a holds the floor number and fingerprint count of the a-th file in iteration order,
		// matching the row order of kVector.
		int[][] floorToSize = new int[ReadFile.floor2finger_map.size()][2];// 楼層的標號和擁有的指紋關係
		Iterator<String> fIt = null;
		Set<String> f = ReadFile.floor2finger_map.keySet();
		HashMap<String, Double> bssidToRssi = new HashMap<String, Double>();
		fIt = f.iterator();
		while (fIt.hasNext()) {
			String fStr = fIt.next();
			List<FingerData> fingerList = ReadFile.floor2finger_map.get(fStr);
			int fNum = Integer.valueOf(fStr.split("_")[1].split("\\.")[0]
					.substring(1));
			m += fingerList.size();
			floorToSize[a][0] = fNum;
			floorToSize[a][1] = fingerList.size();
			for (int i = 0; i < fingerList.size(); i++) {
				List<BssidChannelRssi> tempList = fingerList.get(i)
						.getFingerList();
				for (int j = 0; j < tempList.size(); j++) {
					if (!buildingBssidList.contains(tempList.get(j).getBssid())) {
						buildingBssidList.add(tempList.get(j).getBssid());
					}
				}
			}
			a++;
		}
		double[][] kVector = new double[m][buildingBssidList.size()];
		int n = buildingBssidList.size();

		int count = 0;
		fIt = f.iterator();
		while (fIt.hasNext()) {
			String fStr = fIt.next();
			List<FingerData> fingerList = ReadFile.floor2finger_map.get(fStr);
			for (int i = 0; i < fingerList.size(); i++) {
				bssidToRssi.clear();
				List<BssidChannelRssi> tempList = fingerList.get(i)
						.getFingerList();
				for (int j = 0; j < tempList.size(); j++) {
					bssidToRssi.put(tempList.get(j).getBssid(), (double) tempList
							.get(j).getRssi().intValue());
				}
				for (int j = 0; j < n; j++) {
					if (bssidToRssi.containsKey(buildingBssidList.get(j))) {
						kVector[count][j] = bssidToRssi.get(buildingBssidList.get(j));
					} else {
						kVector[count][j] = -100;// wifi的最小信号值为-100
					}
				}
				count++;
			}
		}
		KmeansData kdata = new KmeansData(kVector, m, n);
		KmeansParam param = new KmeansParam();
		param.initCenterMehtod = 0;
		Kmeans.doKmeans(k, kdata, param);
		ArrayList<ArrayList<Integer>> floorToClasses = new ArrayList<ArrayList<Integer>>();// 楼层，类別集合
		for (int i = 0; i < FLOORTOTALNUM; i++) {
			floorToClasses.add(new ArrayList<Integer>());
		}
		ArrayList<Integer> tempArray = new ArrayList<Integer>();// 存放每个楼层的类别
		int floorCount = 0;
		int sumCount = 0;
		// Walks the labels in row order and closes a floor on its last row, at index sumCount +
		// size - 1; sizes of 3 and 2 close the first floor at index 2 and the second at 4. The
		// first branch is the same test with sumCount still 0.
		for (int i = 0; i < kdata.labels.length; i++) {
			if (floorCount > 0) {
				if (i < floorToSize[floorCount][1] + sumCount - 1) {
					if (!tempArray.contains(kdata.labels[i])) {
						tempArray.add(kdata.labels[i]);
					}
				} else {
					if (!tempArray.contains(kdata.labels[i])) {
						tempArray.add(kdata.labels[i]);
					}
					// Stored at the floor number rather than the file position, so two files with
					// the same floor number keep only the later one's clusters; the clone keeps
					// the list after tempArray is cleared.
					floorToClasses.set(floorToSize[floorCount][0],
							(ArrayList<Integer>) tempArray.clone());
					tempArray.clear();
					sumCount += floorToSize[floorCount][1];
					floorCount++;
				}
			} else {
				if (i < floorToSize[floorCount][1] - 1) {
					if (!tempArray.contains(kdata.labels[i])) {
						tempArray.add(kdata.labels[i]);
					}
				} else {
					if (!tempArray.contains(kdata.labels[i])) {
						tempArray.add(kdata.labels[i]);
					}
					floorToClasses.set(floorToSize[floorCount][0],
							(ArrayList<Integer>) tempArray.clone());
					tempArray.clear();
					sumCount += floorToSize[floorCount][1];
					floorCount++;
				}
			}
		}
		ArrayList<Integer> tempDiffarrary = new ArrayList<Integer>();
		ArrayList<Integer> diffLables = new ArrayList<Integer>();
		ArrayList<ArrayList<Integer>> floorToDiffClasses = new ArrayList<ArrayList<Integer>>();
		for (int i = 0; i < FLOORTOTALNUM; i++) {
			floorToDiffClasses.add(new ArrayList<Integer>());
		}
		ArrayList<Integer> eachFloorDiff = new ArrayList<Integer>();
		int diffCount = 0;
		// A cluster is exclusive when no other floor's set contains it; floor numbers without
		// files have empty sets and are skipped.
		for (int i = 0; i < floorToClasses.size(); i++) {
			if (floorToClasses.get(i).size() > 0) {
				// 找出只出现在本层的类别
				ArrayList<Integer> tempInts = floorToClasses.get(i);
				for (int j = 0; j < tempInts.size(); j++) {
					boolean diffFlag = false;
					for (int s = 0; s < floorToClasses.size(); s++) {
						if (s != i) {
							if (floorToClasses.get(s)
									.contains(tempInts.get(j))) {
								diffFlag = true;
							}
						}
					}
					if (!diffFlag) {
						diffLables.add(tempInts.get(j));
						eachFloorDiff.add(tempInts.get(j));
					}
				}
				// Cloned before clearing, because the same eachFloorDiff list is reused for every
				// floor.
				floorToDiffClasses.set(i, (ArrayList<Integer>) eachFloorDiff.clone());
				eachFloorDiff.clear();
			}
		}
		if (isOutPut) {
			output = new HashMap<String, double[][]>();
			for (int i = 0; i < floorToDiffClasses.size(); i++) {
				if (floorToDiffClasses.get(i).size() > 0) {
					System.out.println("---Debug---");
					System.out.println("f" + i);
					double[][] tempVector = new double[floorToDiffClasses
							.get(i).size()][n];
					for (int j = 0; j < floorToDiffClasses.get(i).size(); j++) {
						// Rows refer to kdata.centers arrays, and the clone below copies only the
						// outer array.
						tempVector[j] = kdata.centers[floorToDiffClasses
								.get(i).get(j)];
						for(int s = 0; s <n ; s++){
							System.out.print(""+tempVector[j][s]);
						}
					}
					output.put("f" + i, tempVector.clone());
				}
			}
		}
		// A cluster exclusive to one floor appears in diffLables once, so each cluster's members
		// are counted once.
		for (int i = 0; i < diffLables.size(); i++) {
			diffCount += kdata.centerCounts[diffLables.get(i)];
		}
		return diffCount;
	}

	/**
	 * Runs differInK with output enabled, which prepares output and buildingBssidList for
	 * detectFloorByK, and returns its exclusive-member count.
	 */
	public int initFloorDetect(int k) {
		return differInK(k, true);
	}

	/**
	 * Builds rawCalMap: for each floor file it sums each BSSID's kept readings and divides by the
	 * floor's fingerprint count rather than the number of readings, so weak or absent readings
	 * pull the average toward 0; a reading of -60 in 2 of 4 fingerprints gives -30.
	 */
	public void initFloorDetect() {
		Set<String> fileNames = ReadFile.floor2finger_map.keySet();
		// 记录每层指纹数量的哈希表
		HashMap<String, Integer> floorToFPNum = new HashMap<String, Integer>();
		Iterator<String> iterator = fileNames.iterator();
		HashMap<String, Float> offlineCalList = new HashMap<String, Float>();
		// 存放每个楼层中bssid的floorname, bssid+_+avgRssi
		HashMap<String, ArrayList<String>> floornameTovalue = new HashMap<String, ArrayList<String>>();
		ArrayList<String> bssidToavgrssi = new ArrayList<String>();
		while (iterator.hasNext()) {
			String fileName = iterator.next();
			// Keeps the text after the first underscore up to the dot: "x_f3.txt" gives "f3", which
			// detectFloor later reads as floor 3.
			String floorName = fileName.split("_")[1].split("\\.")[0];
			List<FingerData> fingerList = ReadFile.floor2finger_map
					.get(fileName);
			int FPNum = fingerList.size();// 此楼指纹数量
			floorToFPNum.put(floorName, fingerList.size());// 放入键值对
			for (int i = 0; i < fingerList.size(); i++) {
				FingerData finger = fingerList.get(i);
				List fingerStrList = finger.getFingerList();
				for (int j = 0; j < fingerStrList.size(); j++) {
					BssidChannelRssi temp = (BssidChannelRssi) fingerStrList
							.get(j);
					String tempBssid = temp.getBssid();
					float tempRssi = temp.getRssi();
					//忽略信号不大于-75的数据
					if (tempRssi > -75) {
						if (offlineCalList.containsKey(tempBssid)) {
							offlineCalList.put(tempBssid,
									offlineCalList.get(tempBssid) + tempRssi);
						} else {
							offlineCalList.put(tempBssid, tempRssi);
						}
					}
				}
			}
			for (String key : offlineCalList.keySet()) {
				String avgRssi = String
						.valueOf(offlineCalList.get(key) / FPNum);
				bssidToavgrssi.add(key + "_" + avgRssi);
			}
			// Cloned because bssidToavgrssi and offlineCalList are cleared and reused for the next
			// floor.
			floornameTovalue.put(floorName, (ArrayList<String>) bssidToavgrssi.clone());
			offlineCalList.clear();
			bssidToavgrssi.clear();
		}
		// Replaces any earlier table in one assignment.
		rawCalMap = floornameTovalue;// 离线数据存入rawCalMap
	}
}
