/*
 * Entry screen for airport navigation, with buttons to scan a QR code for boarding-gate
 * navigation, open the airport screen, or open the user's own navigation. A scan result is cut
 * down to a gate number and passed to MyNavigationActivity2 as "num". onLoginButtonClick logs in
 * to the GIS service asynchronously and stores the service in Constants.gGisService. A worker
 * thread then loads the floors into id_num and listFloor and posts GIS_SIGN_SUCC, which starts the
 * indoor location engine on the main thread. Position updates from the engine go to MapActivity's
 * handler as message 111.
 */
package cn.com.ixdato.travel_second_phase.navigation;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.ixdato.travel.R;
import cn.com.ixdato.travel_second_phase.base.Base2Activity;
import cn.com.ixdato.travel_second_phase.base.MapActivity;
import cn.com.ixdato.travel_second_phase.content.Content;
import cn.com.ixdato.travel_second_phase.utils.AbstractAsyncSender;
import cn.com.ixdato.travel_second_phase.utils.MyLog;
import cn.com.ixdato.travel_second_phase.utils.ToastUtil;
import cn.com.ixdato.travel_second_phase.zxing.activity.CaptureActivity;

import com.prirarix.indoorsdk.algorithm.IndoorLocCallback;
import com.prirarix.indoorsdk.algorithm.IndoorLocation;
import com.prirarix.indoorsdk.algorithm.entity.MapInfo;
import com.prirarix.indoorsdk.common.Constants;
import com.prirarix.indoorsdk.common.LocationType;
import com.prirarix.indoorsdk.common.NetWorkType;
import com.prirarix.sdkdemo.constant.Const;
import com.prirarix.webservice.gis.entity.Building;
import com.prirarix.webservice.gis.entity.Floor;
import com.prirarix.webservice.gis.entity.PointScale;
import com.prirarix.webservice.gis.entity.UserLoc;
import com.prirarix.webservice.gis.service.gis;
import com.prirarix.webservice.gis.serviceimpl.GisImpl;

import java.util.ArrayList;
import java.util.HashMap;

public class NavigationMainActivity extends Base2Activity implements View.OnClickListener {
    /**
     * getBuildings posts this once the building list has been fetched, whether or not it was
     * empty, and also when the fetch fails.
     */
    public static final int GIS_SIGN_SUCC = 0;// 表示登录gis服务器成功
    private gis mGis;
    private AbstractAsyncSender gisAsyncSender;
    /**
     * Bound to the main looper, so messages posted from the worker thread and the engine callbacks
     * are handled on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message inputMessage) {
            final Object obj = inputMessage.obj;
            switch (inputMessage.what) {
                case GIS_SIGN_SUCC:// 处理gis服务器登录成功的消息
                    // The engine starts on the main thread after the floors are loaded, unless
                    // the screen has been closed meanwhile.
                    // dismissDialog closes the dialog opened in onLoginButtonClick.
                    if (isFinishing()) {
                        break;
                    }
                    locEngine = IndoorLocation.getInstance();
                    // Initialises the engine with the location server address from Const,
                    // terminal-side location, UDP transport and mCallback as the receiver of
                    // updates.
                    locEngine.init(NavigationMainActivity.this, Const.lsIp,
                            Const.lsPort,
                            LocationType.Terminal_side.ordinal(),
                            NetWorkType.NET_TYPE_UDP, mCallback);
                    dismissDialog();
                    break;

            }
        }
    };
    public ArrayList<Building> blist;
    /**
     * Maps floor id to Floor for getFlood. Both this map and listFloor are filled on the worker
     * thread. Another run re-puts the same ids in the map but appends the floors to listFloor
     * again.
     */
    private HashMap<Integer, Floor> id_num = new HashMap<Integer, Floor>();
    public ArrayList<Floor> listFloor = new ArrayList<Floor>();
    ArrayList<Building> mBuildinglist = new ArrayList<Building>();
    /**
     * One UserLoc instance is reused for every update. Receivers of message 111 all get the same
     * object, which later updates overwrite.
     */
    private UserLoc myUserLoc = new UserLoc();
    /**
     * Runs on a background thread started in onLoginButtonClick, because it makes a network call
     * to the GIS service. It walks every building's floor list, casting each entry to Floor.
     */
    private Runnable getBuildings = new Runnable() {
        public void run() {
            try {
                blist = Constants.gGisService
                        .getBuildingsByUserKey(Const.username, GisImpl.convertToMd5(Const.passoword));// 正式连接服务器获得建筑
                if (blist != null && blist.size() > 0) {
                    for (int i = 0; i < blist.size(); i++) {
                        for (int j = 0; j < blist.get(i).getFloorList().size(); j++) {
                            id_num.put(((Floor) blist.get(i).getFloorList().get(j)).getFloorID(),
                                    (Floor) blist.get(i).getFloorList().get(j));
                            listFloor.add((Floor) blist.get(i).getFloorList().get(j));
                        }
                    }
                } else { // 能访问gis服务器，却获取不到建筑/园区
                    ToastUtil.show(NavigationMainActivity.this, "从服务端获取建楼栋/园区列表失败");
                }
                mHandler.sendEmptyMessage(GIS_SIGN_SUCC);

            } catch (Exception e) {
                e.printStackTrace();
                mHandler.sendEmptyMessage(GIS_SIGN_SUCC);
            }
        }
    };
    private IndoorLocation locEngine;

    /**
     * Receives engine events. Geofence and direction changes are ignored.
     */
    private IndoorLocCallback mCallback = new IndoorLocCallback() {

        @Override
        public void onFloorChange(MapInfo mapinfo) {
            Log.d("Base2Activity", "onFloorChange " + mapinfo.getFloorNum());
            // 楼层变化消息
            Message msg = mHandler.obtainMessage(1, mapinfo);
            msg.sendToTarget();
        }

        @Override
        public void onGeofenceChange(String FenceName) {
        }

        @Override
        public void onDirectionChange(float angle) {
        }

        @Override
        public void onXYChange(float newX, float newY) {
            Log.d("Base2Activity", "onXYChange x,y=" + newX + " " + newY);
            // 用户坐标变化消息
            Message msg = mHandler.obtainMessage(3, new PointScale(newX, newY));
            // The log line reads the floor's width and height, so it is skipped for a floor that
            // is not in id_num.
            int floodID = locEngine.getMapInfo().floorID;
            Floor floor = getFlood(floodID);
            if (floor != null) {
                MyLog.i("userXY = " + newX + "," + newY + "  changXY"
                        + floor.getWidth() * newX + ","
                        + newY * newX * floor.getHeight());
            }
            // The floor id is taken from the engine as-is, even when id_num has no floor for it.
            myUserLoc.setFloorId(floodID);
            myUserLoc.setX(newX);
            myUserLoc.setY(newY);
            // Forwarded only while a MapActivity instance exists.
            if (MapActivity.instance != null) {
                Message locMes = Message.obtain();
                locMes.obj = myUserLoc;
                locMes.what = 111;
                MapActivity.mHandler.sendMessage(locMes);
            }
            msg.sendToTarget();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navigation_main);
        initData();
        findViewById();
        initUI();
        setListener();

    }

    @Override
    protected void initData() {
    }

    @Override
    protected void findViewById() {

    }

    @Override
    protected void initUI() {
        TextView tv = (TextView) findViewById(R.id.title_value);
        tv.setText("机场导航");
    }

    @Override
    protected void setListener() {
        findViewById(R.id.top_left_btn).setOnClickListener(this);
        findViewById(R.id.btn_my_navigation).setOnClickListener(this);
        findViewById(R.id.btn_boarding_gate).setOnClickListener(this);
        findViewById(R.id.btn_airport).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_boarding_gate:
                Intent intent1 = new Intent(NavigationMainActivity.this, CaptureActivity.class);
                // Uses request code 0. onActivityResult dispatches on the result code, not on this
                // request code.
                startActivityForResult(intent1, 0);
                break;
            case R.id.btn_airport:
                startActivity(new Intent(this, AirPortActivity.class));
                break;
            case R.id.btn_my_navigation:
                Intent intent = new Intent(this, MyNavigationActivity.class);
                startActivity(intent);
                break;
            case R.id.top_left_btn:
                finish();
                break;
        }

    }

    public void onLoginButtonClick() {
        // The dialog stays open on a successful login until GIS_SIGN_SUCC is handled, and closes
        // at once when the response is null.
        showDialog();
        gisAsyncSender = new AbstractAsyncSender(this, Const.lsIp, Const.lsPort,
                Const.gisIp, Const.gisPort, Const.username, Const.passoword) {
            @Override
            protected void dealwithResposeNull() {
                dismissDialog();
                Toast.makeText(NavigationMainActivity.this, "登陆失败,请检查配置和网络", Toast.LENGTH_LONG)
                        .show();

            }

            @Override
            protected void dealwithResponse(gis response) {
                mGis = response;
                Constants.gGisService = mGis;// 赋值给Constants
                new Thread(getBuildings).start();// 从gis服务器获取建筑/园区列表
            }

        };
        // Login runs asynchronously; when the response is non-null, dealwithResponse stores the
        // service and starts the floor-loading thread.
        gisAsyncSender.execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // locEngine is set only when GIS_SIGN_SUCC is handled, so it is null if login never
        // finished.
        if (null != locEngine) {
            locEngine.stop();
        }
        MainUiInit.getInstance().removeMapView();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the scanner's success code is handled; any other result, such as a cancelled scan,
        // is ignored.
        switch (resultCode) {
            case Content.SCAN_RESULT_CODE:
                Bundle bundle = data.getExtras();
                String str = bundle.getString("result");
                try {
                    // This takes the four characters ending four before the end. For example,
                    // "GATE0012ABCD" (length 12) gives substring(4, 8) = "0012". A result shorter
                    // than 8 characters, or with non-digits there, shows the error toast.
                    str = str.substring(str.length() - 8, str.length() - 4);
                    MyLog.i("result = " + str);
                    Intent intent = new Intent(NavigationMainActivity.this, MyNavigationActivity2.class);
                    // "0012" parses to 12, so leading zeros are dropped.
                    int num = Integer.parseInt(str);
                    intent.putExtra("num", num);
                    startActivity(intent);
                } catch (Exception e) {
                    ToastUtil.show(NavigationMainActivity.this,
                            getResources().getString(R.string.tow_code_error));
                }
                break;
        }
    }
    /**
     * Returns null for an unknown id, or for any id before the floors have been loaded.
     */
    public Floor getFlood(int floodID){
    	return id_num.get(floodID);
    }
}
