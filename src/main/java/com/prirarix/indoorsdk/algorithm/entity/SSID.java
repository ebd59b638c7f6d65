/*
 * Groups the BSSIDs seen under one network name: add takes a scan result and keeps its access
 * point only when the name matches. Equality and hashing use the name alone, so the BSSID list
 * affects neither.
 */
package com.prirarix.indoorsdk.algorithm.entity;

import android.net.wifi.ScanResult;

import java.util.ArrayList;
import java.util.List;

public class SSID
{

    String mSSID;
    List<BSSID> mBssidList;

    public SSID(String ssid)
    {
        this.mSSID = ssid;
        this.mBssidList = new ArrayList<BSSID>();
    }

    public SSID(String ssid, BSSID bssid)
    {
        super();
        mSSID = ssid;
        mBssidList = new ArrayList<BSSID>();
        mBssidList.add(bssid);
    }

    public String getSSID()
    {
        return mSSID;
    }

    public void add(ScanResult sr)
    {
        // Results under another name are ignored; sr.SSID must not be null.
        if (sr.SSID.equals(mSSID))
        {
            // Colons are stripped first, so a 17-character address becomes 12 characters; getBSSID
            // can still return null for a bad frequency or a positive level, and that null is
            // appended to the list.
            mBssidList.add(BSSID.getBSSID(sr.BSSID.replace(":", ""), sr.frequency, sr.level));
        }
    }

    public int getBssidListSize()
    {
        return mBssidList.size();
    }

    public boolean isRogueAP()
    {
        return true;
    }

    public List<BSSID> getBssidList()
    {
        return mBssidList;
    }

    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((mSSID == null) ? 0 : mSSID.hashCode());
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
        SSID other = (SSID) obj;
        if (mSSID == null)
        {
            if (other.mSSID != null)
                return false;
        } else if (!mSSID.equals(other.mSSID))
            return false;
        return true;
    }

    @Override
    public String toString()
    {
        return "SSID [mSSID=" + mSSID + " bssid list size=" + mBssidList.size() + "]";
    }

}
