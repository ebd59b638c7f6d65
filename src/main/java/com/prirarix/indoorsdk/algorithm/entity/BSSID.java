/*
 * Wraps an access point address string and compares two addresses loosely: equals accepts them
 * when they agree on all but the last character or on all but the first two. Instances come only
 * from the two static getBSSID factories, and subBSSID, the address without its first two and last
 * two characters, drives hashCode.
 */
package com.prirarix.indoorsdk.algorithm.entity;

public class BSSID
{

    private String BSSID;
    private String subBSSID;
    private int frequency;
    private int rssi;

    private BSSID(String BSSID)
    {
        super();
        this.BSSID = BSSID;
        // Needs a string of at least four characters; for aabbccddeeff, subBSSID is bbccddee.
        this.subBSSID = this.BSSID.substring(2, BSSID.length() - 2);
        this.frequency = 0;
    }

    private BSSID(String BSSID, int frequency, int rssi)
    {
        super();
        this.BSSID = BSSID;
        this.subBSSID = this.BSSID.substring(2, BSSID.length() - 2);
        this.frequency = frequency;
        this.rssi = rssi;
    }

    public static BSSID getBSSID(String BSSID)
    {
        if (BSSID == null)
        {
            return null;
        }
        BSSID mBSSID = new BSSID(BSSID);
        return mBSSID;

    }

    /**
     * Returns null for text longer than 17 characters, a frequency outside 2400 to 6000, or a
     * positive rssi; for example, frequency 5180 with rssi -60 passes.
     */
    public static BSSID getBSSID(String bssid, int frequency, int rssi)
    {
        if (bssid.length() > 17)
        {
            return null;
        }

        if (frequency < 2400 || frequency > 6000)
        {
            return null;
        }

        if (rssi > 0)
        {
            return null;
        }

        BSSID mBSSID = new BSSID(bssid, frequency, rssi);
        return mBSSID;
    }

    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        // Leaving out the first two and last two characters means any two same-length addresses
        // that equals matches by either rule get the same hash.
        result = prime * result + ((subBSSID == null) ? 0 : subBSSID.hashCode());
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
        BSSID other = (BSSID) obj;
        if (BSSID == null)
        {
            if (other.BSSID != null)
                return false;
        } else if (!BSSID.regionMatches(0, other.BSSID, 0, BSSID.length() - 1) &&

                !BSSID.regionMatches(2, other.BSSID, 2, BSSID.length() - 2))
            return false;
        return true;
    }

    @Override
    public String toString()
    {
        return "BSSID [BSSID=" + BSSID + ", frequency=" + frequency + "]";
    }

    public String getBSSID()
    {
        return BSSID;
    }

    public void setBSSID(String bSSID)
    {
        BSSID = bSSID;
    }

    public String getSubBSSID()
    {
        return subBSSID;
    }

    public void setSubBSSID(String subBSSID)
    {
        this.subBSSID = subBSSID;
    }

    public int getFrequency()
    {
        return frequency;
    }

    public void setFrequency(int frequency)
    {
        this.frequency = frequency;
    }

    public int getRssi()
    {
        return rssi;
    }

    public void setRssi(int rssi)
    {
        this.rssi = rssi;
    }

}
