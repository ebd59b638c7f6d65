/*
 * Runs each indoor-map command-line tool in its own JVM on the test's classpath, inside a fresh
 * temporary copy of the sample resources. Arguments are fed on stdin, and the test checks the
 * files each tool writes or the text it prints. workDir makes the copy, start launches the
 * process, and run adds stdin and waits for exit. The file server test keeps a server process
 * alive while client processes send it a list.
 */
package com.prirarix.indoormap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import jxl.Sheet;
import jxl.Workbook;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The command-line tools, each run as "java <class>" in a working directory holding a copy of
 * src/test/resources/indoormap.
 */
public class IndoorMapToolsTest {
	/**
	 * Tool class names are given relative to this package.
	 */
	private static final String PKG = "com.prirarix.indoormap.";
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Each call gives a new folder, so tools that move or rename their inputs cannot affect other
	 * tests.
	 */
	private File workDir() throws IOException {
		File dir = tmp.newFolder();
		Path src = Paths.get("src/test/resources/indoormap");
		try (Stream<Path> s = Files.walk(src)) {
			// Files.walk lists each folder before its contents, so parent folders exist before
			// files are copied into them.
			for (Path p : (Iterable<Path>) s::iterator) {
				Path t = dir.toPath().resolve(src.relativize(p).toString());
				if (Files.isDirectory(p)) {
					Files.createDirectories(t);
				} else {
					Files.copy(p, t);
				}
			}
		}
		return dir;
	}

	private Process start(File dir, String cls, String... jvmArgs) throws IOException {
		// Uses the same java executable and classpath as the test JVM, so the tools run against
		// the classes under test.
		List<String> cmd = new ArrayList<String>(Arrays.asList(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path")));
		// Extra arguments go before the class name, so they are JVM options such as -D system
		// properties.
		cmd.addAll(Arrays.asList(jvmArgs));
		cmd.add(PKG + cls);
		// The working directory is the copy, so relative paths in the tools resolve inside it;
		// stderr is merged so one stream holds all output.
		return new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).start();
	}

	private String run(File dir, String cls, String stdin, String... jvmArgs) throws Exception {
		Process p = start(dir, cls, jvmArgs);
		// Closing stdin after the line lets a tool that reads to end of input stop.
		try (OutputStream os = p.getOutputStream()) {
			os.write((stdin + "\n").getBytes());
		}
		// Output is drained before waitFor; otherwise a tool printing more than the pipe holds
		// would block.
		byte[] out = readAll(p);
		// A tool that has not exited within 60 s fails the test, which names its class.
		assertTrue(cls, p.waitFor(60, TimeUnit.SECONDS));
		return new String(out, StandardCharsets.UTF_8);
	}

	private static byte[] readAll(Process p) throws IOException {
		java.io.ByteArrayOutputStream bos = new java.io.ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		// The loop stops at -1, end of stream, once the process closes its output.
		for (int n; (n = p.getInputStream().read(buf)) > 0;) {
			bos.write(buf, 0, n);
		}
		return bos.toByteArray();
	}

	private static List<String> lines(File f) throws IOException {
		return Files.readAllLines(f.toPath(), StandardCharsets.UTF_8);
	}

	@Test
	public void creatFPBuildsFloorLibraryAndMovesInputs() throws Exception {
		File dir = workDir();
		// The first run passes a trailing false, and the second run below omits it.
		run(dir, "algorithm.fingerprint.CreatFP", "demo 4f 10 6 1 false");
		List<String> out = lines(new File(dir, "finger_data/finger_location/demo_4f.xml"));
		// The floor library has four lines.
		assertEquals(4, out.size());
		assertTrue(out.get(1), out.get(1).contains("<coord>3.0,1.0</coord>")
				&& out.get(1).contains("#null,001a00000010,6,-50#null,001b00000010,6,-65"));
		assertTrue(new File(dir, "finger_data/temp_finger/demo_4f_walk_20141122.xml").isFile());
		// The walk file moves to temp_finger, and finger_processing is left empty.
		assertEquals(0, new File(dir, "finger_data/finger_processing").list().length);

		// up: the client side gives the server side's points their places, matched by id in any order
		String wifi = "<wifidata timestamp=\"201411221212\">#ap,001a00000010,6,-50#ap,001b00000010,6,-65</wifidata></point>\n";
		Files.write(new File(dir, "finger_data/finger_processing/demo_4f_walk_20141123_1_client.xml").toPath(),
				("<point><pid>2</pid><coord>0.7,0.2</coord>" + wifi + "<point><pid>1</pid><coord>0.3,0.2</coord>" + wifi).getBytes(StandardCharsets.UTF_8));
		Files.write(new File(dir, "finger_data/finger_processing/demo_4f_walk_20141123_1_server.xml").toPath(),
				("<point><pid>1</pid><coord>0,0</coord>" + wifi + "<point><pid>2</pid><coord>0,0</coord>" + wifi).getBytes(StandardCharsets.UTF_8));
		// This run reads the client and server files just written and writes demo_4f_up.xml.
		String log = run(dir, "algorithm.fingerprint.CreatFP", "demo 4f 10 6 1");
		out = lines(new File(dir, "finger_data/finger_location/demo_4f_up.xml"));
		assertTrue(log + out, out.toString().contains("<coord>3.0,1.0</coord>") && out.toString().contains("<coord>7.0,1.0</coord>"));
	}

	@Test
	public void creatFPTestBuildsLibraryFromDataGl() throws Exception {
		File dir = workDir();
		run(dir, "algorithm.fingerprint.CreatFPTest", "6 10 1 demo_4f_20141122121200.xml false");
		// Output is matched by its name prefix only.
		File[] made = new File(dir, "finger_data/data_gw").listFiles((d, n) -> n.startsWith("demo_4f_"));
		assertEquals(1, made.length);
		assertEquals(4, lines(made[0]).size());
	}

	@Test
	public void autoFingerWritesSyntheticFingerprints() throws Exception {
		File dir = workDir();
		String out = run(dir, "algorithm.autofinger.AutoFinger", "20 true");
		List<String> fp = lines(new File(dir, "finger_data/data_gw/prirarix_mapid_20.xml"));
		// The printed sum must equal the number of lines written.
		assertTrue(out, out.contains("prirarix_mapid_20.xml:sum: " + fp.size()));
		// AP ap1 sits at (31.2, 6), 2.08 m from this cell centre with the 2 m height: -39.5 - 25 log10(2.08).
		String cell = fp.stream().filter(l -> l.contains("<coord>31.5,6.5</coord>")).findFirst().get();
		assertTrue(cell, cell.contains(",00696c0b510a,2447,-47"));
	}

	@Test
	public void estimateModelWritesRssiSheet() throws Exception {
		File dir = workDir();
		// Takes no input, but an empty line is still sent on stdin.
		run(dir, "algorithm.autofinger.EstimateModel", "");
		Workbook book = Workbook.getWorkbook(new File(dir, "finger_data/data_gw/测试.xls"));
		Sheet sheet = book.getSheet("第一页");
		assertEquals("距离", sheet.getCell(0, 0).getContents());
		// A header row plus four data rows; the first data row has distance 2 and RSSI -40.
		assertEquals(5, sheet.getRows());
		assertEquals("2", sheet.getCell(0, 1).getContents());
		assertEquals("-40", sheet.getCell(1, 1).getContents());
		book.close();
	}

	@Test
	public void unionMergesFolderAgainOnSecondRun() throws Exception {
		File dir = workDir();
		// A second run over the same folder must still leave two lines in site_f1.xml.
		run(dir, "algorithm.Union", "");
		run(dir, "algorithm.Union", "");
		assertEquals(2, lines(new File(dir, "finger_data/finger/site_f1.xml")).size());
	}

	@Test
	public void fileClientSendsApListToFileServer() throws Exception {
		// The server gets its own folder holding only the processing folder it writes into.
		File server = tmp.newFolder();
		new File(server, "finger_data/finger_processing").mkdirs();
		// Started without waiting; the loop below retries the client until the server accepts.
		Process srv = start(server, "algorithm.FileServer");
		File received = new File(server, "finger_data/finger_processing/apMacList.xml");
		File client = workDir();
		List<String> sent = lines(new File(client, "apMacList.xml"));
		try {
			// The server goes on after a client: a second client's list arrives too.
			for (int round = 0; round < 2; round++) {
				// Deleted first, so each round checks a fresh arrival.
				received.delete();
				for (int i = 0; i < 50 && !received.exists(); i++) {
					Thread.sleep(200);
					// Each attempt is a full client run aimed at the local server, retried up to
					// 50 times, 200 ms apart, until the file appears.
					run(client, "algorithm.FileClient", "", "-DFileClient.SERVERIP=127.0.0.1");
				}
				// The file can exist before it is fully written, so wait until its lines equal
				// those sent.
				for (int i = 0; i < 50 && !(received.exists() && sent.equals(lines(received))); i++) {
					Thread.sleep(200);
				}
				assertEquals(sent, lines(received));
			}
		} finally {
			// The server keeps running after its clients, so it is destroyed even when an
			// assertion fails.
			srv.destroy();
		}
	}

	@Test
	public void printingMains() throws Exception {
		File dir = workDir();
		assertEquals("-76", run(dir, "algorithm.RadioTransferModel", "").trim());
		assertTrue(run(dir, "algorithm.autofinger.RadioTransferModel", "").startsWith("-56_-74\n-74_-52_-61\n"));
		assertTrue(run(dir, "algorithm.fingerprint.MidFilterWindow", "").startsWith("[[6, 4, 3, 1, 2, 3, 4, 4], "));
		assertTrue(run(dir, "algorithm.LocationAlgorithm", "").startsWith("5"));
		// RJIndoorMap's main prints nothing.
		assertEquals("", run(dir, "main.RJIndoorMap", ""));
		// FloorIdentification.main reads D:/finger_data, a relative folder here.
		File d = new File(dir, "D:");
		d.mkdir();
		// Moves the fingerprint folder to D:/finger_data under the working directory.
		assertTrue(new File(dir, "finger_data/finger_location").renameTo(new File(d, "finger_data")));
		assertTrue(run(dir, "algorithm.FloorIdentification", "").contains("最合适的K值为：3"));
	}
}
