/*
 * Reads and writes a private SharedPreferences file named by Keys.USERINFO. Every method fetches
 * the file from the given Context into the static field, and writes commit synchronously. Missing
 * keys read as 0, false, "" or the caller's default. Clearing a single key writes "" rather than
 * removing it, and logout_del overwrites only UID.
 */
package cn.com.ixdato.travel_second_phase.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesUtils {

    /**
     * Reassigned on every call, so it only holds the file fetched most recently.
     */
    private static SharedPreferences preferences;

    public static void putBooleanToSPMap(Context mContext, String key, boolean value) {
        preferences = mContext.getSharedPreferences(Keys.USERINFO, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putBoolean(key, value);
        // commit writes to disk synchronously on the calling thread; its boolean result is
        // ignored.
        edit.commit();
    }

    public static void putIntToSPMap(Context mContext, String key, int value) {
        preferences = mContext.getSharedPreferences(Keys.USERINFO, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putInt(key, value);
        edit.commit();
    }

    public static int getIntFromSPMap(Context mContext, String key) {
        preferences = mContext.getSharedPreferences(Keys.USERINFO, Context.MODE_PRIVATE);
        // Default 0, so a missing key and a stored 0 read the same.
        int value = preferences.getInt(key, 0);
        return value;
    }

    public static Boolean getBooleanFromSPMap(Context mContext, String key) {
        preferences = mContext.getSharedPreferences(Keys.USERINFO, Context.MODE_PRIVATE);
        // The primitive is autoboxed on return, so the Boolean is never null.
        boolean value = preferences.getBoolean(key, false);
        return value;
    }

    /**
     * 以键值对的形式存入手机储存信息
     *
     * @param mContext 上下文
     * @param key      key 查找的key
     * @param value    value 存入的值
     */
    public static void putValueToSPMap(Context mContext, String key, String value) {
        preferences = mContext.getSharedPreferences(Keys.USERINFO, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putString(key, value);
        edit.commit();
    }

    /**
     * 以键值对的形式读取手机储存信息
     *
     * @param mContext 上下文
     * @param key      要查找的key
     * @return String 返回查找的值
     */
    public static String getValueFromSPMap(Context mContext, String key) {
        // Stays null only when mContext is null; a missing key gives "".
        String result = null;
        if (mContext != null) {
            preferences = mContext.getSharedPreferences(Keys.USERINFO, Context.MODE_PRIVATE);
            result = preferences.getString(key, "");
        }
        return result;
    }

    public static String getValueFromSPMap(Context mContext, String key, String defaults) {
        String result = null;
        if (mContext != null) {
            preferences = mContext.getSharedPreferences(Keys.USERINFO, Context.MODE_PRIVATE);
            // A null mContext still returns null, ignoring defaults.
            result = preferences.getString(key, defaults);
        }
        return result;
    }

    /**
     * 清除用于的数据
     *
     * @param mContext
     */
    public static void clearSPMap(Context mContext) {
        preferences = mContext.getSharedPreferences(Keys.USERINFO, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        // Removes every key in the file, including UID, PASSWORD and LOGIN_STATE.
        edit.clear();
        edit.commit();
    }

    /**
     * 清除指定字段的数据
     *
     * @param mContext
     */
    public static void clearSpMap(Context mContext,
                                  String key) {
        // Stores "" instead of removing the key, so the getValueFromSPMap overload with defaults
        // returns "" here, not the default.
        putValueToSPMap(mContext,
                key,
                "");
    }

    /**
     * 退出登录，只清除用户账号以及值更新
     *
     * @param mContext
     */
    public static void logout_del(Context mContext) {

        // Only UID is overwritten, with "-1"; USERNAME, PASSWORD and the other keys keep their
        // values.
        putValueToSPMap(mContext,
                Keys.UID,
                "-1");
    }

    /**
     * USERINFO names the preferences file; the other constants are keys inside it.
     */
    public static class Keys {
        // 判断用户是否登录
        public static final String LOGIN_STATE = "login_state";
        // 用户帐号信息,文件名用键名称
        public static final String USERINFO = "userInfo";
        // 默认车牌
        public static final String CAR_NO_LIST = "car_no_list";
        // 用户id
        public static final String UID = "uid";
        // 用户账号
        public static final String USERNAME = "username";
        // 版本号
        public static final String VERSION = "version";

        public static final String PASSWORD = "password";

        public static final String TEL = "tel";

        public static final String TOPIC = "topic";

        public static final String NEET_PARK_NUM = "neet_park_num";
        public static final String END_NO = "end_no";

        public static final String NEET_IPORT = "neet_iport";
        public static final String WIFI_SSID = "wifissid";
        public static final String PARK_ID_NUM = "park_id_num";
    }
}
