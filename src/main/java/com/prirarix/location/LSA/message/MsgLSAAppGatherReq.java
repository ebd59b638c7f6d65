/*
 * Reads and writes a gather request message made of a 22-byte header, handled through the MsgLSA
 * base class, and a payload holding a code, a sub code, a map id and two float coordinates. Decode
 * takes the MAC from bytes 8 to 13 and reads the payload that follows the header. It
 * Base64-decodes the payload when the header sub code is -128, then fills the fields. serialize
 * writes the header and then the payload, Base64-encoding the payload when isEncode() is set.
 */
package com.prirarix.location.LSA.message;

import it.sauronsoftware.base64.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MsgLSAAppGatherReq extends MsgLSA{
	private final Logger logger = Logger.getLogger(MsgLSAAppGatherReq.class.getName().toLowerCase());
	public static final byte GATHERREQ = 2;
	private byte code_private;
	private byte subcode_private;
	/**
	 * Six-byte MAC copied from bytes 8 to 13 of a received frame and passed to the PDU header by
	 * serialize.
	 */
	private byte[] mumac = new byte[6];
	private short reqid;
	private int mapid;
	private float locx;
	private float locy;
	
	public MsgLSAAppGatherReq(byte[] data,int len){
		super(data, len);
		this.code_private = GATHERREQ;
		this.subcode_private = 0x00;   
		this.reqid=0;
		// -1 marks the map id and both coordinates as not yet set until Decode or a setter fills
		// them.
		this.mapid=-1;
		this.locx=-1;
		this.locy=-1;		
		
		super.setPDUCode((byte)0x10);

		
	}
	
	
	@Override
	public void Decode(byte[] data, int len) {
		ByteArrayInputStream tmpByteIn = null;
		InputStream in = null;
		int length;

		// Frames shorter than 24 bytes are ignored and all fields keep their current values.
		if(data.length<24) return;
		System.arraycopy(data, 8, this.mumac, 0, 6);
		try {
			tmpByteIn = new ByteArrayInputStream(data);
			tmpByteIn.skip(22);
			in = tmpByteIn;				
			// The payload length comes from the base class, and a short read leaves every payload
			// field unchanged.
			length=super.getPayloadLengthforDecode(data, len);
			byte[] resp = new byte[length];
			if(in.read(resp, 0, length)!=length) 
				return;
			
			// sub code -128 marks a Base64-encoded payload
			if(super.getPDUSubCode()==(byte)-128){
				resp=Base64.decode(resp);
				super.setEncode(true);
			}
			

			// reqid mirrors the request id held by the base class, not a value read from the
			// payload.
			this.reqid=super.getRequestID();
			int pos = 0;
			this.code_private = resp[pos++];
			this.subcode_private = resp[pos++];
			switch (this.code_private) {
			case GATHERREQ:
				// The payload is big-endian: resp[0] is the code, resp[1] the sub code, resp[2..5]
				// the map id, and resp[6..9] and resp[10..13] hold the raw IEEE float bits of locx
				// and locy. pos++ moves one byte and pos+=3 skips the rest, so pos goes 2, 6, 10.
				// A payload shorter than 14 bytes throws here, and the exception is logged below.
				this.mapid = (resp[pos++]&0xff)<<24 | (resp[3]&0xff)<<16 | (resp[4]&0xff)<<8 | (resp[5]&0xff);
				pos+=3;
				this.locx = Float.intBitsToFloat((resp[pos++]&0xff)<<24 | (resp[7]&0xff)<<16 | (resp[8]&0xff)<<8 | (resp[9]&0xff));
				pos+=3;
				this.locy = Float.intBitsToFloat((resp[pos++]&0xff)<<24 | (resp[11]&0xff)<<16 | (resp[12]&0xff)<<8 | (resp[13]&0xff));		
				break;
			default:
				break;
			}
		} catch (Exception e) {
			logger.log(Level.WARNING, "[MsgLSAAppGatherReq] Decode(" + Arrays.toString(data) + ") fail:" + e.toString());
			e.printStackTrace();
		} finally {
			if (in != null)
				try {
					in.close();
				} catch (Exception e) {
					logger.log(Level.WARNING, "[MsgLSAAppGatherReq] " + e.toString());
					e.printStackTrace();
				}
			if (tmpByteIn != null)
				try {
					tmpByteIn.close();
				} catch (Exception e) {
					logger.log(Level.WARNING, "[MsgLSAAppGatherReq] " + e.toString());
					e.printStackTrace();
				}
		}
	}

	@Override
	public byte[] serialize() {
		byte[] dataPDU, dataPayLoad, data = null;
		DataOutputStream outStream = null;
		DataOutputStream dosbuf = null;
		ByteArrayOutputStream byteOut, byteBuf;
		int len;

		MsgLSAPDU PDU=super.getPDU();
		// The sub code and MAC must be set before PDU.serialize() runs so that the header bytes
		// carry them.
		super.setPDUSubCode(isEncode() ? (byte)-128 : (byte)0);
		PDU.setRequestID(super.getRequestID());
		super.setPDUMuMac(mumac);
		dataPDU = PDU.serialize();
		try {
			byteOut = new ByteArrayOutputStream(1472);
			outStream = new DataOutputStream(byteOut);
			byteBuf = new ByteArrayOutputStream(1024);
			dosbuf = new DataOutputStream(byteBuf);
			// Only the first 22 bytes of the serialized PDU are copied as the header.
			outStream.write(dataPDU, 0, 22);
			dosbuf.writeByte(this.code_private);
			dosbuf.writeByte(this.subcode_private);		
			// The payload is 14 bytes: two code bytes, a 4-byte map id and two 4-byte floats, all
			// big-endian via DataOutputStream.
			dosbuf.writeInt(this.mapid);
			dosbuf.writeFloat(this.locx);
			dosbuf.writeFloat(this.locy);
			dataPayLoad = byteBuf.toByteArray();
			if(isEncode()){
				// Base64 turns the 14 bytes into 20 characters, so an encoded frame is 22 + 20 =
				// 42 bytes against 36 unencoded.
				dataPayLoad = Base64.encode(dataPayLoad);
			}
			outStream.write(dataPayLoad, 0, dataPayLoad.length);
			data = byteOut.toByteArray();
			super.setDataLengthforSerialize(data);
			len = data.length;
			// A frame over 1472 bytes returns null, and an exception thrown before the array is
			// built also leaves data null.
			if (len > 1472) {
				data = null;
			}

		} catch (Exception e) {
			logger.log(Level.WARNING, "[MsgLSAAppGatherReq] serialize() fail{" + e.toString() +"}");
			e.printStackTrace();
		}

		finally {
			try{
				if (dosbuf != null)
					dosbuf.close();
			}catch(IOException ie){	ie.printStackTrace();}
			try{
				if (outStream != null)
					outStream.close();
			}catch(IOException ie){	ie.printStackTrace();}
		}

		return data;
	}

	public byte getCode_private() {
		return code_private;
	}


	public void setCode_private(byte code_private) {
		this.code_private = code_private;
	}


	public short getReqid() {
		return reqid;
	}


	public void setReqid(short reqid) {
		this.reqid = reqid;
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


	public void setMumac(byte[] mumac) {
		this.mumac = mumac;
	}


	public int getMapid() {
		return mapid;
	}


	public void setMapid(int mapid) {
		this.mapid = mapid;
	}


	public float getLocx() {
		return locx;
	}


	public void setLocx(float locx) {
		this.locx = locx;
	}


	public float getLocy() {
		return locy;
	}


	public void setLocy(float locy) {
		this.locy = locy;
	}


}
