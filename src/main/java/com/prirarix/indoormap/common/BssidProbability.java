/*
 * Pairs one BSSID with a probability and, for a queried BSSID, answers with that probability on a
 * match and 0 otherwise, so callers can sum the answers over an array of these.
 */
package com.prirarix.indoormap.common;

import com.prirarix.indoormap.algorithm.BSSID;

public class BssidProbability {
	private BSSID mBSSID;
	private float mProbability;
	private int mRSSI;

	public BssidProbability(String bssid, float proba) {
		this.mBSSID = BSSID.getBSSID(bssid);
		this.mProbability = proba;
	}

	public float getBssidProbability(BSSID bssid) {
		if (this.mBSSID.equals(bssid)) {
			return this.mProbability;
		} else {
			return 0;
		}
	}

	public BSSID getmBSSID() {
		return mBSSID;
	}

	public void setmBSSID(BSSID mBSSID) {
		this.mBSSID = mBSSID;
	}

	public float getmProbability() {
		return mProbability;
	}

	public void setmProbability(float mProbability) {
		this.mProbability = mProbability;
	}
}
