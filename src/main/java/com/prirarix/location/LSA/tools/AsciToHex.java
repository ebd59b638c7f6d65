/*
 * Converts between hex text and raw bytes, turns an id into a six-byte address string and an
 * address back into a number, and maps an IPv4 address between dotted text and a long. The methods
 * are static and keep no state between calls. convertHexToAsci writes uppercase digits, and
 * convertIDToMAC and convertMACToLongId both build their text through it.
 */
package com.prirarix.location.LSA.tools;

public class AsciToHex {

	static char[] hexChar = { '0', '1', '2', '3', '4', '5', '6', '7', '8',
			'9', 'a', 'b', 'c', 'd', 'e', 'f' };

	/**
	 * 将每两个ASCII字符合成一个字节 如："EF"--> 0xEF.
	 * 
	 * @param src
	 *            String 十六进制字符串
	 * @return byte[]
	 */
	public static byte[] convertAsciToHex(String src) {
		byte[] byteArray;
		if (src == null) {
			byteArray = null;
		} else {
			// Each pair of characters becomes one byte, so the input must have an even length.
			// With an odd length the loop reads past the end and throws.
			byteArray = new byte[src.length() / 2];
			int posInOutBuf = 0;
			// Uppercasing lets a single letter branch cover 'a'-'f' as well. Any character that is
			// not a digit is treated as a letter from 'A' to 'F'.
			String s = src.toUpperCase();
			byte[] strArray = s.getBytes();
			byte tmp1, tmp2, dest1, dest2, tempDest;
			for (int i = 0; i < s.length(); i += 2) {
				tmp1 = strArray[i];
				tmp2 = strArray[i + 1];
				if (tmp1 >= '0' && tmp1 <= '9') {
					dest1 = (byte) (tmp1 - '0');
				} else {
					dest1 = (byte) (tmp1 + 10 - 'A');
				}
				if (tmp2 >= '0' && tmp2 <= '9') {
					dest2 = (byte) (tmp2 - '0');
				} else {
					dest2 = (byte) (tmp2 + 10 - 'A');
				}
				// High nibble first, then low. For "EF": 14<<4 + 15 = 239, which is stored as the
				// byte -17 (0xEF).
				tempDest = (byte) ((dest1 << 4) + dest2);
				byteArray[posInOutBuf] = tempDest;
				++posInOutBuf;
			}
		}
		return byteArray;
	}

	public static byte[] convertAsciToHex(byte[] src) {
		byte[] byteArray;
		if (src == null) {
			byteArray = null;
		} else {
			byteArray = new byte[src.length / 2];
			int posInOutBuf = 0;
			byte[] strArray = src;
			byte tmp1, tmp2, dest1, dest2, tempDest;
			for (int i = 0; i < src.length; i += 2) {
				tmp1 = strArray[i];
				tmp2 = strArray[i + 1];
				// This variant does not uppercase its input, so lowercase letters get their own
				// branch below.
				if (tmp1 >= '0' && tmp1 <= '9') {
					dest1 = (byte) (tmp1 - '0');
				} else if (tmp1 >= 'A' && tmp1 <= 'F') {
					dest1 = (byte) (tmp1 + 10 - 'A');
				} else {
					dest1 = (byte) (tmp1 + 10 - 'a');
				}

				if (tmp2 >= '0' && tmp2 <= '9') {
					dest2 = (byte) (tmp2 - '0');
				} else if (tmp2 >= 'A' && tmp2 <= 'F') {
					dest2 = (byte) (tmp2 + 10 - 'A');
				} else {
					dest2 = (byte) (tmp2 + 10 - 'a');
				}
				tempDest = (byte) ((dest1 << 4) + dest2);
				byteArray[posInOutBuf] = tempDest;
				++posInOutBuf;
			}
		}
		return byteArray;
	}

	public static String convertHexToAsci(byte[] src, int length) {

		// Only the first length bytes of src are read, so src must hold at least that many.
		byte[] dest = new byte[length * 2];
		for (int i = 0; i < length; i++) {
			byte b = src[i];

			// The mask drops the sign bits that the shift copies in. For b = 0xEF (-17), b>>4 is
			// -2, and -2 & 0xf = 14, which gives 'E'.
			byte b1 = (byte) ((b >> 4) & 0xf);
			byte b2 = (byte) (b & 0xf);

			if (b1 < 10) {
				dest[i * 2] = (byte) ('0' + b1);
			} else {
				dest[i * 2] = (byte) ('A' + b1 - 10);
			}

			if (b2 < 10) {
				dest[i * 2 + 1] = (byte) ('0' + b2);
			} else {
				dest[i * 2 + 1] = (byte) ('A' + b2 - 10);
			}
		}
		return new String(dest);

	}

	public static String convertIDToMAC(int id) {
		byte[] byteArray = new byte[6];
		// Only the low 8 bits of id are kept, and the other five bytes stay zero. For example, id
		// 261 (0x105) gives "050000000000".
		byteArray[0] = (byte) id;
		for (int i = 1; i < 6; ++i) {
			byteArray[i] = 0;
		}
		return convertHexToAsci(byteArray, 6);
	}

	// 只取mac的后三个字节作为id
	public static int convertMACToId(byte[] byteArray) {
		int i = 0;
		// Bytes 3 to 5 are packed big-endian, so the array needs at least six bytes.
		// {..,0x12,0x34,0x56} gives 0x123456.
		i = i | (((byteArray[5] & 0xff))) | (((byteArray[4] & 0xff)) << 8)
				| (((byteArray[3] & 0xff)) << 16);
		return i;
	}

	public static long convertMACToLongId(byte[] byteArray) {
		// The bytes are rendered as hex and parsed back in base 16. Six bytes fit easily, but
		// eight bytes whose first digit is 8-F exceed the long range and throw
		// NumberFormatException.
		return Long.parseLong(convertHexToAsci(byteArray, byteArray.length), 16);
	}

	/** 将客户端long类型转换为ipv4算法 */

	public static String ipLongToIPStr(long ip) {
		// The value is zero-padded to 16 hex digits, and digits 8 to 15 are the low 32 bits, read
		// as four octets. For example, 3232235777 becomes "00000000c0a80101", which gives
		// 192.168.1.1.
		String s = String.format("%016x", ip);
		// int起始位置
		String temp1 = s.substring(8, 10);
		int both = Integer.parseInt(temp1, 16);
		int both2 = Integer.parseInt(s.substring(10, 12), 16);
		int both3 = Integer.parseInt(s.substring(12, 14), 16);
		int both4 = Integer.parseInt(s.substring(14, 16), 16);

		return both + "." + both2 + "." + both3 + "." + both4;
	}

	/** 将ipv4地址转换为long */

	public static long ipStrToLongIp(String hostAddress) {

		// 获取第一个点的位置
		int start = 0;
		// The address needs exactly three dots. If a dot is missing, indexOf returns -1 and
		// substring throws.
		int index = hostAddress.indexOf(".", start);

		// 截取字符串
		String ip1 = hostAddress.substring(start, index);

		int part1 = Integer.parseInt(ip1);
		ip1 = Integer.toHexString(part1);
		// A one-digit hex part is padded so each octet takes two digits; for example, 1 becomes
		// "01".
		if (ip1.length() != 2) {
			ip1 = "0" + ip1;
		}

		// 获取第一个点到第二个点（第二个点的位置）
		start = index + 1; // 获取下次的位置 int
		index = hostAddress.indexOf(".", start);
		String ip2 = hostAddress.substring(start, index);
		int part2 = Integer.parseInt(ip2);
		ip2 = Integer.toHexString(part2);
		if (ip2.length() != 2) {
			ip2 = "0" + ip2;
		}
		// 获取第二个个点到第三个点
		start = index + 1;
		index = hostAddress.indexOf(".", start);
		String ip3 = hostAddress.substring(start, index);
		int part3 = Integer.parseInt(ip3);
		ip3 = Integer.toHexString(part3);
		if (ip3.length() != 2) {
			ip3 = "0" + ip3;
		}
		// 获取第三个点之后的部分
		start = index + 1;
		String ip4 = hostAddress.substring(start);
		int part4 = Integer.parseInt(ip4);
		ip4 = Integer.toHexString(part4);
		if (ip4.length() != 2) {
			ip4 = "0" + ip4;
		}

		// The four two-digit parts are joined and parsed in base 16. For example, "c0a80101" gives
		// 3232235777.
		long ans = Long
				.valueOf((ip1 + ip2 + ip3 + ip4), 16);

		return ans;
	}

}
