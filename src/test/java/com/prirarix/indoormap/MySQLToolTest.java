/*
 * Integration tests against a local MariaDB: the @Before hook points the shared connection
 * constants at localhost and registers the JDBC driver, then each test reads counts or values
 * through first before and after the call it checks. One test checks that MySQLTool.main adds
 * exactly two WifiOrigData rows. The other grids a walk recording of the demo floor, smooths it
 * and stores it, then checks the stored rows and one averaged signal.
 */
package com.prirarix.indoormap;

import static org.junit.Assert.assertEquals;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import com.prirarix.indoormap.algorithm.XmlParse;
import com.prirarix.indoormap.algorithm.fingerprint.FillXMLFingerPrintRunnable;
import com.prirarix.indoormap.algorithm.fingerprint.GridSmoothing;
import com.prirarix.indoormap.building.MapInfo;
import com.prirarix.indoormap.common.Constants;
import com.prirarix.indoormap.stuff.Grid;
import com.prirarix.indoormap.stuff.WifiLocData;
import com.prirarix.indoormap.tools.MySQLTool;

/**
 * Needs MariaDB on localhost:3306 with database TEST, user indoormap/indoormap and the tables of
 * com/prirarix/indoormap/tools/indoormap.sql (.ci/run sets them up).
 */
public class MySQLToolTest {
	@Before
	public void pointAtLocalhost() {
		// These Constants fields are static and read by MySQLTool.getConnection, so they must be
		// set before any query runs; this hook sets them again before each test.
		Constants.ALIYUN_IP = "127.0.0.1";
		Constants.USER_NAME = "indoormap";
		Constants.USER_KEY = "indoormap";
		MySQLTool.RegisterJDBCDriver();
	}

	/**
	 * Returns the first column of the first row. A count(*) query always yields one row; a query
	 * with no rows makes rs.next() false and getInt then throws.
	 */
	private static int first(String sql) throws Exception {
		try (Statement st = MySQLTool.getConnection().createStatement(); ResultSet rs = st.executeQuery(sql)) {
			rs.next();
			return rs.getInt(1);
		}
	}

	@Test
	public void mainInsertsWifiOrigDataRows() throws Exception {
		int before = first("select count(*) from WifiOrigData");
		MySQLTool.main(new String[0]);
		// The check is relative to the count taken before, so rows left by earlier runs don't
		// change the outcome.
		assertEquals(before + 2, first("select count(*) from WifiOrigData"));
	}

	@Test
	public void gridSmoothingStoresSmoothedGrid() throws Exception {
		MapInfo map = new MapInfo("demo", "demo", "demo_4f", 6f, 10f, 4, 0f, 1, null, null);
		XmlParse walk = new XmlParse("src/test/resources/indoormap/finger_data/finger_processing/demo_4f_walk_20141122.xml");
		List<WifiLocData> grid = FillXMLFingerPrintRunnable.gridWifiList(map, walk.wifilocdata, 1f);
		GridSmoothing gs = new GridSmoothing(new ArrayList<Grid>(), 1f, map);
		gs.smoothFpList(grid);
		assertEquals(4, gs.fillSmoothedData2DB(grid));
		assertEquals(4, first("select count(*) from demo where z=4"));
		// (3,1) averages itself and its neighbours (1,1) and (5,1): (-45-50-55)/3.
		assertEquals(-50, first("select ap_rssi1 from demo where z=4 and x=3 and ap_bssid1='001a00000010'"));
	}
}
