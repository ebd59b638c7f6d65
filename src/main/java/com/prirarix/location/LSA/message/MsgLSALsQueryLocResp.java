/*
 * Builds and parses the server's location-query reply, which is a 22-byte MsgLSAPDU header
 * followed by a payload. The payload holds a result code and a sub-code; for fingerprint-download
 * and location replies it also holds map and building ids, six floats, two doubles and four
 * length-prefixed UTF-8 strings. Decode reads the MAC from the header, reads the payload, undoes
 * Base64 when the header sub-code is 0x80 and passes the body to resolve. serialize writes the
 * same fields in the same order, so Decode, resolve and serialize must change together.
 */
package com.prirarix.location.LSA.message;

import com.prirarix.location.LSA.tools.DataChanger;

import it.sauronsoftware.base64.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MsgLSALsQueryLocResp extends MsgLSA {

	private final Logger logger = Logger.getLogger(MsgLSALsQueryLocResp.class
			.getName().toLowerCase());

	/**
	 * Only DOWNFINGERRESP and LOCATIONRESP make Decode read the location body.
	 */
	public static final byte NOLOCRESULT = 0x06; // 无定位结果
	public static final byte DOWNFINGERRESP = 0x07; // 下载指纹
	public static final byte LOCATIONRESP = 0x09; // 有定位结果
	public static final byte HASLOCRESULT = 0x0C;
	/**
	 * With this default, a reply serialized without setting a code goes out as a
	 * fingerprint-download reply.
	 */
	private byte code_private = DOWNFINGERRESP;
	private byte subcode_private = 0;
	/**
	 * Keep this at 6 bytes, because Decode copies into it in place and serialize hands it to the
	 * 22-byte header. The getter returns this same array.
	 */
	private byte mumac[] = new byte[6];
	private int mapid = 0;
	private int buildingid = 0;
	private float x = 0, y = 0, z = 0, width = 0, height = 0, direction = 0;
	private double inertialx = 0, inertialy = 0;
	private String buildingname = "buildingname", url = "url",
			floorname = "floorname", poiname = "poiname";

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

	public int getBuildingid() {
		return buildingid;
	}

	public void setBuildingid(int buildingid) {
		this.buildingid = buildingid;
	}

	public float getX() {
		return x;
	}

	public void setX(float x) {
		this.x = x;
	}

	public float getY() {
		return y;
	}

	public void setY(float y) {
		this.y = y;
	}

	public float getZ() {
		return z;
	}

	public void setZ(float z) {
		this.z = z;
	}

	public float getWidth() {
		return width;
	}

	public void setWidth(float width) {
		this.width = width;
	}

	public float getHeight() {
		return height;
	}

	public void setHeight(float height) {
		this.height = height;
	}

	public float getDirection() {
		return direction;
	}

	public void setDirection(float direction) {
		this.direction = direction;
	}

	public double getInertialx() {
		return inertialx;
	}

	public void setInertialx(double inertialx) {
		this.inertialx = inertialx;
	}

	public double getInertialy() {
		return inertialy;
	}

	public void setInertialy(double inertialy) {
		this.inertialy = inertialy;
	}

	public String getBuildingname() {
		return buildingname;
	}

	public void setBuildingname(String buildingname) {
		this.buildingname = buildingname;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getFloorname() {
		return floorname;
	}

	public void setFloorname(String floorname) {
		this.floorname = floorname;
	}

	public String getPoiname() {
		return poiname;
	}

	public void setPoiname(String poiname) {
		this.poiname = poiname;
	}

	/**
	 * Setting the PDU code after super(...) gives this object 0x70, the query-response code,
	 * unless it is changed later.
	 */
	public MsgLSALsQueryLocResp(byte[] datas, int srcPos) {
		super(datas, srcPos);
		super.setPDUCode(MsgLSAPDU.MSGLSA_PDU_LS_QUERYRESP);
	}

	@Override
	public void Decode(byte[] datas, int srcPos) {
		// Input under 24 bytes (the 22-byte header plus the code and sub-code bytes) is ignored,
		// and the fields keep their values.
		if (datas.length < MsgLSAPDU.MSGLSA_PDU_HEAD_LENGTH + 2) {
			return;
		}

		// The MAC sits at offset 8, after the 4-byte magic, 2-byte code and 2-byte length. Offsets
		// here count from index 0, and srcPos is used only by getPayloadLengthforDecode.
		System.arraycopy(datas, MsgLSAPDU.MSGLSA_PDU_HEAD_LENGTH_FIXED, mumac, 0, 6);

		ByteArrayInputStream inBStream = null;
		InputStream is = null;
		try {
			inBStream = new ByteArrayInputStream(datas);
			inBStream.skip(MsgLSAPDU.MSGLSA_PDU_HEAD_LENGTH);
			is = inBStream;
			int dataLength = this.getPayloadLengthforDecode(datas, srcPos);
			byte[] dataBuffer = new byte[dataLength];
			// If the payload length is larger than what follows the header, read returns fewer
			// bytes and Decode stops, with only the MAC updated.
			if (is.read(dataBuffer, 0, dataLength) != dataLength) {
				return;
			}

			// With sub-code 0x80 the payload is Base64 text, so it is decoded before the code
			// bytes are read. The stored flag makes serialize on this object encode as well.
			if (this.getPDUSubCode() == MsgLSAPDU.MSGLSA_PDU_SUBCODE_ENCODE) {
				dataBuffer = Base64.decode(dataBuffer);
				this.setEncode(true);
			}
			int i = 0;
			code_private = dataBuffer[i++];
			subcode_private = dataBuffer[i++];
			// Any other code stops after the two code bytes, so the location fields keep their
			// earlier values.
			switch (code_private) {
			case DOWNFINGERRESP:
			case LOCATIONRESP:
				resolve(dataBuffer, i);
				break;
			default:
				break;
			}

		} catch (Exception e) {
			// A failure, such as a body shorter than resolve expects, is logged and swallowed.
			// Fields read before the failure keep their new values, and the rest keep their old
			// ones.
			logger.log(Level.WARNING, "[MsgLSALsQueryLocResp] Decode("
					+ Arrays.toString(datas) + ") fail:" + e.toString());
			e.printStackTrace();
		} finally {
			try {
				if (is != null) {
					is.close();
				}
			} catch (Exception e) {
				logger.log(Level.WARNING, "[MsgLSALsQueryLocResp] "
						+ e.toString());
				e.printStackTrace();
			}
			try {
				if (inBStream != null) {
					inBStream.close();
				}
			} catch (Exception e) {
				logger.log(Level.WARNING, "[MsgLSALsQueryLocResp] "
						+ e.toString());
				e.printStackTrace();
			}
		}
	}

	/**
	 * Reads from srcPos two ints, six floats and two doubles (48 bytes), then four strings, each
	 * led by one length byte. With srcPos 2 the strings start at offset 50, and a body with four
	 * empty strings is 54 bytes. The 4-byte scratch array is reused for each int and float, then
	 * replaced by an 8-byte one for the doubles.
	 */
	private void resolve(byte[] datas, int srcPos) {
		byte[] data = new byte[4];
		int i = srcPos;
		System.arraycopy(datas, i, data, 0, 4);
		mapid = DataChanger.bytesToInt(data);
		i += 4;

		System.arraycopy(datas, i, data, 0, 4);
		buildingid = DataChanger.bytesToInt(data);
		i += 4;

		System.arraycopy(datas, i, data, 0, 4);
		x = DataChanger.bytesToFloat(data);
		i += 4;

		System.arraycopy(datas, i, data, 0, 4);
		y = DataChanger.bytesToFloat(data);
		i += 4;

		System.arraycopy(datas, i, data, 0, 4);
		z = DataChanger.bytesToFloat(data);
		i += 4;

		System.arraycopy(datas, i, data, 0, 4);
		width = DataChanger.bytesToFloat(data);
		i += 4;

		System.arraycopy(datas, i, data, 0, 4);
		height = DataChanger.bytesToFloat(data);
		i += 4;

		System.arraycopy(datas, i, data, 0, 4);
		direction = DataChanger.bytesToFloat(data);
		i += 4;

		data = new byte[8];
		System.arraycopy(datas, i, data, 0, 8);
		inertialx = DataChanger.bytesToDouble(data);
		i += 8;

		System.arraycopy(datas, i, data, 0, 8);
		inertialy = DataChanger.bytesToDouble(data);
		i += 8;

		// The length byte is read unsigned, so 0 to 255 is accepted.
		int blength = datas[i++] & 0xFF;
		data = new byte[blength];
		System.arraycopy(datas, i, data, 0, blength);
		buildingname = new String(data, Charset.forName("UTF-8"));
		i += blength;

		int ulength = datas[i++] & 0xFF;
		data = new byte[ulength];
		System.arraycopy(datas, i, data, 0, ulength);
		url = new String(data, Charset.forName("UTF-8"));
		i += ulength;

		blength = datas[i++] & 0xFF;
		data = new byte[blength];
		System.arraycopy(datas, i, data, 0, blength);
		floorname = new String(data, Charset.forName("UTF-8"));
		i += blength;

		ulength = datas[i++] & 0xFF;
		data = new byte[ulength];
		System.arraycopy(datas, i, data, 0, ulength);
		poiname = new String(data, Charset.forName("UTF-8"));
		// The final offset is not checked, so any bytes after poiname are ignored.
		i += ulength;

	}

	/**
	 * Returns the header followed by the body. It returns null when a string exceeds 255 bytes, a
	 * stream call fails or the result passes 1472 bytes.
	 */
	@Override
	public byte[] serialize() {
		byte[] outBArray = null;
		ByteArrayOutputStream outBStream = null;
		DataOutputStream outStream = null;
		DataOutputStream dosbuf = null;

		MsgLSAPDU pdu = this.getPDU();
		// The header sub-code has to match whether the body is Base64-encoded below, because the
		// receiving Decode chooses decoding from it.
		if (this.isEncode()) {
			super.setPDUSubCode(MsgLSAPDU.MSGLSA_PDU_SUBCODE_ENCODE);
		} else {
			super.setPDUSubCode(MsgLSAPDU.MSGLSA_PDU_SUBCODE_NOENCODE);
		}
		super.setPDUMuMac(mumac);
		pdu.setRequestID(super.getRequestID());
		// The header is serialized before the body exists, so its length fields hold their current
		// values. setDataLengthforSerialize only receives the finished array afterwards.
		byte[] dataPDU = pdu.serialize();
		try {
			outBStream = new ByteArrayOutputStream(1472);
			outStream = new DataOutputStream(outBStream);

			ByteArrayOutputStream bosbuf = new ByteArrayOutputStream(1024);
			dosbuf = new DataOutputStream(bosbuf);

			// Only the first 22 header bytes are copied, which is the whole header when the MAC is
			// 6 bytes.
			outStream.write(dataPDU, 0, MsgLSAPDU.MSGLSA_PDU_HEAD_LENGTH);

			// The order must match Decode and resolve: code, sub-code, 48 bytes of numbers, then
			// the four strings. DataOutputStream writes the numbers high byte first.
			dosbuf.writeByte(code_private);
			dosbuf.writeByte(subcode_private);
			dosbuf.writeInt(mapid);
			dosbuf.writeInt(buildingid);
			dosbuf.writeFloat(x);
			dosbuf.writeFloat(y);
			dosbuf.writeFloat(z);
			dosbuf.writeFloat(width);
			dosbuf.writeFloat(height);
			dosbuf.writeFloat(direction);
			dosbuf.writeDouble(inertialx);
			dosbuf.writeDouble(inertialy);
			// Each length is written as one byte, so a string over 255 UTF-8 bytes cannot be
			// written and serialize returns null.
			byte[] b = buildingname.getBytes("utf-8");
			int blength = b.length;
			if (blength > 255) throw new IOException("buildingname too long");
			dosbuf.writeByte(blength);
			dosbuf.write(b);

			b = url.getBytes("utf-8");
			int ublength = b.length;
			if (ublength > 255) throw new IOException("url too long");
			dosbuf.writeByte(ublength);
			dosbuf.write(b);

			b = floorname.getBytes("utf-8");
			int flength = b.length;
			if (flength > 255) throw new IOException("floorname too long");
			dosbuf.writeByte(flength);
			dosbuf.write(b);

			b = poiname.getBytes("utf-8");
			int plength = b.length;
			if (plength > 255) throw new IOException("poiname too long");
			dosbuf.writeByte(plength);
			dosbuf.write(b);

			// Example: with the default strings (12, 3, 9 and 7 bytes) the body is 50 + 4 + 31 =
			// 85 bytes, and the unencoded message is 107 bytes. The largest unencoded body is 50 +
			// 4 + 4 × 255 = 1074 bytes, which gives a 1096-byte message.
			byte[] doby = bosbuf.toByteArray();
			if (this.isEncode()) {
				doby = Base64.encode(doby);
			}
			outStream.write(doby, 0, doby.length);

			outBArray = outBStream.toByteArray();
			this.setDataLengthforSerialize(outBArray);
			int totalLength = outBArray.length;

			// A message over 1472 bytes yields null instead of a cut-off array.
			if (totalLength > 1472) {
				outBArray = null;
			}
		} catch (Exception e) {
			logger.log(Level.WARNING, "[MsgLSALsQueryLocResp] serialize() fail{"
					+ e.toString() + "}");
			e.printStackTrace();
		} finally {
			try {
				if (dosbuf != null) {
					dosbuf.close();
				}
			} catch (IOException e) {
				logger.log(Level.WARNING, "[MsgLSALsQueryLocResp] "
						+ e.toString());
				e.printStackTrace();
			}
			try {
				if (outStream != null) {
					outStream.close();
				}
			} catch (IOException e) {
				logger.log(Level.WARNING, "[MsgLSALsQueryLocResp] "
						+ e.toString());
				e.printStackTrace();
			}
		}

		return outBArray;
	}

}
