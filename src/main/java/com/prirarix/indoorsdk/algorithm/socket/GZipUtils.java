/*
 * Gzips or un-gzips a byte range while copying a leading prefix through unchanged, so a plain
 * header can come before a compressed body. The one-argument compress returns its input untouched.
 * decompress returns the input when no gzip magic is found at the start position.
 */
package com.prirarix.indoorsdk.algorithm.socket;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public abstract class GZipUtils {
	public static final int BUFFER = 2048;

	/**
	 * 压缩数据
	 * 
	 * @param data
	 *            待压缩的数据
	 * @param beginIndex
	 *            被压缩数据的开始位置
	 * @param endIndex
	 *            被压缩数据的结束位置
	 * @return 返回压缩后的数据
	 */
	public static byte[] compress(byte[] data, int beginIndex, int endIndex)
			throws Exception {
		// Only bytes before endIndex are read; bytes from there to the end of data are never
		// touched.
		ByteArrayInputStream bais = new ByteArrayInputStream(data, 0, endIndex);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] buf = new byte[BUFFER];
		int count;
		// The first beginIndex bytes are copied unchanged ahead of the gzip stream. For example,
		// beginIndex 8 with endIndex 100 gives 8 plain bytes followed by the gzip of bytes 8 to
		// 99.
		if (beginIndex > 0) {
			while ((count = bais.read(buf, 0, beginIndex)) != -1) {
				baos.write(buf, 0, count);
				if ((beginIndex -= count) <= 0)
					break;
			}
		}
		GZIPOutputStream gos = new GZIPOutputStream(baos);
		while ((count = bais.read(buf, 0, BUFFER)) != -1) {
			gos.write(buf, 0, count);
		}
		// finish writes the gzip trailer into baos; without it the output would not be a complete
		// gzip stream.
		gos.finish();
		gos.flush();
		gos.close();

		return baos.toByteArray();
	}

	/**
	 * 不压缩，直接返回原数据
	 * 
	 * @param data
	 *            待处理的数据
	 * @return 返回原数据
	 */
	public static byte[] compress(byte[] data) throws Exception {
		return data;
	}

	/**
	 * 判断是否是压缩的数据
	 * 
	 * @param data
	 *            判断的数据
	 * @param beginIndex
	 *            被判断数据的开始位置
	 * @return true表示是, false表示不是
	 */
	public static boolean isGzip(byte[] data, int beginIndex) {
		// Joins the two bytes little-endian and compares the result with the gzip magic, which
		// means byte 0x1f followed by 0x8b. data needs at least beginIndex+2 bytes or indexing
		// throws.
		return ((data[beginIndex] & 0xFF) | (data[beginIndex + 1] << 8 & 0xFF00)) == GZIPInputStream.GZIP_MAGIC;
	}

	/**
	 * 解压缩数据
	 * 
	 * @param data
	 *            解压数据
	 * @param beginIndex
	 *            被解压数据的开始位置
	 * @param endIndex
	 *            被解压数据的结束位置
	 * @return 返回解压后的数据
	 */
	public static byte[] decompress(byte[] data, int beginIndex, int endIndex)
			throws Exception {
		ByteArrayInputStream bais = new ByteArrayInputStream(data, 0, endIndex);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		// Input that is not gzip returns the whole original array, not just the selected range.
		if (isGzip(data, beginIndex)) {
			byte[] buf = new byte[BUFFER];
			int count;
			if (beginIndex > 0) {
				while ((count = bais.read(buf, 0, beginIndex)) != -1) {
					baos.write(buf, 0, count);
					if ((beginIndex -= count) <= 0)
						break;
				}
			}

			GZIPInputStream gis = new GZIPInputStream(bais);
			while ((count = gis.read(buf, 0, BUFFER)) != -1) {
				baos.write(buf, 0, count);
			}
			gis.close();
			return baos.toByteArray();
		}
		return data;
	}

	/**
	 * 解压缩数据
	 * 
	 * @param data
	 *            解压数据
	 * @return 返回解压后的数据
	 */
	public static byte[] decompress(byte[] data) throws Exception {
		// Treats the entire array as the range, starting the magic check at index 0.
		return decompress(data, 0, data.length);
	}

}
