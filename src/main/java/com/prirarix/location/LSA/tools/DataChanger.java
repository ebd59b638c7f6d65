/*
 * Helpers for network-style data: hex strings and bytes, dotted IPv4 text and four bytes,
 * addresses in colon, three-group dotted and six-byte form, big-endian packing of short, int,
 * long, float and double, and timestamp text. Several methods build on one another.
 * strMac3TohexBytes reuses hexStringToBytes, the float converters reuse the int ones, the double
 * converters reuse the long ones, and both radio getters reuse incMac. Every method is static and
 * keeps no shared state.
 */
package com.prirarix.location.LSA.tools;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DataChanger {
	/**
	 * 将hex 字符串转换为bytes byte[]
	 * 
	 * @param hexString
	 * @return
	 */
	public static byte[] hexStringToBytes(String hexString) {
		byte[] d;
		if (hexString == null || hexString.equals("")) {
			d = null;
		} else {
			hexString = hexString.toUpperCase();
			// The length is halved with integer division, so an odd trailing character is ignored.
			int length = hexString.length() / 2;
			char[] hexChars = hexString.toCharArray();

			d = new byte[length];
			for (int i = 0; i < length; i++) {
				int pos = i * 2;
				// The high nibble is shifted and ORed with the low nibble; "1A" gives 1<<4 | 10 =
				// 26. An unknown character maps to -1. In the high position this yields 0xF0 |
				// low, and in the low position the whole byte becomes 0xFF.
				d[i] = (byte) (charToByte(hexChars[pos]) << 4 | charToByte(hexChars[pos + 1]));
			}
		}
		return d;
	}

	private static byte charToByte(char c) {
		return (byte) "0123456789ABCDEF".indexOf(c);
	}

	// bytes转换为hex 字符串

	public static String bytesToHexString(byte[] bArray) {
		String tstr = null;
		if (null != bArray) {
			final int bArray_size = bArray.length;
			StringBuffer sb = new StringBuffer(bArray_size);
			String sTemp;
			for (int i = 0; i < bArray_size; i++) {
				// Masking reads the byte as 0-255, and one-digit results are padded. For example,
				// 0x0A becomes "0a". The output is lowercase.
				sTemp = Integer.toHexString(0xFF & bArray[i]);
				if (sTemp.length() < 2)
					sb.append(0);
				sb.append(sTemp);
			}

			tstr = sb.toString();
		}
		return tstr;
	}

	/**
	 * 将ipv4地址转换为byte数组
	 * 
	 * @param ips
	 * @return
	 */
	public static byte[] ipStringTobytes(String ips) {
		byte ip[];
		if (null == ips || ips.equals("")) {
			ip = null;
		} else {
			ip = new byte[4];
			int position1 = ips.indexOf(".");
			int position2 = ips.indexOf(".", position1 + 1);
			int position3 = ips.indexOf(".", position2 + 1);
			// Without three dots the method returns null instead of throwing.
			if (position1 < 0 || position2 < 0 || position3 < 0) {
				ip = null;
			} else {
				// The cast keeps the low 8 bits, so "200" is stored as -56 (0xC8) and 256 wraps to
				// 0. Text that is not a number throws NumberFormatException.
				ip[0] = (byte) Integer.parseInt(ips.substring(0, position1));
				ip[1] = (byte) Integer.parseInt(ips.substring(position1 + 1, position2));
				ip[2] = (byte) Integer.parseInt(ips.substring(position2 + 1, position3));
				ip[3] = (byte) Integer.parseInt(ips.substring(position3 + 1));
			}
		}
		return ip;
	}

	/**
	 * 将ipv4的byte数组转换为点分字符串
	 * 
	 * @param ipb
	 * @return
	 */
	public static String ipv4bytesToString(byte[] ipb) {
		String tstr = null;

		if (null != ipb && ipb.length == 4) {
			final int bArray_size = 15;
			StringBuffer sb = new StringBuffer(bArray_size);
			String sTemp;
			for (int i = 0; i < ipb.length; i++) {
				// Masking prints the octet unsigned, so the byte -56 is printed as 200.
				sTemp = Integer.toString(0xFF & ipb[i]);
				sb.append(sTemp);
				if (i < 3)
					sb.append('.');
			}

			tstr = sb.toString();
		}
		return tstr;
	}

	/**
	 * 将0030.0800.1234 转换为003008001234
	 * 
	 * @param Mac3
	 * @return
	 */
	public static String strMac3TohexString(String Mac3) {
		String tstr = null;
		if (null == Mac3 || Mac3.equals("")) {

		} else {
			// The dot is escaped because split takes a regex. The groups are joined without any
			// check on their length or on whether they are hex.
			String[] strSub = Mac3.split("\\.");
			if (strSub.length == 3) {

				final int bArray_size = 12;
				StringBuffer sb = new StringBuffer(bArray_size);
				for (int i = 0; i < 3; i++) {
					sb.append(strSub[i]);
				}

				tstr = sb.toString();

			}

		}
		return tstr;
	}

	/**
	 * 将00:30:08:00:12:34 转换为003008001234
	 * 
	 * @param Mac3
	 * @return
	 */
	public static String strMacTohexString(String Mac3) {
		String tstr = null;
		if (null == Mac3 || Mac3.equals("")) {

		} else {
			// The method returns null unless there are exactly six colon-separated groups. The
			// groups are joined unchecked.
			String[] strSub = Mac3.split(":");
			if (strSub.length == 6) {

				final int bArray_size = 12;
				StringBuffer sb = new StringBuffer(bArray_size);
				for (int i = 0; i < 6; i++) {
					sb.append(strSub[i]);
				}

				tstr = sb.toString();

			}

		}
		return tstr;
	}

	/**
	 * 将字符串类型的mac（0030.0800.1234）转换为6个字节
	 * 
	 * @param Mac3
	 * @return
	 */
	public static byte[] strMac3TohexBytes(String Mac3) {
		byte[] bs = null;
		if (null == Mac3 || Mac3.equals("")) {

		} else {
			String[] strSub = Mac3.split("\\.");
			if (strSub.length == 3) {

				final int bArray_size = 12;
				StringBuffer sb = new StringBuffer(bArray_size);
				for (int i = 0; i < 3; i++) {
					sb.append(strSub[i]);
				}

				// For example, "0030.0800.1234" gives {0x00,0x30,0x08,0x00,0x12,0x34}.
				return hexStringToBytes(sb.toString());

			}
		}
		return bs;
	}

	/**
	 * 将12个字符的hex字符串转换为0030.0800.1234类型
	 * 
	 * @param hexMac
	 * @return
	 */
	public static String hexStringToMac3String(String hexMac) {
		String tstr = null;
		final int in = 3;
		if (null != hexMac && !hexMac.equals("") && hexMac.length() == 12) {
			final int bArray_size = 14;
			StringBuffer sb = new StringBuffer(bArray_size);
			for (int i = 0; i < in; i++) {

				// i<<2 is i*4, so the substrings are [0,4), [4,8) and [8,12).
				sb.append(hexMac.substring(i << 2, (i << 2) + 4));
				if (i != in - 1)
					sb.append('.');
			}
			tstr = sb.toString();
		}
		return tstr;
	}

	/**
	 * 将6个字节的mac转换为0030.0800.xxxx类型
	 * 
	 * @param bArray
	 * @return
	 */
	public static String hexBytesToMac3String(byte[] bArray) {
		String tstr = null;
		if (null != bArray && bArray.length == 6) {
			final int bArray_size = bArray.length;
			StringBuffer sb = new StringBuffer(bArray_size + 2);
			String sTemp;
			for (int i = 0; i < bArray_size; i++) {
				sTemp = Integer.toHexString(0xFF & bArray[i]);
				if (sTemp.length() < 2)
					sb.append(0);
				sb.append(sTemp);
				// A dot follows only bytes 1 and 3. For example, bytes 00 30 08 00 12 34 give
				// "0030.0800.1234", in lowercase.
				if (i != bArray_size - 1 && (i & 1) == 1)
					sb.append('.');
			}

			tstr = sb.toString();

		}

		return tstr;
	}

	public static String refFormatNowDateWhole(long time) {
		Date nowTime = new Date(time);
		// The time is formatted in the JVM default time zone. A new formatter per call means no
		// SimpleDateFormat instance is shared between threads.
		SimpleDateFormat sdFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		String strTime = sdFormatter.format(nowTime);
		return strTime;
	}

	public static String refFormatNowDateShort(long time) {
		Date nowTime = new Date(time);
		SimpleDateFormat sdFormatter = new SimpleDateFormat("HH:mm:ss.SSS");
		String strTime = sdFormatter.format(nowTime);
		return strTime;
	}

	/**
	 * mac地址增一
	 * 
	 * @param macaddr
	 */
	public static void incMac(byte[] macaddr) {
		int v;
		int amount = 1;
		// The address is incremented from the last byte, carrying into the previous one. For
		// example, ..12:FF gives 256, so the byte becomes 00 with a carry of 1, then 0x13, and the
		// loop stops. All FF wraps around to all zero.
		for (int i = 5; i >= 0; --i) {
			v = (macaddr[i] & 0x0ff) + amount;
			macaddr[i] = (byte) v;
			if (v >= 0 && v <= 255)
				break;
			amount = v >> 8;
		}
	}

	/**
	 * 通过mac3地址获取该热点设备的radio1的mac
	 * 
	 * @param GatherMac
	 * @return
	 */
	public static byte[] getRadio1MacByMacl3(byte[] GatherMac) {
		byte[] radio1mac = new byte[6];

		// The source is copied, so the caller's array stays unchanged. It must hold at least six
		// bytes. The result is the base address plus one.
		System.arraycopy(GatherMac, 0, radio1mac, 0, 6);
		incMac(radio1mac);

		return radio1mac;
	}

	/**
	 * 通过mac3地址获取该热点设备的radio2的mac
	 * 
	 * @param GatherMac
	 * @return
	 */
	public static byte[] getRadio2MacByMacl3(byte[] GatherMac) {
		byte[] radio2mac = new byte[6];
		System.arraycopy(GatherMac, 0, radio2mac, 0, 6);
		// Two increments give the base address plus two, one above radio1.
		incMac(radio2mac);
		incMac(radio2mac);
		return radio2mac;
	}

	/**
	 * 两个数组连接
	 * 
	 * @param buf1
	 * @param buf2
	 * @return
	 */
	public static byte[] arrayCat(byte[] buf1, byte[] buf2) {
		byte[] bufret = null;
		int len1 = 0;
		int len2 = 0;
		if (buf1 != null)
			len1 = buf1.length;
		if (buf2 != null)
			len2 = buf2.length;
		// When both inputs are null or empty, the result is null rather than an empty array.
		if (len1 + len2 > 0)
			bufret = new byte[len1 + len2];
		if (len1 > 0)
			System.arraycopy(buf1, 0, bufret, 0, len1);
		if (len2 > 0)
			System.arraycopy(buf2, 0, bufret, len1, len2);
		return bufret;
	}

	/**
	 * int转byte[]数组
	 * 
	 * @param res
	 * @return
	 */
	public static byte[] intToBytes(int res) {
		// The bytes are big-endian; for example, 0x12345678 gives {0x12,0x34,0x56,0x78}.
		byte[] targets = new byte[4];

		targets[3] = (byte) (res & 0xff);// 最低位
		targets[2] = (byte) ((res >> 8) & 0xff);// 次低位
		targets[1] = (byte) ((res >> 16) & 0xff);// 次高位
		targets[0] = (byte) (res >>> 24);// 最高位,无符号右移。

		return targets;
	}

	/**
	 * byte[]转int
	 * 
	 * @param res
	 * @return
	 */
	public static int bytesToInt(byte[] res) {
		// 一个byte数据左移24位变成0xaa000000，再右移8位变成0x00aa0000

		int targets = (res[0] & 0xff) << 24 | // &0xff将byte值无差异转成int,避免java自动类型提升后,会保留高位的符号位
				(res[1] & 0xff) << 16 | (res[2] & 0xff) << 8 | res[3] & 0xff;
		// Only res[0] to res[3] are read; any further bytes are ignored.
		return targets;
	}

	/**
	 * byte[]转float
	 * 
	 * @param res
	 * @return
	 */
	public static float bytesToFloat(byte[] res) {
		// 一个byte数据左移24位变成0xaa000000，再右移8位变成0x00aa0000

		float targets = Float.intBitsToFloat((res[0] & 0xff) << 24 | // &0xff将byte值无差异转成int,避免java自动类型提升后,会保留高位的符号位
				(res[1] & 0xff) << 16 | (res[2] & 0xff) << 8 | res[3] & 0xff);
		return targets;
	}

	/**
	 * float转byte[]
	 * 
	 * @param res
	 * @return
	 */
	public static byte[] floatToBytes(float res) {
		// The result is big-endian and the inverse of bytesToFloat.
		return intToBytes(Float.floatToIntBits(res));

	}

   public static long bytesToLong(byte[] b) {
        long l = 0x0;
        // Casting a byte to long copies its sign into the upper bits, and each mask keeps only
        // that byte's 8 bits. For example, (byte)0xFF becomes 255 in the last slot. The method
        // needs at least eight bytes.
        l |= (((long)b[0]) << 56) & 0xff00000000000000L;
        l |= (((long)b[1]) << 48) & 0xff000000000000L;
        l |= (((long)b[2]) << 40) & 0xff0000000000L;
        l |= (((long)b[3]) << 32) & 0xff00000000L;
        l |= (((long)b[4]) << 24) & 0xff000000L;
        l |= (((long)b[5]) << 16) & 0xff0000L;
        l |= (((long)b[6]) << 8) & 0xff00L;
        l |= (((long)b[7])) & 0xffL;
       return l;
    }
   
   public static byte[] longToBytes(long l) {
	   // The bytes are big-endian, with the most significant first, and are the inverse of
	   // bytesToLong.
	   byte[] b = new byte[]{
	                   (byte)(l >>>56),
	                   (byte)(l >>>48),
	                   (byte)(l >>>40),
	                   (byte)(l >>>32),
	                   (byte)(l >>>24),
	                   (byte)(l >>>16),
	                   (byte)(l >>>8),
	                   (byte)(l)
	                   };
	   
	   return b;
   }

   public static byte[] doubleToBytes(double d) {
       // For example, 1.0 becomes 0x3FF0000000000000, which gives {0x3F,0xF0,0,0,0,0,0,0}.
       return longToBytes(Double.doubleToLongBits(d));
   }

   public static double bytesToDouble(byte[] b) {
       return Double.longBitsToDouble(bytesToLong(b));
   }
   
   /**
	 * byte[]转short
	 * 
	 * @param res
	 * @return
	 */
	public static short bytesToShort(byte[] res) {
		// For example, {0xFF,0xFE} gives 0xFFFE, which the cast turns into -2.
		short target = (short) ((res[0] & 0xff) << 8 | // &0xff将byte值无差异转成int,避免java自动类型提升后,会保留高位的符号位
				res[1] & 0xff);
		return target;
	}
	
	/**
	 * short转byte[]数组
	 * 
	 * @param res
	 * @return
	 */
	public static byte[] shortToBytes(short res) {
		byte[] targets = new byte[2];
		// The bytes are big-endian and the inverse of bytesToShort.
		targets[1] = (byte) (res & 0xff);// 低位
		targets[0] = (byte) ((res >> 8) & 0xff);// 高位
		return targets;
	}

}
