/*
 * Concatenates every file in a directory into one output file, which may sit in that same
 * directory.
 */
package com.prirarix.indoormap.algorithm;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class Union {
	public static void union(String path, String newString) throws Exception {
		File file = new File(path);
		if (file.isDirectory() == false) {
			System.out.print("error");
		} else {
			System.out.println("文件夹" + file.getName());
			System.out.println("path=" + file.getPath());

		}
		// When path is not a directory, the message above is printed but listFiles returns null,
		// so the next line throws NullPointerException.
		File[] filelist = file.listFiles();
		System.out.println("文件数： " + filelist.length);
		File newFile = new File(newString);
		byte[] buffer = new byte[1];
		// Only the output's parent directory has to exist. An existing output file is truncated
		// when the FileOutputStream opens it.
		if (!newFile.getParentFile().exists()) {
			throw new Exception("文件不存在...");
		}
		FileOutputStream writer = null;
		// Input files are copied one byte at a time in listFiles order; the output itself is skipped.
		writer = new FileOutputStream(newString);
		for (File f : filelist) {
			if (f.equals(newFile)) continue;
			FileInputStream reader = null;
			reader = new FileInputStream(f);
			while ((reader.read(buffer)) != -1) {
				writer.write(buffer);
			}
			reader.close();
		}
		writer.close();
	}

	public static void main(String[] args) throws Exception {
		union("finger_data/finger",
				"finger_data/finger/site_f1.xml");
		System.out.print("print success" + '\n');
	}
}
