package com.prirarix.indoormap.tools.kmeans;

/**
 * k-means参数
 */
public class KmeansParam {
	/**
	 * 初始中心选取：0 按行号均匀取k个样本，其他 随机取k个样本
	 */
	public int initCenterMehtod = 0;
}
