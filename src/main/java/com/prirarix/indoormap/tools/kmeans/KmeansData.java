/*
 * Holds k-means samples with their row count and dimension; the constructor leaves labels, centers
 * and centerCounts null for the clustering to fill in.
 */
package com.prirarix.indoormap.tools.kmeans;

/**
 * k-means输入数据与聚类结果
 */
public class KmeansData {
	/**
	 * 样本，length行dim列
	 */
	public double[][] data;
	public int length;
	public int dim;
	/**
	 * 每个样本所属类别 0..k-1
	 */
	public int[] labels;
	/**
	 * 各类中心
	 */
	public double[][] centers;
	/**
	 * 各类样本数
	 */
	public int[] centerCounts;

	public KmeansData(double[][] data, int length, int dim) {
		this.data = data;
		this.length = length;
		this.dim = dim;
	}
}
