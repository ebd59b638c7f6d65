/*
 * Starts the replacement GIS and location servers once for the class and runs the clients against
 * them: the gis interface in process, a UDP SocketApp for location queries, and the GisServiceTest
 * and testapp console programs in child JVMs driven through stdin and read through stdout.
 * Assertions compare answers with what the location server recorded, its fixes per MAC and its
 * gathered samples. Tests that ask for the position of a086c6565650 first send a location query
 * over UDP so the server holds a fix for that device.
 */
package com.prirarix.webservice.gis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.Scanner;

import stubs.ReplacementServers;
import stubs.indoor.IndoorLocServer;

/** The GIS client and the LSA console client on the replacement GIS and location servers. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GisLsaTest {

	/**
	 * Set once in servers(); nothing here resets it between tests, so fixes and samples stay from
	 * one test to the next.
	 */
	static IndoorLocServer ls;

	@BeforeClass
	public static void servers() throws Exception {
		ls = ReplacementServers.start().ls;
	}

	@Test
	public void gisServesBuildingsMapPoisRouteAndUserPosition() throws Exception {
		gis g = GisImpl.getGis(Const.lsIp, Const.lsPort, Const.gisIp, Const.gisPort, Const.username, Const.passoword);
		// The password is sent as its MD5 from convertToMd5, not as plain text.
		ArrayList<Building> buildings = g.getBuildingsByUserKey(Const.username, GisImpl.convertToMd5(Const.passoword));
		assertEquals(1, buildings.size());
		Floor f1 = buildings.get(0).getFloorList().get(0);
		assertEquals(5647, f1.getFloorID());

		// The floor map is the SVG text the GIS returns, parsed into a picture 800 units wide.
		MapInfo map = new MapInfo(1, f1.getFloorID(), SVGParser.getSVGFromString(g.getMapByFloorId(f1.getFloorID())),
				f1.getWidth(), f1.getHeight());
		assertEquals(800, map.getSvg().getPicture().getWidth());

		assertEquals(4, g.searchPOIbyFloor(5647).size());
		// Searches floor 5875 for the key meaning lift; exactly one POI, id 16574, must match.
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
		udpClient().queryLocResultReq(false, "a086c6565650", 0, 0, 0, 0, 0, "");
		IndoorLocServer.Fix fix = ls.fixes.get("a086c6565650");
		UserLoc loc = g.getUserNowLoc("a086c6565650");
		assertEquals(fix.mapid, loc.getFloorId());
		assertEquals(fix.x, loc.getX(), 1e-6);
		assertEquals(fix.y, loc.getY(), 1e-6);
	}

	@Test
	public void gisServiceTestConsoleRunsAgainstTheServer() throws Exception {
		// The console takes its addresses from system properties: its main port is the location
		// server's and its back port the GIS server's.
		Process p = java("-DGisServiceTest.gisIP=127.0.0.1", "-DGisServiceTest.port=" + ls.getPort(),
				"-DGisServiceTest.gisIPback=127.0.0.1", "-DGisServiceTest.portback=" + Const.gisPort,
				GisServiceTest.class.getName());
		// it stays connected to the location server: read up to the answer to its last call
		BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()));
		StringBuilder out = new StringBuilder();
		// prev lags one line behind, so the loop stops after reading the line that follows the one
		// starting with getLocation: , or at end of stream.
		for (String prev = "", line = ""; line != null && !prev.startsWith("getLocation: ");) {
			prev = line;
			line = in.readLine();
			out.append(line).append('\n');
		}
		// The child is killed instead of awaited, since it stays connected after its last answer.
		p.destroy();
		String log = out.toString();
		assertTrue(log, log.contains("http://127.0.0.1:" + Const.gisPort + "/rggis/api/indoor/userLoc/get?"));
		// A split limit of -1 keeps trailing empty pieces, so pieces minus one counts every
		// occurrence, even one at the very end: exactly three here.
		assertEquals(3, log.split("get response success", -1).length - 1);
		assertTrue(log, !log.contains("fail"));
	}

	@Test
	public void testappHandshakeGatherFinish() throws Exception {
		// One command per line; closing stdin after quit means the child reaches end of input if
		// it reads further.
		String out = testapp("test\ntest1\ntest1\ntest2\nquit\n");
		assertTrue(out, out.contains("result = true"));
		assertTrue(out, out.contains("count= 1") && out.contains("count= 2"));
		// The server must hold two samples, matching the counts 1 and 2 printed.
		assertEquals(2, ls.samples.size());
	}

	@Test
	public void testappTest3GetsTheNoFixAnswerAndTheHeldScanStays() throws Exception {
		// its scan [{"bssi1":33,"bssi2":33}] can't be read: "查询结果为null" at once, not after the time-out
		String out = testapp("test3\nquit\n");
		// The null answer must show and no Timeout may appear, so the reply came at once.
		assertTrue(out, out.contains("null") && !out.contains("Timeout"));
		// The location link still answers for the device afterwards.
		assertNotNull(udpClient().queryLocResultReq(false, "a086c6565650", 0, 0, 0, 0, 0, ""));
	}

	@Test
	public void testappUserPositionCommands() throws Exception {
		udpClient().queryLocResultReq(false, "a086c6565650", 0, 0, 0, 0, 0, "");
		IndoorLocServer.Fix fix = ls.fixes.get("a086c6565650");
		// The text an answer about the device must carry: map id, MAC, x, y and time,
		// comma-separated.
		String at = fix.mapid + ",a086c6565650," + fix.x + "," + fix.y + "," + fix.time;
		Process p = java(testapp.class.getName(), "127.0.0.1", Integer.toString(ls.getPort()));
		// stdin stays open here, because test6 keeps asking until quit; the output is read while
		// its threads run.
		p.getOutputStream().write("test4\ntest7 A086.C656.5650\ntest5\ntest6\n".getBytes());
		p.getOutputStream().flush();
		// test6's 20 threads ask for 44334C8341AE every second until quit
		BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()));
		StringBuilder out = new StringBuilder();
		int asked = 0;
		// Reads until 20 answers name 44334c8341ae, the MAC in lower case, or until the output
		// ends.
		for (String line; asked < 20 && (line = in.readLine()) != null;) {
			out.append(line).append('\n');
			asked += line.startsWith("ret:") && line.contains(",44334c8341ae,") ? 1 : 0;
		}
		// quit stops the threads; closing stdin and waitFor let the child exit before the asserts.
		p.getOutputStream().write("quit\n".getBytes());
		p.getOutputStream().close();
		p.waitFor();
		assertTrue(out.toString(), out.indexOf("ret:" + at) >= 0 && out.indexOf("result:" + at) >= 0);
		// test5's dotted MACs go out as hex, first to last
		assertTrue(out.toString(), out.indexOf(",60a44cdb0e3d,") > 0 && out.indexOf(",944452601b75,") > 0);
		assertEquals(20, asked);
	}

	/**
	 * A new UDP client per call, with Encode off, aimed at the location server on localhost.
	 */
	private static SocketApp udpClient() throws Exception {
		Properties p = new Properties();
		p.put("Protocol", "udp");
		p.put("Encode", "false");
		return SocketApp.init(p, (short) 0, "127.0.0.1", (short) ls.getPort());
	}

	/** Runs testapp against the location server with the given input. */
	private static String testapp(String input) throws Exception {
		Process p = java(testapp.class.getName(), "127.0.0.1", Integer.toString(ls.getPort()));
		p.getOutputStream().write(input.getBytes());
		p.getOutputStream().close();
		// The \A delimiter makes next() return the whole stream up to end of file, i.e. all the
		// child printed; empty output would make next() throw.
		String out = new Scanner(p.getInputStream()).useDelimiter("\\A").next();
		p.waitFor();
		return out;
	}

	/** A class's main in a JVM of its own, as a user starts it: java -cp CP [-Dname=value ...] class args. */
	private static Process java(String... args) throws IOException {
		// Uses this JVM's java binary and class path, so the child sees the same test and stub
		// classes.
		List<String> cmd = new ArrayList<String>(Arrays.asList(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path")));
		cmd.addAll(Arrays.asList(args));
		// stderr is merged into stdout, so one reader sees both and the child can't block on a
		// full, unread stderr pipe.
		return new ProcessBuilder(cmd).redirectErrorStream(true).start();
	}
}
