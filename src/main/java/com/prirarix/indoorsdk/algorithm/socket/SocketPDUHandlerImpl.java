/*
 * Builds outgoing location frames and unpacks server replies using one binary layout: two marker
 * bytes, a 2-byte request ID, command and subcommand bytes, a 2-byte big-endian length, a 6-byte
 * phone MAC and the payload. The length field counts the MAC plus the payload. decodeDatagram uses
 * that length to cut off the MAC before passing the rest to GZipUtils.decompress and decoding it
 * as UTF-8.
 */
package com.prirarix.indoorsdk.algorithm.socket;

import com.prirarix.indoorsdk.algorithm.utils.LogToggle;
import com.prirarix.indoorsdk.common.Constants;
import com.prirarix.indoorsdk.common.LocationType;
import com.prirarix.industry.logsystem.LogFile;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;

public class SocketPDUHandlerImpl  implements SocketPDUHandler {
	 private Short header;//2
	 private Short RequestID =0;//request ID 从零开始
	 private byte code; //命令类型
	 private byte subcode;//子命令类型
	 private byte[] mac;//6
	 private Short lenth =8;
	 
	public SocketPDUHandlerImpl(String strmac){
		// A null MAC, or a part that is not hex, throws here inside getMacBytes.
		mac = getMacBytes(strmac);
	}

	public byte[] createSendingData(String data) {

		byte[] ret = null;
		// A missing or wrong-size MAC is replaced by a fresh 6-byte array so the frame keeps its
		// fixed layout.
		if (mac == null || mac.length != 6) {
			mac = new byte[6];
		}
		try {
			byte code;
			byte subcode;
			// Net_side selects subcode 0x15 and every other mode 0x14; code is 0x90 in both cases.
			if (Constants.LOCATION_TYPE == LocationType.Net_side.ordinal()) {
				code = (byte) 0x90;
				subcode = 0x15;
			} else {
				code = (byte) 0x90;
				subcode = 0x14;
			}

			LogFile.debug("SocketPDUHandlerImpl"," subcode="+subcode);
			LogToggle.d("SocketPDUHandlerImpl"," subcode="+subcode);
			
			ByteArrayOutputStream baos = new ByteArrayOutputStream(730);
			DataOutputStream dos = new DataOutputStream(baos);
			
			byte[] senddata=null;
			
			try {
				// The one-argument compress returns the bytes unchanged, so the payload goes out
				// as plain bytes. The catch falls back to those same bytes.
				senddata=GZipUtils.compress(data.getBytes());
				
			} catch ( Exception e) {
				senddata=data.getBytes();
			}

			dos.writeByte(124);
			dos.writeByte(137);
			dos.writeShort(RequestID);
			dos.writeByte(code);
			dos.writeByte(subcode);
			// For a 20-byte payload this field is 26 because it counts the MAC, and the whole
			// frame is 8 + 26 = 34 bytes.
			dos.writeShort(6 + senddata.length);
			dos.write(mac);
			dos.write(senddata);
			
			byte[] retlist = baos.toByteArray();
			dos.close();
			baos.close();
			ret = retlist;
		} catch (IOException e) {
			System.out.println("IOException raised: " + e.toString());
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	
	public String decodeDatagram(byte[] bytInput){
	String strret=null;
	
	ByteArrayInputStream bis = new ByteArrayInputStream(bytInput);
	
	byte[] blen = new byte[2];
	// Skips the markers, request ID, code and subcode to reach the length. A datagram shorter than
	// 8 bytes yields null.
	bis.skip(6);
	if(bis.read(blen, 0, 2)==2)
	{
		if (mac == null || mac.length != 6) {
			mac = new byte[6];
		}
		
		// Big-endian: bytes 0x00, 0x10 give 16, which means 6 MAC bytes and 10 payload bytes. A
		// negative or too-large value falls back to whatever bytes remain.
		short len = (short)((blen[0] << 8 )| (blen[1] & 0xFF));
		int bodyLen = len;
		if (bodyLen < 0 || bodyLen > bis.available()) {
			bodyLen = bis.available();
		}
		byte[] buffer = new byte[bodyLen];
		bis.read(buffer,0,bodyLen);
		
		try {
			// Math.min keeps the copy range valid when the body is shorter than the MAC. A payload
			// under two bytes throws inside isGzip, and any failure leaves the result null.
			strret = new String(GZipUtils.decompress(Arrays.copyOfRange(buffer, Math.min(6, bodyLen), bodyLen)), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch(Exception e){
			e.printStackTrace();
		}
		
	}
	
	return strret;

	}
	
	/**
	 * Produces the same frame as the String version, but with a fixed subcode 0x14 and the bytes
	 * sent as given. A null mac throws inside the try, so the method returns null.
	 */
	public byte[] createSendingData(byte[] data) {

		byte[] ret = null;
		try {
			byte code = (byte) 0x90;
			byte subcode = 0x14;
			ByteArrayOutputStream baos = new ByteArrayOutputStream(730);
			DataOutputStream dos = new DataOutputStream(baos);
			byte[] senddata=data;

			dos.writeByte(124);
			dos.writeByte(137);
			dos.writeShort(RequestID);
			dos.writeByte(code);
			dos.writeByte(subcode);
			dos.writeShort(6 + data.length);
			dos.write(mac);
			dos.write(senddata);
			
			byte[] retlist = baos.toByteArray();
			dos.close();
			baos.close();
			ret = retlist;
		} catch (IOException e) {
			System.out.println("IOException raised: " + e.toString());
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	/**
	 * 将mac地址转换为字节数组
	 * 
	 * @param mac
	 *            mac地址
	 * @return 字节数组
	 */
	public byte[] getMacBytes(String mac) {
		// "aa:bb:cc:dd:ee:ff" yields six bytes, one per hex pair. Fewer parts leave the remaining
		// bytes zero.
		byte[] bytes = new byte[6];
		String[] tmpMacs = mac.split(":");
		for (int i = 0; i < tmpMacs.length; i++) {
			int b = Integer.parseInt(tmpMacs[i], 16);
			bytes[i] = (byte) b;
		}
		return bytes;
	}

}
