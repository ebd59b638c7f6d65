/*
 * Decodes and encodes a gather-notification response with PDU code 96: a 22-byte PDU header
 * followed by a payload of a code byte, a subcode byte and, for code 3, a four-byte big-endian
 * count. Decode gets the payload through the inherited length helper and an optional Base64 step,
 * then fills the three fields. Serialize writes the same fields after the header taken from the
 * inherited PDU. The getters and setters expose the fields between those steps.
 */
package com.prirarix.location.LSA.message;

import it.sauronsoftware.base64.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.logging.Level;

/**
 * 采集通知响应消息
 * 
 *
 */
public class MsgLSALsGatherResp extends MsgLSA {
	private final java.util.logging.Logger		logger	= java.util.logging.Logger
																.getLogger(MsgLSALsGatherResp.class
																		.getName().toLowerCase());
	public static final byte					GATHERRESP			= 3;		// 采集通知响应

	// special field
	private byte								code_private		= GATHERRESP;
	private byte								subcode_private	= 0x00;
	/**
	 * Decode sets this only when the decoded code byte equals GATHERRESP; otherwise it keeps its
	 * prior value.
	 */
	private int									count			= 0;		// 采集个数


	/**
	 * The PDU code is set to 96 after the superclass constructor has run with the raw bytes.
	 */
	public MsgLSALsGatherResp(byte[] data, int validLength) {
		super(data, validLength);
		super.setPDUCode((byte) 96);
	}

	/**
	 * The 24-byte floor covers only the header plus code and subcode. A payload shorter than six
	 * bytes with code 3 raises an index exception, which is logged and leaves count unchanged.
	 */
	@Override
	public void Decode(byte[] data, int validLength) {

		// 检查消息长度
		if (data.length < 24) {
			return;
		}

		ByteArrayInputStream is = null;
		try {
			is = new ByteArrayInputStream(data);
			is.skip(22L);

			int contentLength = getPayloadLengthforDecode(data, validLength);

			byte[] dataContent = new byte[contentLength];
			if (is.read(dataContent, 0, contentLength) != contentLength) {
				return;
			}
			// -128 is the signed form of 0x80 and marks a Base64 payload.
			if (getPDUSubCode() == -128) {
				dataContent = Base64.decode(dataContent);
				setEncode(true);
			}

			int idx = 0;
			code_private = dataContent[idx++];
			subcode_private = dataContent[idx++];

			switch (code_private) {
			case GATHERRESP:
				// Payload bytes 2 to 5 form the count, most significant byte first: bytes 00 00 01
				// 2C give (1 << 8) | 0x2C = 300. The & 0xff stops negative bytes from
				// sign-extending into the higher bits.
				count = ((dataContent[idx++] & 0xff) << 24)
						| ((dataContent[3] & 0xff) << 16)
						| ((dataContent[4] & 0xff) << 8)
						| (dataContent[5] & 0xff);
				break;
			default:
				break;
			}

		} catch (Exception e) {
			logger.log(Level.WARNING, "[MsgLSALsGatherResp] Decode("+ Arrays.toString(data) + ") fail:" + e.toString());
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
					logger.log(Level.WARNING, "[MsgLSALsGatherResp] " + e.toString());
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Output is the 22 header bytes, then code, subcode and the count written by writeInt in
	 * big-endian order, 28 bytes in all, matching the layout Decode reads. At that size the
	 * 1472-byte check that returns null is not reached.
	 */
	@Override
	public byte[] serialize() {
		byte data[] = null;
		byte pdudata[] = null;
		int length = 0;
		DataOutputStream dos = null;
		DataOutputStream out = null;
		// 序列化PDU部分

		MsgLSAPDU PDU = super.getPDU();
		PDU.setRequestID(super.getRequestID());

		pdudata = PDU.serialize();
		try {
			ByteArrayOutputStream outStream = new ByteArrayOutputStream(
					1472);
			out = new DataOutputStream(outStream);
			ByteArrayOutputStream bos = new ByteArrayOutputStream(1024);
			dos = new DataOutputStream(bos);

			// PDU头部固定22字节
			out.write(pdudata, 0, 22);

			dos.writeByte(code_private);
			dos.writeByte(subcode_private);
			dos.writeInt(count);

			byte[] content = bos.toByteArray();
			out.write(content, 0, content.length);

			data = outStream.toByteArray();

			// 更新PDU内容【此处，更新PDU头部的长度字段】
			setDataLengthforSerialize(data);

			length = data.length;
			if (length > 1472) {
				return null;
			}
		} catch (Exception e) {
			logger.log(Level.WARNING, "[MsgLSALsGatherResp] serialize() fail{" + e.toString() + "}");
			e.printStackTrace();
		} finally {
			try {
				if (dos != null) {
					dos.close();
				}
			} catch (IOException e) {
				logger.log(Level.WARNING, "[MsgLSALsGatherResp] " + e.toString());
				e.printStackTrace();
			}

			try {
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				logger.log(Level.WARNING, "[MsgLSALsGatherResp] " + e.toString());
				e.printStackTrace();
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

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

}
