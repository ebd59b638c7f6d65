/*
 * Decodes and encodes a finish-confirmation response with PDU code 96: a 22-byte PDU header
 * followed by a two-byte payload holding a code byte and a subcode byte. Decode reads the payload
 * into the two fields and undoes Base64 when the header subcode is -128. Serialize rebuilds the
 * header from the inherited PDU and appends the same two fields.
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
 * 确认完成响应消息
 * 
 *
 */
public class MsgLSALsFinishResp extends MsgLSA {
	private final java.util.logging.Logger		logger	= java.util.logging.Logger
																.getLogger(MsgLSALsFinishResp.class
																		.getName().toLowerCase());
	public static final byte					FINISHRESP		= 5;		// 确认完成响应

	// special field
	private byte								code_private		= FINISHRESP;
	private byte								subcode_private	= 0x00;

	/**
	 * The PDU code is set to 96 after the superclass constructor has run with the raw bytes.
	 */
	public MsgLSALsFinishResp(byte[] data, int validLength) {
		super(data, validLength);
		super.setPDUCode((byte) 96);
	}


	/**
	 * Failures are logged and swallowed. On any early return or exception the fields keep their
	 * previous values, which by default are FINISHRESP and 0.
	 */
	@Override
	public void Decode(byte[] data, int validLength) {

		// 检查消息长度
		if (data.length < 24) {
			// 24 is the 22-byte header plus the two payload bytes this method reads.
			return;
		}

		ByteArrayInputStream is = null;
		try {
			is = new ByteArrayInputStream(data);
			is.skip(22L);

			// The payload length comes from the inherited helper, not from data.length, and a
			// short read of the bytes after the header abandons decoding.
			int contentLength = getPayloadLengthforDecode(data, validLength);

			byte[] dataContent = new byte[contentLength];
			if (is.read(dataContent, 0, contentLength) != contentLength) {
				return;
			}
			// -128 is the signed byte value of 0x80, which marks the payload as Base64 text; the
			// encode flag records that.
			if (getPDUSubCode() == -128) {
				dataContent = Base64.decode(dataContent);
				setEncode(true);
			}

			int idx = 0;
			code_private = dataContent[idx++];
			subcode_private = dataContent[idx++];

		} catch (Exception e) {
			logger.log(Level.WARNING, "[MsgLSALsFinishResp] Decode("+ Arrays.toString(data) + ") fail:" + e.toString());
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
					logger.log(Level.WARNING, "[MsgLSALsFinishResp] " + e.toString());
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * The request ID is pushed into the PDU before it is serialized, so the header carries it.
	 * Output is the first 22 header bytes plus code and subcode, 24 bytes in all, so the 1472-byte
	 * limit that yields null is not reached here.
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
			logger.log(Level.WARNING, "[MsgLSALsFinishResp] serialize() fail{" + e.toString() + "}");
			e.printStackTrace();
		} finally {
			try {
				if (dos != null) {
					dos.close();
				}
			} catch (IOException e) {
				logger.log(Level.WARNING, "[MsgLSAAppFinishReq] " + e.toString());
				e.printStackTrace();
			}

			try {
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				logger.log(Level.WARNING, "[MsgLSAAppFinishReq] " + e.toString());
				e.printStackTrace();
			}
		}

		return data;
	}

}
