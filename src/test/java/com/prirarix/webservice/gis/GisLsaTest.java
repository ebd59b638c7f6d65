package com.prirarix.webservice.gis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.larvalabs.svgandroid.SVGParser;
import com.prirarix.indoorsdk.algorithm.entity.MapInfo;
import com.prirarix.location.LSA.app.SocketApp;
import com.prirarix.location.LSA.apptest.testapp;
import com.prirarix.sdkdemo.constant.Const;
import com.prirarix.webservice.gis.entity.Building;
import com.prirarix.webservice.gis.entity.Floor;
import com.prirarix.webservice.gis.entity.POI;
import com.prirarix.webservice.gis.entity.PointScale;
import com.prirarix.webservice.gis.entity.UserLoc;
import com.prirarix.webservice.gis.service.gis;
import com.prirarix.webservice.gis.serviceimpl.GisImpl;
import com.prirarix.webservice.gis.test.GisServiceTest;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Properties;
import java.util.Scanner;

import stubserver.IndoorData;
import stubserver.IndoorGisServer;
import stubserver.IndoorLocServer;

/** The GIS client and the LSA console client on the replacement GIS and location servers. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GisLsaTest {

	static IndoorLocServer ls;
	static IndoorGisServer gisServer;

	@BeforeClass
	public static void servers() throws Exception {
		IndoorData data = IndoorData.load();
		ls = IndoorLocServer.start(0, data);
		gisServer = IndoorGisServer.start(0, data);
	}

	@Test
	public void gisServesBuildingsMapPoisRouteAndUserPosition() throws Exception {
		gis g = GisImpl.getGis("127.0.0.1", ls.getPort(), "127.0.0.1", gisServer.getPort(), Const.username, Const.passoword);
		ArrayList<Building> buildings = g.getBuildingsByUserKey(Const.username, GisImpl.convertToMd5(Const.passoword));
		assertEquals(1, buildings.size());
		Floor f1 = buildings.get(0).getFloorList().get(0);
		assertEquals(5647, f1.getFloorID());

		MapInfo map = new MapInfo(1, f1.getFloorID(), SVGParser.getSVGFromString(g.getMapByFloorId(f1.getFloorID())),
				f1.getWidth(), f1.getHeight());
		assertEquals(800, map.getSvg().getPicture().getWidth());

		assertEquals(3, g.searchPOIbyFloor(5647).size());
		ArrayList<POI> lifts = g.searchPOIByKey("电梯", 5875);
		assertEquals(1, lifts.size());
		assertEquals(16574, lifts.get(0).getPOIID());

		// from the check-in desk on f1 by the lift to gate 12 on f2
		ArrayList<PointScale> path = g.getNavigatePath(5647, 0.125f, 0.25f, 5875, 0.875f, 0.75f);
		assertEquals(5647, path.get(0).floorID);
		assertEquals(5875, path.get(path.size() - 1).floorID);
		assertEquals(0.875f, path.get(path.size() - 1).scaleX, 1e-6);
		assertEquals(10, path.size());

		// the engine's link locates the device, then the GIS link asks where it is
		Properties p = new Properties();
		p.put("Protocol", "udp");
		p.put("Encode", "false");
		SocketApp.init(p, (short) 0, "127.0.0.1", (short) ls.getPort())
				.queryLocResultReq(false, "a086c6565650", 0, 0, 0, 0, 0, "");
		IndoorLocServer.Fix fix = ls.fixes.get("a086c6565650");
		UserLoc loc = g.getUserNowLoc("a086c6565650");
		assertEquals(fix.mapid, loc.getFloorId());
		assertEquals(fix.x, loc.getX(), 1e-6);
		assertEquals(fix.y, loc.getY(), 1e-6);
	}

	@Test
	public void gisServiceTestConsoleRunsAgainstTheServer() {
		GisServiceTest.gisIP = "127.0.0.1";
		GisServiceTest.port = ls.getPort();
		GisServiceTest.gisIPback = "127.0.0.1";
		GisServiceTest.portback = gisServer.getPort();
		PrintStream err = System.err;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setErr(new PrintStream(out, true));
		try {
			GisServiceTest.main(new String[0]);
		} finally {
			System.setErr(err);
		}
		String log = out.toString();
		assertEquals(3, log.split("get response success", -1).length - 1);
		assertTrue(log, !log.contains("fail"));
	}

	@Test
	public void testappHandshakeGatherFinish() throws Exception {
		Process p = new ProcessBuilder(Arrays.asList(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), testapp.class.getName(), "127.0.0.1",
				Integer.toString(ls.getPort()))).redirectErrorStream(true).start();
		p.getOutputStream().write("test\ntest1\ntest1\ntest2\nquit\n".getBytes());
		p.getOutputStream().close();
		String out = new Scanner(p.getInputStream()).useDelimiter("\\A").next();
		p.waitFor();
		assertTrue(out, out.contains("result = true"));
		assertTrue(out, out.contains("count= 1") && out.contains("count= 2"));
		assertEquals(2, ls.samples.size());
	}
}
