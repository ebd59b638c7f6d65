/*
 * Builds and parses a message whose payload holds a private code, a private sub code and the
 * 6-byte mumac, placed after a 22-byte PDU header handled by the MsgLSA base class. Decode takes
 * mumac from the header and the two code bytes from the payload, Base64-decoding the payload first
 * when the header sub code is negative. serialize writes the header, then the code bytes and
 * mumac, Base64-encoding that body when the encode flag is set. Decode can set that encode flag,
 * so a decoded instance serializes in the same form.
 */
package com.prirarix.location.LSA.message;

import it.sauronsoftware.base64.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MsgLSAAppMngMU extends MsgLSA
{
	public final static byte REQUEST_MU_SINGLE = 0x01;
	public final static byte REQUEST_MU_SINGLE_2 = 0x02;
	
	
	byte code_private;
	byte subcode_private;
	byte[] mumac=new byte[6];
	
	
	private final Logger logger=Logger.getLogger(MsgLSAAppMngMU.class.getName().toLowerCase());
	
	public MsgLSAAppMngMU(byte[] data,int startpos)
	{
		super(data,startpos);

		super.setPDUCode((byte)48);
		super.setPDULength((short)0);
	}
	
	public void Decode(byte[] data,int startpos)
	{
		// Inputs under 24 bytes are ignored and leave every field unchanged. Otherwise mumac is
		// copied from array bytes 8 to 13 before any payload check.
		if(data.length>=24)
		{
			
			System.arraycopy(data, 8, mumac, 0, 6);
			
			ByteArrayInputStream inBStream=null;
			InputStream inStream=null;
			try
			{
				inBStream=new ByteArrayInputStream(data);
				// payload starts after the 22-byte PDU header
				inBStream.skip(22);
				inStream=inBStream;
				int datalen=this.getPayloadLengthforDecode(data, startpos);
				// A negative declared length, or one longer than what follows the header, stops
				// the decode with the code fields unchanged.
				if(datalen<0||datalen>inBStream.available())
				{
					inStream.close();
					return;
				}
				byte[] resp=new byte[datalen];
				int readlen=inStream.read(resp, 0, datalen);
				if(readlen!=datalen)
				{
					inStream.close();
					return;
				}
				inStream.close();
				byte subcode=super.getPDUSubCode();
				// high bit of the sub code marks a Base64-encoded payload
				if(subcode<0)
				{
					resp=Base64.decode(resp);
					this.setEncode(true);
				}
				// Only the two code bytes are read. A payload under 2 bytes throws, and the catch
				// below logs it.
				int index=0;
				code_private=resp[index++];
				subcode_private=resp[index++];
			}
			catch(Exception ex)
			{
				logger.log(Level.WARNING,"[MsgLSA APP MngMU] Decode("+Arrays.toString(data)+") fail:"+ex.toString());
				ex.printStackTrace();
			}
		}
	}
	
	public byte[] serialize()
	{
		MsgLSAPDU PDU=super.getPDU();
		if(this.isEncode())
		{
			super.setPDUSubCode((byte)0x80);
		}
		else
			super.setPDUSubCode((byte)0);
		PDU.setRequestID(super.getRequestID());
		super.setPDUMuMac(mumac);
		byte[] dataPDU=PDU.serialize();
		
		byte[] data=null;
		ByteArrayOutputStream outBStream=new ByteArrayOutputStream(1472);
		DataOutputStream outStream=new DataOutputStream(outBStream);
		try
		{
			// Only the first 22 bytes of the serialized PDU form the header. A shorter PDU array
			// throws, and null is returned.
			outStream.write(dataPDU,0,22);
			ByteArrayOutputStream bosbuf=new ByteArrayOutputStream(1024);
			DataOutputStream dosbuf=new DataOutputStream(bosbuf);
			dosbuf.write(code_private);
			dosbuf.write(subcode_private);
			// Only codes 0x01 and 0x02 build a message; any other code returns null. With a 6-byte
			// mumac the body is 2 + 6 = 8 bytes, so an unencoded result is 22 + 8 = 30 bytes.
			switch(code_private)
			{
			case REQUEST_MU_SINGLE:
			case REQUEST_MU_SINGLE_2:
			{
				dosbuf.write(mumac);
				byte[] buf=bosbuf.toByteArray();
				if(this.isEncode())
					buf=Base64.encode(buf);
				outStream.write(buf, 0, buf.length);
				data=outBStream.toByteArray();
				this.setDataLengthforSerialize(data);
				dosbuf.close();
				bosbuf.close();
				outStream.close();
				outBStream.close();
				// message must fit in a single packet
				if(data.length>1472)
					data=null;
				break;
			}
			default:
				dosbuf.close();
				bosbuf.close();
				outStream.close();
				outBStream.close();
				break;
			}
		}
		catch(Exception ex)
		{
			logger.log(Level.WARNING,"[MsgLSA APP MngMU] serialize() fail{"+ex.toString()+"}");
			ex.printStackTrace();
			data=null;
		}
		
		return data;
	}

	public byte[] getMumac() {
		return mumac;
	}

	/**
	 * Stores the reference without copying. serialize writes the array's full length, so a length
	 * other than 6 changes the body size.
	 */
	public void setMumac(byte[] mumac) {
		this.mumac = mumac;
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
}
