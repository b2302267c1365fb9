/*
 * Singleton that loads the manifest-declared CTIMSetting subclasses once, on the first getInstance
 * call, and hands out the first of them.
 */
package com.dralero.ctimsdkshort.managers;

import android.content.Context;

import com.dralero.ctimsdkshort.exception.NoDefaultSettingException;

import java.util.List;

public class CTIMModuleManager {
    private static final Object instanceLock = new Object();
    private static CTIMModuleManager instance;
    /**
     * Static but filled in the constructor; contexts passed to later getInstance calls are
     * ignored.
     */
    private static List<CTIMSetting> settings;

    private CTIMModuleManager(Context context) {
        settings = SettingLoader.loadSettings(context);
    }

    public static CTIMModuleManager getInstance(Context context) {
        synchronized (instanceLock) {
            if (instance == null) {
                instance = new CTIMModuleManager(context);
            }
        }
        return instance;
    }

    /**
     * Throws NoDefaultSettingException when no setting class was loaded; with several, only index
     * 0 is returned.
     */
    public CTIMSetting getSetting() {
        if (settings.size() == 0) {
            throw new NoDefaultSettingException("请在Androidmainifest中填写设置类类名");
        }
        return settings.get(0);
    }
}
