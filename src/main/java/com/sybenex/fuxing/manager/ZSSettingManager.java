/*
 * Keeps one process-wide settings object whose EnvirInfo holds build details and the API and web
 * server addresses, and stores it as JSON in SharedPreferences. On first use getInstance loads the
 * stored copy through getData, falls back to a new instance when nothing comes back, and resets
 * EnvirInfo to defaults when the stored VERSION_CODE is below 1. setEnvirInfo replaces the
 * settings and writes the whole manager back with saveData, so later launches read the updated
 * values.
 */
package com.sybenex.fuxing.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.sybenex.fuxing.FuxingApplication;
import com.sybenex.fuxing.utils.ZSLog;

/**
 * app配置管理
 */
public class ZSSettingManager {
    /**
     * The same string is both the SharedPreferences file name and the key of the single JSON entry
     * in it, so saveData and getData must use it identically.
     */
    private static String FILENAME_AND_KEY = "ZSSettingManager";//存放本地取出值的标识关键字
    private static final String TAG = ZSSettingManager.class.getName();
    /**
     * 当前app运行环境信息
     */
    private EnvirInfo mEnvirInfo = new EnvirInfo();

    /**
     * Public plain fields so the whole object is written and read as part of the manager's JSON;
     * the initial values are what a fresh instance or a reset gets.
     */
    public static class EnvirInfo {
        public boolean DEBUG = false;
        public String APPLICATION_ID = "com.sybenex.fuxing";
        public String BUILD_TYPE = "release";
        public String FLAVOR = "pre";
        public int VERSION_CODE = 1;
        public String VERSION_NAME = "0.5.0";
        public String APP_CHANNEL = "revival";
        //接口服务器配置信息
        public String SERVER_SCHEME = "https://";
        public String SERVER_HOST = "pre-api.example";
        public String SERVER_PORT = "";

        //h5服务器配置信息
        public String WEB_SERVER_SCHEME = "https://";
        public String WEB_SERVER_HOST = "pre-web.example";
        public String WEB_SERVER_PORT = "";

        public String getHOST() {
            StringBuilder builder = new StringBuilder();
            builder.append(SERVER_SCHEME).append(SERVER_HOST);
            if (!TextUtils.isEmpty(SERVER_PORT)) {
                builder.append(":").append(SERVER_PORT);
            }
            return builder.toString();
        }

        /**
         * Same rule as getHOST, applied to the web server fields.
         */
        public String getHOST_WEB() {
            StringBuilder builder = new StringBuilder();
            builder.append(WEB_SERVER_SCHEME).append(WEB_SERVER_HOST);
            if (!TextUtils.isEmpty(WEB_SERVER_PORT)) {
                builder.append(":").append(WEB_SERVER_PORT);
            }
            return builder.toString();
        }
    }

    /**
     * 单例管理（内存同步），网络，URl配置等信息缓存工具
     * 保证全局对象的唯一性与同步性
     */
    private static volatile ZSSettingManager mMySetting = null;

    public static ZSSettingManager getInstance() {
        // Unlocked check so calls after the first skip the lock; mMySetting is volatile, so other
        // threads see the instance once it is assigned.
        if (mMySetting == null) {
            synchronized (ZSSettingManager.class) {
                // Rechecked inside the lock so only the first thread through reads preferences.
                ZSSettingManager setting = mMySetting == null ? getData() : mMySetting;
                if (setting == null) {//当本地未有设置值，用默认值
                    setting = new ZSSettingManager();
                } else {
                    ZSLog.i(TAG + "==getInstance,本地有值，判断本地的值的版本号与当前app的版本号是否相同");
                    // A stored version code below 1 counts as outdated; setEnvirInfo both swaps in
                    // defaults and writes them back to preferences.
                    if (setting.getEnvirInfo().VERSION_CODE < 1) {
                        ZSLog.i(TAG + "==getInstance,小于当前版本，进行清空配置操作");
                        setting.setEnvirInfo(new EnvirInfo());
                    }
                }
                // Published only after the version check, so no caller receives outdated stored
                // settings.
                mMySetting = setting;
            }
        }
        return mMySetting;
    }

    public EnvirInfo getEnvirInfo() {
        // Rebuilds defaults if the field was set to null, for example through setEnvirInfo(null).
        mEnvirInfo = mEnvirInfo == null ? new EnvirInfo() : mEnvirInfo;
        return mEnvirInfo;
    }

    /**
     * Only this method triggers a save, so changes made directly on the fields of getEnvirInfo()
     * are persisted only when setEnvirInfo is next called.
     */
    public void setEnvirInfo(EnvirInfo envirInfo) {
        mEnvirInfo = envirInfo;
        saveData();
    }

    /**
     * 保存数据更新的数据，不然下次直接读取，则读取到的没有更新
     */
    private void saveData() {
        SharedPreferences localSharedPrefences = FuxingApplication.getInstance().getSharedPreferences(FILENAME_AND_KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor localEditor = localSharedPrefences.edit();
        // Serializes the whole manager, including mEnvirInfo, into one JSON string.
        localEditor.putString(FILENAME_AND_KEY, JsonManager.toJson(this));
        // commit writes synchronously and returns success; the result is only logged.
        boolean isEditorSucc = localEditor.commit();
        ZSLog.i(TAG + "saveData,JsonManager.toJson(this)-->" + JsonManager.toJson(this) + ",isEditorSucc-->" + isEditorSucc);

    }

    /**
     * 读取数据
     */
    private static ZSSettingManager getData() {
        SharedPreferences localSharedPrefences = FuxingApplication.getInstance().getSharedPreferences(FILENAME_AND_KEY, Context.MODE_PRIVATE);
        String jjbsetingStr = localSharedPrefences.getString(FILENAME_AND_KEY, null);
        ZSLog.i(TAG + "getData,jjbsetingStr-->" + jjbsetingStr);
        // getInstance treats a null result here as nothing stored.
        return JsonManager.fromJson(jjbsetingStr, ZSSettingManager.class);

    }

    private ZSSettingManager() {

    }
}
