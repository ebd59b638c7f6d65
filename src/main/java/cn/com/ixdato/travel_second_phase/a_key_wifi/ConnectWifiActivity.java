/*
 * Drives a one-tap Wi-Fi login screen. It enables Wi-Fi if needed, picks candidate networks that
 * show up in the scan, and tries them one at a time. It then logs the phone onto a portal, with a
 * second authentication path through ClientHelper. Progress moves through myHandler messages: 2
 * means connecting, 3 means associated, 4 means the association timed out, 5 means a delayed
 * rescan, 6 means success, -1 means no network left, and 31 starts the second authentication. The
 * fields ssid, mWifiList and wifi_status are shared by the UI thread, the timeout thread and the
 * HTTP callbacks, and each failure path calls connect_wifi to move to the next candidate.
 */
package cn.com.ixdato.travel_second_phase.a_key_wifi;

import android.app.AlarmManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.ixdato.travel.R;
import cn.com.ixdato.travel.TravelApplicationHelper;
import cn.com.ixdato.travel.service.Urls;
import cn.com.ixdato.travel_second_phase.base.Base2Activity;
import cn.com.ixdato.travel_second_phase.model.Wifi;
import cn.com.ixdato.travel_second_phase.utils.CRequest;
import cn.com.ixdato.travel_second_phase.utils.ImageLoadUtil;
import cn.com.ixdato.travel_second_phase.utils.MyLog;
import cn.com.ixdato.travel_second_phase.utils.PreferencesUtils;
import cn.com.ixdato.travel_second_phase.utils.ToastUtil;
import cn.com.ixdato.travel_second_phase.utils.WifiAutoConnectManager;
import cn.com.ixdato.travel_second_phase.utils.WifiAutoConnectManager2;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.prirarix.sdkdemo.constant.Const;
import com.prirarix.wmc.open.ClientHelper;
import com.prirarix.wmc.open.JsonUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ConnectWifiActivity extends Base2Activity implements View.OnClickListener {
    private final int WEIT_TIMES = 20;
    /**
     * Network currently being tried. connect_wifi compares the head of mWifiList against it to
     * skip an entry equal to the one just attempted.
     */
    String ssid = "xmsz";
    private View iv_wifi ;
    private TextView tv_status;
    /**
     * Remaining candidates, consumed from the head. It is rebuilt by send_getWIFI and stays null
     * until that runs.
     */
    private List<Wifi> mWifiList;
    HashMap<String, String> data;
    private String tel;
    private Button btn_go_index;
    private ImageView iv_wifi_cheak0;
    private ImageView iv_wifi_cheak1;
    private ImageView iv_wifi_cheak2;
    private ImageView iv_wifi_cheak3;
    private View loading;
    /**
     * Read from preferences under "wifissid" and only logged in send_getWIFI.
     */
    String response;
    private Handler handler = new Handler();
    /**
     * Static handle to the running screen, cleared in onDestroy only if it still points at this
     * instance.
     */
    public static ConnectWifiActivity instance;
    /** Wi-Fi 认证门户 */
    public static String PORTAL = "http://10.5.0.232";
    public Handler myHandler;
    WifiManager mWifiManager;
    protected final TravelApplicationHelper helper = TravelApplicationHelper.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connect_wifi);
        ((TextView) findViewById(R.id.title_value)).setText("一键上网");
        btn_go_index = (Button) findViewById(R.id.btn_go_index);
        iv_wifi_cheak0 = (ImageView) findViewById(R.id.iv_wifi_cheak0);
        iv_wifi_cheak1 = (ImageView) findViewById(R.id.iv_wifi_cheak1);
        iv_wifi_cheak2 = (ImageView) findViewById(R.id.iv_wifi_cheak2);
        iv_wifi_cheak3 = (ImageView) findViewById(R.id.iv_wifi_cheak3);
        iv_wifi = findViewById(R.id.iv_wifi);
        loading = findViewById(R.id.loading);
        response = PreferencesUtils.getValueFromSPMap(this, "wifissid");
        btn_go_index.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        // Created before any message is sent below, so sendEmptyMessage(5) and the send_getWIFI
        // path can rely on it being set.
        myHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 2://开始连接wifi
                        tv_status.setText("开始连接wifi： " + ssid);
                        break;
                    case 3://授权
                        Log.i("ConnectWifiActivity.thi s", "成功连接wifi");
                        tv_status.setText("成功连接机场wifi  " + ssid);
                        ImageLoadUtil.load_img_big("drawable://" + R.drawable.icon_dagou, iv_wifi_cheak2);
                        // Authentication starts 4 seconds after association is reported.
                        myHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                authenticat();
                            }
                        }, 4000);
                        // Set before the 10-second timeout thread started in connect_wifi wakes
                        // up, so that thread consumes the flag instead of reporting failure.
                        wifi_status = true;
                        break;
                    case 4://wifi连接失败
                        Log.i("ConnectWifiActivity.this ", ssid + "连接失败");
                        ImageLoadUtil.load_img_big("drawable://" + R.drawable.icon_dacha, iv_wifi_cheak2);
                        // Moves on to the next candidate. When none are left, connect_wifi posts
                        // -1.
                        connect_wifi();
                        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
                        break;
                    case 5:
                        // Used after Wi-Fi has just been switched on. The 5-second delay is given
                        // to the radio before the scan list is read.
                        myHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                send_getWIFI();
                            }
                        }, 5000);

                        break;
                    case 6:
                        setConnectSuccess();
                        break;
                    case -1:
                        tv_status.setText("无可用wifi");
                        iv_wifi.setVisibility(View.VISIBLE);
                        loading.setVisibility(View.GONE);
                        break;
                    case 31:
                        // authenticat2 blocks on a network request, so it runs off the UI thread.
                        new Thread(new Runnable() {

                            @Override
                            public void run() {
                                authenticat2(data);
                            }
                        }).start();
                        break;

                    default:
                        break;
                }
            }
        };
        tv_status = (TextView) findViewById(R.id.tv_status);
        findViewById(R.id.top_left_btn).setOnClickListener(this);
        mWifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
        // If Wi-Fi is off, the scan waits for message 5. Otherwise candidates are read at once.
        if (!mWifiManager.isWifiEnabled()) {
            mWifiManager.setWifiEnabled(true);
            myHandler.sendEmptyMessage(5);
            ImageLoadUtil.load_img_big("drawable://" + R.drawable.icon_dacha, iv_wifi_cheak0);
            tv_status.setText("开启wifi");
        } else {
            send_getWIFI();
        }
        // Phone number sent as "phone" and used in the passport hash in authenticat.
        tel = getIntent().getStringExtra("tel");
        instance = this;
    }

    /**
     * Tries the head of mWifiList and removes it, recursing past an entry whose name equals the
     * current ssid. For example, with [A, A] the first call connects A and leaves [A]. After a
     * failure, the next call drops that A and finds the list empty, so it posts -1. Nothing
     * happens while mWifiList is null.
     */
    private void connect_wifi() {
        if (mWifiList != null) {
            if (mWifiList.size() == 0) {
                myHandler.sendEmptyMessage(-1);
                ImageLoadUtil.load_img_big("drawable://" + R.drawable.icon_dacha, iv_wifi_cheak2);
            } else {
                if (ssid.equals(mWifiList.get(0).name)) {
                    mWifiList.remove(0);
                    connect_wifi();
                } else {
                    ssid = mWifiList.get(0).name;//第一个成员
                    // Opens without a password, using WIFICIPHER_NOPASS.
                    mWifiAutoConnectManager2.connect(ssid, "YOUR_WIFI_PASSWORD",
                            WifiAutoConnectManager2.WifiCipherType.WIFICIPHER_NOPASS);
                    myHandler.sendEmptyMessage(2);
                    // 10 秒后仍未连上则按连接失败处理
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(10000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            // If message 3 arrived within the 10 seconds, the flag is reset for
                            // the next attempt. Otherwise message 4 reports failure and the next
                            // candidate is tried.
                            if (wifi_status) {
                                wifi_status = false;
                            } else {
                                myHandler.sendEmptyMessage(4);

                            }
                        }
                    }).start();
                    // Removed after the attempt starts, so a later call sees the next candidate.
                    mWifiList.remove(0);
                }
            }
        }
    }

    /**
     * Created in send_getWIFI, which runs before connect_wifi can reach the connect call.
     */
    WifiAutoConnectManager2 mWifiAutoConnectManager2;

    @Override
    protected void findViewById() {
    }

    @Override
    protected void initUI() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_left_btn:
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void setListener() {
    }

    private String SEC = "YOUR_PORTAL_SECRET";
    private String PID = "10";
    private Boolean isLogout = false;

    /**
     * Posts a signed login to the portal. Code 1 leads to message 6. Code -1 triggers one
     * logout-and-retry. Any other code shows the server's msg. A transport failure moves on to the
     * next network.
     */
    private void authenticat() {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        // Milliseconds since the epoch. The same value is sent as curtime and used inside the
        // passport so the two match.
        long curtime = (System.currentTimeMillis());
        params.put("pid", PID);
        params.put("phone", tel);
        params.put("mac", Const.mac);
        params.put("curtime", curtime + "");
        // Passport is Str2MD5.MD5 of PID, phone, curtime and SEC joined in that order.
        params.put("passport", Str2MD5.MD5(PID + tel + curtime + SEC));
        client.post(PORTAL + "/portal/applogin", params, new AsyncHttpResponseHandler() {

            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2,
                                  Throwable arg3) {
                super.onFailure(arg0, arg1, arg2, arg3);
                ToastUtil.show(ConnectWifiActivity.this, getResources().getString(R.string.network_error));
                connect_wifi();
            }

            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                try {
                    // Strips a fixed text prefix from the body before JSON parsing.
                    String response = new String(arg2, "UTF-8").replace("Received  from remote address from and remote port \n", "");
                    JSONObject res = new JSONObject(response);
                    int code = res.getInt("code");
                    switch (code) {
                        case 1:
                            myHandler.sendEmptyMessage(6);
                            return;
                        case -1:
                            // isLogout is never reset, so the logout retry happens at most once
                            // per screen.
                            if (!isLogout) {
                                logout();
                                return;
                            }
                    }
                    // Reached for codes other than 1, and for -1 once a logout has already been
                    // done.
                    String msg = res.getString("msg");
                    ToastUtil.show(ConnectWifiActivity.this, msg);

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    ToastUtil.show(ConnectWifiActivity.this, "UnsupportedEncodingException");
                } catch (JSONException e) {
                    ToastUtil.show(ConnectWifiActivity.this, "JSONException");
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Only the success callback is overridden. After a successful logout the flag is set and the
     * login is retried.
     */
    private void logout() {
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(PORTAL + "/portal/logout", new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                super.onSuccess(arg0, arg1, arg2);
                isLogout = true;
                authenticat();
            }

        });

    }

    /**
     * Maps the portal fields mac, id, serialno and userip into the auth.userOnlineWithDecrypt
     * request and sends it through ClientHelper. A response code of 100 means success. Any other
     * code, a parse error or an exception leads to the next candidate network.
     */
    private void authenticat2(HashMap<String, String> json) {
        try {

            Map<String, String> params = new HashMap<String, String>();
            params.put("method", "auth.userOnlineWithDecrypt");// 调用接口函数
            params.put("username", json.get("mac"));
            params.put("userId", json.get("id"));
            params.put("serialno", json.get("serialno"));
            params.put("mac", (json.get("mac")));
            params.put("ip", (json.get("userip")));
            // Changes only the caller's map, after params has already been built, so it affects
            // the logged JSON but not the request.
            json.put("username", Const.mac);
            Log.i("json", JsonUtil.toJsonString(json));
            String resultJson = ClientHelper.sendRequest(Urls.PRIRARIX_API, AUTHENTICATOR, DES_KEY, APP_ID,
                    JsonUtil.toJsonString(params));
            Log.i("认证返回", resultJson);
            try {
                JSONObject res = new JSONObject(resultJson);
                // optInt yields 0 when "code" is absent, which takes the failure branch.
                if (res.optInt("code") == 100) {
                    myHandler.sendEmptyMessage(6);
                } else {
                    connect_wifi();
                    ImageLoadUtil.load_img_big("drawable://" + R.drawable.icon_dacha, iv_wifi_cheak3);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                connect_wifi();

            }
        } catch (Exception e) {
            MyLog.i("Exception " + e);
            connect_wifi();
        }
    }

    /**
     * Final state: both network marks show success, the button to leave is shown and the spinner
     * is hidden.
     */
    private void setConnectSuccess() {
        tv_status.setText("成功连接网络");
        ImageLoadUtil.load_img_big("drawable://" + R.drawable.icon_dagou, iv_wifi_cheak3);
        ImageLoadUtil.load_img_big("drawable://" + R.drawable.icon_dagou, iv_wifi_cheak2);
        btn_go_index.setVisibility(View.VISIBLE);
        iv_wifi.setVisibility(View.VISIBLE);
        loading.setVisibility(View.GONE);
    }

    /**
     * Shared between message 3 on the UI thread and the timeout thread started in connect_wifi.
     */
    boolean wifi_status = false;

    /**
     * Builds the candidate list, keeps only names found in the current scan, creates
     * mWifiAutoConnectManager2 and starts connecting. Step 0 is marked done on entry.
     */
    private void send_getWIFI() {
        ImageLoadUtil.load_img_big("drawable://" + R.drawable.icon_dagou, iv_wifi_cheak0);
       mWifiList = new ArrayList<Wifi>();
        WifiAutoConnectManager mWifiAutoConnectManager = new WifiAutoConnectManager(
                mWifiManager);
        List<ScanResult> mmWifiList = mWifiAutoConnectManager.getWifiList();
        MyLog.i(response);
        ArrayList<Wifi> rows = new ArrayList<Wifi>();
        MyLog.i("获得 response = " + response);
        try {
            MyLog.i("msg" + rows);
        } catch (Exception e) {
            ToastUtil.show(this, "wifi获取失败");
            return;
        }
        // The candidate set is the single name given here.
        Wifi mWifi = new Wifi();
        mWifi.name = "Airport Free WiFi XM";
        rows.add(mWifi);
        // 只保留扫描结果中存在的候选 wifi
        for (int j = 0; j < rows.size(); j++) {
            // Each scan entry with a matching SSID adds the candidate again, so one name seen from
            // two access points appears twice in the list.
            for (int i = 0; i < mmWifiList.size(); i++) {
                if (mmWifiList.get(i).SSID.equals(rows.get(j).name)) {
                    mWifiList.add(rows.get(j));
                }
            }
        }
        // Must exist before connect_wifi below, which uses it.
        mWifiAutoConnectManager2 = new WifiAutoConnectManager2(mWifiManager);
        if (mWifiList.size() == 0) {
            ImageLoadUtil.load_img_big("drawable://" + R.drawable.icon_dacha, iv_wifi_cheak1);
        } else {
            ImageLoadUtil.load_img_big("drawable://" + R.drawable.icon_dagou, iv_wifi_cheak1);
        }
        // Runs even when mWifiList is empty, so connect_wifi posts -1 to show the empty state.
        connect_wifi();
    }

    /**
     * Removes a script redirect wrapper to get a bare URL, then returns CRequest.URLRequest's map
     * for it.
     */
    private HashMap<String, String> getData(String resonse) {
        String url = resonse.replace("<script>self.location.href='", "").replace("'</script>", "");
        Log.i("===", CRequest.UrlPage(url));
        return CRequest.URLRequest(url);
    }

    /**
     * 访问瑞捷接口
     */
    private String AUTHENTICATOR = "YOUR_AUTHENTICATOR";// auth接口授权码
    private String DES_KEY = "YOUR_DES_KEY";// 密钥
    private String APP_ID = "YOUR_APP_ID";

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Prevents a newer instance from being cleared by an older one being destroyed.
        if (instance == this) {
            instance = null;
        }
    }

    @Override
    protected void initData() {
    }
}
