package com.prirarix.indoorsdk.common;

import android.content.Context;
import android.widget.Toast;

import com.prirarix.indoorsdk.algorithm.IndoorLocation;
import com.prirarix.webservice.gis.entity.PointScale;
import com.prirarix.webservice.gis.service.gis;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Shared state of the positioning engine: location type, location server address, offline
 * fingerprint settings, the GIS client and the current route.
 */
public final class Constants {

	/** One of LocationType's ordinals. */
	public static int LOCATION_TYPE;
	/** Location server address, used for UDP and TCP. */
	public static String UDPAddr;
	public static int UDPPort;

	public static IndoorLocation indoorLocation;

	/** Offline mode: one floor file only. */
	public static boolean isSingleMap;
	/** Offline mode: "spelling[buildid,floorid,width,height]_floorname". */
	public static String offlineMapStr;
	public static Properties offlinePropertes;
	/** Offline floor detection: K per building. */
	public static Map<String, Integer> buildingNameToK = new HashMap<String, Integer>();
	/** Base folder, ends with "/"; fingerprints are read from sdcardPath + "finger_data". */
	public static String sdcardPath = android.os.Environment.getExternalStorageDirectory().getAbsolutePath() + "/";

	/** The GIS client. */
	public static gis gGisService;
	/** The current route, null when there is none. */
	public static ArrayList<PointScale> gPoiScaleList;

	public static void toast_text(Context c, String text) {
		Toast.makeText(c, text, Toast.LENGTH_SHORT).show();
	}
}
