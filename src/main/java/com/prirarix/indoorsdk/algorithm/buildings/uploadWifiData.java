/*
 * Holds one access point reading for upload; the BSSID text is wrapped by BSSID.getBSSID, so a
 * null string leaves apBssid null, and isMatch starts false.
 */
package com.prirarix.indoorsdk.algorithm.buildings;

import com.prirarix.indoorsdk.algorithm.entity.BSSID;

public class uploadWifiData
{
    // 用于表示一个Wifi的三个参数
    public BSSID apBssid;
    public int Rssi;
    public String SSID;
    // 上传到服务返回数据，用于匹配是否为是正确的楼层信息
    public boolean isMatch = false;

    public uploadWifiData(String bssid, int rssi, String SSID)
    {
        super();
        this.apBssid = BSSID.getBSSID(bssid);
        this.SSID = SSID;
        this.Rssi = rssi;
    }

    @Override
    public String toString()
    {
        return "uploadData [apBssid=" + apBssid + ", Rssi=" + Rssi + ", SSID=" + SSID + "]";
    }

}
