/*
 * Log-distance path-loss formulas that convert between distance in metres and RSSI in dBm. The
 * down and up RSSI methods use fixed fitted constants and return 0 outside their range. The
 * calculateDistance overloads invert a model built on the one-metre loss from freePathLoss. The
 * instance fields pathLossExponent, ghzFreq and dbmTxPwr affect only the one-argument
 * calculateDistance.
 */
package com.prirarix.indoormap.algorithm.autofinger;

public class RadioTransferModel {
	/**
	 * Break point between the 20 log and 35 log slopes in the calculateDistance overload that
	 * takes dbAttenuate.
	 */
	private static double distThresh = 10.0; // meter
	private double pathLossExponent = 3.5;
	private double ghzFreq = 2.4; // wifi ghz freq
	private double dbmTxPwr = 9; // dBm

	public static void main(String[] args){
		RadioTransferModel model = new RadioTransferModel();
		int rssi1 = model.calculateDownFingerRssiByDistance(5.0);
		int rssi = model.calculateDownFingerRssiByDistance(25.0);
		System.out.println(rssi1+"_"+rssi);
		int rssi11 = model.calculateUpFingerRssiByDistance(25.0);
		int rssi10 = model.calculateUpFingerRssiByDistance(3.0);
		int rssi12 = model.calculateUpFingerRssiByDistance(7.0);
		System.out.println(rssi11+"_"+rssi10+"_"+rssi12);
		
		double dis1 = model.calculateDistance(-55);
		double dis2 = model.calculateDistance(-75);
		System.out.println(dis1+"_"+dis2);
	}
	// pathloss in dB,
	public static double freePathLossOneMeter(double ghzfreq, double pathLossExponent) {

		return freePathLoss(1.0, ghzfreq, pathLossExponent);
	}

	public double calculateDistance(int rssi) {
		double rssiOneMeter = dbmTxPwr - freePathLossOneMeter(ghzFreq, 2.0);
		// With the defaults, the one-metre loss is 32.4478 + 20 log10(2.4) ≈ 40.05, so
		// rssiOneMeter ≈ -31.05; for -55, exp = 23.95 / 35 ≈ 0.684, which gives about 4.83 m.
		double exp = (rssiOneMeter - rssi) / (10.0 * pathLossExponent);
		double dist = (Math.pow(10, exp) * 1.0);
		return dist;
	}
	public int calculateDownFingerRssiByDistance(Double dist){
		int rssi = 0;
		double delta = 0;
		double rssiOneMeter = -39.5;//直连
		if(dist<=25){
			// The cast truncates toward zero: 5 m gives -56.97, so -56; 25 m gives -74.45, so -74;
			// beyond 25 the method returns 0.
			rssi = (int) (rssiOneMeter - 10.0 * 2.5*Math.log10(dist) + delta);
		}
		return rssi;
	}
	public int calculateUpFingerRssiByDistance(Double dist){
		int rssi = 0;
		double delta = 0;
		// Two curves meet at 15.5 and anything beyond 25 returns 0: 3 m gives -52.52, so -52; 25 m
		// gives -74.08, so -74.
		if(dist<15.5){
			rssi = (int) (-41.5 - 23.1*Math.log10(dist) + delta);
		}
		else if(dist<=25 && dist >= 15.5){
			rssi = (int) (-45.7 - 10.0 * 2.03*Math.log10(dist) + delta);
		}
		return rssi;
	}


	public static double calculateDistance(int rssi, double ghzFreq,
			int dbmTxPwr, float pathlossExponet) {
		double rssiOneMeter = dbmTxPwr - freePathLossOneMeter(ghzFreq, 2.0);
		// Same as the one-argument version, but the power, frequency and exponent come from the
		// arguments instead of the fields.
		double exp = (rssiOneMeter - rssi) / (10.0f * pathlossExponet);
		double dist = (Math.pow(10, exp) * 1.0);
		return dist;
	}

	public static double calculateDistance(int rssi, double ghzFreq,
			int dbmTxPwr, int dbAttenuate) {
		/*
		 * calulcate dist, first find terms to get this eq. rssi = dbmtxpwr -
		 * (freespacelossatonemeter + 20log10(dist) + dbAttenuate ,for dist <
		 * 10m) rssi = dbmtxpwr - (freespacelossatonemeter +
		 * 20log10(distThresh) + 35log10(d/distThresh) + dbAttenuate , for dist
		 * >= 10 )
		 */

		double dist = Math.pow(10, ((dbmTxPwr - dbAttenuate
				- freePathLossOneMeter(ghzFreq, 2.0) - rssi) / 20.0));
		// The first estimate uses a 20 log slope; if it exceeds distThresh, the distance is solved
		// again from the loss at distThresh with a 35 log slope for the part beyond it.
		if (dist > distThresh) {
			dist = distThresh
					* Math
							.pow(
									10,
									(dbmTxPwr
											- dbAttenuate
											- freePathLoss(distThresh, ghzFreq,
													2.0) - rssi) / 35.0);
		}
		return dist;
	}

	private static double freePathLoss(double mDistance, double ghzFreq,
			double pathLossExponent) {
		// free space path loss eq = 32.4478+10gammalog10(freq)+10gammalog10(d)
		// gamma = pathLossExponent

		double freePathLossVal = 32.4478 + 10 * pathLossExponent
				* Math.log10(ghzFreq) + 10 * pathLossExponent
				* Math.log10(mDistance);
		return freePathLossVal;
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
