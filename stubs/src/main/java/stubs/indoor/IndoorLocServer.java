/*
 * Stands in for the indoor location server (LS) at 10.5.0.227:1411, which can't be had. Speaks the
 * LSA protocol over UDP and TCP on one local port, built on the project's own server side
 * (SocketLocServer, LocServerApi). Positions come from the project's fingerprint algorithm
 * (RJIndoorMap) over the fingerprint files in stubs/data/indoor/finger_data.
 */
package stubs.indoor;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.prirarix.indoormap.algorithm.BssidChannelRssi;
import com.prirarix.indoormap.algorithm.FingerData;
import com.prirarix.indoormap.algorithm.ReadFile;
import com.prirarix.indoormap.building.MapInfo;
import com.prirarix.indoormap.main.RJIndoorMap;
import com.prirarix.indoormap.stuff.Grid;
import com.prirarix.indoormap.stuff.uploadWifiData;
import com.prirarix.location.LSA.ls.LocServerApi;
import com.prirarix.location.LSA.ls.SocketLocServer;
import com.prirarix.location.LSA.message.MsgLSA;
import com.prirarix.location.LSA.message.MsgLSAAppFinishReq;
import com.prirarix.location.LSA.message.MsgLSAAppGatherReq;
import com.prirarix.location.LSA.message.MsgLSAAppHandShakeReq;
import com.prirarix.location.LSA.message.MsgLSAAppMngMU;
import com.prirarix.location.LSA.message.MsgLSAAppQueryLocReq;
import com.prirarix.location.LSA.message.MsgLSALsFinishResp;
import com.prirarix.location.LSA.message.MsgLSALsGatherResp;
import com.prirarix.location.LSA.message.MsgLSALsHandShakeResp;
import com.prirarix.location.LSA.message.MsgLSALsMngMU;
import com.prirarix.location.LSA.message.MsgLSALsQueryLocResp;
import com.prirarix.location.LSA.tools.DataChanger;

import java.io.DataInputStream;
import java.io.File;
import java.net.DatagramPacket;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.channels.Channels;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

public class IndoorLocServer extends LocServerApi {

	/** A stored position of a terminal. */
	public static class Fix {
		public int mapid;
		public float x, y;
		public long time;
		public String ip;
	}

	/** Survey samples (mac, mapid, x, y) gathered so far. */
	public final List<float[]> samples = new ArrayList<float[]>();
	public final List<String> sampleMacs = new ArrayList<String>();
	/** Latest position and latest scan of each terminal, by 12-hex MAC. */
	public final Map<String, Fix> fixes = new ConcurrentHashMap<String, Fix>();
	public final Map<String, String> scans = new ConcurrentHashMap<String, String>();
	private final IndoorData data;
	private final int port;

	private IndoorLocServer(SocketLocServer ls, Properties props, IndoorData data, int port) {
		super(ls, props);
		this.data = data;
		this.port = port;
		for (Map.Entry<String, JsonElement> e : data.json.getAsJsonObject("held").entrySet()) {
			scans.put(e.getKey(), e.getValue().toString());
		}
	}

	public int getPort() {
		return port;
	}

	/**
	 * Binds UDP and TCP on port (0 = a free one) and loads the fingerprints.
	 */
	public static IndoorLocServer start(int port, IndoorData data) throws Exception {
		// the app's SocketApp takes the port as a short: pick a free one below 32768
		for (int i = 0; port == 0 && i < 100; i++) {
			int p = 20000 + (int) (Math.random() * 12000);
			try {
				new ServerSocket(p).close();
				new java.net.DatagramSocket(p).close();
				port = p;
			} catch (java.io.IOException busy) {
			}
		}
		new ReadFile(new File(data.dir, "finger_data").getPath());
		RJIndoorMap.getInstance().init();
		Properties props = new Properties();
		props.setProperty(SocketLocServer.CONFIG_SERVER_CONTROL_LISTEN_PORT, Integer.toString(port));
		final SocketLocServer ls = SocketLocServer.init(props);
		IndoorLocServer api = new IndoorLocServer(ls, props, data, port);
		ls.attachApi(api, props);
		final ServerSocketChannel tcp = ServerSocketChannel.open();
		tcp.socket().bind(new InetSocketAddress("0.0.0.0", port));
		Thread accept = new Thread(new Runnable() {
			@Override
			public void run() {
				while (!ls.isStopped()) {
					try {
						serve(ls, tcp.accept());
					} catch (Exception e) {
						return;
					}
				}
			}
		}, "LS tcp accept");
		accept.setDaemon(true);
		accept.start();
		return api;
	}

	/** Reads frames (8-byte outer header, then its length) and dispatches each. */
	private static void serve(final SocketLocServer ls, final SocketChannel ch) {
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					DataInputStream in = new DataInputStream(Channels.newInputStream(ch));
					Socket s = ch.socket();
					while (true) {
						byte[] head = new byte[8];
						in.readFully(head);
						int len = ((head[6] & 0xff) << 8) | (head[7] & 0xff);
						byte[] frame = new byte[8 + len];
						System.arraycopy(head, 0, frame, 0, 8);
						in.readFully(frame, 8, len);
						ls.Dispatch(ch, s.getInetAddress().getAddress(), s.getPort(), frame);
					}
				} catch (Exception e) {
					try {
						ch.close();
					} catch (Exception ignored) {
					}
				}
			}
		}, "LS tcp client");
		t.setDaemon(true);
		t.start();
	}

	@Override
	public MsgLSA HookProcessOfAppGatherReq(MsgLSA req, byte code) {
		MsgLSA resp;
		if (code == 0) {
			resp = new MsgLSALsHandShakeResp(new byte[22], 0);
		} else if (code == 2) {
			MsgLSAAppGatherReq g = (MsgLSAAppGatherReq) req;
			String mac = DataChanger.bytesToHexString(g.getMumac());
			int count = 0;
			synchronized (samples) {
				samples.add(new float[] { g.getMapid(), g.getLocx(), g.getLocy() });
				sampleMacs.add(mac);
				for (int i = 0; i < samples.size(); i++) {
					if (sampleMacs.get(i).equals(mac) && samples.get(i)[0] == g.getMapid()) {
						count++;
					}
				}
			}
			MsgLSALsGatherResp gr = new MsgLSALsGatherResp(new byte[22], 0);
			gr.setCount(count);
			resp = gr;
		} else {
			resp = new MsgLSALsFinishResp(new byte[22], 0);
		}
		resp.setRequestID(req.getRequestID());
		resp.setPDUMuMac(req.getPDUMuMac());
		return resp;
	}

	/**
	 * 0x06 carries the terminal's scan; 0x08 asks for the position from the scan held for the
	 * MAC. Either is located with the fingerprints; no fix, or a scan that can't be read (then the
	 * held scan stays), gives NOLOCRESULT.
	 */
	@Override
	public MsgLSA HookProcessOfAppQueryReq(MsgLSA req, byte code) {
		MsgLSAAppQueryLocReq q = (MsgLSAAppQueryLocReq) req;
		String mac = DataChanger.bytesToHexString(q.getMumac());
		MsgLSALsQueryLocResp resp = new MsgLSALsQueryLocResp(new byte[22], 0);
		resp.setRequestID(req.getRequestID());
		resp.setPDUMuMac(req.getPDUMuMac());
		resp.setMumac(q.getMumac());
		if (code == 6) {
			try {
				toWifiData(q.getWifiScanResultList());
			} catch (RuntimeException unreadable) {
				resp.setCode_private(MsgLSALsQueryLocResp.NOLOCRESULT);
				return resp;
			}
			scans.put(mac, q.getWifiScanResultList());
		}
		String scan = scans.get(mac);
		String floorKey = scan == null ? null : nearestFloor(scan);
		Grid loc = new Grid();
		if (floorKey == null || !RJIndoorMap.getInstance().locating(toWifiData(scan), null, loc,
				new MapInfo(null, null, floorKey.replace(".xml", ""), 0, 0, floorNum(floorKey), 0, 0, null, null), 4)
				|| loc.x <= 0) {
			resp.setCode_private(MsgLSALsQueryLocResp.NOLOCRESULT);
			return resp;
		}
		// key: spelling[buildid,floorid,width,height]_floorname.xml
		String[] ids = floorKey.substring(floorKey.indexOf('[') + 1, floorKey.indexOf(']')).split(",");
		JsonObject b = data.building(Integer.parseInt(ids[0]));
		Fix fix = new Fix();
		fix.mapid = Integer.parseInt(ids[1]);
		fix.x = loc.x / Float.parseFloat(ids[2]);
		fix.y = loc.y / Float.parseFloat(ids[3]);
		fix.time = System.currentTimeMillis();
		fix.ip = DataChanger.ipv4bytesToString(req.getIP());
		fixes.put(mac, fix);
		JsonObject floor = data.floor(fix.mapid);
		resp.setCode_private(MsgLSALsQueryLocResp.LOCATIONRESP);
		resp.setMapid(fix.mapid);
		resp.setBuildingid(b.get("buildingID").getAsInt());
		resp.setX(fix.x);
		resp.setY(fix.y);
		resp.setWidth(Float.parseFloat(ids[2]));
		resp.setHeight(Float.parseFloat(ids[3]));
		resp.setDirection(b.get("direction").getAsFloat());
		resp.setBuildingname(b.get("buildingName").getAsString());
		resp.setUrl(floor.get("mapURL").getAsString());
		resp.setFloorname(floor.get("floorName").getAsString());
		JsonObject poi = data.nearestPoi(fix.mapid, fix.x, fix.y);
		resp.setPoiname(poi == null ? "" : poi.get("name").getAsString());
		return resp;
	}

	@Override
	public MsgLSALsMngMU HookProcessOfLSfromAPPMngMU(MsgLSAAppMngMU req) {
		MsgLSALsMngMU resp = new MsgLSALsMngMU(new byte[22], 0);
		resp.setCode_private(req.getCode_private());
		Fix fix = fixes.get(DataChanger.bytesToHexString(req.getMumac()));
		if (fix == null) {
			resp.update(req.getRequestID(), req.getMumac(), -1, -1, 0, 0, null);
		} else {
			resp.update(req.getRequestID(), req.getMumac(), fix.x, fix.y, fix.mapid, fix.time, fix.ip);
		}
		return resp;
	}

	@Override
	public byte[] HookProcessUnknownPacketfromAPP(DatagramPacket req) {
		return null;
	}

	/** The floor file whose nearest fingerprint (RSSI distance, missing = -100) is closest. */
	private String nearestFloor(String scan) {
		JsonArray aps = JsonParser.parseString(scan).getAsJsonArray();
		String best = null;
		double bestD = Double.MAX_VALUE;
		for (Map.Entry<String, List<FingerData>> e : ReadFile.floor2finger_map.entrySet()) {
			for (FingerData fd : e.getValue()) {
				double d = 0;
				for (JsonElement ap : aps) {
					int rssi = -100;
					for (Object o : fd.getFingerList()) {
						BssidChannelRssi bcr = (BssidChannelRssi) o;
						if (bcr.getBssid().equalsIgnoreCase(ap.getAsJsonObject().get("apBssid").getAsString())) {
							rssi = bcr.getRssi();
						}
					}
					d += Math.pow(rssi - ap.getAsJsonObject().get("Rssi").getAsInt(), 2);
				}
				if (d < bestD) {
					bestD = d;
					best = e.getKey();
				}
			}
		}
		return best;
	}

	private static int floorNum(String key) {
		String f = key.substring(key.lastIndexOf('_') + 1).replace(".xml", "");
		int n = Integer.parseInt(f.substring(1));
		return f.startsWith("b") ? -n : n;
	}

	private static List<uploadWifiData> toWifiData(String scan) {
		List<uploadWifiData> list = new ArrayList<uploadWifiData>();
		for (JsonElement e : JsonParser.parseString(scan).getAsJsonArray()) {
			JsonObject ap = e.getAsJsonObject();
			list.add(new uploadWifiData(ap.get("apBssid").getAsString(), ap.get("Rssi").getAsInt(),
					ap.has("SSID") ? ap.get("SSID").getAsString() : ""));
		}
		return list;
	}
}
