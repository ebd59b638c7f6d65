/*
 * Holds the fixed 22-byte message header and converts it to and from bytes. The constructor reads
 * the fields from srcPos high byte first, and serialize writes them out in the same order. Message
 * classes such as the query reply set the MAC and request id on it, serialize it, and put its
 * bytes in front of their own body.
 */
package com.prirarix.location.LSA.message;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MsgLSAPDU {

	private final Logger logger = Logger.getLogger(MsgLSAPDU.class.getName()
			.toLowerCase());

	public static final short MSGLSA_PDU_HEAD_MAGIC = (short) 0x7c8a; // 31882
	public static final int MSGLSA_PDU_HEAD_MAGIC_FIXED = 0x7c890000;
	public static final short MSGLSA_PDU_HEAD_CODE_FIXED = (short) 0x9014;

	/**
	 * Header layout: 4-byte fixed magic, 2-byte fixed code, 2-byte length, 6-byte MAC, 2-byte
	 * magic, 2-byte request id, code, sub-code and 2-byte data length, 22 bytes in all.
	 */
	public static final short MSGLSA_PDU_HEAD_LENGTH = 22;
	public static final short MSGLSA_PDU_HEAD_LENGTH_FIXED = 8;

	public static final byte MSGLSA_PDU_APP_CODE_MNGMU = (byte) 0x30; // 上报移动终端
																		// mac

	public static final byte MSGLSA_PDU_LS_CODE_MNGMU = (byte) 0x50; // 接收移动终端
																		// mac

	public static final byte MSGLSA_PDU_APP_GATHERREQ = (byte) 0x10; // 指纹采集请求
	public static final byte MSGLSA_PDU_LS_GATHERRESP = (byte) 0x60; // 指纹采集回应
	public static final byte MSGLSA_PDU_APP_QUERYREQ = (byte) 0x20; // 位置查询请求
	public static final byte MSGLSA_PDU_LS_QUERYRESP = (byte) 0x70; // 位置查询回应

	public static final byte MSGLSA_PDU_SUBCODE_NOENCODE = (byte) 0x00; // 不进行编码
	public static final byte MSGLSA_PDU_SUBCODE_ENCODE = (byte) 0x80; // base64编码
	
	public int HeaderFixed = MSGLSA_PDU_HEAD_MAGIC_FIXED;
	public short CodeFixed = MSGLSA_PDU_HEAD_CODE_FIXED;
	public short LengthFixed = 0;		
	public byte[] MuMac = new byte[6];
	public short Header;
	public short RequestID;
	public byte Code;
	public byte SubCode;
	public short DataLength;

	public short getDataLength() {
		return DataLength;
	}

	public short getRequestID() {
		return RequestID;
	}

	public void setRequestID(short requestID) {
		RequestID = requestID;
	}

	public byte[] getMuMac() {
		return MuMac;
	}

	public void setMuMac(byte[] muMac) {
		MuMac = muMac;
	}

	/**
	 * Needs 22 bytes from srcPos, or an ArrayIndexOutOfBoundsException is thrown. Each two-byte
	 * field is built high byte first and cast to short, so the bytes 0x90 0x14 become 0x9014,
	 * which reads as -28652.
	 */
	public MsgLSAPDU(byte[] datas, int srcPos) {
		int i = srcPos;
		HeaderFixed = (0xFF & (int) datas[i++]) << 24
				| (0xFF & (int) datas[i++]) << 16 | (0xFF & (int) datas[i++])
				<< 8 | (0xFF & (int) datas[i++]);

		CodeFixed = (short) (((0xFF & (short) datas[i++]) << 8 & 0xFF00) | (0xFF & (short) datas[i++]));
		LengthFixed = (short) (((0xFF & (short) datas[i++]) << 8 & 0xFF00) | (0xFF & (short) datas[i++]));
		System.arraycopy(datas, i, MuMac, 0, 6);
		i += 6;
		Header = (short) (((0xFF & (short) datas[i++]) << 8 & 0xFF00) | (0xFF & (short) datas[i++]));
		RequestID = (short) (((0xFF & (short) datas[i++]) << 8 & 0xFF00) | (0xFF & (short) datas[i++]));
		Code = (byte) datas[i++];
		SubCode = (byte) datas[i++];
		DataLength = (short) (((0xFF & (short) datas[i++]) << 8 & 0xFF00) | (0xFF & (short) datas[i++]));
	}

	public byte[] serialize() {
		byte[] outBArray = null;
		ByteArrayOutputStream outBStream = new ByteArrayOutputStream(1500);
		DataOutputStream outStream = new DataOutputStream(outBStream);
		try {
			// The fixed magic, fixed code and magic are written from the constants, so the values
			// the constructor read into HeaderFixed, CodeFixed and Header are not written back.
			outStream.writeInt(MSGLSA_PDU_HEAD_MAGIC_FIXED);
			outStream.writeShort(MSGLSA_PDU_HEAD_CODE_FIXED);
			outStream.writeShort(LengthFixed);
			// MuMac is written at its full length, so only a 6-byte array keeps the header at 22
			// bytes.
			outStream.write(MuMac);
			outStream.writeShort(MSGLSA_PDU_HEAD_MAGIC);
			outStream.writeShort(RequestID);
			outStream.writeByte(Code);
			outStream.writeByte(SubCode);
			outStream.writeShort(DataLength);

			outBArray = outBStream.toByteArray();

			outStream.close();
			outBStream.close();
		} catch (IOException e) {
			logger.log(Level.WARNING, "[MsgLSA] PDU serialize error{"
					+ e.toString() + "}");
			// On a write error the caller gets null instead of a partial header.
			outBArray = null;
		}
		return outBArray;
	}
}
