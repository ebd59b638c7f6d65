/*
 * Builds a floor's WiFi fingerprint XML from collected walk files. main reads building, floor,
 * width, height and grid size from one console line, may run TwoSidesFP fusion first, then calls
 * fingerProcessing. That method needs checkParam to fill the shared static walkerPathin with
 * matching names from finger_data/finger_processing/. It then prefixes those names with the
 * folder, parses each with XmlParse into one WifiLocData list and passes the list to
 * FillXMLFingerPrintRunnable to write finger_data/finger_location/<building>_<floor>[_up].xml.
 * Each input is then copied to finger_data/temp_finger and deleted only if the copy succeeded.
 */
package com.prirarix.indoormap.algorithm.fingerprint;

import com.prirarix.indoormap.algorithm.XmlParse;
import com.prirarix.indoormap.building.MapInfo;
import com.prirarix.indoormap.stuff.WifiLocData;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class CreatFP {

	/**
	 * --该类可处理指纹处理文件夹下单个or多重指纹xml；
	 * 通过输入参数指定建筑名、楼层名、配置的地图宽高和格子宽度。
	 */
	/*
	 * 使用set，get方法来接受前段接口函数的输入参数
	 */
	private static float stLong;// 地图实际英长
	private static float stWide;// 地图实际宽
	private static float stGrid;// 格子大小 单位米（格子边长是其两倍）
	/**
	 * Holds the matched file names. checkParam replaces it with an array sized to the directory
	 * listing and fills it from index 0, and fingerProcessing then
	 * prefixes each entry with PROCESSPATH.
	 */
	private static String[] walkerPathin = new String[10];// 指纹采集时xml输入路径
	private static String fingerPathin = null;// 指纹生成路径
	private static String stBuildingName;
	private static String stFloorName;
	/**
	 * Set by main: true with five tokens, otherwise Boolean.valueOf of the sixth token, so any
	 * text but "true" in any letter case means false.
	 */
	private static boolean upfin;

	/** 8 KB buffer */
	public static final int BUFSIZE = 8 * 1024;

	private static final String PROCESSPATH = "finger_data/finger_processing/";
	private static final String LOCATIONPATH = "finger_data/finger_location/";

	/**
	 * Codes returned by checkParam and fingerProcessing; main prints a message for each, and 0
	 * means success.
	 */
	private static final int MAPPARAMERROR = -1;// 地图参数错误
	private static final int FILENOTFOUNTERROR = -2;// 文件夹中没有可处理target的文件

	private static final String FINGERROOTPATH = "finger_data/";

	/**
	 * @param args
	 */
	public static void main(String[] args) {

		try {
			// 输入参数要求为：建筑拼音 楼层名字 空格隔开
			BufferedReader strin;
			strin = new BufferedReader(new InputStreamReader(System.in));

			System.out
					.println("请输入参数:建筑名称,楼层名称,地图实际宽62.4，高24.0，格子宽度0.5,是否为上行（默认上行，处理下行指纹请加false）");
			String input;
			input = strin.readLine();
			String[] st = input.split(" ");

			// Five tokens mean upward and run two-side fusion first; six tokens add the direction
			// flag and skip fusion, e.g. "demo19 4f 62.4 24.0 0.5 false".
			if (st.length == 6 || st.length == 5) {

			} else {
				System.err.println("参数错误！");
				return;
			}

			SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");// 设置日期格式

			TwoSidesFP tsfp = new TwoSidesFP(st[0], st[1],
					df.format(new Date()));// 上下行融合需要的建筑名和楼层名字
			if (st.length == 5) {
				tsfp.processing2SideFP();

			}

			stBuildingName = st[0];
			stFloorName = st[1];
			// Width comes before height here, and fingerProcessing later hands height first to
			// both MapInfo and FillXMLFingerPrintRunnable.
			stWide = Float.valueOf(st[2]);
			stLong = Float.valueOf(st[3]);
			stGrid = Float.valueOf(st[4]);
			if (st.length == 6) {
				upfin = Boolean.valueOf(st[5]);
			} else {
				upfin = true;
			}

		} catch (IOException e) {
			e.printStackTrace();
		}

		// If reading stdin failed, the sizes keep their default 0, so checkParam's zero-product
		// test returns MAPPARAMERROR.
		CreatFP cfp = new CreatFP();
		int processCode = cfp.fingerProcessing(CreatFP.stBuildingName,
				CreatFP.stFloorName, stWide, stLong, stGrid, upfin);
		if (processCode < 0) {
			if (processCode == MAPPARAMERROR) {
				System.err.println("地图参数错误");
			} else if (processCode == FILENOTFOUNTERROR) {
				System.err.println("没有找到可处理的指纹文件");
			}
		}
	}

	/**
	 * 指纹处理调用方法
	 * 
	 * @param buildspelling
	 *            建筑拼音
	 * @param floorname
	 *            楼层名字
	 * @param width
	 *            实际宽
	 * @param height
	 *            实际高
	 * @param Grid
	 *            格子宽度
	 * @return 0 表示成功，负数为错误码
	 */
	public int fingerProcessing(String buildspelling, String floorname, float width,
			float height, float Grid) {

		// Always fuses both directions first, then delegates on a new instance with isup fixed to
		// true.
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");// 设置日期格式

		TwoSidesFP tsfp = new TwoSidesFP(buildspelling, floorname,
				df.format(new Date()));// 上下行融合需要的建筑名和楼层名字
		tsfp.processing2SideFP();

		CreatFP cfp = new CreatFP();

		int processCode = cfp.fingerProcessing(buildspelling, floorname, width,
				height, Grid, true);
		return processCode;

	}

	/**
	 * Returns checkParam's code unchanged on failure; on success it returns 0 even when a copy or
	 * delete fails, since those results are only printed.
	 */
	public int fingerProcessing(String buildspelling, String floorname, float width,
			float height, float Grid, boolean isup) {
		int checkCode = checkParam(buildspelling, floorname, width, height,
				Grid, isup);
		if (checkCode == 0) {

		} else {
			return checkCode;
		}

		// Must follow checkParam, which left bare names in walkerPathin; null slots lie past the
		// matched count and are skipped here and in the later loops.
		for (int i = 0; i < CreatFP.walkerPathin.length; i++) {// 给待处理的指纹添加路径
			if (CreatFP.walkerPathin[i] != null) {
				CreatFP.walkerPathin[i] = PROCESSPATH
						+ CreatFP.walkerPathin[i];
			}
		}

		List<WifiLocData> inputlist = new ArrayList<WifiLocData>();
		for (int i = 0; i < CreatFP.walkerPathin.length; i++) {// 将待处理的指纹文件融合
			if (CreatFP.walkerPathin[i] != null) {
				XmlParse xmlParser = new XmlParse(CreatFP.walkerPathin[i]);
				inputlist.addAll(xmlParser.wifilocdata);
			}
		}
		String fingerPath;

		if (isup) {
			fingerPath = LOCATIONPATH + buildspelling + "_" + floorname
					+ "_up.xml";
		} else {
			fingerPath = LOCATIONPATH + buildspelling + "_" + floorname
					+ ".xml";
		}

		MapInfo MIruijie19_4f = new MapInfo("示例19号楼", "demo19",
				"demo19_4f", height, width, 4, -135.0f, 4,
				"网研三部", null);
		FillXMLFingerPrintRunnable xmlHandlerRunnable = new FillXMLFingerPrintRunnable(
				height, width, Grid, MIruijie19_4f, inputlist, fingerPath,
				isup);
		// run is called directly, not on a new thread, so it finishes before the copy loop starts.
		xmlHandlerRunnable.run();

		System.out.println("CreatFP done");

		for (int i = 0; i < CreatFP.walkerPathin.length; i++) {// 处理完的文件复制到临时目录后删除
			if (CreatFP.walkerPathin[i] != null) {
				// An input is deleted only after copyFile returned true, and a same-named file in
				// temp_finger is overwritten.
				if (copyFile(walkerPathin[i], "finger_data/temp_finger", true)) {
					if (new File(CreatFP.walkerPathin[i]).exists()) {
						System.out.println(CreatFP.walkerPathin[i]);
						System.out.print("remove ");
						System.out.print(new File(CreatFP.walkerPathin[i])
								.delete());
					}
				}
			}
		}

		return 0;
	}

	/**
	 * The filter keeps regular files whose names split on "_" into exactly five parts upward or
	 * four otherwise, e.g. "demo19_4f_a_b_up.xml" versus "demo19_4f_a_b.xml".
	 */
	private int checkParam(String buildspelling, String floorname, float stwidth, float stheight,
			float stGrid, boolean isup) {
		int count = 0;
		// 检测合理参数
		FilenameFilter ff = new FilenameFilter() {

			@Override
			public boolean accept(File dir, String name) {
				return new File("finger_data/finger_processing/" + name)
						.isFile()
						&& ((isup && name.split("_").length == 5) || (!isup && name
								.split("_").length == 4));
			}

		};

		File inputFile = new File(PROCESSPATH);

		String[] fingerFilelist = inputFile.list(ff);

		// A zero width, height or grid makes the product zero and returns MAPPARAMERROR before the
		// listing is used.
		if (stwidth * stheight * stGrid != 0) {

			// Sized to all filtered names, but only names whose first two parts equal building and
			// floor are stored, from index 0, so later slots stay null; zero kept gives
			// FILENOTFOUNTERROR.
			CreatFP.walkerPathin = new String[fingerFilelist.length];
			for (String str : fingerFilelist) {
				String[] strs = str.split("_");

				if (!isup) {
					if (strs[0].equals(buildspelling)
							&& strs[1].equals(floorname)) {
						if (strs.length > 4) {
							return MAPPARAMERROR;
						} else {
							CreatFP.walkerPathin[count] = str;
							count++;
						}
					}

				}

				else if (strs[0].equals(buildspelling)
						&& strs[1].equals(floorname)) {
					if (strs.length < 5) {
						return MAPPARAMERROR;
					} else {
						CreatFP.walkerPathin[count] = str;
						count++;
					}

				}

			}

			if (count < 1) {

				return FILENOTFOUNTERROR;
			} else {
				System.out.println(count);
				return 0;
			}
		} else {
			return MAPPARAMERROR;
		}
	}

	private int fingerProcessing(String buildspelling, String floorname,
			boolean isup) {
		return 0;

	}

	public void processingAllFP(String FPFilepath) {
		// FPFilepath must end with a separator, since the filter tests fullPath + name directly.
		final String fullPath = FINGERROOTPATH + FPFilepath;
		List<String> isToProcessFile = new ArrayList<String>();
		File f = new File(fullPath);

		FilenameFilter fnf = new FilenameFilter() {

			@Override
			public boolean accept(File dir, String name) {
				return new File(fullPath + name).isFile();
			}
		};
		String[] fingerNames = f.list(fnf);
		for (String s : fingerNames) {
			String[] temp = s.split("_");
			String index;
			// Names with fewer than five parts key on parts one and two, others on parts one and
			// five: "a_b_c_d.xml" gives "a_b", "a_b_c_d_up.xml" gives "a_up.xml"; duplicates are
			// kept once.
			if (temp.length < 5) {
				index = temp[0] + "_" + temp[1];
			} else {
				index = temp[0] + "_" + temp[4];
			}
			if (!isToProcessFile.contains(index)) {
				isToProcessFile.add(index);

			}
		}
		for (String s : isToProcessFile) {
		}
	}

	/**
	 * 复制单个文件，目标文件已存在时根据 overwriteExistFile 决定是否覆盖
	 * 
	 * @param srcPath
	 *            string 原始文件路径
	 * @param destDir
	 *            string 目标文件夹
	 * @param overwriteExistFile
	 *            true:覆盖存在文件 false：不覆盖存在文件
	 * @return true if and only if the file is copied, otherwise false
	 */
	public static boolean copyFile(String srcPath, String destDir,
			boolean overwriteExistFile) {
		// Returns false when the source is missing or not a regular file, resolves to the target's
		// own absolute path, the target exists with overwriting off, or the folder can't be
		// created; true only once all bytes are written.
		boolean flag = false;
		File srcFile = new File(srcPath);
		// 原始文件不存在，或者不是文件
		if (!srcFile.exists() || !srcFile.isFile()) {
			return flag;
		}
		String fileName = srcFile.getName();
		String destPath = destDir + File.separator + fileName;
		File destFile = new File(destPath);
		if (destFile.getAbsolutePath().equals(srcFile.getAbsolutePath())) {
			return false;
		}
		// 如果指定文件名在目标文件夹下存在且不允许覆盖，返回 false
		if (destFile.exists() && false == overwriteExistFile) {
			return false;
		}
		// 目标文件夹不存在时创建
		File destFileDir = new File(destDir);
		if (!destFileDir.exists() && false == destFileDir.mkdirs()) {
			return flag;
		}

		try {
			// 创建文件输入流
			FileInputStream fis = new FileInputStream(srcPath);
			// 创建文件输出流
			FileOutputStream fos = new FileOutputStream(destFile);
			byte[] buf = new byte[1024];
			int c;
			while ((c = fis.read(buf)) != -1) {
				fos.write(buf, 0, c);
			}
			fos.flush();

			fis.close();
			fos.close();
			flag = true;

		} catch (IOException e) {
			e.printStackTrace();
		}

		return flag;

	}

	/**
	 * 合并文件
	 * 
	 * @param outFile
	 * @param files
	 */
	public static boolean mergeFiles(String outFile, String[] files) {

		// Concatenates the inputs in array order into outFile, which FileOutputStream truncates
		// first, reusing one 8 KB buffer per input with flip and clear; an IOException is printed
		// and gives false, and the output channel is closed whenever it was opened.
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
		CreatFP.stLong = stLong;
	}

	public static float getStWide() {
		return stWide;
	}

	public static void setStWide(float stWide) {
		CreatFP.stWide = stWide;
	}

	public static float getStGrid() {
		return stGrid;
	}

	public static void setStGrid(float stGrid) {
		CreatFP.stGrid = stGrid;
	}

	public static String[] getWalkerPathin() {
		return walkerPathin;
	}

	/**
	 * Setting this has no effect on fingerProcessing, because checkParam replaces the array
	 * whenever the sizes are non-zero.
	 */
	public static void setWalkerPathin(String[] walkerPathin) {
		CreatFP.walkerPathin = walkerPathin;
	}

	public static String getFingerPathin() {
		return fingerPathin;
	}

	public static void setFingerPathin(String fingerPathin) {
		CreatFP.fingerPathin = fingerPathin;
	}

	public static boolean isUpfin() {
		return upfin;
	}

	public static void setUpfin(boolean upfin) {
		CreatFP.upfin = upfin;
	}

}
