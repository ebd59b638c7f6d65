/*
 * Accumulates repeated signal readings of one access point so they can be averaged two ways: as a
 * plain mean of dBm values and as a mean of linear milliwatt power turned back into dBm. Each add
 * call updates the sums and the count. Equality and hashing use only the BSSID, so a set or map
 * holds one entry per access point.
 */
package com.prirarix.indoorsdk.algorithm.entity;

public class ApFingerPrintInfo
{
    public BSSID apBssid;
    /**
     * Sum of readings in dBm; milliWalt sums the same readings as linear power, and count is how
     * many went in.
     */
    public int mLevelSum;
    private double milliWalt;
    public int Rssi;
    public int count;
    public String SSID;
    public long timestamp;

    public ApFingerPrintInfo(String apBssid)
    {
        super();
        this.apBssid = BSSID.getBSSID(apBssid);
        this.mLevelSum = 0;
        this.milliWalt = 0;
        this.count = 0;

    }

    public ApFingerPrintInfo(String apBssid, int mLevelSum, String ssid)
    {
        super();
        this.apBssid = BSSID.getBSSID(apBssid);
        Rssi = mLevelSum;
        this.mLevelSum = mLevelSum;
        milliWalt = getMilliWalt(mLevelSum);
        count = 1;
        SSID = ssid;
    }

    public ApFingerPrintInfo(String apBssid, int mLevelSum)
    {
        super();
        this.apBssid = BSSID.getBSSID(apBssid);
        Rssi = mLevelSum;
        this.mLevelSum = mLevelSum;
        milliWalt = getMilliWalt(mLevelSum);
        count = 1;
        SSID = null;
    }

    public ApFingerPrintInfo(BSSID bssid)
    {
        this.apBssid = bssid;
        this.mLevelSum = 0;
        this.milliWalt = 0;
        this.count = 0;
    }

    public ApFingerPrintInfo(BSSID apbssid, int mLevelSum, String ssid)
    {
        super();
        this.apBssid = apbssid;
        Rssi = mLevelSum;
        this.mLevelSum = mLevelSum;
        milliWalt = getMilliWalt(mLevelSum);
        count = 1;
        SSID = ssid;
    }

    public ApFingerPrintInfo(String bssid, int rssi, String ssid, int frequency)
    {
        super();
        // BSSID.getBSSID returns null for a bad length, frequency or positive rssi, so apBssid can
        // be null here; equals and hashCode allow for that.
        this.apBssid = BSSID.getBSSID(bssid, frequency, rssi);
        Rssi = rssi;
        mLevelSum = rssi;
        milliWalt = getMilliWalt(rssi);
        count = 1;
        SSID = ssid;
    }

    public void add(int rssi)
    {
        mLevelSum += rssi;
        milliWalt += getMilliWalt(rssi);
        count++;
    }

    /**
     * Takes a value already in milliwatts, so only milliWalt and count change; mLevelSum keeps its
     * previous sum.
     */
    public void add(double mw)
    {
        milliWalt += mw;
        count++;
    }

    public int getmWAveageRssi()
    {
        // Example: readings -50 and -60 dBm are 1e-5 and 1e-6 mW; their mean, 5.5e-6, gives -52.6,
        // which the int cast truncates to -52, against -55 from getdbmAveageRssi.
        int rssi = (int) (10 * Math.log10(milliWalt / count));
        return rssi;
    }

    public int getdbmAveageRssi()
    {
        return mLevelSum / count;
    }

    public int getRSSI()
    {
        // Uses the stored Rssi only when it is nonzero and strictly between -100 and -5;
        // otherwise, for example with Rssi -100, it falls back to the integer mean mLevelSum /
        // count, which truncates toward zero (-111 / 2 gives -55).
        if (Rssi == 0 || Rssi <= -100 || Rssi >= -5)
        {
            return getdbmAveageRssi();
        } else
        {
            return Rssi;
        }
    }

    public double getRSSImV()
    {
        return milliWalt;
    }

    private double getMilliWalt(double mDbm)
    {
        double mValue = Math.pow(10, mDbm / 10);

        return mValue;
    }

    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((apBssid == null) ? 0 : apBssid.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        ApFingerPrintInfo other = (ApFingerPrintInfo) obj;
        if (apBssid == null)
        {
            if (other.apBssid != null)
                return false;
        } else if (!apBssid.equals(other.apBssid))
            return false;
        return true;
    }

    @Override
    public String toString()
    {
        // With count 0, getRSSI would reach mLevelSum / count whenever Rssi is 0 or out of range,
        // an integer division by zero, so Rssi is printed directly instead.
        return " [apBssid=" + apBssid + ", mLevelSum=" + mLevelSum + " ,rssi=" + (count == 0 ? Rssi : getRSSI()) + ", count=" + count + "]";
    }

    public void set(int rssiSum, int count)
    {
        // Replaces the dBm sum and the count only; milliWalt and Rssi keep their old values.
        this.count = count;
        mLevelSum = rssiSum;
    }

    public BSSID getBSSID()
    {
        return apBssid;
    }

}
