/*
 * Wraps a fingerprint file that XMLHelper creates at the given path. Each addFinger appends one
 * element holding the point id, the "x,y" position, the timestamp and the Wi-Fi data as text.
 */
package com.prirarix.location.LS.sf.app;

import java.io.File;
import java.io.FileNotFoundException;

import com.prirarix.indoormap.tools.xml.XMLHelper;

/**
 * Fingerprint file: one point line per addFinger, written by XMLHelper.
 */
public class FingerXml {
	private File xmlfile;

	public FingerXml(String path) {
		xmlfile = XMLHelper.creatXMLFile(path);
	}

	public void addFinger(int pid, float x, float y, long timestamp, String wifidata) {
		try {
			XMLHelper.writeXMLElement(xmlfile, String.valueOf(pid), x + "," + y, String.valueOf(timestamp), wifidata);
		} catch (FileNotFoundException e) {
			// The error is only printed, so the sample is dropped and the caller is not told.
			e.printStackTrace();
		}
	}
}
