/*
 * Runs the splash screen as a chain of initialization steps. onCreate sets up the services and the
 * device MAC, then registers steps that record the screen size, load the city list and load the
 * map settings. On a repeat launch with auto-login turned on, a further step signs the user in.
 * Each step writes its result into the shared TravelApplicationHelper singleton, and each
 * breakInitChain handler moves on to the next step, so one failing step does not stop the rest.
 * When the chain completes, initializationCompleted opens the intro pages on a first launch or
 * MainActivity otherwise, and a successful auto-login also fires two asynchronous requests, one of
 * which starts MQTT push.
 */
package cn.com.ixdato.travel;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Toast;

import cn.com.ixdato.travel.model.City;
import cn.com.ixdato.travel.model.Config;
import cn.com.ixdato.travel.model.MapConfig;
import cn.com.ixdato.travel.modules.more.Member;
import cn.com.ixdato.travel.modules.more.service.MemberService;
import cn.com.ixdato.travel.modules.more.service.MemberServiceImpl;
import cn.com.ixdato.travel.service.ConfigService;
import cn.com.ixdato.travel.service.ConfigServiceImpl;
import cn.com.ixdato.travel_second_phase.MainActivity;
import cn.com.ixdato.travel_second_phase.utils.Comment;
import cn.com.ixdato.travel_second_phase.utils.MyLog;
import cn.com.ixdato.travel_second_phase.utils.MyhttpClient;
import cn.com.ixdato.travel_second_phase.utils.ToastUtil;
import cn.com.ixdato.travel_second_phase.utils.mqtt.MyMqttSet;

import com.syledex.android.app.view.AppInitializationComponent;
import com.syledex.android.mvc.DefaultSplashActivity;
import com.syledex.core.android.log.LogUtils;
import com.syledex.core.android.utils.AndroidUtils;
import com.syledex.core.android.utils.StringUtils;
import com.google.gson.JsonSyntaxException;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.prirarix.sdkdemo.constant.Const;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity  extends DefaultSplashActivity implements TravelApplicationHelper.NetworkingListener {

	
	/**
	 * Shared application state that all four steps read and write.
	 */
	private TravelApplicationHelper helper;
	
	/**
	 * Holds the credentials for the login call, and is then replaced by the login result, which
	 * the code checks for null.
	 */
	private Member member;
	
	private View networkErrorTipView;
	
	private MemberService memberService;
	
	private ConfigService configService;
		
	private boolean listeningNetworState;
	
	/**
	 * Captured once in onCreate, before initializationCompleted marks the app as used, so it stays
	 * true for the whole of a first launch and decides both which steps run and which screen opens
	 * next.
	 */
	private boolean isFirstPlay;
	
	public static boolean isFirst = true;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_layout);	
		this.helper = TravelApplicationHelper.getInstance();
		this.memberService = new MemberServiceImpl();
		this.member = new Member();
		this.configService = new ConfigServiceImpl();
		this.networkErrorTipView = findViewById(R.id.network_error_tip_view);
		this.isFirstPlay = helper.isFirstUseThisApp();
        // A null MAC is replaced with an empty string so autoLogin passes a non-null value to
        // member.setMac.
        Const.mac = Comment.getMacAddress(this);
        if(Const.mac == null){
            Const.mac = "";
        }
		// Comes last in onCreate because the steps use the helper, memberService and configService
		// assigned above.
		initApplicationComponents();

	}
	
	
	private void initApplicationComponents(){
		// Steps are registered in this order; getCity comes before autoLogin, so any city id it
		// stores is the one send_follow and send_city later post.
		addInitializationComponent(this.getScreenParam);		
		//初始化完当前城市
		addInitializationComponent(this.getCity);
		//初始化完地图配置信息
		addInitializationComponent(this.getMapConfig);
		// On a first launch no login is attempted, whatever isAutoLogin returns.
		if(!this.isFirstPlay){
			if(this.helper.isAutoLogin()){
				//初始化完用户信息
				addInitializationComponent(this.autoLogin);
			}
		}
		// Called only after every step for this launch has been registered.
		initApplication();
	}

	
	@Override
	protected void initializationCompleted() {
		// Marks the app as used before branching; the branch reads the field captured in onCreate,
		// not the new flag, so a first launch still goes to StartPagesActivity.
		this.helper.flagHasUsedThisApp();
		if(isFirstPlay){
			startActivity(new Intent(this, StartPagesActivity.class));
		}else{
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
		}
		// Finishing removes the splash from the back stack, so Back from the next screen does not
		// return here.
		finish();
	}
	
	
	/**
	 * Copies the display's pixel width, pixel height and density dpi into the helper and reports
	 * success.
	 */
	private AppInitializationComponent getScreenParam = new AppInitializationComponent() {
		
		
		@Override
		public boolean performInitialization() {
			//获取屏幕参数
			DisplayMetrics metric = AndroidUtils.getDisplayMetrics(SplashActivity.this);  
			int width = metric.widthPixels;  
			int height = metric.heightPixels;  
			int densityDpi = metric.densityDpi;
			helper.setScreenWidth(width);
			helper.setScreenHeight(height);
			helper.setDpi(densityDpi);
			LogUtils.d("test","width = " + width + ", height = " + height + ", densityDpi = " + densityDpi);
			return true;
		}
		
		
		@Override
		public String getDescription() {
			return null;
		}
		
		@Override
		public void breakInitChain(Exception e) {
			// On an exception the chain moves on without storing screen values.
			performNextIntialization();
		}
	};
	
	
	/**
	 * Logs in with the stored username and password. A successful login goes on with the chain,
	 * whose end opens MainActivity, and starts the follow and city requests; a failed one opens
	 * MainActivity and finishes the splash screen itself.
	 */
	private AppInitializationComponent autoLogin = new AppInitializationComponent() {
		@Override
		public boolean performInitialization() {
			boolean success = false;
			String username = helper.getUsername();
			String password = helper.getPassword();
			// Login is attempted only when both a username and a password are stored; otherwise
			// member stays the empty object from onCreate, and the check below fails because it
			// repeats the emptiness tests.
			if(StringUtils.isNotEmpty(username) && StringUtils.isNotEmpty(password)){
				member.setUsername(username);
				member.setPassword(password);
				member.setMac(Const.mac);
				
				// A null result sends the flow to the failure branch below.
				member = memberService.login(member,SplashActivity.this);
			}
			if(member != null && StringUtils.isNotEmpty(username) && StringUtils.isNotEmpty(password)){
				success = true;
				// Copies the stored password onto the returned member before it becomes the
				// helper's login member.
				member.setPassword(helper.getPassword());
				helper.setLoginMember(member);
				// The id must be a String here; any other type throws ClassCastException.
				helper.setMemberId((String) member.getId());
				helper.setTel(member.getTel());
                // Both requests are asynchronous. They run only after a non-null member result.
                send_follow();
                send_city();
			}else{
				LogUtils.d("test","auto login failed");
                startActivity(new Intent(SplashActivity.this, MainActivity.class));
                SplashActivity.this.finish();
			}

			return success;
		}
		
		@Override
		public String getDescription() {
			return null;
		}
		
		@Override
		public void breakInitChain(Exception e) {
			// The chain continues whatever the exception message is, empty or not, known or
			// not. InvalidUsernameException shows the same text as
			// TelNotRegisteredException.
			String msg = e.getMessage();
			if(!StringUtils.isEmpty(msg)){
				if(msg.equals("TelNotRegisteredException")){
					Toast.makeText(SplashActivity.this, getString(R.string.tel_not_registered), Toast.LENGTH_SHORT).show();
				}else if(msg.equals("InvalidUsernameException")){
					Toast.makeText(SplashActivity.this, getString(R.string.tel_not_registered), Toast.LENGTH_SHORT).show();
				}else if(msg.equals("InvalidPasswordException")){
					Toast.makeText(SplashActivity.this, getString(R.string.invalid_password_alert), Toast.LENGTH_SHORT).show();
				}
			}
			performNextIntialization();
		}
	};

	
	/**
	 * Loads the configured cities and picks the current one; it returns true whether or not any
	 * city was found.
	 */
	private AppInitializationComponent getCity = new AppInitializationComponent() {
		
		
		@Override
		public boolean performInitialization() {
			//获取城市
			Config config = configService.getConfig();
			if(config != null){
				List<City> cities = config.getCities();
				// A null or empty list leaves the helper's cities and current city untouched.
				if(cities != null && cities.size() != 0){
					helper.setCities(cities);
					// Example: a single city with id 7 is stored as both the city id and the
					// current city, replacing any earlier choice.
					if(cities.size() == 1){
						//如果只有1个城市时则直接进入该城市，并记录这个选择
						City city = cities.get(0);
						helper.setCityId(city.getId());
						helper.setCurrentCity(city);
					}else{
						//否则按已记录的城市ID匹配当前城市
						for(City city : cities){
							// Example: with cities of ids 3 and 5 and a stored id of 5, the second
							// city becomes current; when no id matches, the current city is left
							// as it was.
							if(helper.getCityId() == city.getId()){
								helper.setCurrentCity(city);
								break;
							}
						}
					}
				}
			}
			return true;
		}
		
		
		@Override
		public String getDescription() {
			return null;
		}
		
		@Override
		public void breakInitChain(Exception e) {
			performNextIntialization();
		}
	};
	
	
	/**
	 * Stores the map configurations when the service returns a list; a null result keeps whatever
	 * the helper already holds.
	 */
	private AppInitializationComponent getMapConfig = new AppInitializationComponent() {
		
		
		@Override
		public boolean performInitialization() {
			//初始化完地图配置信息
			List<MapConfig> mapConfigs = configService.queryMapConfigs();
			if(mapConfigs != null){
				helper.setMapConfigs(mapConfigs);
			}
			return true;
		}
		
		
		@Override
		public String getDescription() {
			return null;
		}
		
		@Override
		public void breakInitChain(Exception e) {
			performNextIntialization();
		}
	};
	
	/**
	 * Shows the same login-error toasts as autoLogin's breakInitChain but does not continue any
	 * chain; messages other than the three known names show nothing.
	 */
	protected void handleUnknownException(Exception e) {
		String msg = e.getMessage();
		if(!StringUtils.isEmpty(msg)){
			if(msg.equals("TelNotRegisteredException")){
				Toast.makeText(SplashActivity.this, getString(R.string.tel_not_registered), Toast.LENGTH_SHORT).show();
			}else if(msg.equals("InvalidUsernameException")){
				Toast.makeText(SplashActivity.this, getString(R.string.tel_not_registered), Toast.LENGTH_SHORT).show();
			}else if(msg.equals("InvalidPasswordException")){
				Toast.makeText(SplashActivity.this, getString(R.string.invalid_password_alert), Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	

	private void showNetworkUnavailableTip(){
		this.networkErrorTipView.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void networkingChanged(boolean available) {
		initApplicationComponents();
	}
	/**
	 * Posts the current city id as cityid; the response is only logged, and a failure only shows a
	 * network-error toast.
	 */
	private void send_city() {
		RequestParams params = new RequestParams();
		params.put("cityid", String.valueOf(helper.getCityId()));
		MyhttpClient.post(SplashActivity.this, "/api/sendCurrentCity.shtml",
				params, new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						super.onFailure(statusCode, headers, responseBody, error);
						ToastUtil.show(SplashActivity.this,
								getResources().getString(R.string.network_error));

					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						super.onSuccess(statusCode, headers, responseBody);
						try {
							String response = new String(responseBody, "UTF-8");
							MyLog.i("城市切换返回", response);

						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						} catch (JsonSyntaxException e) {
							MyLog.i("json解析错误", e.toString());

						}

					}

				}

		);

	}
	private void start_service() {
		
	}
    /**
     * Fetches the topics followed for the current city and, on status 200, hands them to MQTT
     * push.
     */
    private void send_follow() {
        RequestParams params = new RequestParams();
        params.put("uuid", helper.getUuid());
        params.put("v", "1");
        params.put("devicetype", "3");
        params.put("cityId", String.valueOf(helper.getCityId()));
        // 发送请求
        MyhttpClient.post(SplashActivity.this, "/api/follow/query.shtml", params,
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                          Throwable error) {
                        super.onFailure(statusCode, headers, responseBody, error);
                        ToastUtil.show(SplashActivity.this,
                                getResources().getString(R.string.network_error));

                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        super.onSuccess(statusCode, headers, responseBody);
                        try {
                            // 将Response response转换成string
                            String response = new String(responseBody, "UTF-8");
                            MyLog.i("验证码发送返回", response);
                            JSONObject json = new JSONObject(response);

                            // Any other status leaves push untouched; a missing status key throws
                            // JSONException, which is caught below.
                            if (json.getInt("status") == 200) {
                                ArrayList<String> list = new ArrayList<>();
                                JSONArray jslist = json
                                        .getJSONArray("recordset");
                                // Example: a recordset of [{"id":"a"},{"id":"b"}] gives the topic
                                // list [a, b]; an entry without an id throws JSONException and
                                // drops the whole list.
                                for (int i = 0; i < jslist.length(); i++) {
                                    String topic = (String) jslist
                                            .getJSONObject(i).getString("id");
                                    list.add(topic);
                                }
                                // set_mark receives the topics and the phone number stored by
                                // autoLogin, and it runs before start_PushService.
                                MyMqttSet.set_mark(SplashActivity.this, list, helper.getTel());
                                MyMqttSet.start_PushService(SplashActivity.this);
                            }


                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        } catch (JsonSyntaxException e) {
                            MyLog.i("json解析错误", e.toString());

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }

        );
    }

}
