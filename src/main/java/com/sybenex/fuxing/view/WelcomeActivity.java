/*
 * Splash screen that holds the user behind two runtime permissions and then sends them on to the
 * next screen. onCreate asks the dispatcher for WRITE_EXTERNAL_STORAGE. Once that is granted,
 * storagePermission moves on to READ_PHONE_STATE, and when that is granted initView runs the SDK
 * login and the update check. Routing does not start here: an event whose message is 13 calls
 * firstEnter, which picks the guide, login, fingerprint or main screen from stored flags. A
 * refused permission opens a dialog that either sends the user to the app's system settings, where
 * the return re-runs the matching check in onActivityResult, or logs out.
 */
package com.sybenex.fuxing.view;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.sybenex.fuxing.R;
import com.sybenex.fuxing.api.bean.MsgEvent;
import com.sybenex.fuxing.fingerauth.FingerPrintAuthActivity;
import com.sybenex.fuxing.uploadapk.APPUpdateUtils;
import com.sybenex.fuxing.utils.SPUtils;
import com.sybenex.fuxing.utils.ZSLog;
import com.sybenex.fuxing.view.base.BaseActivity;
import com.sybenex.fuxing.view.login.LogOutUtils;
import com.sybenex.fuxing.view.login.LoginActivity;
import com.sybenex.fuxing.view.login.LoginUtils;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

/**
 * 欢迎页面
 */
@RuntimePermissions
public class WelcomeActivity extends BaseActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        ZSLog.i("==onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fuxing_activity_splash);
        // Starts the permission chain: storage first, then phone state, then initView.
        WelcomeActivityPermissionsDispatcher.storagePermissionWithPermissionCheck(WelcomeActivity.this);
    }

    @Override
    protected void onResume() {
        ZSLog.i("==onResume");
        super.onResume();
    }

    private void initView() {
        ZSLog.i("==initView");
        //进入应用时判断是否已经登录过了，登录过了需要初始化SDK
        String imUserName = SPUtils.getString(mContext, "imUsername", "");
        String userId = SPUtils.getString(mContext, "imUsername", "");
        String token = SPUtils.getString(mContext, "TOKEN", "");

        // Only a saved, non-empty token counts as an earlier login. Without one, the SDK login is
        // skipped and only the update check runs.
        if (token != null && !TextUtils.isEmpty(token)) {
            LoginUtils.initSDKLogin(imUserName, userId);
        }
        //升级检查
        APPUpdateUtils.checkUpdate(mContext);
    }

    @Override
    public void onEvent(MsgEvent.Event event) {
        ZSLog.i("==onEvent,event-->"+event);
        super.onEvent(event);
        // The cast unboxes event.message, so it must hold an Integer. Any other type throws
        // ClassCastException, and null throws NullPointerException.
        int message = (int) event.message;
        // Code 13 is the only one that starts routing here; every other code is handled only by
        // super.onEvent.
        if (message == 13) {
            // Routing happens only when isCurrActivity reports true; otherwise the event is
            // dropped and nothing navigates.
            if (isCurrActivity()) {
                // A zero delay still posts firstEnter to the calling thread's message queue, so it
                // runs after the current event dispatch returns rather than inside it.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        // 欢迎跳转
                        ZSLog.i("==run");
                        firstEnter();
                    }
                }, 0);
            }
        }
    }

    //第一次进入
    public void firstEnter() {
        // Every branch starts exactly one activity and then finishes this one, so the splash does
        // not stay on the back stack.
        ZSLog.i("==firstEnter");
        // A missing is_first flag defaults to true, so a fresh install goes to the guide screen.
        boolean isFirst = SPUtils.getBoolean(this, "is_first", true);
        if (isFirst) {      //如果是第一次进入,跳转到FirstGuideActivity
            ZSLog.i("==firstEnter,跳转到引导界面");
            Intent intent = new Intent(this, FirstGuideActivity.class);
            startActivity(intent);
            // The flag is cleared here so the guide shows once; later launches fall through to the
            // token and fingerprint checks.
            SPUtils.saveBoolean(this, "is_first", false);
            finish();
        } else {
            String token = SPUtils.getString(mContext, "TOKEN", "");
            ZSLog.i("==firstEnter,直接进入MainActivity");
            // An empty token means no saved login, so the login screen takes priority over the
            // fingerprint flag.
            if (TextUtils.isEmpty(token)) {  //未登录,跳转到LoginActivity
                Intent intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
                finish();
            } else {
                // ISFINGER defaults to false, so fingerprint auth is used only when it was
                // explicitly stored as true.
                if (SPUtils.getBoolean(mContext, "ISFINGER", false)) {  //如果设置了指纹,FingerPrintAuthActivity
                    ZSLog.i("==firstEnter,如果设置了指纹,FingerPrintAuthActivity");
                    Intent intent = new Intent(mContext, FingerPrintAuthActivity.class);
                    startActivity(intent);
                    finish();
                } else {                        //直接跳转到MainActivity
                    ZSLog.i("==firstEnter,MainActivity");
                    Intent intent = new Intent(this, MainActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        ZSLog.i("==onKeyDown,keyCode-->"+keyCode+",event-->"+event);
        // Returning true swallows the back key, so it cannot close the splash; all other keys keep
        // their default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Last link of the chain: runs once READ_PHONE_STATE is held, and only from here does initView
     * start the login and update checks.
     */
    @NeedsPermission(Manifest.permission.READ_PHONE_STATE)
    public void storagePermissionstate() {
        ZSLog.i(TAG + "==WelcomeActivity storagePermission");
        initView();
    }

    /**
     * The dispatcher calls this when the system advises explaining READ_PHONE_STATE before asking.
     * The dialog's buttons resume or cancel the pending request.
     */
    @SuppressLint("NoCorrespondingNeedsPermission")
    @OnShowRationale(Manifest.permission.READ_PHONE_STATE)
    public void onCheckUpdateRationalestate(final PermissionRequest request) {
        ZSLog.i(TAG + "==onCheckUpdateRationale===" + request.toString());
        showRationaleDialog(R.string.permission_state_rationale, request);
    }

    /**
     * Reached when READ_PHONE_STATE is refused but can still be asked for again, including when
     * the rationale dialog is cancelled.
     */
    @OnPermissionDenied(Manifest.permission.READ_PHONE_STATE)
    public void onCheckUpdateDeniedstate() {
        ZSLog.i(TAG + "==onCheckUpdateDenied==");
        showDeniedDialog(R.string.permission_state, R.string.permission_state_denied, PERMISSION_PHONE_STATE);
    }

    /**
     * Reached when the refusal is permanent. Both refusal cases show the same settings dialog
     * tagged with PERMISSION_PHONE_STATE, so onActivityResult can recognise the return.
     */
    @OnNeverAskAgain(Manifest.permission.READ_PHONE_STATE)
    public void onCheckUpdateNeverAskAgainstate() {
        ZSLog.i(TAG + "==onCheckUpdateNeverAskAgain");
        showDeniedDialog(R.string.permission_state, R.string.permission_state_denied, PERMISSION_PHONE_STATE);
    }

    /**
     * The dispatcher matches the request code it sent and calls the granted or refused handler for
     * that permission.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        ZSLog.i(TAG + "==onRequestPermissionsResult===" + requestCode);
        // NOTE: delegate the permission handling to generated method
        WelcomeActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from app settings re-runs the check that sent the user there. A grant made in
        // settings resumes the chain, and a permission that is still refused leads back to the
        // refusal dialog.
        if (requestCode == PERMISSION_STORAGE) {
            WelcomeActivityPermissionsDispatcher.storagePermissionWithPermissionCheck(this);
        } else if (requestCode == PERMISSION_PHONE_STATE) {
            WelcomeActivityPermissionsDispatcher.storagePermissionstateWithPermissionCheck(this);
        }
    }

    /**
     * The dialog cannot be cancelled, so the user must pick settings or logout. requestCode passes
     * through to the settings launch and comes back in onActivityResult.
     */
    protected void showDeniedDialog(@StringRes final int permissionNameRes, @StringRes final int deniedMessageRes,
                                    final int requestCode) {
        new AlertDialog.Builder(this)
                .setMessage(getString(R.string.permission_notify_msg, getString(permissionNameRes)))
                .setCancelable(false)
                .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The package of the R class is used as the package name that selects the
                        // settings page.
                        String pkgName = R.class.getPackage().getName();
                        openApplicationSettings(WelcomeActivity.this, pkgName, requestCode);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancelling logs out through LogOutUtils instead of continuing without
                        // the permission.
                        LogOutUtils.logoutFuxing(WelcomeActivity.this);
                    }
                })
                .create()
                .show();

    }

    /**
     * Unlike showDeniedDialog, this uses the framework AlertDialog and does not leave the app:
     * proceed re-issues the system permission prompt, and cancel reports an ordinary refusal.
     */
    protected void showRationaleDialog(@StringRes final int messageResId, final PermissionRequest request) {
        new android.app.AlertDialog.Builder(this)
                .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(@NonNull DialogInterface dialog, int which) {
                        request.proceed();

                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(@NonNull DialogInterface dialog, int which) {
                        request.cancel();
                    }
                })
                .setCancelable(false)
                .setMessage(messageResId)
                .show();
    }

    /**
     * Launches with startActivityForResult so onActivityResult learns, from requestCode, which
     * permission the user went to change.
     */
    public static void openApplicationSettings(Activity activity, String packageName, int requestCode) {
        activity.startActivityForResult(openApplicationSettings(packageName), requestCode);
    }

    private static Intent openApplicationSettings(String packageName) {
        Intent intent = new Intent(android.provider.Settings
                .ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package: URI selects this app's page under ACTION_APPLICATION_DETAILS_SETTINGS.
        intent.setData(Uri.parse("package:" + packageName));
        return intent;
    }

    /**
     * Runs once storage is held and goes straight on to the phone-state check, so the two system
     * prompts appear one after the other.
     */
    @NeedsPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
    public void storagePermission() {
        ZSLog.i(TAG + "==WelcomeActivity storagePermission");
        WelcomeActivityPermissionsDispatcher.storagePermissionstateWithPermissionCheck(this);
    }

    /**
     * Storage has no rationale handler, so the dispatcher asks directly, and refusals land here or
     * in the never-ask handler, both tagged PERMISSION_STORAGE.
     */
    @OnPermissionDenied(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    public void onCheckUpdateDenied() {
        ZSLog.i(TAG + "==onCheckUpdateDenied==");
        showDeniedDialog(R.string.permission_storage, R.string.permission_storage_denied, PERMISSION_STORAGE);
    }

    @OnNeverAskAgain(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    public void onCheckUpdateNeverAskAgain() {
        ZSLog.i(TAG + "==onCheckUpdateNeverAskAgain");
        showDeniedDialog(R.string.permission_storage, R.string.permission_storage_denied, PERMISSION_STORAGE);
    }

}
