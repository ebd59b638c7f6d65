/*
 * Reads and writes a handshake request message: a 22-byte header handled through the MsgLSA base
 * class, followed by a payload of a code byte, a sub code byte and a map id. Decode copies the MAC
 * from the frame and reads the payload after the header. It Base64-decodes the payload when the
 * header sub code is -128 and then sets the map id. serialize pushes the sub code, MAC and request
 * id into the PDU before building the header, then appends the payload, encoding it when
 * isEncode() is set.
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

public class MsgLSAAppHandShakeReq extends MsgLSA{
	private final Logger logger = Logger.getLogger(MsgLSAAppHandShakeReq.class.getName().toLowerCase());
	public static final byte HANDSHAKEREQ = 0;
	private byte code_private;
	private byte subcode_private;
	/**
	 * Six-byte MAC taken from bytes 8 to 13 of a received frame and handed to the PDU header when
	 * serializing.
	 */
	private byte[] mumac = new byte[6];
	/**
	 * The constructor does not set this, so it stays 0 until Decode or setMapid assigns it.
	 */
	private int mapid;
	
	public MsgLSAAppHandShakeReq(byte[] data,int len){
		super(data, len);
		this.code_private = HANDSHAKEREQ;
		this.subcode_private = 0x00;   
		
		super.setPDUCode((byte)0x10);

		
	}
	
	
	@Override
	public void Decode(byte[] data, int len) {
		ByteArrayInputStream tmpByteIn = null;
		InputStream in = null;
		int length;

		// Frames under 24 bytes are dropped with the MAC and map id unchanged.
		if(data.length<24) return;
		System.arraycopy(data, 8, this.mumac, 0, 6);
		try {
			tmpByteIn = new ByteArrayInputStream(data);
			tmpByteIn.skip(22);
			in = tmpByteIn;				
			length=super.getPayloadLengthforDecode(data, len);
			byte[] resp = new byte[length];
			// A read shorter than the length the base class reports leaves code, sub code and map
			// id untouched.
			if(in.read(resp, 0, length)!=length) 
				return;
			
			// sub code -128 marks a Base64-encoded payload
			if(super.getPDUSubCode()==(byte)-128){
				resp=Base64.decode(resp);
				super.setEncode(true);
			}
			

			// Unlike the gather request, this Decode does not read a request id. Only code
			// HANDSHAKEREQ reads the map id, and any other code keeps the earlier mapid.
			int pos = 0;
			this.code_private = resp[pos++];
			this.subcode_private = resp[pos++];
			switch (this.code_private) {
			case HANDSHAKEREQ:
				byte[] tmp= new byte[4];
				// A payload shorter than 6 bytes makes this copy throw, and the exception is
				// logged with mapid left as it was.
				System.arraycopy(resp, pos, tmp, 0, 4);
				this.mapid = DataChanger.bytesToInt(tmp);
				break;
			default:
				break;
			}
		} catch (Exception e) {
			logger.log(Level.WARNING, "[MsgLSAAppHandShakeReq] Decode(" + Arrays.toString(data) + ") fail:" + e.toString());
			e.printStackTrace();
		} finally {
			if (in != null)
				try {
					in.close();
				} catch (Exception e) {
					logger.log(Level.WARNING, "[MsgLSAAppHandShakeReq] " + e.toString());
					e.printStackTrace();
				}
			if (tmpByteIn != null)
				try {
					tmpByteIn.close();
				} catch (Exception e) {
					logger.log(Level.WARNING, "[MsgLSAAppHandShakeReq] " + e.toString());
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
		if(isEncode()){
			super.setPDUSubCode((byte)-128);
		}else{
			super.setPDUSubCode((byte)0);
		}
		super.setPDUMuMac(mumac);
		// The header fields must be set before PDU.serialize() so that the 22 header bytes reflect
		// them.
		PDU.setRequestID(super.getRequestID());
		dataPDU = PDU.serialize();
		try {
			byteOut = new ByteArrayOutputStream(1472);
			outStream = new DataOutputStream(byteOut);
			byteBuf = new ByteArrayOutputStream(1024);
			dosbuf = new DataOutputStream(byteBuf);
			outStream.write(dataPDU, 0, 22);
			dosbuf.writeByte(this.code_private);
			dosbuf.writeByte(this.subcode_private);		
			// The 6-byte payload is written big-endian and becomes 8 Base64 characters when
			// encoded, giving a 28-byte frame unencoded or 30 encoded.
			dosbuf.writeInt(this.mapid);
			dataPayLoad = byteBuf.toByteArray();
			if(isEncode()){
				dataPayLoad = Base64.encode(dataPayLoad);
			}
			outStream.write(dataPayLoad, 0, dataPayLoad.length);
			data = byteOut.toByteArray();
			super.setDataLengthforSerialize(data);
			len = data.length;
			// A frame over 1472 bytes returns null, and so does an exception thrown before the
			// array is built.
			if (len > 1472) {
				data = null;
			}

		} catch (Exception e) {
			logger.log(Level.WARNING, "[MsgLSAAppHandShakeReq] serialize() fail{" + e.toString() +"}");
			e.printStackTrace();
		}

		finally {
			try{
				if (dosbuf != null)
					dosbuf.close();
			}catch(IOException ie){
				logger.log(Level.WARNING, "[MsgLSAAppHandShakeReq] " + ie.toString());
				ie.printStackTrace();
			}
			try{
				if (outStream != null)
					outStream.close();
			}catch(IOException ie){
				logger.log(Level.WARNING, "[MsgLSAAppHandShakeReq] " + ie.toString());
				ie.printStackTrace();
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


	public void setMumac(byte[] mumac) {
		this.mumac = mumac;
	}


	public int getMapid() {
		return mapid;
	}


	public void setMapid(int mapid) {
		this.mapid = mapid;
	}
}
