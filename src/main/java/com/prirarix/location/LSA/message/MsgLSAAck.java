/*
 * Acknowledgement message. Decode reads nothing. serialize writes the 22-byte header, then any
 * bytes set through update, and fills in the length fields. It returns null when the result
 * exceeds 1472 bytes or writing fails.
 */
package com.prirarix.location.LSA.message;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

/*
 * 确认消息
 */
public class MsgLSAAck extends MsgLSA 
{
	private final Logger logger = Logger.getLogger(MsgLSAAck.class.getName().toLowerCase());
		
	/**
	 * Payload placed after the header. It is null until update is called, and then only the header
	 * is sent.
	 */
	byte[] data=null;

	public MsgLSAAck(byte[] data, int srcPos)
	{	
		super(data,srcPos);
	}
	
	@Override
	public void Decode(byte[] data, int srcPos)
	{	
	}

	@Override
	public byte[] serialize() 
	{		
		MsgLSAPDU PDU = super.getPDU();

		PDU.setRequestID(super.getRequestID());
			
		byte[] dataPDU = PDU.serialize();
				
		ByteArrayOutputStream outBStream = new ByteArrayOutputStream(1472);
			
		DataOutputStream outStream = new DataOutputStream(outBStream);
			
		byte[] data = null;
		try 
		{
			outStream.write(dataPDU,0,22);	
				
			if(this.data!=null)
				outStream.write(this.data);
				
			data = outBStream.toByteArray();
				
			// The length fields are written into the finished array, so they count the payload as
			// well.
			setDataLengthforSerialize(data);
					
			outStream.close();
			outBStream.close();
				
			// A message larger than 1472 bytes is dropped by returning null, not truncated.
			if(data.length > 1472)
			{
				data = null;
			}			
		}
		catch (Exception ex) 
		{
			logger.log(Level.WARNING,"[MsgLSA ACK] serialize() fail{" + ex.toString() + "}");					
			ex.printStackTrace();	
				
			data = null;
		}
		
		return data;
	}
	/*
	 * 设置附加在报文头之后的负载数据
	 * */
	public void update(byte[] mac) {
			this.data=mac;
	}
	
}
