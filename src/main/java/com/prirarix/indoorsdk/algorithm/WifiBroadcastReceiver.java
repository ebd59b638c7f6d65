/*
 * Turns each Wi-Fi scan broadcast into position updates for the indoor SDK. onReceive keeps a
 * short window of raw scans and rebuilds sendList from the latest results through
 * WifiScanResultManager. In the offline mode it parses Constants.offlineMapStr into two map
 * descriptions and calls the RJIndoorMap locator. A fix is posted to the IndoorLocation handler:
 * message 1 carries a map switch and message 2 carries the scaled point. Two timers work alongside
 * it: one from postWifiScanTimer that restarts scans and queries the location handler, and one
 * that repeats floor detection on the shared volatile sendList.
 */
package com.prirarix.indoorsdk.algorithm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Message;

import com.google.gson.Gson;
import com.prirarix.indoormap.algorithm.FloorIdentification;
import com.prirarix.indoormap.algorithm.ReadFile;
import com.prirarix.indoormap.building.MapInfo;
import com.prirarix.indoormap.main.RJIndoorMap;
import com.prirarix.indoormap.stuff.Grid;
import com.prirarix.indoorsdk.algorithm.buildings.BuildingStigma;
import com.prirarix.indoorsdk.algorithm.buildings.uploadWifiData;
import com.prirarix.indoorsdk.algorithm.entity.ApFingerPrintInfo;
import com.prirarix.indoorsdk.algorithm.entity.uploadBean;
import com.prirarix.indoorsdk.algorithm.socket.SocketCallBackImpl;
import com.prirarix.indoorsdk.algorithm.utils.LogToggle;
import com.prirarix.indoorsdk.common.Constants;
import com.prirarix.indoorsdk.common.LocationType;
import com.prirarix.webservice.gis.entity.PointScale;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class WifiBroadcastReceiver extends BroadcastReceiver {

    private static final boolean debug = true;

    /**
     * Period in milliseconds of both the scan timer and the floor-detection timer; each first
     * fires after a 2000 ms delay.
     */
    protected long mTimerDelay = 3500;

    private String TAG = "WifiBroadcastReceiver";

    private WifiManager mWifiManager;

    private long mMiliTime;

    protected List<ScanResult> mScanList;

    private Timer mTimer;

    private TimerTask timerTask;
    /**
     * Caps tmpList at this many recent scans.
     */
    private int windowSize = 3;
    /**
     * Each stored scan keeps at most scanLimit - 1 results, so 6 access points with the value 7.
     */
    private int scanLimit = 7;
    private double lat = 0;
    private double lon = 0;
    /**
     * Raw scans, oldest first, written only in onReceive.
     */
    protected List<List<ScanResult>> tmpList;
    public WifiScanResultManager mResultManager;

    /**
     * Written by onReceive on the receiver thread and read by both timer threads, hence volatile;
     * stays null until the first broadcast.
     */
    private volatile List<ApFingerPrintInfo> sendList;

    /**
     *
     * 接收wifi扫描的bssid列表，判断有无必要向服务器发定位请求
     * @param indoorLocation
     */
    public WifiBroadcastReceiver(Context context, IndoorLocation indoorLocation) {
        // The WifiManager is borrowed from the IndoorLocation rather than looked up from the
        // context.
        mIndoorLocation = indoorLocation;
        mWifiManager = mIndoorLocation.wm;
        mResultManager = new WifiScanResultManager(indoorLocation);
        tmpList = new LinkedList<List<ScanResult>>();
        mTimer = new Timer();
        hook = new SocketCallBackImpl(indoorLocation);
        WifiBroadcastReceiver.this.floorID = 0;
        // An empty name makes the first successful fix always post the map before the point.
        floorName = "";
        idtFloorNum = 0;
        comfirmFloorNum = 0;
        fidt = new FloorIdentification();

    }

    private List<ApFingerPrintInfo> wifiList = new ArrayList<ApFingerPrintInfo>();
    private Location gpsLoc;
    private IndoorLocation locEngine;
    private SocketCallBackImpl hook;

    private TimerTask fidtTask = null;
    private Timer fidtTimer;
    public IndoorLocation mIndoorLocation;
    public int f3Num = 0, f2Num = 0;
    /**
     * Written by the floor-detection timer thread and read in onReceive; 0 means no floor has been
     * identified.
     */
    private volatile int idtFloorNum;                //识别楼层数
    /**
     * Counts detections that disagree with the current map's floor; reaching 2 commits the change.
     */
    private int comfirmFloorNum;
    private  boolean isStartFloorIdt = false;
    /**
     * Only schedules the detection timer; the thread that runs it exits at once. The null check on
     * fidtTask keeps a second start from adding another repeating task.
     */
    private Runnable floorIdt = new Runnable() {
        @Override
        public void run() {
            if(fidtTask==null){
                fidtTimer = new Timer();
                fidtTask = new TimerTask() {
                    @Override
                    public void run() {
                        // Re-runs detection on whatever sendList holds at that tick, so results
                        // follow the most recent broadcast.
                        idtFloorNum = fidt.detectFloorByK(changToMatchWifiData(sendList));
                        System.out.println("楼层判断："+idtFloorNum+"楼");
                    }};
                fidtTimer.schedule(fidtTask,2000,mTimerDelay);
            }
        }};


    int sendCount = 0;
    int recvCount = 0;
    public FloorIdentification fidt;
    private int floorID;
    private String floorName;


    @Override
    public void onReceive(Context context, Intent intent) {
        LogToggle.d(TAG, "onReceive");
        // mScanList is also compared against fresh results by the scan timer to tell whether a new
        // scan has arrived.
        mMiliTime = System.currentTimeMillis();
        mScanList = mWifiManager.getScanResults();

        // tmpList只用来存3个最新的扫描到的结果
        if (mScanList.size() > scanLimit - 1) {
            // subList is a view of mScanList, not a copy.
            tmpList.add(mScanList.subList(0, scanLimit - 1));
        } else {
            tmpList.add(mScanList);
        }

        // Evicting after the add keeps the window at windowSize; a fourth scan pushes out the
        // first.
        if (tmpList.size() > windowSize) {
            tmpList.remove(0);
        }
        int scansize = tmpList.size();
        sendList = mResultManager.filterScanList();
        Gson gson = new Gson();
        //得到GPS信息
        gpsLoc = mIndoorLocation.getCurrentLocation();
        // GPS coordinates are used only if the fix is under 20000 ms old; otherwise both are
        // zeroed.
        if (gpsLoc != null
                && Math.abs(mIndoorLocation.GPSLocation.getGpsTime() - System.currentTimeMillis()) < 20000) {
            lat = gpsLoc.getLatitude();
            lon = gpsLoc.getLongitude();
        } else {
            lat = 0;
            lon = 0;
        }

        if (sendList != null && Constants.LOCATION_TYPE == LocationType.Terminal_side.ordinal()) {
            // todo 终端自己定位

        }

        if(sendList != null&&Constants.LOCATION_TYPE==LocationType.Off_line.ordinal()){

            /** 判断楼层 */
            Grid yourloc = new Grid();              //存储定位点
            yourloc.x = 0;
            yourloc.y = 0;
            com.prirarix.indoormap.building.MapInfo locmap = null;                                                                    //定位所在的楼层地图（目前定位算法需要）
            com.prirarix.indoorsdk.algorithm.entity.MapInfo map = null;                                                               //显示的地图

            /**
             * 楼层识别模块在需要识别的时候才做初始化
             */
            if(!isStartFloorIdt){
                // Floor detection starts only once, and only for buildings with more than one
                // floor and a loaded detection model; the first result is computed synchronously
                // before the timer takes over.
                if(ReadFile.floorNums> 1&& FloorIdentification.output!=null){
                    idtFloorNum = fidt.detectFloorByK(changToMatchWifiData(sendList));
                    new Thread(floorIdt).start();
                    isStartFloorIdt = true;
                }
            }

            if(Constants.offlineMapStr!=null){
                // Expected shape is spelling[buildid,floorid,width,height]_floorname; for example
                // "hall[3,5,120.0,80.0]_F2" gives spelling "hall", building 3, floor 5, width
                // 120.0, height 80.0 and floor name "F2".
                String[] split = Constants.offlineMapStr.split("_");
                int FloorNum = SocketCallBackImpl.setFlooridByFloorname(split[1]);
                /**
                 *前部分算法需要的信息
                 */
                String mapSpelling = split[0].split("\\[")[0];
                String[] mapInfoSplit = split[0].split("\\[")[1].split(",");
                int buildid = Integer.valueOf(mapInfoSplit[0]);
                int floorid = Integer.valueOf(mapInfoSplit[1]);
               float width = Float.valueOf(mapInfoSplit[2]);
               float height = Float.valueOf(mapInfoSplit[3].split("\\]")[0]);
                // The locating map only needs the full string and the floor number from the floor
                // name.
                locmap = new com.prirarix.indoormap.building.MapInfo(null,null,Constants.offlineMapStr,(float) 0.0,(float) 0.0,FloorNum,(float)0.0,0,null,null);
                /**
                 * 显示的地图
                 */
               map = new com.prirarix.indoorsdk.algorithm.entity.MapInfo(mapSpelling,mapSpelling,split[1],height,width,FloorNum, mIndoorLocation.mMapAngle,0,null);
                map.setBuildID(buildid);
                map.setFloorID(floorid);
            }


            // Without an offline map string no locating runs and yourloc stays at 0,0, which the
            // next check treats as no fix.
            if (locmap !=null && map !=null){
                RJIndoorMap.getInstance().locating(changToMatchWifiData(sendList),null,yourloc,locmap,4);
            }

            // Any x above 0.000001 counts as a fix, so map is non-null inside this block.
            if((yourloc.x-0)>0.000001) {
                PointScale pointScale = new PointScale();
                // Converts map units to fractions of the map; x 60 on a width of 120 gives scaleX
                // 0.5.
                pointScale.scaleX = yourloc.x / map.getWidth();
                pointScale.scaleY = yourloc.y / map.getHeight();
                locEngine = IndoorLocation.getInstance();
                // The map is posted only when its name changes, so repeated fixes on one floor
                // send just the point.
                if (floorName.equals("") || !floorName.equals(map.getMapName())) {
                    floorName = map.getMapName();
                    System.out.println("第一次定位到点");
                    System.out.println(floorName);
                    System.out.println(map.getMapName());
                    Message msg = mIndoorLocation.getHandlerIner().obtainMessage(1, map);
                    msg.sendToTarget();

                }
                Message msg = mIndoorLocation.getHandlerIner().obtainMessage(2, pointScale);
                msg.sendToTarget();
                // A floor result is applied only through notifyFloorChange, which waits for a
                // repeated disagreement.
                if(idtFloorNum!=0) {
                    notifyFloorChange(idtFloorNum);
                    Constants.toast_text(context,"楼层判断："+idtFloorNum+"楼");
                }

            }
        }

    }

    public Timer getIdtTimer(){
        return fidtTimer;
    }

    private void notifyFloorChange(int idtfloornum){

        // A detected floor equal to the current one leaves the counter untouched, so the two
        // disagreements need not be consecutive.
        if(idtfloornum!=0&&mIndoorLocation.getMapInfo().getFloorNum()!= idtfloornum){
            comfirmFloorNum++;
            // On the second mismatch the floor number is written into the shared map info and that
            // same object is posted as a map change, then the count starts over.
            if(comfirmFloorNum==2){
                mIndoorLocation.getMapInfo().setFloorNum(idtfloornum);
                Message msg = mIndoorLocation.getHandlerIner().obtainMessage(1, mIndoorLocation.getMapInfo());
                msg.sendToTarget();
                comfirmFloorNum = 0;
            }
        }

    }

    /**
     * Orders floor features by descending count.
     */
    class compareFreatureCount implements Comparator<BuildingStigma.FloorFeature> {
        @Override
        public int compare(BuildingStigma.FloorFeature lhs,
                           BuildingStigma.FloorFeature rhs) {
            return rhs.count - lhs.count;
        }
    }


    /**
     * Flattens every scan in the window into one list, keeping BSSIDs with colons and the raw
     * level.
     */
    private List<uploadWifiData> changToUploadData(List<List<ScanResult>> scanlist) {
        List<uploadWifiData> uploadList = new ArrayList<uploadWifiData>();
        for (int i = 0; i < scanlist.size(); i++) {
            for (int j = 0; j < scanlist.get(i).size(); j++) {
                ScanResult sr = scanlist.get(i).get(j);
                uploadList.add(new uploadWifiData(sr.BSSID, sr.level, sr.SSID));
            }
        }
        return uploadList;
    }

    /**
     * Builds the JSON payload for terminal-side requests from the colon-free fingerprint entries.
     */
    private List<uploadBean> changToUploadData2(List<ApFingerPrintInfo> scanlist) {
        List<uploadBean> uploadList = new ArrayList<uploadBean>();
        for (int j = 0; j < scanlist.size(); j++) {
            ApFingerPrintInfo ap = scanlist.get(j);
            uploadList.add(new uploadBean(ap.getBSSID().getBSSID(), ap.getRSSI(), ap.SSID));
        }
        return uploadList;
    }
    /**
     * Converts fingerprints into the record type that floor detection and the locator consume.
     */
    private List<com.prirarix.indoormap.stuff.uploadWifiData> changToMatchWifiData(List<ApFingerPrintInfo> scanlist) {
        List<com.prirarix.indoormap.stuff.uploadWifiData> origMatchList = new ArrayList<com.prirarix.indoormap.stuff.uploadWifiData>();
        for (int j = 0; j <scanlist.size(); j++) {
            ApFingerPrintInfo ap = scanlist.get(j);
            origMatchList.add(new com.prirarix.indoormap.stuff.uploadWifiData(ap.getBSSID().getBSSID(),ap.getRSSI(),ap.SSID));
        }
        return origMatchList;
    }

    /**
     * Cancelling the previous task first means repeated calls leave one periodic task on mTimer.
     */
    public void postWifiScanTimer(final Context context) {
        if (mTimer == null) {
            return;
        }
        if (timerTask != null) {
            timerTask.cancel();
        }
        timerTask = new TimerTask() {

            @Override
            public void run() {
                long time = System.currentTimeMillis();
                // If the current results still match the last broadcast's list exactly, no new
                // scan has completed, so another scan is requested.
                if (isScanResultEquals(mWifiManager.getScanResults(), mScanList)) {
                    boolean scan = mWifiManager.startScan();
                    LogToggle.d("scan", "start scan timer: " + scan);
                }
                // Network mode sends an empty request string; terminal mode sends the serialized
                // sendList.
                if (Constants.LOCATION_TYPE == LocationType.Net_side.ordinal()) {
                    String recv = mIndoorLocation.getLocHandler().getLocation(new String());
                    mIndoorLocation.getLocHandler().handleRecvData(recv);
                } else if (Constants.LOCATION_TYPE == LocationType.Terminal_side.ordinal()) {
                    if (sendList!= null) {
                        Gson gson = new Gson();
                        String arg = gson.toJson(changToUploadData2(sendList));
                        String recv = mIndoorLocation.getLocHandler().getLocation(arg);
                        // recvCount grows only when the handler accepts the response, while
                        // sendCount grows on every attempt.
                        if (mIndoorLocation.getLocHandler().handleRecvData(recv)) {
                            recvCount++;
                        }
                        sendCount++;
                    }
                    int[] is = {sendCount, recvCount};
                    IndoorLocation.getInstance().getHandlerIner();
                }
            }
        };
        mTimer.schedule(timerTask, 2000, mTimerDelay);
    }

    /**
     * Compares two scans position by position; the order, every BSSID and every level must match.
     */
    private boolean isScanResultEquals(List<ScanResult> firstList, List<ScanResult> secondList) {
        // A null list never matches, so a missing scan always triggers a new startScan.
        if (firstList == null || secondList == null) {
            return false;
        }
        if (firstList.size() != secondList.size()) {
            return false;
        }

        for (int i = 0; i < firstList.size(); i++) {
            //判断MAC地址
            if (firstList.get(i).BSSID.equals(secondList.get(i).BSSID)) {
                //扫到的两次AP信息完全一致才返回真值
                if (firstList.get(i).level != secondList.get(i).level) {
                    return false;
                }
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * 关闭定位
     */
    public void recycleWifiScanTimer() {
        // Stops the scan timer only; the floor-detection timer is reached separately through
        // getIdtTimer.
        if (timerTask != null) {
            timerTask.cancel();
        }
        if (mTimer != null) {
            mTimer.cancel();
        }
    }
}
