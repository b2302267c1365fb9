/*
 * Finds setting classes declared as manifest meta-data entries whose value is the string
 * "ctimModule", treating each entry's key as a fully qualified class name, and instantiates each
 * one reflectively through its no-argument constructor. CTIMModuleManager calls loadSettings once
 * and uses the first result.
 */
package com.dralero.ctimsdkshort.managers;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

final class SettingLoader {

    public static List<CTIMSetting> loadSettings(Context context) {
        List<String> settingClassNames = readSettingClassNames(context);

        List<CTIMSetting> settingList = new ArrayList<>();
        for (int i = 0; i < settingClassNames.size(); i++) {
            String settingClassName = settingClassNames.get(i);
            CTIMSetting setting = null;
            // A class that is missing or cannot be instantiated is printed and skipped, while a
            // class that is not a CTIMSetting throws an uncaught RuntimeException that stops the
            // whole load.
            try {
                Class settingClass = Class.forName(settingClassName);
                Object object = settingClass.newInstance();
                if (object instanceof CTIMSetting) {
                    setting = (CTIMSetting) object;
                    settingList.add(setting);
                } else {
                    throw new RuntimeException("设置类不是CTIMSetting的子类，请检查设置");
                }
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return settingList;
    }

    /**
     * 获取设置类名，读取meta-data
     *
     * @param context 上下文
     * @return 返回设置类的类名（带包名）
     */
    private static List<String> readSettingClassNames(Context context) {
        List<String> settingClassNames = new ArrayList<>();
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);
            // No meta-data gives an empty list, which makes CTIMModuleManager.getSetting throw.
            if (appInfo.metaData == null) {
                return settingClassNames;
            }
            for (String key : appInfo.metaData.keySet()) {
                // Non-string meta-data values come back null from getString and are skipped; list
                // order follows the Bundle's key iteration.
                String type = appInfo.metaData.getString(key);
                if (type != null && type.equals("ctimModule")) {
                    settingClassNames.add(key);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // A failed package lookup is printed and yields an empty list.
            e.printStackTrace();
        }
        return settingClassNames;
    }
}
