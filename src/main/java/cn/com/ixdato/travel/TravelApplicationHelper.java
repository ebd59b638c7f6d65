/*
 * Holds app-wide state in one shared instance: login flags and credentials, the chosen city,
 * device and push registration, screen metrics, weather, map configs and the signed-in member.
 * setApplication builds a KaKaApplicationPreference from the inherited context and loads the saved
 * values. After that, setters for saved fields update both the field and the preference store.
 * Screen size, cities, weather and the login member live only in memory and are lost when the
 * process ends. Network changes reported to the base class are passed on to each registered
 * NetworkingListener. It also builds folder and picture paths under external storage.
 */
package cn.com.ixdato.travel;

import android.app.Application;
import android.os.Environment;

import cn.com.ixdato.travel.model.City;
import cn.com.ixdato.travel.model.MapConfig;
import cn.com.ixdato.travel.modules.more.Member;
import cn.com.ixdato.travel.modules.weather.Weather;

import com.syledex.core.android.app.KaKaApplicationPreference;
import com.syledex.core.android.lang.KaKaApplicationHelper;
import com.syledex.core.android.log.LogUtils;
import com.syledex.core.android.utils.AndroidUtils;
import com.syledex.core.android.utils.ApplicationUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 应用程序配置类
 */
public class TravelApplicationHelper extends KaKaApplicationHelper {
	
	private static final String TAG = TravelApplicationHelper.class.getName();
	
	private boolean savePassword;//记住密码

	private String username;
	
	private String password;//存在本地
	
	private boolean saveUsername;//记住用户名
	
	private boolean isAutoLogin;//主面页面是否自动登录
	
	/**
	 * Reads the in-memory copy, which initApplicationParam loads from AUTO_LOGIN_KEY with a
	 * default of false.
	 */
	public boolean isAutoLogin() {
		return isAutoLogin;
	}

	public void setAutoLogin(boolean isAutoLogin) {
		this.isAutoLogin = isAutoLogin;
		// Every persisting setter writes through to preferences at once. That is how the value
		// survives a restart and is read back by initApplicationParam. preferences is only created
		// in setApplication, so these setters need setApplication to have run first.
		preferences.saveBoolean(AUTO_LOGIN_KEY, isAutoLogin);
	}

	public boolean isSaveUsername() {
		return saveUsername;
	}

	public void setSaveUsername(boolean saveUsername) {
		this.saveUsername = saveUsername;
		preferences.saveBoolean(SAVE_USERNAME_KEY, saveUsername);
	}

	public boolean isSavePassword() {
		return savePassword;
	}

	public void setSavePassword(boolean savePassword) {
		this.savePassword = savePassword;
		preferences.saveBoolean(SAVE_PASSWORD_KEY, savePassword);
	}

	//在登录成功之后保存是哪个登陆者在使用本设备
	private final String MEMBER_ID_KEY = "id";
	/**
	 * These strings are the names stored on the device. Renaming one makes values saved under the
	 * old name unreadable, and the getter falls back to its default.
	 */
	private final String USERNAME_KEY = "username";
	private final String PASSWORD_KEY = "psw";
	private final String TEL_KEY = "tel";
	private String AUTO_LOGIN_KEY = "isAutologin";
	private String SAVE_USERNAME_KEY = "saveUsername";
	private String SAVE_PASSWORD_KEY = "savePassword";
	private String CITY_KEY = "cityId";
	
	private String memberId;
	private String tel;//电话
	
	private String exception;
	
	/**
	 * Numeric city codes. cityId falls back to 1 when nothing is saved, so a first launch starts
	 * with the same value as XM_CODE.
	 */
	public static final int XM_CODE = 1;
	public static final int FZ_CODE = 2;
	public static final int WYS_CODE = 3;
	public static final int GZS_CODE = 4;
	private int cityId;//选择的城市id
	
	private int currentMenuSelection;//当前会员中心选中的菜单位置
	
	/**
	 * A plain ArrayList iterated in setOnlineMode. A listener that adds or removes listeners from
	 * inside networkingChanged would break that iteration with a ConcurrentModificationException.
	 */
	private List<NetworkingListener> networkingListeners = new ArrayList<NetworkingListener>();
	
	private int notificationId;//通知编号
	
	private final String REGISTER_DEVICE_KEY = "register_key";
	private final String ALLOW_PUSH_KEY = "allow_push";
	
	private int systemVersion;
	
	private int screenWidth;
	private int screenHeight;
	private int dpi;
	
	private boolean hasRegisterDevice;//当前设备是否已经注册成功
	
	private boolean allowPush;
	
	private List<MapConfig> mapConfigs = new ArrayList<MapConfig>();
	
	private String uuid;
	
	/**
	 * isLogin depends only on this being non-null. The field is never saved, so after a process
	 * restart the user counts as logged out until it is set again.
	 */
	private Member loginMember = null;//当前登录会员
	
	private KaKaApplicationPreference preferences;
	
	/**
	 * Created eagerly when the class loads. The public constructor can still make other instances,
	 * and those do not share this state.
	 */
	private static TravelApplicationHelper instance = new TravelApplicationHelper();
	
	private List<City> cities;// 所有支持的城市
	
	private City currentCity;//当前选择城市
	
	private Weather currentWeather;
	
	private String buildVersion;//编译版本号
	
	/**
	 * 构造方法，通常通过getInstance获取单例
	 */
	public TravelApplicationHelper() {
		
	}
 	
	public static TravelApplicationHelper getInstance(){
		return instance;
	}
	
	@Override
	public void setApplication(Application app){
		// super runs first because initApplicationParam reads the inherited context field.
		super.setApplication(app);
		initApplicationParam();
	}
	
	
	private void initApplicationParam(){
		// Defaults when nothing is saved: city 1, push allowed, auto-login and both remember flags
		// off, username and password empty, notification id 1.
		preferences = new KaKaApplicationPreference(context);
		cityId = preferences.getInt(CITY_KEY, 1);
		uuid = AndroidUtils.getUUID(context);
		LogUtils.d("test", "uuid:" + uuid);
		systemVersion = AndroidUtils.getSDKVersion();
		hasRegisterDevice = preferences.getBoolean(REGISTER_DEVICE_KEY, false);
		allowPush = preferences.getBoolean(ALLOW_PUSH_KEY, true);
		isAutoLogin = preferences.getBoolean(AUTO_LOGIN_KEY, false);
		saveUsername = preferences.getBoolean(SAVE_USERNAME_KEY, false);
		savePassword = preferences.getBoolean(SAVE_PASSWORD_KEY, false);
		username = preferences.getString(USERNAME_KEY, "");
		password = preferences.getString(PASSWORD_KEY,"");
		notificationId = preferences.getInt(NOTIFICATION_ID_KEY, 1);
	}
	
	/**
	 * 添加网络监听器
	 * @param listener
	 */
	public void addNetworkingListener(NetworkingListener listener){
		networkingListeners.add(listener);
	}
	
	/**
	 * 移除监听器
	 * @param listener
	 */
	public void removeNetworkingListener(NetworkingListener listener){
		networkingListeners.remove(listener);
	}
	
	public boolean isHasRegisterDevice() {
		return hasRegisterDevice;
	}

	public void setHasRegisterDevice(boolean hasRegisterDevice) {
		this.hasRegisterDevice = hasRegisterDevice;
		preferences.saveBoolean(REGISTER_DEVICE_KEY, hasRegisterDevice);
	}
	
	public String getAppVersion(){
		// Asked of ApplicationUtils on each call rather than cached.
		return ApplicationUtils.getInstance(context).getAppVersionName();
	}
	
	public boolean isAllowPush() {
		return allowPush;
	}

	public void setAllowPush(boolean allowPush) {
		this.allowPush = allowPush;
		preferences.saveBoolean(ALLOW_PUSH_KEY, allowPush);
	}

	public int getSystemVersion() {
		return systemVersion;
	}

	/**
	 * Overrides the SDK level read in initApplicationParam, in memory only.
	 */
	public void setSystemVersion(int systemVersion) {
		this.systemVersion = systemVersion;
	}

	public int getScreenWidth() {
		return screenWidth;
	}

	public void setScreenWidth(int screenWidth) {
		this.screenWidth = screenWidth;
	}

	public int getScreenHeight() {
		return screenHeight;
	}

	public void setScreenHeight(int screenHeight) {
		this.screenHeight = screenHeight;
	}

	public int getDpi() {
		return dpi;
	}

	public void setDpi(int dpi) {
		this.dpi = dpi;
	}
	public List<MapConfig> getMapConfigs() {
		return mapConfigs;
	}

	/**
	 * Replaces the list reference, so a caller that still holds the old list sees no further
	 * changes.
	 */
	public void setMapConfigs(List<MapConfig> mapConfigs) {
		this.mapConfigs = mapConfigs;
	}
	public Member getLoginMember() {
		return loginMember;
	}

	public void setLoginMember(Member loginMember) {
		this.loginMember = loginMember;
	}
	
	public String getMemberId() {
		return memberId;
	}
	
	public String getException() {
		return exception;
	}

	/**
	 * Saved under MEMBER_ID_KEY, but initApplicationParam does not read that key back into the
	 * field.
	 */
	public void setMemberId(String memberId) {
		this.memberId = memberId;
		preferences.saveString(MEMBER_ID_KEY, memberId);
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
		preferences.saveString(USERNAME_KEY, username);
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
		preferences.saveString(PASSWORD_KEY, password);
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
		preferences.saveString(TEL_KEY, tel);
	}

	//退出登录
	public void qutitPresreence(){
		// Logout clears the saved password and username and turns auto-login off. The saveUsername
		// and savePassword flags and loginMember are left as they are.
		setPassword("");
		setUsername("");
		setAutoLogin(false);
	}
	
	//是否登录
	public boolean isLogin() {
		return ((loginMember != null));
	}
	
	public String getUuid() {
		return uuid;
	}

	public int getCurrentMenuSelection() {
		return currentMenuSelection;
	}

	public void setCurrentMenuSelection(int currentMenuSelection) {
		this.currentMenuSelection = currentMenuSelection;
	}
	
	public int getCityId() {
		return cityId;
	}

	/**
	 * Only the id is saved. currentCity is not touched here, so a caller changing city keeps
	 * cityId and currentCity in step itself.
	 */
	public void setCityId(int cityId) {
		this.cityId = cityId;
		preferences.saveInt(CITY_KEY, cityId);
		
		
	}

	public List<City> getCities() {
		return cities;
	}

	public void setCities(List<City> cities) {
		this.cities = cities;
	}

	public City getCurrentCity() {
		return currentCity;
	}

	public void setCurrentCity(City currentCity) {
		this.currentCity = currentCity;
	}
	
	public String getCurrentCityName(){
		// Returns an empty string rather than null while no city has been chosen.
		return currentCity == null ? "" : currentCity.getName();
	}

	public Weather getCurrentWeather() {
		return currentWeather;
	}

	public void setCurrentWeather(Weather currentWeather) {
		this.currentWeather = currentWeather;
	}

	/**
	 * Starts as an empty list, so getForcastWeatherList returns a non-null list until the setter
	 * replaces it, possibly with null.
	 */
	private List<Weather> forcastWeatherList = new ArrayList<Weather>();
	

	public List<Weather> getForcastWeatherList() {
		return forcastWeatherList;
	}

	public void setForcastWeatherList(List<Weather> forcastWeatherList) {
		this.forcastWeatherList = forcastWeatherList;
	}

	private final String NOTIFICATION_ID_KEY = "nofitication_id";
	
	public int getNotificationId() {
		return notificationId;
	}

	public void setNotificationId(int notificationId) {
		this.notificationId = notificationId;
		preferences.saveInt(NOTIFICATION_ID_KEY, notificationId);
	}
	
	public boolean isFirstUseThisApp(){
		// The TravelApplication class name is the preference key. An absent key reads as true,
		// meaning first use, until flagHasUsedThisApp stores false.
		return preferences.getBoolean(TravelApplication.class.getName(), true);
	}
	
	private static final String AIRPORT_AIRLINE_UPDATE_TIME_KEY = "airport_airline_update_time_key";
	
	public void setAirportAirlineUpdateTime(long milseconds){
		preferences.saveLong(AIRPORT_AIRLINE_UPDATE_TIME_KEY, milseconds);
	}
	
	public long getAirportAirlineUpdateTime(){
		// Returns 0 when no update time has ever been saved.
		return preferences.getLong(AIRPORT_AIRLINE_UPDATE_TIME_KEY, 0L);
	}
	
	public void flagHasUsedThisApp(){
		preferences.saveBoolean(TravelApplication.class.getName(), false);
	}
	
	/**
	 * 当网络连接发生变化之后调用
	 * 改变网络状态时调用
	 */
	@Override
	public void setOnlineMode(boolean isOnlineMode) {
		// The base class records the mode first, then each listener receives the same flag in the
		// order it was added.
		super.setOnlineMode(isOnlineMode);
		for (NetworkingListener networkingListener : networkingListeners) {
			networkingListener.networkingChanged(isOnlineMode);
		}
	}
	
	public static interface NetworkingListener{
		
		public void networkingChanged(boolean isOnlineMode);
	}

	public String getBuildVersion() {
		return buildVersion;
	}

	public void setBuildVersion(String buildVersion) {
		this.buildVersion = buildVersion;
	}
	
	/**
	 * 获取文件路径
	 * @return
	 */
	public String getPictureFilePath(){
		// Built as folder path + "/" + current millis + ".jpg". For example, millis 1000 gives
		// ".../image/1000.jpg". Two calls in the same millisecond return the same name.
		StringBuffer sb = new StringBuffer();
		sb.append(getFolderPath("image")).append("/");
		sb.append(System.currentTimeMillis()).append(".jpg");
		LogUtils.d(TAG, "path : " + sb.toString());
		return sb.toString();
	}
	
	public String getFolderPath(String folder){
		// Placed directly under the external storage root. mkdir creates only the last level and
		// its result is not checked, so the path is returned whether or not the folder exists.
		String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + folder;
		File file = new File(path);
		if(!file.exists()){
			file.mkdir();
		}
		return path;
	}
}
