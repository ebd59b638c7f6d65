/*
 * Sends location-service requests to one server and decodes the replies. The requests are
 * real-time user location, handshake, gather, finish and location query. The constructor checks
 * the server address, sets the LSAoo pool to one thread and merges appls.ini into the properties.
 * It then builds a TcpClient when the Protocol property is "tcp" and a UdpClient otherwise. The
 * static init attaches a DefAppApi, opens the client and registers a shutdown hook that closes it.
 * Each request method serializes a message, calls client.query, wraps the reply as a packet from
 * the configured server for MsgLSAProcess.Filter, and reads the filtered bytes from offset 22.
 */
package com.prirarix.location.LSA.app;

import com.prirarix.location.LSA.LSAoo;
import com.prirarix.location.LSA.message.MsgLSAAppFinishReq;
import com.prirarix.location.LSA.message.MsgLSAAppGatherReq;
import com.prirarix.location.LSA.message.MsgLSAAppHandShakeReq;
import com.prirarix.location.LSA.message.MsgLSAAppMngMU;
import com.prirarix.location.LSA.message.MsgLSAAppQueryLocReq;
import com.prirarix.location.LSA.message.MsgLSAProcess;
import com.prirarix.location.LSA.tools.DataChanger;

import it.sauronsoftware.base64.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class SocketApp extends LSAoo {

	private final Logger logger = Logger.getLogger(SocketApp.class.getName().toLowerCase());
	
	/**
	 * Static, so every instance draws from one counter; a short wraps from 32767 to -32768.
	 */
	private static short reqid=0;
	private static short gatherid=0;
	
	private byte[] IpOfLocServer;
	private int PortOfLocServer;
	/**
	 * Only stored and exposed through the getter and setter; nothing in this class reads it.
	 */
	private int socketrcvtimeout =3000;
	/**
	 * Copied into every outgoing message; the constructor clears it when the Encode property
	 * equals "false", ignoring case.
	 */
	private boolean encode=true;
	
	private AppApi api;
	
	/**
	 * Lets only one getUserRTLoc query per instance wait for its reply at a time; lockGatherReq
	 * does the same for gatherReq, and the other request methods take no lock.
	 */
	private Object lockGetULoc = new Object();
	private Object lockGatherReq = new Object();
	
	private Client client;
	
	SocketApp(Properties userProps, int PortOfMyself, String IpOfLocServer, short PortOfLocServer) throws Exception
	{
		super(userProps);
		
		// Runs first, so a bad address throws before any pool or client setup.
		updateIpPortOfLocServer(IpOfLocServer, PortOfLocServer);
		
		
		
		this.setCorePoolSize(1);
		this.setMaximumPoolSize(1);
		super.init();
		
		this.setLocServer(false);
		
		// Stored as text in userProps, which is handed to the client built below.
		userProps.put("PortOfMyself", Integer.toString(PortOfMyself));
		
		File applsFile = new File("appls.ini");
		// Resolved against the working directory; loaded keys overwrite existing ones, including
		// PortOfMyself. A read failure is only printed, but an exception from close propagates.
		if(applsFile.exists())
		{
			FileInputStream fis = null;
			try {
				fis=new FileInputStream(applsFile);
				userProps.load(fis);
			}catch (Exception e){
				e.printStackTrace();
			}finally{
				if(fis!=null)
					fis.close();
			}
		}
		
		String protocol=userProps.getProperty("Protocol");
		if(protocol!=null && protocol.equalsIgnoreCase("tcp"))
		{
			client=new com.prirarix.location.LSA.app.TcpClient(this, userProps);
		}else{
			client=new com.prirarix.location.LSA.app.UdpClient(this, userProps);
		}
		
		String encode=userProps.getProperty("Encode");
		if(encode!=null && encode.equalsIgnoreCase("false"))
		{
			this.setEncode(false);
		}
		
	}
	
	public static SocketApp init(Properties userProps, short PortOfMyself, String IpOfLocServer, short PortOfLocServer) throws Exception
	{
		SocketApp uapp = null;
		uapp = new SocketApp(userProps, PortOfMyself, IpOfLocServer, PortOfLocServer);
		
		// The API is attached before the client opens, and the shutdown hook is added only after
		// open succeeds.
		DefAppApi da = new DefAppApi(uapp, userProps);
		uapp.attachApi(da);
		
		uapp.client.open();
		
		Runtime.getRuntime().addShutdownHook(uapp.new ShutdownHandle(uapp));
		
		return uapp;
	}
	private class ShutdownHandle extends Thread{
		private SocketApp uapp;
		public ShutdownHandle(SocketApp uapp) {
			this.uapp=uapp; 
		}
		@Override
		public void run() {
			if(uapp.client!=null)
			{
				uapp.client.close();
				logger.log(Level.WARNING,"[SockApp] close");
			}
		}
	}
	private void attachApi(AppApi api){
		this.api=api;
	}
	public AppApi getApi(){
		return this.api;
	}
	
	public void updateIpPortOfLocServer(String IpOfLocServer, int PortOfLocServer) throws Exception{
		// A null result from the converter means an unparseable address; valid ports are 0 to
		// 65535 inclusive.
		this.IpOfLocServer = DataChanger.ipStringTobytes(IpOfLocServer);
		this.PortOfLocServer = PortOfLocServer;
		if(this.IpOfLocServer==null || this.PortOfLocServer<0 || this.PortOfLocServer>65535){
			throw new Exception( "APP(~LS) Invalid params of LocServer, Ip{"+IpOfLocServer+"}, Port{"+PortOfLocServer+"}" );
		}
	}
	
	//获取用户实时位置
	public String getUserRTLoc(String mac){
		
		byte[] mu = DataChanger.hexStringToBytes(mac);       // from XX:XX...XX to byte[]
		// An unparseable MAC, or one that is not 6 bytes long, is replaced by six zero bytes
		// instead of failing the call.
		if(mu == null || mu.length != 6){
			mu = new byte[6];
		}
		
		try{
			MsgLSAAppMngMU  ammu = new MsgLSAAppMngMU( new byte[128], 0 );
			ammu.setMumac(mu);
			ammu.setCode_private((byte)0x02);
			// The same id is sent in the message and passed to query, and it must come back as the
			// first field of the reply text.
			short myreqid = incReqid();
			ammu.setRequestID(myreqid);
			ammu.setEncode(isEncode());
			byte[] data = ammu.serialize();
			if(data == null){
				return null;
			}
			
			//send and wait for response
			synchronized (lockGetULoc) {
				byte[] resp = client.query(data, myreqid);
				if(resp==null){
					logger.log(Level.WARNING,"APP(~LS) getUserRTLoc, Receive Timeout or not connect!");
					System.out.println("APP(~LS) getUserRTLoc, Receive Timeout or not connect!");
					return null;
				}
					
				//check ack
				DatagramPacket dp = new DatagramPacket(resp, resp.length, InetAddress.getByAddress(this.IpOfLocServer), this.PortOfLocServer);
				byte[] ack = MsgLSAProcess.Filter(this, dp);
				// The first 22 bytes are header, so at least one payload byte is required.
				if(ack==null || ack.length<=22){													//message format error
					return null;
				}
				// The payload is decoded with the platform default charset.
				String result = new String(ack, 22, ack.length-22);
				String strReqid = Short.toString(myreqid);
				//verify requestid
				String[] rl = result.split(",");
				// Example: with myreqid 5, "5,a,b,c,d,e,f" returns "a,b,c,d,e,f"; a wrong field
				// count or id falls through to null.
				if(rl.length==7 && rl[0].equals(strReqid)){
					String postloc=String.format("%s,%s,%s,%s,%s,%s", rl[1],rl[2],rl[3],rl[4],rl[5],rl[6]);
					return postloc;
				}
			}
			
		}catch(Exception e){
			logger.log(Level.WARNING,"[getUserRTLoc] Error {"+e.toString()+"}");
		}
		return null;
	}
	
	//握手，判断APP是否接入成功
	public boolean handShake(String mumac, int mapid){
		// Only IOException is caught here; any other exception reaches the caller.
		boolean result = false;
		byte[] mu = DataChanger.hexStringToBytes(mumac);       // from XX:XX...XX to byte[]
		if(mu == null || mu.length != 6){
			mu = new byte[6];
		}
		try {
			MsgLSAAppHandShakeReq handshakereq = new MsgLSAAppHandShakeReq( new byte[128], 0 );
			handshakereq.setMumac(mu);
			handshakereq.setMapid(mapid);
			handshakereq.setEncode(isEncode());
			byte[] data = handshakereq.serialize();
			//send and wait for response
			if(data!=null)
			{
				// Sent with id 0 and without a lock.
				byte[] rcv = client.query(data, 0);
				if(rcv==null)
				{
					logger.log(Level.WARNING,"APP(~LS) getUserRTLoc, Receive Timeout or not connect!");
					System.out.println("APP(~LS) getUserRTLoc, Receive Timeout or not connect!");
				}else{
					DatagramPacket resp = new DatagramPacket(rcv, rcv.length, InetAddress.getByAddress(this.IpOfLocServer), this.PortOfLocServer);
					
					//check ack
					byte[] ack = MsgLSAProcess.Filter(this, resp);
					// Success needs the two payload bytes at offsets 22 and 23 to both be 0x01.
					if(ack!=null && ack.length>23 && ack[22]==0x01 && ack[23]==0x01){
						result=true;
					}
				}	
			}
		} catch (IOException e) {
			logger.log(Level.WARNING,"[handShake] Error {"+e.toString()+"}");
			e.printStackTrace();
		}
		return result;
	}
	
	//打点请求，返回爬取结果
	public int gatherReq(String mumac, int mapid, float locx, float locy){
		
		byte[] mu = DataChanger.hexStringToBytes(mumac);       // from XX:XX...XX to byte[]
		if(mu == null || mu.length != 6){
			mu = new byte[6];
		}
		
		try{
			MsgLSAAppGatherReq gatherreq = new MsgLSAAppGatherReq( new byte[128], 0 );
			// Gather ids come from their own static counter, separate from reqid.
			short mygatherid = incGatherid();
			gatherreq.setRequestID(mygatherid);
			gatherreq.setMumac(mu);
			gatherreq.setMapid(mapid);
			gatherreq.setLocx(locx);
			gatherreq.setLocy(locy);
			gatherreq.setEncode(isEncode());
			byte[] data = gatherreq.serialize();
			if(data == null){
				return -1;
			}
			//send and wait for response
			synchronized (lockGatherReq) {
				byte[] rcv = client.query(data, mygatherid);
				if(rcv==null){
					logger.log(Level.WARNING,"APP(~LS) getUserRTLoc, Receive Timeout or not connect!");
					System.out.println("APP(~LS) getUserRTLoc, Receive Timeout or not connect!");
					return -1;
				}
				DatagramPacket resp = new DatagramPacket(rcv, rcv.length, InetAddress.getByAddress(this.IpOfLocServer), this.PortOfLocServer);
				//check ack
				byte[] ack = MsgLSAProcess.Filter(this, resp);
				if(ack==null || ack.length<=22){
					return -1;
				}
				// The sample size is the int in bytes 24 to 27, so 28 bytes are needed; byte 23 is
				// not read. Any other reply gives -1.
				if(ack[22] == 0x03 && ack.length >= 28){
					byte[] tmp = new byte[4];
					System.arraycopy(ack, 24, tmp, 0, 4);
					int samplesize = DataChanger.bytesToInt(tmp) ;
					return samplesize;
				}
			}
		} catch (IOException e) {
			logger.log(Level.WARNING,"[gatherReq] Error {"+e.toString()+"}");
			e.printStackTrace();
		}
		return -1;
	}
	
	//打点结束请求
	public void finishReq(String mac){
		byte[] mu = DataChanger.hexStringToBytes(mac);       // from XX:XX...XX to byte[]
		if(mu == null || mu.length != 6){
			mu = new byte[6];
		}
		
		try {
			MsgLSAAppFinishReq finishreq = new MsgLSAAppFinishReq( new byte[128], 0 );
			finishreq.setMumac(mu);
			finishreq.setEncode(isEncode());
			byte[] data = finishreq.serialize();
			if(data!=null)
			{
				// The reply, if any, is ignored.
				client.query(data, 0);
			}
		} catch (Exception e) {
			logger.log(Level.WARNING,"[finishReq] Error {"+e.toString()+"}");
			e.printStackTrace();
		}
	}
	
	//查询定位
	public JSONObject queryLocResultReq(boolean isDownFingerLocReq,String mumac, int mapid, double lon, double lat,double inertialx, double inertialy, String WifiScanResultList){
		
		JSONObject jsonDataresp = new JSONObject();
		
		byte[] mu = DataChanger.hexStringToBytes(mumac);       // from XX:XX...XX to byte[]
		if(mu == null || mu.length != 6){
			mu = new byte[6];
		}
		
		try{
			// 16 KiB, far larger than the 128 bytes used by the other requests, to hold the Wi-Fi
			// scan list.
			MsgLSAAppQueryLocReq scansulterreq = new MsgLSAAppQueryLocReq(new byte[1024*16], 0);
			if(isDownFingerLocReq)
			{
				scansulterreq.setCode_private((byte)0x06);
			}else{
				scansulterreq.setCode_private((byte)0x08);
			}
			scansulterreq.setMumac(mu);
			scansulterreq.setMapid(mapid);
			scansulterreq.setLon(lon);
			scansulterreq.setLat(lat);
			scansulterreq.setInertialx(inertialx);
			scansulterreq.setInertialy(inertialy);
			scansulterreq.setWifiScanResultList(WifiScanResultList);
			scansulterreq.setEncode(isEncode());
			byte[] data = scansulterreq.serialize();
			if(data == null){
				return null;
			}
			//send and wait for response
			byte[] rcv = client.query(data, 0);
			if(rcv==null){
				logger.log(Level.WARNING,"APP(~LS) getUserRTLoc, Receive Timeout or not connect!");
				return null;
			}
			DatagramPacket resp = new DatagramPacket(rcv, rcv.length, InetAddress.getByAddress(this.IpOfLocServer), this.PortOfLocServer);
			//check ack
			byte[] ackrcv = MsgLSAProcess.Filter(this, resp);
			if(ackrcv==null || ackrcv.length<=22){
				return null;
			}
			byte[] ack=new byte[ackrcv.length-22];
			System.arraycopy(ackrcv, 22, ack, 0, ackrcv.length-22);
			// When header byte 19 is 0x80, the payload is Base64 and is decoded before parsing.
			if( (ackrcv[19]&0xff) == 0x80 ){
				ack=Base64.decode(ack);
			}
			if(ack!=null && ack.length>1 && ack[1]==0x06)									//定位失败
			{
				// The fixed fields end at offset 50: mapId at 2, buildingid at 6, the six floats
				// from 10 to 33, and the two doubles at 34 and 42. A length above 50 guarantees
				// the first name-length byte at offset 50 exists.
				return null;
			}else if(ack!=null && ack.length>50 && (ack[0] == 0x09 || ack[0] == 0x07)){
				
				
				int index=2;
				byte[] tmp = new byte[4];
				System.arraycopy(ack, index, tmp, 0, 4);
				int mapId = DataChanger.bytesToInt(tmp);
				index+=4;
				
				System.arraycopy(ack, index, tmp, 0, 4);
				int buildingid = DataChanger.bytesToInt(tmp);
				index+=4;
				
				System.arraycopy(ack, index, tmp, 0, 4);
				float x = DataChanger.bytesToFloat(tmp);
				index+=4;
				
				System.arraycopy(ack, index, tmp, 0, 4);
				float y = DataChanger.bytesToFloat(tmp);
				index+=4;
				
				System.arraycopy(ack, index, tmp, 0, 4);
				float z = DataChanger.bytesToFloat(tmp);
				index+=4;
				
				System.arraycopy(ack, index, tmp, 0, 4);
				float width = DataChanger.bytesToFloat(tmp);
				index+=4;
				
				System.arraycopy(ack, index, tmp, 0, 4);
				float height = DataChanger.bytesToFloat(tmp);
				index+=4;
				
				System.arraycopy(ack, index, tmp, 0, 4);
				float direction = DataChanger.bytesToFloat(tmp);
				index+=4;
				
				tmp = new byte[8];
				System.arraycopy(ack, index, tmp, 0, 8);
				double inertialx_result = DataChanger.bytesToDouble(tmp);
				index+=8;
				
				System.arraycopy(ack, index, tmp, 0, 8);
				double inertialy_result = DataChanger.bytesToDouble(tmp);
				index+=8;
				
				// Each name has a one-byte unsigned length prefix (0 to 255). The >= check leaves
				// room for the next prefix byte; the last name, poiname, uses > because nothing
				// follows it.
				int bnamelength=ack[index++] & 0xff;
				if(index+bnamelength>=ack.length){
					return null;
				}
				tmp = new byte[bnamelength];
				System.arraycopy(ack, index, tmp, 0, bnamelength);
				String buildingname = new String(tmp, "utf-8");
				index+=bnamelength;
				
				int ulength=ack[index++] & 0xff;
				if(index+ulength>=ack.length){
					return null;
				}
				tmp = new byte[ulength];
				System.arraycopy(ack, index, tmp, 0, ulength);
				String url = new String(tmp, "utf-8");
				index+=ulength;
				
				int flength=ack[index++] & 0xff;
				if(index+flength>=ack.length){
					return null;
				}
				tmp = new byte[flength];
				System.arraycopy(ack, index, tmp, 0, flength);
				String floorname = new String(tmp, "utf-8");
				index+=flength;
				
				int plength = ack[index++] & 0xff;
				if(index+plength>ack.length){
					return null;
				}
				tmp = new byte[plength];
				System.arraycopy(ack, index, tmp, 0, plength);
				String poiname = new String(tmp, "utf-8");
				index+=plength;
				
				// On a JSONException the partly filled object is still returned.
				try {
					jsonDataresp.put("mapid", mapId);
					jsonDataresp.put("buildingid", buildingid);
					jsonDataresp.put("x", x);
					jsonDataresp.put("y", y);
					jsonDataresp.put("z", z);
					jsonDataresp.put("width", width);
					jsonDataresp.put("height", height);
					jsonDataresp.put("direction", direction);
					jsonDataresp.put("inertialx", inertialx_result);
					jsonDataresp.put("inertialy", inertialy_result);
					jsonDataresp.put("buildingname", buildingname);
					jsonDataresp.put("url", url);
					jsonDataresp.put("floorname", floorname);
					jsonDataresp.put("poiname", poiname);
				} catch (JSONException e) {
					logger.log(Level.WARNING,"[jsonDataresp] put fail {"+e.toString()+"}");
					e.printStackTrace();
				}
			}else{
				return null;
			}
			
		} catch (IOException e) {
			logger.log(Level.WARNING,"[queryLocResultReq] Error {"+e.toString()+"}");
			e.printStackTrace();
			return null;
		}
		return jsonDataresp;
	}
	
	/**
	 * The instance lock alone would not protect the static counter across instances; the inner
	 * class-level lock does.
	 */
	synchronized  short incReqid(){
		synchronized (SocketApp.class) {
			reqid++;
			return reqid;
		}
	}
	synchronized short incGatherid(){
		synchronized (SocketApp.class) {
			gatherid++;
			return gatherid;
		}
	}
	
	public void setSocketrcvtimeout(int socketrcvtimeout) {
		this.socketrcvtimeout = socketrcvtimeout;
	}

	/**
	 * @return the ipOfLocServer
	 */
	public byte[] getIpOfLocServer() {
		return IpOfLocServer;
	}

	/**
	 * @return the portOfLocServer
	 */
	public int getPortOfLocServer() {
		return PortOfLocServer;
	}

	/**
	 * @return the socketrcvtimeout
	 */
	public int getSocketrcvtimeout() {
		return socketrcvtimeout;
	}

	public boolean isEncode() {
		return encode;
	}

	public void setEncode(boolean encode) {
		this.encode = encode;
	}
	
}
