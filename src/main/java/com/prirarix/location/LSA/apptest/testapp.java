/*
 * Console harness that connects a SocketApp to a location server over TCP and runs canned calls
 * chosen by typed commands. main builds the properties and the client, then reads lines from
 * standard input and dispatches them to the test methods. Each test method calls one SocketApp
 * method with fixed or typed arguments and prints the result. test5 and test6 put load on the same
 * shared client, test6 from 20 never-ending threads. quit or end of input stops the client and
 * exits the JVM.
 */
package com.prirarix.location.LSA.apptest;

import com.prirarix.location.LSA.app.SocketApp;
import com.prirarix.location.LSA.tools.DataChanger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class testapp {

    public static void test(SocketApp client, String cmd) {
		    System.out.println("cmd = " + cmd);
		    // Fixed map ID 6; the printed boolean is whatever handShake returns for the given
		    // device string.
		    int mapid = 6;
		boolean result =  client.handShake(cmd, mapid);
		System.out.println("result = " + result);
    }

    public static void test1(SocketApp client, String cmd) {
		    System.out.println("cmd = " + cmd);
		    int mapid = 6;
		    float locx = 0.035f;
		    float locy = 0.071f;
		    // Fixed map ID and coordinates; the printed count is gatherReq's return value.
		    int count =  client.gatherReq(cmd, mapid, locx, locy);
		System.out.println("count= " + count);
    }

    public static void test2(SocketApp client, String cmd) {
		    System.out.println("cmd = " + cmd);
		    client.finishReq(cmd);
    }

    public static void test3(SocketApp client, String cmd) {
		    System.out.println("cmd = " + cmd);
		    int mapid = 0;
		    double lon, lat, inertialx, inertialy;
		    lon = lat = inertialx = inertialy = 0;
		    JSONObject jsonresp;
		    // One-element JSON array of scan readings. It is parsed and then serialized back to a
		    // string before being passed to queryLocResultReq, together with zero coordinates and
		    // map ID 0.
		    String result = "[{\"bssi1\": 33,\"bssi2\": 33}]";
		    JSONArray WifiScanResultList = null;
		try {
			WifiScanResultList = new JSONArray(result);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		jsonresp = client.queryLocResultReq(true, cmd, mapid, lon, lat, inertialx, inertialy, WifiScanResultList.toString());
		    if (jsonresp != null) {

				// Each get throws JSONException for a missing key, so printing stops at the first
				// field the reply lacks and the catch reports the failure.
				try {
					System.out.println("sresult mapid = " + jsonresp.get("mapid"));
					System.out.println("buildingid = " + jsonresp.get("buildingid"));
					System.out.println("x = " + jsonresp.get("x"));
					System.out.println("y = " + jsonresp.get("y"));
					System.out.println("z = " + jsonresp.get("z"));
					System.out.println("width = " + jsonresp.get("width"));
					System.out.println("height = " + jsonresp.get("height"));
					System.out.println("inertialx = " + jsonresp.get("inertialx"));
					System.out.println("inertialy = " + jsonresp.get("inertialy"));
					System.out.println("sresult bulidingname = " + jsonresp.get("buildingname"));
					System.out.println("floorname = " + jsonresp.get("floorname"));
					System.out.println("url = " + jsonresp.get("url"));
					System.out.println("poiname = " + jsonresp.get("poiname"));
				} catch (JSONException e) {
					System.out.println("[jsonresp] get fail!");
					e.printStackTrace();
				}

		    } else {
			System.out.println("查询结果为null");

		    }
    }

    public static void test4(SocketApp client, String cmd) {
	System.out.println("cmd = " + cmd);

	// A dot after the first character marks the dotted MAC form, such as 60a4.4cdb.0e3d, which is
	// converted with DataChanger.strMac3TohexString before the lookup; other input is sent as
	// typed.
	int indexOf = cmd.indexOf('.');
	if (indexOf > 0){
		cmd = DataChanger.strMac3TohexString(cmd);
	}

	    String ret = client.getUserRTLoc(cmd);

	    if(ret != null){
		System.out.println("ret:"+ret);
	    }
    }


	public static void test5(SocketApp client) {
	    String[] macArrays = {"60a4.4cdb.0e3d","00a4.dec0.5492","001b.8bed.17ee","7cc3.a1b4.0470","38bc.1a96.3b1f",
	    "001b.8bed.125f","c83a.35cb.d52c","0026.5a08.6624","d85d.4c7f.0f3f","86ff.ffff.ff25","0026.5a08.662b",
	    "86ff.ffff.ff24","c83a.35c6.fc42","d85d.4c7e.b2c0","9444.5259.6613","001b.8bed.181a","12ff.ffff.ff25",
	    "14cf.920b.c153","e84e.0625.a6e4","d85d.4c7f.1044","0015.0062.613c","d85d.4c7e.d86b","4c0f.6e04.c82b",
	    "c0cb.3838.f1c0","b065.bd60.0f03","d85d.4c7f.0f4b","c83a.35c3.48eb","d85d.4c7e.d872","c83a.35ce.8304",
	    "986c.f51f.20dc","d85d.4c7e.b2c5","12ff.ffff.ff24","c83a.35cb.4b97","9cd3.6d9d.e79e","78a1.0652.9e74",
	    "60a4.4cda.f4fa","0021.5d5e.0abc","000b.c002.9e43","b0d5.9d16.77af","c8aa.21ae.b58b","0025.9c0b.54b3",
	    "7844.7698.826a","d85d.4c7f.1290","d85d.4c7f.0ff4","9444.5260.1b75"
	    };
		// Timestamps printed before and after bracket the sequential lookups of every listed MAC,
		// giving the batch time.
		System.out.println("-->" + DataChanger.refFormatNowDateShort(System.currentTimeMillis()));
		for(String mac : macArrays) {
			test4(client, mac);
		}
		System.out.println("<--" + DataChanger.refFormatNowDateShort(System.currentTimeMillis()));
	}

    public static void test7(SocketApp client, String cmd) {
	// Normalizes to lower case with dots and colons removed; for example, AA:BB:CC:DD:EE:FF
	// becomes aabbccddeeff.
	cmd = cmd.toLowerCase().trim();
	cmd = cmd.replaceAll("\\.|:", "");
	System.out.println("test7 get locate result for samplesite cmd = " + cmd);
	String result = client.getUserRTLoc(cmd);
	if(result != null) {
		System.out.println("result:"+result);
	} else {
		System.out.println("查询结果为null");
	}
    }

    public static void main(String[] args) {
		SocketApp client = null;
		Properties prop = new Properties();
		try{
			String lsip = "0.0.0.0";
			int lsport = 1419;

			if(args.length == 2) {
				lsip = args[0];
				lsport = Integer.parseInt(args[1]);
			}

			prop.put("Protocol", "tcp");
			prop.put("Encode", "false");

			client = SocketApp.init(prop, (short)0,lsip, (short)lsport);
		} catch(Exception e) {
			e.printStackTrace();
		}
		testapp ta = new testapp();
		// The outer loop never repeats, because leaving the inner loop normally always ends in
		// System.exit.
		while(true) {
		BufferedReader br = new BufferedReader(new InputStreamReader(System.in));
		String cmd = null;
		System.out.println("Enter 'quit' to quit.");
		do {
		    try {
			cmd = br.readLine();
				if (null == cmd || cmd.equals("quit")){
					break;
				}

				if (cmd.equals("test5")) {
					test5(client);
				}else if (cmd.equals("test6")) {
					ta.test6(client);
				}else if (cmd.equals("test")) {
				test(client, "a086c6565650");
				} else if (cmd.equals("test1")) {
					test1(client, "a086c6565650");
				} else if (cmd.equals("test2")) {
					test2(client, "a086c6565650");
				} else if (cmd.equals("test3")) {
					test3(client, "a086c6565650");
				} else if (cmd.equals("test4")) {
					test4(client, "a086c6565650");
				} else if (cmd.startsWith("test7")) {
				// Expects exactly test7 and one MAC separated by a single space; any other form is
				// ignored.
				String[] cs = cmd.split(" ");
				if(cs.length == 2) {
					System.out.println("user mac: " + cs[1]);
					test7(client, cs[1]);
				}
				}

			} catch (IOException e) {
			    e.printStackTrace();
			}
		} while(null != cmd && !cmd.equals("quit"));

		// client stays null if init threw, so the stop flag is set only when a client exists.
		if(null != client) {
			client.setStopped(true);
		}
		System.exit(0);
	}
    }


    /**
     * Load thread that looks up the same fixed MAC through test4 every second with no exit
     * condition, printing its index and a timestamp each round. It ends only when the JVM exits.
     */
    class tMutil extends Thread {
		int idx ;
		SocketApp client;
		public tMutil(int idx, SocketApp client){
			this.idx = idx;
			this.client = client;
		}
		public void run() {
			while(true) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				System.out.println("idx: " + idx + "-->" + DataChanger.refFormatNowDateShort(System.currentTimeMillis()));
				test4(client, "44334C8341AE");
			}
		}
	}

	/**
	 * Starts 20 of these threads on the one shared client to exercise concurrent queries; as an
	 * instance method it is reached from main through ta.
	 */
	private void test6(SocketApp client){
		for(int i = 0; i < 20; i++) {
			new tMutil(i,client).start();
		}
	}
}
