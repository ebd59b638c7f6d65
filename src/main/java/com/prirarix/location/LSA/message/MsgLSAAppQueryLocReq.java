/*
 * Builds and parses a message whose payload holds a map id, four doubles and a UTF-8 text list,
 * placed after a 22-byte PDU header from the MsgLSA base class. Decode copies mumac from the
 * header and reads the payload. It Base64-decodes the payload when the header sub code equals
 * 0x80, then reads the fields in the same order serialize writes them. serialize writes that field
 * order for any code, Base64-encoding the body when the encode flag is set.
 */
package com.prirarix.location.LSA.message;

import com.prirarix.location.LSA.tools.DataChanger;

import it.sauronsoftware.base64.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MsgLSAAppQueryLocReq extends MsgLSA
{
	public final static byte DOWNFINGERREQ = 0x06;
	public final static byte LOCATIONREQ = 0x08;

	
	
	private final Logger logger=Logger.getLogger(MsgLSAAppQueryLocReq.class.getName().toLowerCase());

	/**
	 * Defaults to DOWNFINGERREQ, so a new instance serializes with code 0x06.
	 */
	private byte code_private=DOWNFINGERREQ;
	private byte subcode_private=0;
	/**
	 * Holds six zero bytes until it is set or decoded. serialize passes it to the PDU header.
	 */
	private byte[] mumac=new byte[6];
	private int mapid;
	

	private double lon;
	private double lat;
	private double inertialx;
	private double inertialy;
	/**
	 * Null stands for no list. serialize sends it as length 0, and Decode turns a length of 0 or
	 * less back into null.
	 */
	private String WifiScanResultList;
	
	public MsgLSAAppQueryLocReq(byte[] data,int startpos)
	{
		super(data,startpos);

		super.setPDUCode((byte)32);
	}
	
	public void Decode(byte[] data,int startpos)
	{
		if(data.length>=24)
		{
			
			// Inputs under 24 bytes are ignored. Otherwise mumac is taken from array bytes 8 to 13
			// before any payload check, so it stays set even if decoding stops later.
			System.arraycopy(data, 8, mumac, 0, 6);
			
			InputStream inBStream=null;
			ByteArrayInputStream inStream=null;
			try
			{
				inStream=new ByteArrayInputStream(data);
				// payload starts after the 22-byte PDU header
				inStream.skip(22);
				inBStream=inStream;
				int datalen=this.getPayloadLengthforDecode(data, startpos);
				// Stops with the payload fields unchanged when the declared length is negative or
				// exceeds what follows the header.
				if(datalen<0||datalen>inStream.available())
				{
					inBStream.close();
					return;
				}
				byte[] resp=new byte[datalen];
				int readlen=inBStream.read(resp, 0, datalen);
				if(readlen!=datalen)
				{
					inBStream.close();
					return;
				}
				inBStream.close();
				// Nulling the reference keeps the finally block from closing the stream again
				// through inBStream.
				inBStream=null;
				byte subcode=super.getPDUSubCode();
				// sub code 0x80 marks a Base64-encoded payload
				if(subcode==(byte)0x80)
				{
					resp=Base64.decode(resp);
					this.setEncode(true);
				}
				int index=0;
				code_private=resp[index++];
				subcode_private=resp[index++];
				// After the two code bytes come a 4-byte map id, then lon, lat, inertialx and
				// inertialy at 8 bytes each, then a 2-byte list length and the list. That makes 40
				// bytes before the list; a shorter payload throws and is logged. Other codes read
				// only the two code bytes.
				switch(code_private)
				{
				case DOWNFINGERREQ:
				case LOCATIONREQ:
				{
					byte[] buf=new byte[4];
					System.arraycopy(resp, index, buf, 0, 4);
					mapid=DataChanger.bytesToInt(buf);
					index+=4;
					// One 8-byte buffer is reused for all four doubles; each copy overwrites it
					// fully before conversion.
					buf=new byte[8];
					System.arraycopy(resp, index, buf, 0, 8);
					lon=DataChanger.bytesToDouble(buf);
					index+=8;
					System.arraycopy(resp, index, buf, 0, 8);
					lat=DataChanger.bytesToDouble(buf);
					index+=8;
					System.arraycopy(resp, index, buf, 0, 8);
					inertialx=DataChanger.bytesToDouble(buf);
					index+=8;
					System.arraycopy(resp, index, buf, 0, 8);
					inertialy=DataChanger.bytesToDouble(buf);
					index+=8;
					buf=new byte[2];
					System.arraycopy(resp, index, buf, 0, 2);
					index+=2;
					short listlength=DataChanger.bytesToShort(buf);
					// Example: a length of 5 reads the next 5 bytes as UTF-8. A length of zero or
					// less leaves the list null.
					if(listlength>0)
					{
						buf=new byte[listlength];
						System.arraycopy(resp, index, buf, 0, listlength);
						WifiScanResultList=new String(buf,"utf-8");
					}
					else
						WifiScanResultList=null;
					break;
				}
				default:
					break;
				}
			}
			catch(Exception ex)
			{
				logger.log(Level.WARNING,"[MsgLSAAppQueryLocReq] Decode("+Arrays.toString(data)+") fail:"+ex.toString());
				ex.printStackTrace();
			}
			finally
			{
				if(inBStream!=null)
				{
					try
					{
						inBStream.close();
					}
					catch(Exception ex)
					{
						logger.log(Level.WARNING,"[MsgLSAAppQueryLocReq] "+ex.toString());
						ex.printStackTrace();
					}
				}
				if(inStream!=null)
				{
					try
					{
						inStream.close();
					}
					catch(Exception ex)
					{
						logger.log(Level.WARNING,"[MsgLSAAppQueryLocReq] "+ex.toString());
						ex.printStackTrace();
					}
				}
			}
		}
	}
	
	
	
	public byte[] serialize()
	{
		MsgLSAPDU PDU=super.getPDU();
		// Sub code 0x80 tells Decode to Base64-decode the payload; 0 sends it raw.
		if(this.isEncode())
		{
			super.setPDUSubCode((byte)0x80);
		}
		else
			super.setPDUSubCode((byte)0);
		super.setPDUMuMac(mumac);
		PDU.setRequestID(super.getRequestID());
		byte[] dataPDU=PDU.serialize();
		
		byte[] data=null;
		ByteArrayOutputStream outBStream = null;
	    DataOutputStream outStream = null;
	    DataOutputStream dosbuf = null;
	    try 
	    {
	    	outBStream =new ByteArrayOutputStream(1472);
	    	outStream =new DataOutputStream(outBStream);
	    	ByteArrayOutputStream bosbuf=new ByteArrayOutputStream(8092);
	    	dosbuf=new DataOutputStream(bosbuf);
	      	
	        // The body is built in a separate buffer so that it can be Base64-encoded as one unit
	        // before it is appended to the header.
	        outStream.write(dataPDU,0,22);
	        dosbuf.writeByte(code_private);
	        dosbuf.writeByte(subcode_private);
	        // DataOutputStream writes big-endian: 4 bytes for the int, 8 for each double and 2 for
	        // the short. These match the widths Decode reads.
	        dosbuf.writeInt(mapid);
	        dosbuf.writeDouble(lon);
	        dosbuf.writeDouble(lat);
	        dosbuf.writeDouble(inertialx);
	        dosbuf.writeDouble(inertialy);
	        // a missing scan list is sent as an empty one
	        byte[] list=WifiScanResultList==null ? new byte[0] : WifiScanResultList.getBytes("utf-8");
	        // writeShort keeps only the low 16 bits of the length. Example: a 3-character ASCII
	        // list gives a body of 40 + 3 = 43 bytes and an unencoded message of 22 + 43 = 65
	        // bytes.
	        dosbuf.writeShort(list.length);
	        dosbuf.write(list);
	        byte[] buf=bosbuf.toByteArray();
			if(this.isEncode())
				buf=Base64.encode(buf);
			outStream.write(buf, 0, buf.length);
			data=outBStream.toByteArray();
			setDataLengthforSerialize(data);
	    }
	    catch(Exception ex)
	    {
	    	logger.log(Level.WARNING,"[MsgLSAAppQueryLocReq] serialize() fail{"+ex.toString()+"}");
	    	ex.printStackTrace();
	    }
	    finally
	    {
	    	// Closing dosbuf and outStream also closes the byte-array streams they wrap.
	    	if(dosbuf!=null)
	    	{
	    		try
	    		{
	    			dosbuf.close();
	    		}
	    		catch(IOException ex)
	    		{
	    			logger.log(Level.WARNING,"[MsgLSAAppQueryLocReq] "+ex.toString());
	    			ex.printStackTrace();
	    		}
	    	}
	    	if(outStream!=null)
	    	{
	    		try
	    		{
	    			outStream.close();
	    		}
	    		catch(IOException ex)
	    		{
	    			logger.log(Level.WARNING,"[MsgLSAAppQueryLocReq] "+ex.toString());
	    			ex.printStackTrace();
	    		}
	    	}
	    }
		
		return data;
	}

	public byte getCode_private() {
		return code_private;
	}

	public void setCode_private(byte code_private) {
		this.code_private = code_private;
	}

	public byte getSubcode_private() {
		return subcode_private;
	}

	public void setSubcode_private(byte subcode_private) {
		this.subcode_private = subcode_private;
	}

	public byte[] getMumac() {
		return mumac;
	}

	/**
	 * Stores the reference without copying. Decode later copies 6 bytes into whichever array is
	 * held.
	 */
	public void setMumac(byte[] mumac) {
		this.mumac = mumac;
	}

	public int getMapid() {
		return mapid;
	}

	public void setMapid(int mapid) {
		this.mapid = mapid;
	}

	public double getLon() {
		return lon;
	}

	public void setLon(double lon) {
		this.lon = lon;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getInertialx() {
		return inertialx;
	}

	public void setInertialx(double inertialx) {
		this.inertialx = inertialx;
	}

	public double getInertialy() {
		return inertialy;
	}

	public void setInertialy(double inertialy) {
		this.inertialy = inertialy;
	}

	public String getWifiScanResultList() {
		return WifiScanResultList;
	}

	public void setWifiScanResultList(String wifiScanResultList) {
		WifiScanResultList = wifiScanResultList;
	}
}
