/*
 * Base of the LSA messages. It holds the header parsed from the data at srcPos, the sender's IP
 * and port, the packet length, the owning LSAoo and a flag for a Base64 payload. Subclasses decode
 * their own payload and serialize header plus payload. The helpers below read and write the
 * header's two length fields.
 */
package com.prirarix.location.LSA.message;

import com.prirarix.location.LSA.LSAoo;

public abstract class MsgLSA 
{	
	private MsgLSAPDU PDU;
	private int srcPos;
	   	
	//报文来源IP和端口
	private byte[] IP;
	private int PORT;
	private int PktLength;

	private LSAoo loo;

	private boolean encode;
	
	public MsgLSA(byte[] data,int srcPos)
	{			
		PDU = new MsgLSAPDU(data,srcPos);
		
		this.srcPos = srcPos;
			
		encode = false;
	}
	
	public MsgLSAPDU getPDU()
	{		
	    return PDU;
	}
	
	public byte[] getPDUMuMac()
	{		
	    return PDU.MuMac;
	}
	
	public void setPDUMuMac(byte[] mumac)
	{		
		// Exactly 6 bytes are copied; a shorter array makes arraycopy throw.
		System.arraycopy(mumac,0,PDU.MuMac,0,6);
	}
	
	public byte getPDUCode()
	{		
	    return PDU.Code;
	}

	public void setPDUCode(byte code)
	{		
		PDU.Code = code;
	}
	
	public void setPDUSubCode(byte subcode)
	{		
		PDU.SubCode = subcode;
	}
	
	public byte getPDUSubCode()
	{		
	    return PDU.SubCode;
	}
	
	public void setPDULength(short lth)
	{		
		PDU.DataLength = lth;
	}
	
	public short getRequestID()
	{		
		return PDU.RequestID;
	}
	
	public void setRequestID(short rid)
	{		
		PDU.RequestID = rid;
	}

	public int getSrcPos() {
		return srcPos;
	}

	public byte[] getIP() {
		return IP;
	}

	/**
	 * Reuses the stored array when the lengths match and otherwise makes a new one; either way the
	 * bytes are copied, so later changes to the caller's array are not seen.
	 */
	public void setIP(byte[] iP) {
		if(IP == null || IP.length != iP.length)
		{
			IP = new byte[iP.length];
		}
		
		System.arraycopy(iP,0,IP,0,iP.length);
	}

	public int getPORT() {
		return PORT;
	}

	public void setPORT(int pORT) {
		PORT = pORT;
	}

	public int getPktLength() {
		return PktLength;
	}

	public void setPktLength(int pktLength) {
		PktLength = pktLength;
	}
	
	//子类实现的方法
	public abstract void Decode(byte[] data,int srcPos);
	
	public abstract byte[] serialize();
	
	//获得data中表示long message payload的长度
	//srcPos表示data的起始下标
	public short getPayloadLengthforDecode(byte[] data,int srcPos)
	{
		// Big-endian value of bytes 20-21 after srcPos: 0x01, 0x2C gives 300, and values above
		// 32767 come out negative, e.g. 0x80, 0x00 gives -32768.
		return (short)(((data[srcPos+20] << 8) | (data[srcPos+21] & 0xFF)));
	}
	
	//字节20-21写入负载长度，字节6-7写入第8字节之后的总长度
	public void setDataLengthforSerialize(byte[] data)
	{
		// The array must be at least 22 bytes; for a 30-byte message bytes 20-21 get 8 and bytes
		// 6-7 get 22.
		int lth = data.length-22;
		data[20] = (byte)((lth >> 8) & 0xFF);
		data[21] = (byte)(lth & 0xFF);
		
		lth = data.length-8;
		data[6] = (byte)((lth >> 8) & 0xFF);
		data[7] = (byte)(lth & 0xFF);
	}

	public LSAoo getLoo() {
		return loo;
	}

	public void setLoo(LSAoo loo) {
		this.loo = loo;
	}

	public boolean isEncode() {
		return encode;
	}

	public void setEncode(boolean encode) {
		this.encode = encode;
	}
	
	
}
