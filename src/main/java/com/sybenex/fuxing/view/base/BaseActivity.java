/*
 * Base activity for the app's screens. On create, it adds itself to the application's activity
 * list, registers with EventBus, builds a non-cancelable loading dialog and reports app start to
 * the push agent. On destroy, it undoes the registration and list entry and dismisses the dialog.
 * Back presses go through back(), and resume and pause are forwarded to analytics. Messages posted
 * to mUIHandler run on the main thread and reach handleMessage, which subclasses override.
 */
package com.sybenex.fuxing.view.base;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;

import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.sybenex.fuxing.FuxingApplication;
import com.sybenex.fuxing.api.bean.MsgEvent;
import com.sybenex.fuxing.manager.DimensionManagerActivity;
import com.sybenex.fuxing.manager.ZSIMManager;
import com.sybenex.fuxing.utils.ZSLog;
import com.sybenex.fuxing.utils.ZSToast;
import com.sybenex.fuxing.utils.ZYSYUtils;
import com.sybenex.fuxing.widget.LoadingProgressDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class BaseActivity extends DimensionManagerActivity implements Handler.Callback {

    protected final String TAG = getClass().getName();
    public Context mContext;
    public LoadingProgressDialog mloadingDialog;
    /**
     * The two latest back-press times, newest first. The initial zeros make the first press always
     * exceed the 3000 ms gap, so it only shows the toast.
     */
    private long[] times = {0, 0};

    /**
     * Cache refreshed on each getForegroundActivity() call.
     */
    public static BaseActivity getForegroundActivity;
    public static final int CRMERE_PERMISSION = 100;
    public static final int STORAGE_PERMISSION = 101;
    public static final int PERMISSION_PHOTO = 13;
    public static final int PERMISSION_PHONE_STATE = 14;
    public static final int PERMISSION_RECORD_AUDIO = 15;
    public static final int PERMISSION_STORAGE = 11;

    public static String[] needPermissions = {
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Runs on the main looper whatever thread posts, then hands the message to the overridable
     * handleMessage.
     */
    protected Handler mUIHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            BaseActivity.this.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "==onCreate,savedInstanceState-->" + savedInstanceState);
        super.onCreate(savedInstanceState);
        mContext = this;
        FuxingApplication.addActivity(this);
        // EventBus throws if the same subscriber is registered twice, so the check lets onCreate
        // run safely on an instance that is already registered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        mloadingDialog = new LoadingProgressDialog(this);
        mloadingDialog.setCancelable(false);

        PushAgent.getInstance(this).onAppStart();
    }


    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        // A fresh default Configuration is applied on every call, so lookups ignore user settings
        // such as font scale, which setToDefaults resets to 1.
        Configuration configuration = new Configuration();
        configuration.setToDefaults();
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return resources;
    }

    /**
     * 处理事件回调
     */
    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    @Subscribe
    public void onEvent(MsgEvent.Event event) {

    }

    @Subscribe
    public void onEventMainThread(MsgEvent.Event event) {

    }

    @Override
    public void onBackPressed() {
        ZSLog.i(getForegroundActivity() + "onBack");
        back();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        //如果是返回键,直接return
        if (getClass().getSimpleName().equalsIgnoreCase("mainactivity") && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                ZSLog.i("dispatchKeyEvent--Down");
            } else if (event.getAction() == KeyEvent.ACTION_UP && event.getRepeatCount() == 0) {
                ZSLog.i("dispatchKeyEvent--up");
                back();
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    //后退处理
    private void back() {
        if (getClass().getSimpleName().equalsIgnoreCase("mainactivity") || getClass().getSimpleName().equalsIgnoreCase("loginactivity")) {
            // Shifts the newest time into slot 1 before storing now. For presses at 10000 and then
            // 12000 ms, times becomes {12000, 10000}, and the 2000 ms gap is not over 3000, so the
            // app quits.
            System.arraycopy(times, 0, times, 1, times.length - 1);
            times[0] = System.currentTimeMillis();
            if ((times[0] - times[1]) > 3000) {
                ZSToast.showToast("再按一次退出程序");
            } else {
                quitApp();
            }
        } else if (getClass().getSimpleName().equalsIgnoreCase("WelcomeActivity")) {
            quitApp();
        } else {
            // Other screens finish normally and leave the activity list at once rather than
            // waiting for onDestroy.
            super.onBackPressed();
            FuxingApplication.removeActivity(this);
        }
    }

    //退出程序
    public void quitApp() {
        FuxingApplication.clearActivity();
        new FuxingApplication().unregDownloadReceiver();//解除广播注册
    }

    protected void startToActivity(Class c) {
        startActivity(new Intent(this, c));
    }

    @Override
    public void startActivity(Intent intent) {
        // Rapid repeat launches are dropped, and startToActivity goes through the same check.
        if (ZYSYUtils.isSerialClick(TAG)) {
            return;
        }
        super.startActivity(intent);
    }

    public static BaseActivity getForegroundActivity() {
        // The cast throws if the current activity is not a BaseActivity.
        getForegroundActivity = (BaseActivity) FuxingApplication.currentActivity();
        return getForegroundActivity;
    }

    public boolean isCurrActivity() {
        return this == FuxingApplication.currentActivity();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        ZSLog.i("==onDestroy-->" + TAG);
        EventBus.getDefault().unregister(this);
        FuxingApplication.removeActivity(this);
        if (mloadingDialog != null) {
            mloadingDialog.dismiss();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        ZSIMManager.getInstance().reConnect();
    }

}
