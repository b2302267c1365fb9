/*
 * Process-wide holder of the logged-in user name and password. The user name is cached in memory
 * and mirrored to the default SharedPreferences under "ctim.chat.loginuser"; the password is kept
 * in memory, and setting it removes any stored "ctim.chat.loginpwd" value. Getters fall back to
 * preferences on first read. The context comes from CTIMClient, so it is only available once
 * CTIMClient.init has run.
 */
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
    /**
     * Created eagerly; its context is filled in lazily by getInstance.
     */
    private static LoginSession instance = new LoginSession();
    private Context context = null;
    /**
     * Rebuilt whenever the user name is set or first loaded from preferences.
     */
    public CTIMContact contact = null;
    private String loginUser = null;
    private String loginPassword = null;

    private LoginSession() {
    }

    public synchronized static LoginSession getInstance() {
        // If called before CTIMClient.init the context stays null, and the next call tries again.
        if (instance.context == null) {
            instance.context = CTIMClient.getInstance().getContext();
        }
        return instance;
    }

    public void setLoginUser(String name) {

        // A null name is ignored; apply writes to disk asynchronously.
        if (name != null) {
            contact = new CTIMContact(name);
            loginUser = name;
            SharedPreferences settings = PreferenceManager
                    .getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("ctim.chat.loginuser", name);
            editor.apply();
        }
    }

    public String getLoginUser() {

        // On first read a missing entry yields "", and the contact is built from that empty name.
        if (loginUser == null) {
            SharedPreferences settings = PreferenceManager
                    .getDefaultSharedPreferences(context);
            loginUser = settings.getString("ctim.chat.loginuser", "");
            contact = new CTIMContact(loginUser);

        }
        return loginUser;
    }

    public void setLoginPassword(String pwd) {

        if (pwd != null) {
            // A null password is ignored and leaves any earlier value in place.
            loginPassword = pwd;
            // 密码不落盘，并清除以前保存的明文密码
            SharedPreferences settings = PreferenceManager
                    .getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = settings.edit();
            editor.remove("ctim.chat.loginpwd");
            editor.apply();
        }

    }

    public String getLoginPassword() {
        // Reads the key that setLoginPassword removes, so a fresh process normally gets "" here.
        if (loginPassword == null) {
            SharedPreferences settings = PreferenceManager
                    .getDefaultSharedPreferences(context);
            loginPassword = settings.getString("ctim.chat.loginpwd", "");
        }
        return loginPassword;
    }

    public void clearLoginUser() {

        try {
            // Uses "" rather than null so the getter does not reload the old value from
            // preferences; contact is left unchanged.
            loginUser = "";
            SharedPreferences settings = PreferenceManager
                    .getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("ctim.chat.loginuser", loginUser);
            editor.apply();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void clearLoginPassword() {

        try {
            // Also "" rather than null, so getLoginPassword returns empty without reading
            // preferences.
            loginPassword = "";
            SharedPreferences settings = PreferenceManager
                    .getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("ctim.chat.loginpwd", loginPassword);
            editor.apply();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
