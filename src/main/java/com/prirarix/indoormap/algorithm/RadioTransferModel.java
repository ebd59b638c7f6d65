/*
 * Converts between received signal strength and distance with a log-distance path-loss model. The
 * reference level is the transmit power minus the free-space loss at one metre, where freePathLoss
 * is called with exponent 2. The instance methods use the configured fields, and the static
 * overloads take every parameter directly.
 */
package com.prirarix.indoormap.algorithm;

public class RadioTransferModel {
	private static double distThresh = 10;
	private double pathLossExponent = 3.5f;
	private double ghzFreq = 2.4;
	private double dbmTxPwr = 9.0f;

	public static double freePathLossOneMeter(double ghzfreq,
			double pathLossExponent) {
		return freePathLoss(1, ghzfreq, pathLossExponent);
	}

	/**
	 * With the defaults the reference is 9 - 40.05 = -31.05 dBm, so an rssi of -66 gives
	 * 10^(34.95/35), about 10 m.
	 */
	public double calculateDistance2(int rssi) {
		double freePathLossOneMeter = dbmTxPwr
				- freePathLossOneMeter(ghzFreq, 2);
		double dist = Math.pow(10,
				(freePathLossOneMeter - rssi) / (10 * pathLossExponent)) * 1;
		return dist;
	}

	/**
	 * Inverse of calculateDistance2, truncated toward zero: 20 m gives -31.05 - 35*1.301 = -76.6,
	 * returned as -76. A distance of 0 makes log10 negative infinity, and the cast then yields
	 * Integer.MAX_VALUE.
	 */
	public int calculateRssiByDistance(Double dist) {
		double delta = 0;
		double freePathLossOneMeter = dbmTxPwr
				- freePathLossOneMeter(ghzFreq, 2);
		double rssi = freePathLossOneMeter + delta
				- (10 * pathLossExponent * Math.log10(dist));
		return (int) rssi;
	}

	public static void main(String[] args) {
		RadioTransferModel r = new RadioTransferModel();
		int rssi = r.calculateRssiByDistance(20d);
		System.out.println(rssi);

	}

	public static double calculateDistance(int rssi, double ghzFreq,
			int dbmTxPwr, float pathlossExponet) {
		double freePathLossOneMeter = dbmTxPwr
				- freePathLossOneMeter(ghzFreq, 2);
		double dist = Math.pow(10,
				(freePathLossOneMeter - rssi) / (10 * (pathlossExponet))) * 1;
		return dist;
	}

	/**
	 * Up to distThresh metres the free-space slope is used (divide by 20). Past it, the loss
	 * beyond the free-space loss at 10 m is divided by 35 and the result is multiplied by 10 m. An
	 * int fourth argument selects this overload.
	 */
	public static double calculateDistance(int rssi, double ghzFreq,
			int dbmTxPwr, int dbAttenuate) {
		double dist = Math.pow(10.0, (dbmTxPwr - dbAttenuate
				- freePathLossOneMeter(ghzFreq, 2.0) - rssi) / 20.0);
		if (dist > distThresh)
			dist = Math.pow(
					10,
					((dbmTxPwr - dbAttenuate
							- freePathLoss(distThresh, ghzFreq, 2.0) - rssi) / 35.0))
					* distThresh;
		return dist;
	}

	private static double freePathLoss(double mDistance, double ghzFreq,
			double pathLossExponent) {
		return 32.4478 + 10 * pathLossExponent * Math.log10(ghzFreq) + 10
				* pathLossExponent * Math.log10(mDistance);
	}

	public double getPathLossExponent() {
		return pathLossExponent;
	}

	public void setPathLossExponent(double pathLossExponent) {
		this.pathLossExponent = pathLossExponent;
	}

	public double getGhzFreq() {
		return ghzFreq;
	}

	public void setGhzFreq(double ghzFreq) {
		this.ghzFreq = ghzFreq;
	}

	public double getDbmTxPwr() {
		return dbmTxPwr;
	}

	public void setDbmTxPwr(double dbmTxPwr) {
		this.dbmTxPwr = dbmTxPwr;
	}

}
