/*
 * Loads fingerprint files into static maps keyed by floor name. The maps are shared by every
 * instance and never cleared, so each new construction adds to or replaces entries. A single file
 * is parsed once. A directory has each regular file whose name contains an underscore parsed by
 * XmlParse. floorNums is reset to 0 when the path does not exist.
 */
package com.prirarix.indoormap.algorithm;

import com.prirarix.indoormap.stuff.Grid;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import org.apache.log4j.Logger;
import org.dom4j.DocumentException;
import org.w3c.dom.DOMException;

public class ReadFile {
	private static final Logger logger = Logger.getLogger(ReadFile.class);
	public static HashMap<String, List<FingerData>> floor2finger_map = new HashMap<String, List<FingerData>>();
	public static HashMap<String, HashMap<Grid, List<BssidChannelRssi>>> floor2FingerMap_map = new HashMap<String, HashMap<Grid, List<BssidChannelRssi>>>();
	public static int floorNums = 0;

	public ReadFile(String filepath) throws FileNotFoundException,
			IOException, DOMException, DocumentException {
		File file = new File(filepath);
		if (file.exists() == false) {
			System.err.println("文件不存在！");
			floorNums = 0;
		} else {
			if (file.isDirectory() == false) {
				// The key is the path with its last 18 characters removed, so a shorter path
				// throws. This branch fills only floor2finger_map.
				String building_floor = file
						.toString()
						.substring(0, file.toString().length() - 18);
				XmlParse xmlParser = new XmlParse(file.getPath());
				floor2finger_map.put(building_floor, xmlParser.fdList);
				floorNums = 1;
			} else if (file.isDirectory()) {
				String filelist[] = file.list();
				for (int i = 0; i < filelist.length; i++) {
					String[] subName = filelist[i].split("_");
					if (subName.length < 2) {
						System.err.println("finger file:" + filelist[i]
								+ " is illegal");
						continue;
					}

					File readfile = new File(filepath + "/" + filelist[i]);
					if (readfile.isDirectory() == false && readfile.isFile()) {
						XmlParse xmlParser = new XmlParse(readfile.getPath());
						if (xmlParser.fdList == null
								|| xmlParser.fdList.size() == 0) {
							System.out.println("read file " + filelist[i]
									+ " err");
							if (logger.isInfoEnabled()) {
								logger.info("read file " + filelist[i]
										+ " err");
							}
							// A file that yields no records is skipped, and later files
							// are still read.
							continue;
						}
						// Directory files are keyed by bare file name, so each loaded file fills
						// both maps under the same key.
						floor2finger_map.put(filelist[i], xmlParser.fdList);
						floor2FingerMap_map.put(filelist[i], xmlParser.FingerMap);
						if (logger.isInfoEnabled()) {
							logger.info(filelist[i]);
						}

					} else if (readfile.isDirectory()) {
						System.out.print("请重新确认路径" + "\n");
					}
				}
				// Counts every directory entry, including names without an underscore, files that
				// yielded no records and subdirectories, not only the files that were loaded.
				floorNums = filelist.length;

			}
		}

	};
}
