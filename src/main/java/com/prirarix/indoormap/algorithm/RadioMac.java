/*
 * Holds a MAC string with a frequency and RSSI reading, and matches MACs while ignoring their
 * first two characters. Two RadioMac objects match when their strings have equal length and agree
 * from index 2 onward. A RadioMac also matches a BSSID whose value, mapped by either projection
 * helper, equals this MAC exactly.
 */
package com.prirarix.indoormap.algorithm;

public class RadioMac {
	protected String RadioMac;
	protected int frequency;
	protected int rssi;

	public RadioMac(String radiomac) {
		this.RadioMac = radiomac;
		this.frequency = 0;
		this.rssi = 0;
	}

	public RadioMac(String radiomac, int frequency, int rssi) {
		this.RadioMac = radiomac;
		this.frequency = frequency;
		this.rssi = rssi;
	}

	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Two characters are dropped at each end, so the MAC needs at least four characters or
		// substring throws. Strings that agree from index 2 onward share this middle part, so
		// matching objects hash alike.
		String subBSSID = RadioMac.substring(2, RadioMac.length() - 2);
		result = prime * result
				+ ((subBSSID == null) ? 0 : subBSSID.hashCode());

		return result;
	}

	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		} else if (obj == null) {
			return false;
		} else if (getClass() != obj.getClass()) {
			// The BSSID check runs only in this direction. A BSSID that is not 12 characters long
			// makes both projections return null, which equals no string.
			if (obj.getClass() == BSSID.class) {
				final BSSID other = (BSSID) obj;
				if (RadioMac.equals(ATHproject(other.getBSSID())) || RadioMac.equals(BCMproject(other.getBSSID()))) {
					return true;
				}
			} else {
				return false;
			}
		} else {
			final RadioMac other = (RadioMac) obj;
			if (RadioMac == null) {
				if (other.RadioMac != null) {
					return false;
				}
			} else if (this.RadioMac.length() != other.RadioMac.length()) {
				return false;
			} else if (!this.RadioMac.regionMatches(2, other.RadioMac, 2,
					other.RadioMac.length() - 2)) {
				return false;
			}
			return true;
		}
		return false;
	}

	/**
	 * Replaces the first two characters with "00", so a1b2c3d4e5f6 becomes 00b2c3d4e5f6.
	 */
	protected static String ATHproject(String BSSID) {
		if (BSSID.length() != 12) {
			return null;
		} else {
			String realBssidString = "00" + BSSID.substring(2, BSSID.length());
			return new String(realBssidString);
		}
	}

	/**
	 * Replaces the first two characters with "00", drops the last character and appends the
	 * original first one, so a1b2c3d4e5f6 becomes 00b2c3d4e5fa.
	 */
	protected static String BCMproject(String bssid) {
		if (bssid.length() != 12) {
			return null;
		} else {
			char[] bssid_char = bssid.toCharArray();
			String bssid5 = String.valueOf(bssid_char[0]);
			String realBssidString = "00"
					+ bssid.substring(2, bssid.length() - 1) + bssid5;
			return new String(realBssidString);
		}
	}

	public int getRSSI() {
		return rssi;
	}

	public String getRadioMac() {
		return RadioMac;
	}

	public String toString() {
		return " [radiomac=" + RadioMac + " frequency=" + frequency + " rssi="
				+ rssi + "]";
	}
}
