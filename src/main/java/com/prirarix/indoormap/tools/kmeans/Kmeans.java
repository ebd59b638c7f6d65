/*
 * Clusters the rows of data into k groups by Lloyd's method: it seeds the centers from rows, then
 * alternates assigning each row to its nearest center by squared distance and moving each center
 * to its members' mean, until no label changes or 100 passes have run.
 */
package com.prirarix.indoormap.tools.kmeans;

import java.util.Arrays;
import java.util.Random;

/**
 * k-means聚类
 */
public class Kmeans {
	private static final int MAX_ATTEMPTS = 100;

	/**
	 * 对data聚类，结果写入data的labels、centers、centerCounts
	 */
	public static KmeansResult doKmeans(int k, KmeansData data, KmeansParam param) {
		double[][] centers = new double[k][];
		Random rand = new Random();
		for (int c = 0; c < k; c++) {
			// Method 0 spreads seeds evenly, so 10 rows and k 3 give rows 0, 3 and 6; any other
			// method picks random rows, possibly the same row twice.
			int row = param.initCenterMehtod == 0 ? c * data.length / k : rand.nextInt(data.length);
			centers[c] = data.data[row].clone();
		}
		int[] labels = new int[data.length];
		// Starting at -1 makes the first pass count every row as changed.
		Arrays.fill(labels, -1);
		int[] counts = new int[k];
		KmeansResult result = new KmeansResult();
		result.k = k;
		boolean changed = true;
		while (changed && result.attempts < MAX_ATTEMPTS) {
			changed = false;
			result.attempts++;
			// Reset each pass to the sum of squared distances from rows to their nearest center.
			result.criteriaBreakCondition = 0;
			for (int i = 0; i < data.length; i++) {
				int best = 0;
				double bestDist = Double.MAX_VALUE;
				for (int c = 0; c < k; c++) {
					double d = 0;
					for (int j = 0; j < data.dim; j++) {
						d += (data.data[i][j] - centers[c][j]) * (data.data[i][j] - centers[c][j]);
					}
					if (d < bestDist) {
						bestDist = d;
						best = c;
					}
				}
				if (labels[i] != best) {
					changed = true;
					labels[i] = best;
				}
				result.criteriaBreakCondition += bestDist;
			}
			counts = new int[k];
			double[][] sums = new double[k][data.dim];
			for (int i = 0; i < data.length; i++) {
				counts[labels[i]]++;
				for (int j = 0; j < data.dim; j++) {
					sums[labels[i]][j] += data.data[i][j];
				}
			}
			for (int c = 0; c < k; c++) {
				// A center with no members keeps its old place.
				if (counts[c] > 0) {
					for (int j = 0; j < data.dim; j++) {
						centers[c][j] = sums[c][j] / counts[c];
					}
				}
			}
		}
		// The labels, centers and member counts of the last pass are written back into data.
		data.labels = labels;
		data.centers = centers;
		data.centerCounts = counts;
		return result;
	}
}
