/*
 * Console variant that builds one fingerprint XML from walk files named on the input line. main
 * reads width, height, grid size, one or more file names under finger_data/data_gl/ and a
 * direction flag, and requires every name to share the first file's prefix. It parses all files
 * through XmlParse into one WifiLocData list and runs FillXMLFingerPrintRunnable to write
 * finger_data/data_gw/<prefix><timestamp>.xml. Afterwards it deletes
 * finger_data/data_gw/<prefix>.xml if present.
 */
package com.prirarix.indoormap.algorithm.fingerprint;

import com.prirarix.indoormap.algorithm.XmlParse;
import com.prirarix.indoormap.building.MapInfo;
import com.prirarix.indoormap.stuff.WifiLocData;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class CreatFPTest {

	/**
	 * --该类可处理xml文件夹下单个or多重指纹xml；
	 * 通过输入参数指定地图宽高、格子宽度、所有指纹输入文件以及是否为上行指纹。
	 */
	/*
	 * 使用set，get方法来接受前段接口函数的输入参数
	 */
	private static float stLong = 0;// 地图实际英长
	private static float stWide = 0;// 地图实际宽
	private static float stGrid = 0;// 格子大小 单位米
	private static String[] walkerPathin = null;// 指纹采集时xml输入路径
	private static String fingerPathin = null;// 指纹生成路径

	private static boolean upfin = false;// 默认是下行指纹
	/** 8 KB buffer */
	public static final int BUFSIZE = 8 * 1024;

	/**
	 * @param args
	 */
	public static void main(String[] args) {

		String filepath = "finger_data/data_gl/";// 指纹输入路径
		String filepath2 = "finger_data/data_gw/";// 指纹生成路径

		try {
			// 输入参数要求为：宽 高 格子宽度 待处理.xml ... 是否为上行
			BufferedReader strin;
			strin = new BufferedReader(new InputStreamReader(System.in));

			System.out
					.println("请输入参数:地图实际高24.0，宽62.4，格子宽度0.5，待处理.xml  是否为上行（true表示上行指纹，false下行）");
			String input;
			input = strin.readLine();
			String[] st = input.split(" ");

			if ((st.length < 5)) {
				System.err.println("illegal input args");

				return;
			}

			// Every token between the three sizes and the final flag is a file name, so six tokens
			// give 6 - 4 = 2 names, taken from st[3] and st[4].
			walkerPathin = new String[st.length - 4]; // 多个指纹处理

			stWide = Float.valueOf(st[0]);
			stLong = Float.valueOf(st[1]);
			stGrid = Float.valueOf(st[2]);

			int isSame = 1;
			for (int i = 0; i < walkerPathin.length; i++) {
				walkerPathin[i] = filepath + st[i + 3];
			}

			// Only i = 0 runs, so each later file is compared with the first; isSame starts at 1
			// for that file and must reach the file count. The prefix is the path up to 14
			// characters before the first ".", e.g. finger_data/data_gl/floorA12345678901234.xml
			// gives finger_data/data_gl/floorA.
			for (int i = 0; i < 1; i++) {

				for (int j = i + 1; j < walkerPathin.length; j++) {

					final int index = walkerPathin[i].indexOf(".");
					final int index1 = walkerPathin[j].indexOf(".");
					if (walkerPathin[i].substring(0, index - 14).equals(
							walkerPathin[j].substring(0, index1 - 14))) {
						isSame++;
					}
				}
			}
			if (isSame != walkerPathin.length) {
				System.err.println("illegal input args");
				return;
			}
			System.out.println(isSame);

			// Only the exact text "true" selects upward; anything else keeps the default false.
			if (st[st.length - 1].equals("true")) {
				upfin = true;
			}

		} catch (IOException e) {
			e.printStackTrace();
		}

		List<WifiLocData> inputlist = new ArrayList<WifiLocData>();
		for (int i = 0; i < walkerPathin.length; i++) {
			XmlParse xmlParser = new XmlParse(walkerPathin[i]);
			inputlist.addAll(xmlParser.wifilocdata);
		}

		String fingerPath;

		SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");// 设置日期格式

		// A zero width, height or grid prints a message and writes nothing.
		if (stGrid * stLong * stWide == 0 || walkerPathin == null) {
			System.out.println("输入参数有误!");

		} else {

			// Drops the input folder from the first file's prefix, so the example above gives
			// finger_data/data_gw/floorA.xml here and floorA plus the current yyyyMMddHHmmss stamp
			// for fingerPath.
			String mergeOutPath = filepath2
					+ walkerPathin[0].substring(filepath.length(),
							walkerPathin[0].indexOf(".") - 14) + ".xml";

			fingerPath = filepath2
					+ walkerPathin[0].substring(filepath.length(),
							walkerPathin[0].indexOf(".") - 14)
					+ df.format(new Date(System.currentTimeMillis())) + ".xml"; // 时间后缀

			MapInfo MIruijie19_4f = new MapInfo("示例19号楼", "demo19",
					"demo19_4f", stWide, stLong, 4, -135.0f, 4, "网研三部", null);
			FillXMLFingerPrintRunnable xmlHandlerRunnable = new FillXMLFingerPrintRunnable(
					stWide, stLong, stGrid, MIruijie19_4f, inputlist,
					fingerPath, upfin);
			xmlHandlerRunnable.run();
			System.out.println("CreatFPTest done");

			// Removes any file named with the bare prefix; the timestamped output stays.
			File file = new File(mergeOutPath);
			if (file.exists()) {
				file.delete();
			}
		}

	}

	/**
	 * 合并文件
	 * 
	 * @param outFile
	 * @param files
	 */
	public static boolean mergeFiles(String outFile, String[] files) { // 合并指纹数据，并保存在一个文件中

		// Same as CreatFP.mergeFiles: outFile is truncated, inputs are appended in array order,
		// and any IOException gives false.
		boolean merged = false;
		FileChannel outChannel = null;
		System.out.println("Merge " + Arrays.toString(files) + " into "
				+ outFile);

		try {
			outChannel = new FileOutputStream(outFile).getChannel();

			for (String f : files) {
				FileChannel fc = new FileInputStream(f).getChannel();
				ByteBuffer bb = ByteBuffer.allocate(BUFSIZE);
				while (fc.read(bb) != -1) {
					bb.flip();
					outChannel.write(bb);
					bb.clear();
				}
				fc.close();
			}
			merged = true;
			return true;

		} catch (IOException ioe) {
			ioe.printStackTrace();
		} finally {
			if (outChannel != null) {
				try {
					outChannel.close();
				} catch (IOException ignore) {
				}
			}
		}
		return merged;
	}

	public static float getStLong() {
		return stLong;
	}

	public static void setStLong(float stLong) {
		CreatFPTest.stLong = stLong;
	}

	public static float getStWide() {
		return stWide;
	}

	public static void setStWide(float stWide) {
		CreatFPTest.stWide = stWide;
	}

	public static float getStGrid() {
		return stGrid;
	}

	public static void setStGrid(float stGrid) {
		CreatFPTest.stGrid = stGrid;
	}

	public static String[] getWalkerPathin() {
		return walkerPathin;
	}

	public static void setWalkerPathin(String[] walkerPathin) {
		CreatFPTest.walkerPathin = walkerPathin;
	}

	public static String getFingerPathin() {
		return fingerPathin;
	}

	public static void setFingerPathin(String fingerPathin) {
		CreatFPTest.fingerPathin = fingerPathin;
	}

	public static boolean isUpfin() {
		return upfin;
	}

	public static void setUpfin(boolean upfin) {
		CreatFPTest.upfin = upfin;
	}

}
