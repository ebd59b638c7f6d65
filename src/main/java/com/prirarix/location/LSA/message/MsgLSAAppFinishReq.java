/*
 * Finish request with header code 0x10 and a two-byte payload of code and sub code, Base64-encoded
 * when the header sub code is 0x80. Decode copies the MAC from header bytes 8-13 and reads the
 * payload from byte 22. serialize sets the MAC and sub code in the header and writes header plus
 * payload. Both methods catch and log their failures; serialize then returns null, and Decode
 * leaves the fields as they were.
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

/*
 * Code=0x10
 * 
 * [header]
 * Payload=[code(0x04),subcode]
 * 
 */

public class MsgLSAAppFinishReq extends MsgLSA 
{	
	private final Logger logger = Logger.getLogger(MsgLSAAppFinishReq.class.getName().toLowerCase());
	
	/**
	 * Default payload code, used until Decode or setCode_private changes it.
	 */
	public static final byte FINISHREQ = 0x04;
	
	//包的数据部分
	private byte code_private;
	private byte subcode_private;
	private byte[] mumac;
	
	public MsgLSAAppFinishReq(byte[] data, int srcPos)
	{	
		super(data,srcPos);		
		code_private = FINISHREQ;
		super.setPDUCode((byte) 0x10);
		subcode_private = 0;
		mumac = new byte[6];
	}
	
	@Override
	public void Decode(byte[] data, int srcPos) {
		
		// At least 24 bytes are needed from srcPos, the header plus two payload bytes; shorter
		// input leaves every field as it was.
		if(data.length-srcPos>=24)
		{
		// The MAC, the payload start and the length are all read relative to srcPos.
		System.arraycopy(data, srcPos + 8, mumac, 0, 6);
	        
		InputStream inputStream = null;
		ByteArrayInputStream byteIn = null;
		try 
		{
			byteIn = new ByteArrayInputStream(data);
				
			byteIn.skip(srcPos + 22L);
					
			inputStream = byteIn;				
	        
			// A negative length makes the array allocation throw; the exception is caught and
			// logged.
			int totallength = super.getPayloadLengthforDecode(data,srcPos);
			
			byte[] d = new byte[totallength];
	        
			// When fewer bytes remain than the length field claims, the counts differ and nothing
			// is decoded.
			int length = inputStream.read(d, 0, totallength);
			
			if(length == totallength)
			{
				//负载为Base64编码
				if(super.getPDUSubCode() == (byte) 0x80)
				{
					d = Base64.decode(d);
					
					super.setEncode(true);
				}
				//	code		subcode

			int i = 0;

		
			// Needs two bytes after any Base64 decoding; with fewer, the index exception is caught
			// and logged, and a code read before it stays set.
			code_private = d[i++];

			subcode_private = d[i++];
					
			}
	        }
			catch (Exception ex)
			{
				logger.log(Level.WARNING, "[MsgLSAAppFinishReq] Decode(" + Arrays.toString(data) + ") fail:"+ ex.toString());
				ex.printStackTrace();
			} 
			finally 
			{
				if (inputStream != null) 
				{
					try 
					{
						inputStream.close();
					}		
					catch (Exception ex) 
					{
						logger.log(Level.WARNING, "[MsgLSAAppFinishReq] " + ex.toString());			
						ex.printStackTrace();										
					}
				}
							
				if(byteIn != null)
				{
					try 
					{
						byteIn.close();
					}		
					catch (Exception ex) 
					{
						logger.log(Level.WARNING, "[MsgLSAAppFinishReq] " + ex.toString());			
						ex.printStackTrace();										
					}
				}	
			}
		}	
	}
	/**
	 * 序列化发送数据   
	 * */
	@Override
	public byte[] serialize() {
		MsgLSAPDU PDU = super.getPDU();

		// The MAC array must hold at least 6 bytes for this copy.
		super.setPDUMuMac(mumac);
		// The sub code must follow isEncode, since Decode treats sub code 0x80 as a Base64
		// payload.
		super.setPDUSubCode(isEncode() ? (byte) 0x80 : (byte) 0);

		PDU.setRequestID(super.getRequestID());
				
		byte[] dataPDU = PDU.serialize();
		
		ByteArrayOutputStream byteOut = null;
		
		DataOutputStream outStream = null;
		DataOutputStream data_out = null;
		
		byte[] data = null;
		try 
		{
			byteOut = new ByteArrayOutputStream(1472);
			
			outStream = new DataOutputStream(byteOut);
			
			ByteArrayOutputStream buf = 
				new ByteArrayOutputStream(1024);
			
			data_out = 
					new DataOutputStream(buf);
			
			outStream.write(dataPDU,0,22);	
			
			// The payload is written as two raw bytes, code then subcode. Unencoded, the result is
			// 24 bytes in total, so 2 goes into bytes 20-21 and 16 into bytes 6-7.
			data_out.writeByte(code_private);
							
			data_out.writeByte(subcode_private);
			
									
			byte[] a= buf.toByteArray();
			// Encoding turns the two bytes into four Base64 characters, giving 26 bytes in total,
			// with 4 in bytes 20-21 and 18 in bytes 6-7.
			if(isEncode())
				a = Base64.encode(a);
			outStream.write(a, 0, a.length);
			
			data=byteOut.toByteArray();
				
			setDataLengthforSerialize(data);
				
			int length = data.length;
			// A result over 1472 bytes is discarded and null is returned.
			if(length > 1472)
			{
				data = null;
			}
			}
		catch (Exception ex) 
		{
			logger.log(Level.WARNING,"[MsgLSAAppFinishReq] serialize() fail{" + ex.toString() + "}");					
			ex.printStackTrace();	
				
			data = null;
		}
		finally
		{
			
			if(data_out != null)
			{
				try 
				{
					data_out.close();
				} 
				catch (IOException ex) 
				{
					logger.log(Level.WARNING,"[MsgLSAAppFinishReq] " + ex.toString());					
					ex.printStackTrace();
				}
			}
			
			if(outStream != null)
			{
				try 
				{
					outStream.close();
				} 
				catch (IOException ex) 
				{
					logger.log(Level.WARNING,"[MsgLSAAppFinishReq] " + ex.toString());					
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
	 * Stores the caller's array itself, so later changes to it show up in the next serialize.
	 */
	public void setMumac(byte[] mumac) {
		this.mumac = mumac;
	}
	

}
