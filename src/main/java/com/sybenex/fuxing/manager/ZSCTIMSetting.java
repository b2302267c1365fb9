/*
 * Supplies the IM SDK's settings by overriding CTIMSetting. The app id and key are fixed. Each
 * server setting is looked up in private preferences on every call and falls back to the base
 * class value when its key is missing.
 */
package com.sybenex.fuxing.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.dralero.ctimsdkshort.managers.CTIMClient;
import com.dralero.ctimsdkshort.managers.CTIMSetting;

/**
 * IM SDK设置（AndroidManifest中meta-data值为ctimModule）。
 * 服务器地址读取SharedPreferences "ctim_setting"，未设置时使用CTIMSetting的默认值
 */
public class ZSCTIMSetting extends CTIMSetting {

    private static final String PREFS = "ctim_setting";

    private SharedPreferences prefs() {
        // Needs CTIMClient to already hold a context; the preferences are fetched again on each
        // call rather than cached.
        return CTIMClient.getInstance().getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    @Override
    public String appID() {
        return "fuxing";
    }

    @Override
    public String appkey() {
        return "fuxing-key";
    }

    @Override
    public String xmppHost() {
        return prefs().getString("xmpp_host", super.xmppHost());
    }

    @Override
    public int xmppPort() {
        // xmpp_port has to be saved as an int, because getInt on a value stored as a string throws
        // ClassCastException.
        return prefs().getInt("xmpp_port", super.xmppPort());
    }

    @Override
    public String xmppServiceName() {
        return prefs().getString("xmpp_service", super.xmppServiceName());
    }

    @Override
    public String mainServerUrl() {
        return prefs().getString("main_server_url", super.mainServerUrl());
    }

    @Override
    public String bizServerUrl() {
        return prefs().getString("biz_server_url", super.bizServerUrl());
    }
}
