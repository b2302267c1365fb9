/*
 * Runs the update check. checkUpdate fetches the version JSON and compares data.versionCode with
 * the installed versionCode. When there is no newer version, or the request or parsing fails, it
 * posts event 13 at once; when a dialog is shown, each button and the cancel listener post it
 * instead. Choosing update hands the URL to download, which queues DownloadManager to write a
 * fixed file in the public Downloads folder and registers a receiver that opens the installer once
 * that download has succeeded.
 */
package com.sybenex.fuxing.uploadapk;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;

import com.sybenex.fuxing.FuxingApplication;
import com.sybenex.fuxing.api.RevivalAPI;
import com.sybenex.fuxing.api.bean.MsgEvent;
import com.sybenex.fuxing.utils.DialogUtils;
import com.sybenex.fuxing.utils.MyOkHttpUtils;
import com.sybenex.fuxing.utils.PackageUtils;
import com.sybenex.fuxing.utils.ZSLog;
import com.sybenex.fuxing.utils.ZSToast;
import com.sybenex.fuxing.view.WelcomeActivity;
import com.zhy.http.okhttp.callback.StringCallback;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

import okhttp3.Call;

/**
 * 版本更新检查：有新版本时弹框，"更新"用系统下载器下载安装包，下载成功后打开安装界面。
 * 检查结束（无新版本、请求失败或用户已选择）发事件13，启动页收到后继续跳转
 */
public class APPUpdateUtils {
    private static final String APK_NAME = "fuxing.apk";

    public static void checkUpdate(final Context context) {
        MyOkHttpUtils.get(context, RevivalAPI.CHECK_VERSION, null, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                ZSLog.i("checkUpdate,error-->" + e);
                EventBus.getDefault().post(new MsgEvent.Event(13));
            }

            @Override
            public void onResponse(String response, int id) {
                ZSLog.i("checkUpdate-->" + response);
                try {
                    JSONObject data = new JSONObject(response).optJSONObject("data");
                    // optInt gives 0 for a missing versionCode, so no update is offered; with 12
                    // from the server and 11 installed, the dialog opens and the method returns
                    // before posting event 13.
                    if (data != null && data.optInt("versionCode") > PackageUtils.getAppPackageInfo(context).versionCode) {
                        showUpdateDialog(context, data);
                        return;
                    }
                } catch (JSONException e) {
                    // Bad JSON falls through to the no-update path below.
                    ZSLog.e("Invalid version: " + response);
                }
                //页面主动检查时提示已是最新版本
                if (!(context instanceof WelcomeActivity)) {
                    ZSToast.showToast("当前已是最新版本");
                }
                EventBus.getDefault().post(new MsgEvent.Event(13));
            }
        });
    }

    private static void showUpdateDialog(final Context context, final JSONObject data) {
        DialogUtils.showDialog(context, "发现新版本" + data.optString("versionName"), data.optString("content"),
                "更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The application context is passed so that the download and its receiver
                        // do not hold on to the dialog's activity.
                        download(context.getApplicationContext(), data.optString("url"));
                        EventBus.getDefault().post(new MsgEvent.Event(13));
                    }
                }, "取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        EventBus.getDefault().post(new MsgEvent.Event(13));
                    }
                }, new DialogInterface.OnCancelListener() {
                    //返回键同"取消"
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        EventBus.getDefault().post(new MsgEvent.Event(13));
                    }
                });
    }

    /**
     * 系统下载器下载安装包，注册下载完成广播（退出应用时由FuxingApplication.unregDownloadReceiver解除）
     */
    private static void download(Context context, String url) {
        // The path is fixed, so every download targets the same file; deleting it first removes
        // any earlier copy before the new download is queued.
        final File apk = new File(new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS), APK_NAME);
        apk.delete();
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setDestinationUri(Uri.fromFile(apk));
        // enqueue returns the id that later completion broadcasts carry; the receiver captures it
        // to tell this download apart from others.
        final long downloadId = ((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
        // Called before FuxingApplication.downloadReceiver is replaced, while the field still
        // holds the receiver from any earlier download.
        new FuxingApplication().unregDownloadReceiver();
        FuxingApplication.downloadReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Broadcasts for other download ids, and for this id with any status other than
                // successful, are ignored.
                if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != downloadId || !succeeded(context, downloadId)) {
                    return;
                }
                Intent install = new Intent(Intent.ACTION_VIEW);
                // The authority string has to match the FileProvider declared for the app; a
                // content URI is used because newer Android versions refuse to share file URIs
                // with another app.
                install.setDataAndType(FileProvider.getUriForFile(context, "com.sybenex.fuxing.fileprovider", apk),
                        "application/vnd.android.package-archive");
                // NEW_TASK is needed because this context is not an activity, and the read grant
                // lets the installer open the content URI.
                install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                context.startActivity(install);
            }
        };
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // API 33 and later take an explicit exported flag for receivers registered at runtime.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            //下载完成广播由系统下载器发出
            context.registerReceiver(FuxingApplication.downloadReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(FuxingApplication.downloadReceiver, filter);
        }
    }

    /**
     * 下载失败也会发下载完成广播，只有下载成功才安装
     */
    private static boolean succeeded(Context context, long downloadId) {
        Cursor cursor = ((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE))
                .query(new DownloadManager.Query().setFilterById(downloadId));
        try {
            // moveToFirst is false when the download no longer exists, which counts as not
            // succeeded.
            return cursor.moveToFirst() && cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL;
        } finally {
            cursor.close();
        }
    }
}
