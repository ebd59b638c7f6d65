package com.prirarix.indoormap.tools.kmeans;

/**
 * k-means聚类结果
 */
public class KmeansResult {

    /**
     * 聚类所完成的分组数
     */
    public int k;
    /**
     * 误差平方和值
     */
    public double criteriaBreakCondition;

    /**
     * k-means需要的聚类次数
     */
    public int attempts;
	
}
