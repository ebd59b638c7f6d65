/*
 * Reads the WifiManager's latest scan results and turns them into fingerprint lists for locating.
 * filterScanList converts every result as it stands. getUniqueApList keeps only 2.4 GHz access
 * points whose SSID appears on more than one BSSID, with each BSSID once. getAverRSSIList combines
 * that list with up to two earlier ones held in preMultiList.
 */
package com.prirarix.indoorsdk.algorithm;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import com.prirarix.indoorsdk.algorithm.entity.ApFingerPrintInfo;
import com.prirarix.indoorsdk.algorithm.entity.BSSID;
import com.prirarix.indoorsdk.algorithm.entity.MapInfo;
import com.prirarix.indoorsdk.algorithm.entity.SSID;
import com.prirarix.webservice.gis.entity.PointScale;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class WifiScanResultManager {


    private static final String TAG = "WifiScanResultManager";
    private IndoorLocation locEngine;
    protected List<List<ScanResult>> mApInfoList;

    private WifiManager mWifiManager;

    public HashMap<PointScale, List<ScanResult>> mPointMapAp;


    public List<ApFingerPrintInfo> mBssidList;

    private MapInfo mMapinfo;

    /**
     * History of unique-AP lists for getAverRSSIList; after trimming it holds at most WindowLen -
     * 1 lists.
     */
    protected List<List<ApFingerPrintInfo>> preMultiList = new LinkedList<List<ApFingerPrintInfo>>();

    private int WindowLen = 3;

    public WifiScanResultManager(IndoorLocation indoorLocation) {
        mWifiManager = indoorLocation.wm;
        locEngine = indoorLocation;

        mApInfoList = new LinkedList<List<ScanResult>>();
    }

    /**
     * Keeps every result, including 5 GHz ones, and strips colons from the BSSID, so
     * "aa:bb:cc:dd:ee:ff" becomes "aabbccddeeff".
     */
    public List<ApFingerPrintInfo> filterScanList() {
        List<ScanResult> scanlist = mWifiManager.getScanResults();
        List<ApFingerPrintInfo> retList = new ArrayList<ApFingerPrintInfo>();

        for (int i=0;i<scanlist.size();i++){
            String ssid = scanlist.get(i).SSID;
            String bssid = scanlist.get(i).BSSID.replace(":","");
            int frequency = scanlist.get(i).frequency;
            int rssi = scanlist.get(i).level;

            retList.add(new ApFingerPrintInfo(bssid,rssi,ssid));

            }
        return retList;
    }

    /**
     * 这个函数需要进一步确认
     */
    public List<ApFingerPrintInfo> getAverRSSIList() {
        // Each current AP absorbs the RSSI of every matching entry in the stored lists through
        // add, and the output carries getmWAveageRssi in place of the single reading.
        List<ApFingerPrintInfo> apinfoList = getUniqueApList();          //取指纹数据包括频率的
        // With two or fewer APs the method returns null and leaves the history unchanged.
        if (apinfoList.size() > 2 ) {
            Iterator<List<ApFingerPrintInfo>> outIt = preMultiList.iterator();
            while(outIt.hasNext()){
                List<ApFingerPrintInfo> list = outIt.next();
                Iterator<ApFingerPrintInfo> inIt = list.iterator();
                while(inIt.hasNext()){
                    ApFingerPrintInfo apinfo = inIt.next();
                    Iterator<ApFingerPrintInfo> It = apinfoList.iterator();
                    while(It.hasNext()){
                        ApFingerPrintInfo curapinfo = It.next();
                        if(curapinfo.equals(apinfo)){
                            curapinfo.add(apinfo.getRSSI());
                        }
                    }
                }
            }
            List<ApFingerPrintInfo> retList = new ArrayList<ApFingerPrintInfo>();
            Iterator<ApFingerPrintInfo> it = apinfoList.iterator();

            while(it.hasNext()){
                ApFingerPrintInfo info = it.next();
                retList.add(new ApFingerPrintInfo(info.getBSSID(),info.getmWAveageRssi(),info.SSID));
            }
            //将本次扫描得到的list也加入队列
            preMultiList.add(apinfoList);     //当队列达到3时，删除队首元素（先进先出）

            // The current list is appended first, so reaching 3 drops the oldest and leaves 2 for
            // the next call.
            if(preMultiList.size()>=WindowLen){
                preMultiList.remove(0);
            }

            return retList;

        }
        return null;
    }

    /**
     * Debug string with one "bssid … Rssi …," segment per entry.
     */
    private String getApRssiString(List<ApFingerPrintInfo> list) {
        StringBuffer sb = new StringBuffer();
        for (ApFingerPrintInfo apinfo : list) {
            sb.append(" bssid " + apinfo.apBssid + " Rssi " + apinfo.getRSSI() + ",");
        }
        return new String(sb.toString());
    }

    private String getScanResultString(List<ScanResult> list) {
        StringBuffer sb = new StringBuffer();
        for (ScanResult apinfo : list) {
            sb.append(" bssid " + apinfo.BSSID + " Rssi " + apinfo.level + ",");
        }
        return new String(sb.toString());
    }

    public MapInfo getMapinfo() {
        return mMapinfo;
    }

    public void setMapinfo(MapInfo mMapinfo) {
        this.mMapinfo = mMapinfo;
    }

    /**
     * Returns APs grouped by SSID; entries come out in the order their SSID was first seen.
     */
    public List<ApFingerPrintInfo> getUniqueApList() {
        List<ApFingerPrintInfo> retList = new ArrayList<ApFingerPrintInfo>();

        List<ScanResult> scanlist = mWifiManager.getScanResults();              //获得最近一次扫描到的结果
        List<SSID> SSIDList = new ArrayList<SSID>();

        for (int i=0;i<scanlist.size();i++){
            String ssid = scanlist.get(i).SSID;
            if(ssid.equals("testnet")){
                System.out.println("testnet");
            }
            String bssid = scanlist.get(i).BSSID.replace(":","");
            int fre = scanlist.get(i).frequency;
            int rssi = scanlist.get(i).level;
            //过滤掉5G频段的列表
            if (fre <=3000){
                // Linear search for a group with an equal SSID; when the last group does not
                // match, a new group is appended.
                if(SSIDList.size()!=0) {
                    for (int j = 0; j < SSIDList.size(); j++) {
                        if (SSIDList.get(j).equals(new SSID(ssid))) {
                            SSIDList.get(j).add(scanlist.get(i));
                            break;
                        }else {
                            if(j==SSIDList.size()-1){
                                SSIDList.add(new SSID(ssid,BSSID.getBSSID(bssid,fre,rssi)));
                                break;
                            } else {
                                continue;
                            }
                        }
                    }
                }else {
                    SSIDList.add(new SSID(ssid,BSSID.getBSSID(bssid,fre,rssi)));
                }
            }

        }
        for(int i=0;i<SSIDList.size();i++){
            SSID ssid = SSIDList.get(i);
            List<BSSID> bssidList = ssid.getBssidList();
            // Groups with a single BSSID are dropped, so SSID "A" on two APs and SSID "B" on one
            // AP give only A's two entries.
            if(ssid.getBssidListSize()!=1){
                for(int j=0;j<bssidList.size();j++){
                    BSSID bssid = bssidList.get(j);
                    int rssi = bssid.getRssi();
                    if(retList.size()!=0){
                        for(int k=0;k<retList.size();k++){
                            // A BSSID already in retList is skipped; otherwise it is appended once
                            // the scan reaches the last entry.
                            if(!retList.get(k).getBSSID().equals(bssid)){
                                if(k==retList.size()-1){
                                    retList.add(new ApFingerPrintInfo(bssid,rssi,ssid.getSSID()));
                                    break;
                                }else {
                                    continue;
                                }
                            }else {
                                break;
                            }
                        }
                    }else {
                        retList.add(new ApFingerPrintInfo(bssid,rssi,ssid.getSSID()));
                    }
                }
            }
        }
        return retList;
    }
}
