package com.dralero.ctimsdkshort.managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dralero.ctimsdkshort.bean.CTIMContact;

/**
 * @desc user login session
 * 用户名保存在SharedPreferences中，密码只保存在内存中
 */
public class LoginSession {
    private static LoginSession instance = new LoginSession();
    private Context context = null;
    public CTIMContact contact = null;
    private String loginUser = null;
    private String loginPassword = null;

    private LoginSession() {
    }

    public synchronized static LoginSession getInstance() {
        if (instance.context == null) {
            instance.context = CTIMClient.getInstance().getContext();
        }
        return instance;
    }

    public void setLoginUser(String name) {

        if (name != null) {
            contact = new CTIMContact(name);
            loginUser = name;
            SharedPreferences settings = PreferenceManager
                    .getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = settings.edit();
            String keyname = "ctim.chat.loginuser";
            editor.putString(keyname, name);
            editor.apply();
        }
    }

    public String getLoginUser() {

        if (loginUser == null) {
            SharedPreferences settings = PreferenceManager
                    .getDefaultSharedPreferences(context);
            String keyname = "ctim.chat.loginuser";
            loginUser = settings.getString(keyname, "");
            contact = new CTIMContact(loginUser);

        }
        return loginUser;
    }

    public void setLoginPassword(String pwd) {

        if (pwd != null) {
            loginPassword = pwd;
            // 密码不落盘，并清除以前保存的明文密码
            SharedPreferences settings = PreferenceManager
                    .getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = settings.edit();
            String keyname = "ctim.chat.loginpwd";
            editor.remove(keyname);
            editor.apply();
        }

    }

    public String getLoginPassword() {
        if (loginPassword == null) {
            SharedPreferences settings = PreferenceManager
                    .getDefaultSharedPreferences(context);
            String keyPwd = "ctim.chat.loginpwd";
            loginPassword = settings.getString(keyPwd, "");
        }
        return loginPassword;
    }

    public void clearLoginUser() {

        try {
            loginUser = "";
            SharedPreferences settings = PreferenceManager
                    .getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = settings.edit();
            String keyname = "ctim.chat.loginuser";
            editor.putString(keyname, loginUser);
            editor.apply();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void clearLoginPassword() {

        try {
            loginPassword = "";
            SharedPreferences settings = PreferenceManager
                    .getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = settings.edit();
            String keyPwd = "ctim.chat.loginpwd";
            editor.putString(keyPwd, loginPassword);
            editor.apply();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
